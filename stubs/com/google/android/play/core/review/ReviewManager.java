/* Stand-in for Play In-App Review's ReviewManager: requestReviewFlow gives a ReviewInfo and
 * launchReviewFlow completes at once, as Play does when it decides not to show the dialog. It keeps
 * the count of launched flows so that a test can see it. */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class ReviewManager {

    private static int launchCount;

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        TaskCompletionSource<ReviewInfo> source = new TaskCompletionSource<>();
        source.setResult(new ReviewInfo());
        return source.getTask();
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        synchronized (ReviewManager.class) {
            launchCount++;
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    public static synchronized int getLaunchCount() {
        return launchCount;
    }
}
