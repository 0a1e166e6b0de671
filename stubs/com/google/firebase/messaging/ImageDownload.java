/* Stand-in for Firebase Messaging's ImageDownload: fetches a notification image URL on the
 * given executor and decodes it to a Bitmap. */
package com.google.firebase.messaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Unlike Firebase's ImageDownload, which fails any image larger than 1 MB, this stub decodes the
 * whole stream with no size limit.
 */
public class ImageDownload {
    private final URL url;
    private final TaskCompletionSource<Bitmap> source = new TaskCompletionSource<>();
    private volatile Future<?> future;

    private ImageDownload(URL url) {
        this.url = url;
    }

    /** Null for an empty or malformed URL. */
    public static ImageDownload create(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        try {
            return new ImageDownload(new URL(imageUrl));
        } catch (IOException e) {
            return null;
        }
    }

    public void start(ExecutorService executor) {
        future = executor.submit(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = url.openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap == null) {
                        throw new IOException("Failed to decode image: " + url);
                    }
                    source.setResult(bitmap);
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
    }

    public Task<Bitmap> getTask() {
        return source.getTask();
    }

    public void close() {
        Future<?> running = future;
        if (running != null) {
            running.cancel(true);
        }
    }
}
