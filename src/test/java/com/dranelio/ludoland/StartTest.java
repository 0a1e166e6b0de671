/*
 * Checks what a launch does: SDK init is reported to the game, consent is requested and its form
 * shown, a notification channel is created, and the splash goes away on the game's load event. It
 * also checks that Back is handed to the game and does not finish the activity. start() keeps in a
 * static field what reached the game during the first start in this JVM, whichever test happens to
 * run first, and tests read init results from that field rather than from their own host.
 */
package com.dranelio.ludoland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Intent;
import android.view.ViewGroup;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** What reached the game during this JVM's first start: the SDK initialises once a process. */
    private static List<String> firstStart;

    private static GameHost start(Intent launch) throws Exception {
        GameHost host = new GameHost(null).start(launch);
        // Only the first start is recorded; later starts leave the field as it is.
        if (firstStart == null) {
            firstStart = host.since(0);
        }
        return host;
    }

    @Test
    public void startInitialisesTheSdkAndTellsTheGame() throws Exception {
        // Consent is set to required, with a form available, before the start so the form is
        // shown. The finally block restores "not required" even if the start throws, so other
        // tests start without the form.
        ConsentInformation.updateStatus = ConsentInformation.ConsentStatus.REQUIRED;
        ConsentInformation.updateFormAvailable = true;
        int formsShown = ConsentForm.timesShown;
        GameHost host;
        try {
            host = start(null);
        } finally {
            ConsentInformation.updateStatus = ConsentInformation.ConsentStatus.NOT_REQUIRED;
            ConsentInformation.updateFormAvailable = false;
        }
        // Checked in firstStart, not in this host's messages, since this test may not be the first
        // start.
        assertTrue(firstStart.toString(), firstStart.contains(
                "SdkHelper.OnAndroidCallback(JavaBack.backSdkInitResult(\"SfSdk\",\"1\",\"\");)"));
        // consent was asked for, and the form shown once while consent was required
        ConsentInformation consent = UserMessagingPlatform.getConsentInformation(host.main());
        assertNotNull(consent.getLastRequest());
        assertEquals(formsShown + 1, ConsentForm.timesShown);
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, consent.getConsentStatus());
        NotificationManager notifications = host.main().getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel(host.main().getString(R.string.default_notification_channel_id)));
        // the splash covers the game view until the game says it has loaded
        ViewGroup player = (ViewGroup) ((ViewGroup) host.main().findViewById(android.R.id.content)).getChildAt(0);
        // The one child over the game view is the splash.
        assertEquals(1, player.getChildCount());
        // This log event is the game's signal that it has loaded, and it removes the splash.
        host.post("SfSdkLogEvent", "{\"LogEvtName\":\"FrameLog_ShowUpdateUI\"}");
        assertEquals(0, player.getChildCount());
    }

    @Test
    public void backKeyTellsTheGame() throws Exception {
        GameHost host = start(null);
        host.back();
        // The back key's Android key code arrives as both arguments.
        assertTrue(host.game.toString(), host.game.contains("JavaBack.onKeyDown(\"4\",\"4\");"));
        // the engine takes the key: the game decides, the app keeps running
        assertFalse(host.main().isFinishing());
    }
}
