package com.dranelio.ludoland;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startInitialisesTheSdkAndTellsTheGame() throws Exception {
        GameHost host = new GameHost(System.out::println).start(null);
        System.out.println(host.screen());
        assertTrue(host.game.toString(), host.game.contains("SdkHelper.OnAndroidCallback(JavaBack.backSdkInitResult(\"SfSdk\",\"1\",\"\");)"));
    }
}
