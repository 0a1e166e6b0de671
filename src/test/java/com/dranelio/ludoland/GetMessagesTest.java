/*
 * Drives the game's synchronous messages through a started GameHost and checks each answer against
 * where it comes from: SDK and AppsFlyer ids, string resources, the clipboard, ActivityManager
 * memory figures and the server's domain config. Some messages also send a script to the game. For
 * those, the test records the size of host.game before the call and reads the entry at that index
 * afterwards. The last test checks that unknown and asynchronous messages answer an empty string
 * and send nothing to the game.
 */
package com.dranelio.ludoland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.sf.sdk.SFPlatform;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The game's synchronous messages (MainActivity.getMsg): each answers at once. */
@RunWith(RobolectricTestRunner.class)
public class GetMessagesTest {

    @Test
    public void phoneDataAndGameLogicDataAnswerAndReachTheGame() throws Exception {
        GameHost host = new GameHost(null).start(null);
        // mark is the size of host.game before the message, so host.game.get(mark) is the first
        // script that this message sent to the game.
        int mark = host.game.size();
        String phone = host.get("getPhoneData", "");
        String script = host.game.get(mark);
        // getPhoneData returns the JSON and also sends it to the game as the third argument of an
        // "intime" backPhoneData call, quoted as a script string literal.
        assertTrue(script, script.startsWith("JavaBack.backPhoneData(\"intime\",\"1\",\"") && script.endsWith("\")"));
        // the game reads the last argument as a script string: the JSON itself
        assertEquals(phone, lastArg(script));
        // The key order checks below depend on keys() iterating in insertion order, which
        // Android's org.json JSONObject keeps.
        JSONObject info = new JSONObject(phone);
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = info.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        // filled in order up to the last key: nothing on the way failed
        assertEquals(info.toString(), "NativeChannel", keys.get(0));
        assertEquals(info.toString(), "DistinctId", keys.get(keys.size() - 1));
        String deviceId = SFPlatform.getInstance().getDeviceID();
        assertEquals(host.main().getString(R.string.channel), info.getString("NativeChannel"));
        assertEquals(host.main().getPackageName(), info.getString("PackageName"));
        assertEquals(deviceId, info.getString("DeviceID"));
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(host.main()), info.getString("AppsflyerID"));

        mark = host.game.size();
        // RetGameLogicData answers an empty string. Its data arrives only through the
        // backRetGameLogicData script, which must match the gameLogicData field the activity
        // keeps.
        assertEquals("", host.get("RetGameLogicData", ""));
        String logic = host.game.get(mark);
        assertTrue(logic, logic.startsWith("JavaBack.backRetGameLogicData(\"intime\",\"1\",\"{"));
        assertEquals(host.main().gameLogicData, lastArg(logic));
        JSONObject data = new JSONObject(lastArg(logic));
        assertTrue(data.getBoolean("SfSdkInited"));
        assertEquals(deviceId, data.getString("Sf_DevId"));
        assertTrue(data.has("DistinctId"));
    }

    /** The last argument of an "intime" script call, read as the game's script reads a string literal. */
    private static String lastArg(String script) throws Exception {
        // Skips past the first "1", (4 characters) and lets JSONTokener read the quoted literal,
        // undoing its escapes. For backPhoneData("intime","1","{\"a\":1}") it returns {"a":1}. The
        // first "1", in the script must be the status argument.
        return (String) new JSONTokener(script.substring(script.indexOf("\"1\",") + 4)).nextValue();
    }

    @Test
    public void setWritePathIsKeptWhicheverWayItIsSent() throws Exception {
        GameHost host = new GameHost(null).start(null);
        // The synchronous route answers an empty string and stores the path. The asynchronous post
        // to the same message then overwrites it, so both routes set gameWritePath.
        assertEquals("", host.get("SetWritePath", "/data/game/a"));
        assertEquals("/data/game/a", host.main().gameWritePath);
        host.post("SetWritePath", "/data/game/b");
        assertEquals("/data/game/b", host.main().gameWritePath);
    }

    @Test
    public void idsAndSettingsAnswerFromTheirSources() throws Exception {
        GameHost host = new GameHost(null).start(null);
        // the advertising id that Play services gave, the same each time
        String adId = SFPlatform.getInstance().getAdvertisingId();
        assertFalse(adId.isEmpty());
        // Asking twice shows that the answer does not change between calls.
        assertEquals(adId, host.get("getGoogleADID", ""));
        assertEquals(adId, host.get("getGoogleADID", ""));
        String afUid = AppsFlyerLib.getInstance().getAppsFlyerUID(host.main());
        assertFalse(afUid.isEmpty());
        assertEquals(afUid, host.get("getAfUerId", ""));
        // Both are compared through getString, so the test does not depend on the resource values.
        assertEquals(host.main().getString(R.string.source_id), host.get("getSourceId", ""));
        assertEquals(host.main().getString(R.string.open_max_debugger_state), host.get("getMaxDebuggerOpenState", ""));
    }

    @Test
    public void clipboardTextIsRead() throws Exception {
        GameHost host = new GameHost(null).start(null);
        ClipboardManager clipboard = (ClipboardManager) host.main().getSystemService(Context.CLIPBOARD_SERVICE);
        // The primary clip set through the system ClipboardManager is what getClip reads back.
        clipboard.setPrimaryClip(ClipData.newPlainText("code", "INVITE-42"));
        assertEquals("INVITE-42", host.get("getClip", ""));
    }

    @Test
    public void memoryFiguresAreInMebibytes() throws Exception {
        GameHost host = new GameHost(null).start(null);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // availMem is 3 GiB plus 5 bytes, 3221225477 bytes; divided by 1048576 it truncates to
        // 3072, so the answer is in whole mebibytes.
        info.availMem = 3L * 1024 * 1024 * 1024 + 5;
        info.totalMem = 6L * 1024 * 1024 * 1024;
        shadowOf((ActivityManager) host.main().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        assertEquals("3072", host.get("getAllAvailMemory", ""));
        // 6 GiB is 6442450944 bytes, exactly 6144 MiB. getActivityAvailMemory answers the same
        // 3072 as getAllAvailMemory from the same MemoryInfo.
        assertEquals("6144", host.get("getTotalMemory", ""));
        assertEquals("3072", host.get("getActivityAvailMemory", ""));
    }

    @Test
    public void gameServerFailoverAnswersComeFromTheServersDomainConfig() throws Exception {
        GameHost host = new GameHost(null).start(null);
        // The domain that failed is the message parameter, and each failure kind answers its own
        // address for that domain.
        assertEquals("127.0.0.1", host.get("getGameServerIpWhenSSLError", "game.local.test"));
        assertEquals("127.0.0.2", host.get("getGameServerIpWhenUnknownHost", "game.local.test"));
        // another domain than the one that failed, for a URL as for a bare domain
        assertEquals("game2.local.test", host.get("getGameServerDomainWhenOtherError", "https://game.local.test/api"));
        // With the second domain as input the answer goes back to the first, so the two domains
        // answer for each other.
        assertEquals("game.local.test", host.get("getGameServerDomainWhenOtherError", "game2.local.test"));
    }

    @Test
    public void otherMessagesAnswerNothingAndDoNothing() throws Exception {
        GameHost host = new GameHost(null).start(null);
        int mark = host.game.size();
        assertEquals("", host.get("noSuchMessage", "x"));
        // an action message sent the synchronous way is not one of this set
        assertEquals("", host.get("guestLogin", ""));
        // since(mark) lists the scripts sent after mark; an empty list shows that neither message
        // reached the game.
        assertEquals(new ArrayList<String>(), host.since(mark));
    }
}
