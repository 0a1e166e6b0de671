package com.sf.sdk;

import androidx.annotation.NonNull;

import com.sf.sdk.data.SFFirebaseMessage;

/**
 * Push token and received push messages.
 */
public interface SFFirebaseMessagingListener {

    void onFirebaseToken(@NonNull String token);

    void onMessageReceived(@NonNull SFFirebaseMessage message);
}
