package com.sf.sdk.platform2;

import android.app.Activity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.sf.sdk.SFResultListener;
import com.sf.sdk.firebase.FirebaseChannel;
import com.sf.sdk.firebase2.FirebaseHelper;
import com.sf.sdk.googlepay.GooglePayManager;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.plugin.PluginInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The Google Play build: Play in-app review, the Firebase push token and user id, and the Google
 * Play payment and Firebase analytics plugins. Created inside PluginManager's constructor, so it
 * must not call PluginManager or AnalyticsManager while being built.
 */
public class GooglePlatform implements Platform {

    /**
     * Runs the Play review flow; the listener gets true once the flow has run, false when it could
     * not be requested. Play does not tell whether the user left a review.
     */
    @Override
    public void requestReview(final Activity activity, final SFResultListener<Boolean> listener) {
        final ReviewManager manager = ReviewManagerFactory.create(activity);
        manager.requestReviewFlow().addOnCompleteListener(request -> {
            ReviewInfo reviewInfo;
            try {
                reviewInfo = request.getResult(Exception.class);
            } catch (Exception e) {
                Logger2.error("SFSDK", "Request the review flow failed: " + e);
                if (listener != null) {
                    listener.onResult(false);
                }
                return;
            }
            manager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(launch -> {
                if (listener != null) {
                    listener.onResult(true);
                }
            });
        });
    }

    @Override
    public void refresh() {
        FirebaseHelper.fetchToken();
    }

    @Override
    public void syncUserId(String uid) {
        FirebaseHelper.setUserId(uid);
    }

    @Override
    public List getProviders() {
        List providers = new ArrayList();
        providers.add(PluginInfo.createPayment("GooglePay", GooglePayManager.class, false));
        providers.add(PluginInfo.createAnalytics("Firebase", FirebaseChannel.class, false));
        return providers;
    }
}
