/*
 * Drives the User Messaging Platform consent flow from static state shared by every call. init
 * must come first, because each platform call passes the stored activity. updateConsentInformation
 * then builds the ConsentInformation, requests an update, and calls loadForm when a form is
 * available. loadForm keeps the loaded form and shows it only while the status is REQUIRED.
 * presentForm reloads on dismissal, so the form keeps coming back until the status changes.
 * Failures from the update or the load are only logged as a warning with the error code and
 * message.
 */
package com.dranelio.ludoland;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class ConsentUtility
{
    private static String TAG = "GameLudoLand";

    private static MainActivity activity;

    private static ConsentInformation consentInformation;
    static ConsentInformation getConsentInformation() {
        return consentInformation;
    }

    private static ConsentForm consentForm;
    static void setConsentForm(ConsentForm consentForm) {
        ConsentUtility.consentForm = consentForm;
    }

    /**
     * Package-level entry point used by the listeners below; it only logs, so the flow stops on
     * any error.
     */
    static void reportFormError(FormError error) {
        handleFormError(error);
    }

    private static void handleFormError(FormError error) {
        Log.w(TAG, String.format("%s: %s", error.getErrorCode(), error.getMessage()));
    }


    public static void init(MainActivity ac)
    {
        activity = ac;
    }


    /**
     * Reads getConsentInformation inside its callback, so updateConsentInformation must have
     * assigned that field before this runs.
     */
    public static void loadForm() {
        UserMessagingPlatform.loadConsentForm(activity,

                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {

                    public void onConsentFormLoadSuccess(@NonNull ConsentForm consentForm) {
                        setConsentForm(consentForm);

                        // A loaded form is kept even when consent is not REQUIRED; it is then
                        // shown only through a direct presentForm call.
                        if (getConsentInformation().getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            presentForm();
                        }
                    }
                },

                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    public void onConsentFormLoadFailure(@NonNull FormError formError) {
                        reportFormError(formError);
                    }
                }
        );
    }

    /**
     * Needs a form already stored by loadForm, since it calls show on the consentForm field.
     */
    public static void presentForm() {
        consentForm.show(
                activity,

                new ConsentForm.OnConsentFormDismissedListener() {
                    public void onConsentFormDismissed(@Nullable FormError formError) {

                         // Every dismissal, with or without an error, loads a fresh form, and
                         // loadForm shows it again if the status is still REQUIRED.
                         loadForm();
                    }
                }
        );
    }

    /**
     * Uses the instance assigned in updateConsentInformation, so that call must have run before
     * this one.
     */
    public static void resetConsent() {
        consentInformation.reset();
    }
    public static void updateConsentInformation()
    {
        // Marks the user as not under the age of consent for this request.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();


        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    public void onConsentInfoUpdateSuccess() {

                        if (getConsentInformation().isConsentFormAvailable()) {
                            loadForm();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    public void onConsentInfoUpdateFailure(@NonNull FormError formError) {

                        reportFormError(formError) ;
                    }
                });


    }


}
