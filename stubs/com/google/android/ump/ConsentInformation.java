/* Stand-in for Google UMP's ConsentInformation. There is no consent server: an update succeeds on the
 * main thread with the status and form availability in updateStatus / updateFormAvailable (by default
 * NOT_REQUIRED and no form; a test may set others before the update). */
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    /** What the next consent info update answers. */
    public static volatile int updateStatus = ConsentStatus.NOT_REQUIRED;
    public static volatile boolean updateFormAvailable = false;

    private volatile int consentStatus = ConsentStatus.UNKNOWN;
    private volatile boolean consentFormAvailable;
    private volatile ConsentRequestParameters lastRequest;

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;

        private ConsentStatus() {
        }
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    ConsentInformation() {
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        lastRequest = params;
        new Handler(Looper.getMainLooper()).post(() -> {
            consentStatus = updateStatus;
            consentFormAvailable = updateFormAvailable;
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    public boolean isConsentFormAvailable() {
        return consentFormAvailable;
    }

    public ConsentRequestParameters getLastRequest() {
        return lastRequest;
    }

    public void reset() {
        consentStatus = ConsentStatus.UNKNOWN;
        consentFormAvailable = false;
    }

    void setConsentStatus(int consentStatus) {
        this.consentStatus = consentStatus;
    }
}
