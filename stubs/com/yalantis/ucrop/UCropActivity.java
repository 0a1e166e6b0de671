/* Stand-in for uCrop's UCropActivity: shows no crop screen; it crops the source image about its centre
 * to the requested aspect ratio, scales it down to fit the max result size, writes it as a JPEG of the
 * requested quality to the destination uri and returns RESULT_OK with the output uri, or
 * UCrop.RESULT_ERROR with the error if that fails. */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Bundle extras = getIntent().getExtras();
        try {
            Bitmap picture;
            try (InputStream in = "file".equals(source.getScheme())
                    ? new FileInputStream(source.getPath()) : getContentResolver().openInputStream(source)) {
                picture = BitmapFactory.decodeStream(in);
            }
            if (picture == null) {
                throw new IOException("not a picture: " + source);
            }
            float ratio = extras.getFloat(UCrop.EXTRA_ASPECT_RATIO_X) / extras.getFloat(UCrop.EXTRA_ASPECT_RATIO_Y);
            int width = Math.min(picture.getWidth(), Math.round(picture.getHeight() * ratio));
            int height = Math.min(picture.getHeight(), Math.round(picture.getWidth() / ratio));
            Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2,
                    (picture.getHeight() - height) / 2, width, height);
            float scale = Math.min(1f, Math.min((float) extras.getInt(UCrop.EXTRA_MAX_SIZE_X) / width,
                    (float) extras.getInt(UCrop.EXTRA_MAX_SIZE_Y) / height));
            if (scale < 1f) {
                cropped = Bitmap.createScaledBitmap(cropped, Math.round(width * scale), Math.round(height * scale), true);
            }
            try (OutputStream out = "file".equals(destination.getScheme())
                    ? new FileOutputStream(new File(destination.getPath())) : getContentResolver().openOutputStream(destination)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, extras.getInt(UCrop.Options.EXTRA_COMPRESSION_QUALITY, 90), out);
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } catch (IOException | RuntimeException e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }
}
