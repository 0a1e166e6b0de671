/*
 * Handles Firebase Cloud Messaging callbacks. An incoming message is logged, converted by
 * FirebaseHelper into an SFFirebaseMessage using the Application as context, and passed to the
 * platform singleton's dispatchFirebaseMessage. A new registration token is logged and handed to
 * the same singleton through setFirebaseToken. A sent message is only logged. Each override calls
 * the superclass first.
 */
package com.sf.sdk.internal.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sf.sdk.data.SFFirebaseMessage;
import com.sf.sdk.platform2.SFPlatformImpl;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.firebase2.FirebaseHelper;

public class SFFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Logger2.info("SFSDK", "The message " + remoteMessage.getMessageId() + " received successfully.");
        SFFirebaseMessage message = FirebaseHelper.toSFMessage(getApplication(), remoteMessage);
        SFPlatformImpl.getInstance2().dispatchFirebaseMessage(message);
    }

    @Override
    public void onMessageSent(String messageId) {
        super.onMessageSent(messageId);
        Logger2.info("SFSDK", "The message " + messageId + " sent successfully.");
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Logger2.info("SFSDK", "The firebase token is generated: " + token);
        SFPlatformImpl.getInstance2().setFirebaseToken(token);
    }
}
