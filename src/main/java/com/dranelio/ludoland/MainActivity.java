/*
 * Hosts the Unity player as the app's activity and bridges string messages from the game to native
 * helpers. onCreate stores this instance in the static Inst and activity fields, starts consent,
 * SfSdkHelp and Facebook setup, fills the phoneInfo JSON, reads any deep link and lays a splash
 * image over the Unity view until onGameLaunched fades it out. Game code calls getMsg or postMsg,
 * which dealWithMsg routes either to msgRunInTime, which answers at once with a string, or to
 * msgRunOnUi, which queues the work on the UI thread and returns empty. Some results travel back
 * later as script strings passed to Junction.setCallback, built with escapeCallbackString, or
 * through CallBackToUnity. Every static entry point depends on onCreate having set Inst and
 * activity first.
 */
package com.dranelio.ludoland;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.NotificationCompat;
import androidx.core.content.PermissionChecker;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.appsflyer.AppsFlyerLib;
import com.common.box.Junction;
import com.safedk.android.utils.Logger;
import com.snail.antifake.jni.EmulatorDetectUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.utils.FbUtils;
import com.utils.PhotoUtils;
import com.utils.StaticConfig;
import com.utils.UpgradeUtils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
    static final int RC_WRITE_UUID_IN = 2198822;
    public static final int RC_WRITE_EXTERNAL_STORAGE = 129993;
    /**
     * Both static references are set to the same instance in onCreate. Static helpers such as
     * getMsg, vibrate and getNativeVersion dereference them, so calling those before onCreate
     * throws a NullPointerException.
     */
    public static MainActivity Inst = null;
    public static MainActivity activity = null;
    /**
     * Assigned only by the "SetWritePath" message in dealWithMsg; it stays empty until the game
     * sends that message.
     */
    public String gameWritePath = "";
    private static String Tag = "GameLudoLand";
    /**
     * Splash image that showSplash adds over the Unity view. Non-null means a splash is on screen,
     * and showSplash and onGameLaunched use that as their guard.
     */
    private ImageView bgView = null;
    private ImageView iconView = null;
    private View view = null;
    /**
     * Stopped and set to null when the splash fade ends in hideSplash.
     */
    AnimationDrawable animationDrawable = null;
    AnimationDrawable loopAnimationDrawable = null;
    protected long mLaunchTime = 0;
    static Vibrator vibrator;
    /**
     * JSON of the last deep link's "type" and "value" query parameters, built in handleIntent.
     * getDeepLinkValueStr turns null into an empty string.
     */
    String deepLinkValueStr = null;
    /**
     * Filled once by initData; getPhoneData returns its serialized form.
     */
    JSONObject phoneInfo = new JSONObject();
    /**
     * Set on the install-referrer callback thread started by referrerClient, so it stays null
     * until that connection succeeds.
     */
    String installReferrer = null;
    /**
     * Built by BuildGameLogicData; the "RetGameLogicData" message sends an empty payload until
     * that method has run.
     */
    String gameLogicData = "";

    /**
     * Static so the UI-thread task in getClipboardContent can write it and the calling thread can
     * read it after its wait.
     */
    static String clipboardContent = "";


    /**
     * initData copies both fingerprint values into phoneInfo when it runs; the getMemoryUUID and
     * getMemoryAID messages read the fields live.
     */
    public static String fingerprint_DEVICE_ID = "";
    public static String fingerprint_DEVICE_UUID = "";

    /**
     * With checkTrailingZeros, factors whose sizes differ tenfold or more are rejected first. The
     * check then compares the sorted digits of the product with the sorted digits of both factors
     * together, e.g. 21 and 60: 21*10=210 and 60*10=600 pass, then 1260 gives "0126" and 21 with
     * 60 also give "0126", so the result is true.
     */
    static boolean isVampireNumber(int a, int b, boolean checkTrailingZeros) {
        if (checkTrailingZeros && (a * 10 <= b || b * 10 <= a)) {
            return false;
        }
        return splitIntoDigits(a * b, 0).equals(splitIntoDigits(a, b));
    }

    /**
     * Collects the decimal digits of a and then b, sorts them ascending and joins them into one
     * string. Only positive values contribute, since each loop runs while the value is above zero,
     * so 0 and negatives add nothing. Passing b = 0 yields the digits of a alone, as
     * isVampireNumber does for the product.
     */
    static String splitIntoDigits(int a, int b) {
        StringBuilder s = new StringBuilder();
        ArrayList<Integer> arrayList = new ArrayList<>();

        while (a > 0) {
            int k1 = a % 10;
            a /= 10;

            arrayList.add(k1);
        }
        while (b > 0) {
            int k1 = b % 10;
            b /= 10;
            arrayList.add(k1);
        }
        Collections.sort(arrayList);

        for (int e : arrayList) s.append(e);
        return s.toString();
    }

    /**
     * Method for pre-checking number or not to be a
     * power of 2
     * Expected- O(1)
     */
    public static boolean checkIfPowerOfTwoOrNot(int input) {
        // Subtracting one flips the lowest set bit and every bit below it, so the AND is zero only
        // when exactly one bit is set: 8 & 7 = 0 gives true, while 6 & 5 = 4 gives false. Zero is
        // excluded explicitly because 0 & -1 is also zero.
        return (input != 0) && ((input & (input - 1)) == 0);
    }

    /**
     * Method for calculating power
     */
    public static long pow(int input, int multiplier) {
        long output = 1;
        // Repeated multiplication in a long; a multiplier of zero or below skips the loop and
        // returns 1. Example: pow(3, 4) multiplies 3 four times to get 81.
        for (int pos = 1; pos <= multiplier; pos++) output *= input;
        return output;
    }

    /**
     * Method for calculating generic root
     *
     * @param input numerical input
     * @return generic root representation in integer
     */
    private static int genericRoot(int input) {
        int splitSum = 0;

        // Adds digits until input is used up; if the sum still has two or more digits, it becomes
        // the new input and the sum restarts. Trace for 9875: 5+7+8+9=29, then 2+9=11, then 1+1=2,
        // so the method returns 2. An input of zero or below never enters the loop and returns 0.
        while (input > 0 || splitSum > 9) {
            if (input == 0) {
                input = splitSum;
                splitSum = 0;
            }
            splitSum += input % 10;
            input /= 10;
        }
        return splitSum;
    }

    public static String getMsg(String msg, String msgParam) {
        // Synchronous entry for the game: needMainThread is false, so the answer comes straight
        // from msgRunInTime, or is empty for "SetWritePath".
        return Inst.dealWithMsg(msg, msgParam, false);
    }


    private String getPhoneData() {
        return phoneInfo.toString();
    }

    static String getTag() {
        return Tag;
    }

    /**
     * Parses an optional leading '+' or '-' followed by digits, throwing NumberFormatException for
     * null, empty or any non-digit character. Example "-42": the sign is skipped, result becomes 4
     * and then 42, and -42 is returned. A lone "+" or "-" skips the loop and returns 0.
     */
    public static int parseInt(String s) {
        if (s == null || s.length() == 0) {
            throw new NumberFormatException("null");
        }
        int result = 0;
        boolean isNegative = (s.charAt(0) == '-');
        boolean hasPlus = (s.charAt(0) == '+');
        for (int i = ((isNegative || hasPlus) ? 1 : 0), len = s.length(); i < len; i++) {
            if (!Character.isDigit(s.charAt(i))) {
                throw new NumberFormatException("s=" + s);
            }
            result = result * 10 + s.charAt(i) - '0';
        }
        return isNegative ? -result : result;
    }

    /**
     * Method for print factors of the number
     */
    public static void pfactors(int input) {
        // Prints the prime factors in ascending order. Trace for 84: two 2s leave 21; i=3 prints 3
        // and leaves 7; the loop stops because 5 exceeds the square root of 7; 7 is printed last,
        // giving "2 2 3 7".
        while (input % 2 == 0) {
            input = input / 2;
            System.out.print(2 + " ");
        }

        // The bound is recomputed on each pass, so it shrinks as factors are divided out.
        for (int i = 3; i <= Math.sqrt(input); i += 2) {
            while (input % i == 0) {
                System.out.print(i + " ");
                input = input / i;
            }
        }
        // Whatever is left above 2 has no divisor up to its square root, so it is a prime and is
        // printed as the last factor.
        if (input > 2) System.out.print(input);
    }

    public static void postMsg(String msg, String msgParam, boolean needMainThread) {
        // Same routing as getMsg, but the answer is discarded; with needMainThread true the work
        // is queued on the UI thread.
        Inst.dealWithMsg(msg, msgParam, needMainThread);
    }


    /**
     * msgParam is a duration in milliseconds. A non-numeric string is caught and logged without
     * vibrating, and the method always returns an empty string, which is the reply to the "shake"
     * message.
     */
    public static String vibrate(String sVibrateTime) {
        try {
            Integer vibrateTime = Integer.valueOf(sVibrateTime);
            vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(vibrateTime);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return "";
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any later step so the static helpers and SDK setup below can reach this
        // instance.
        Inst = this;
        activity = this;
        mLaunchTime = System.currentTimeMillis();
        // Junction gets the context before anything posts callbacks to it, such as the back key or
        // getPhoneData.
        Junction.setContext(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);


        ConsentUtility.init(this);
        ConsentUtility.updateConsentInformation();

        // A JSONException from SfSdkHelp.Init is only logged and startup continues, so
        // handleIntent and initData must cope with SfSdkHelp not being initialized.
        try {
            SfSdkHelp.Init(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FbUtils.initFacebookSdk(activity);

        // initData reads SfSdkHelp and Facebook-side values, so it runs after those setup calls
        // have been attempted.
        initData();

        // Posted to the main thread's Handler and run about 10 ms later, after onCreate returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    String channelId = getString(R.string.default_notification_channel_id);
                    // Uses the same string resource as channel name, description and id;
                    // sendNotification posts on this id, so it relies on the channel created here.
                    CreateNotificationChannel(channelId, channelId, channelId);

                }

            }
        }, 10);
        // Covers the launch intent; later intents to the running activity arrive through
        // onNewIntent.
        handleIntent(getIntent());


        // onCreate already runs on the UI thread, so runOnUiThread executes showSplash immediately
        // instead of queuing it.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showSplash();

            }
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        Uri uri = null;
        // A null intent leaves uri null; an app link's non-empty target_url replaces the intent
        // data below.
        if (intent != null) {
            uri = intent.getData();
        }
        // app link data carried by the intent
        BaseBundle appLinkData = com.facebook.bolts.AppLinks.getAppLinkData(intent);
        if (appLinkData != null) {
            String targetUrl = appLinkData.getString("target_url");
            if (targetUrl != null && targetUrl.length() > 0) {
                uri = Uri.parse(targetUrl);
            }
        }
        // Builds {"type":...,"value":...} from the query string, e.g. "?type=room&value=123" gives
        // {"type":"room","value":"123"}. JSONObject.put with a null value stores nothing, so a
        // missing parameter is simply absent from the JSON.
        if (uri != null) {
            String url = uri.toString();
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String type = uri.getQueryParameter("type");
            String value = uri.getQueryParameter("value");
            Log.i(Tag, "handleDeepLink  handleIntent " + url + "   " + scheme + "  " + host + "    " + type + "  " + value);
            JSONObject obj = new JSONObject();
            try {
                obj.put("type", type);
                obj.put("value", value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            deepLinkValueStr = obj.toString();
            // When SfSdkHelp is not initialized the link is only kept in deepLinkValueStr, where
            // the game can fetch it later with getDeepLinkValueStr.
            if (SfSdkHelp.initialized) {
                SfSdkHelp.OnGetSFDeeplink(deepLinkValueStr);
            }
        }
    }

    // 创建通知渠道的方法
    public void CreateNotificationChannel(String channelName, String channelDescription, String channelId) {
        // Notification channels exist only from Android 8.0, so older versions do nothing here.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel oNotificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            oNotificationChannel.setDescription(channelDescription); // 添加渠道描述
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(oNotificationChannel);
        }
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
     * charset. Any exception, including a null argument, is logged and null is returned.
     */
    public String MD5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes());
            byte[] digest = md.digest();
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                int value = digest[i];
                // Java bytes are signed; adding 256 maps -128..-1 to 128..255, so -1 becomes 255
                // and prints as "ff".
                if (value < 0) {
                    value += 256;
                }
                // Pads single-digit hex so every byte gives two characters, e.g. 10 becomes "0a"
                // instead of "a".
                if (value < 16) {
                    buffer.append("0");
                }
                buffer.append(Integer.toHexString(value));
            }
            return buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Sf_DevId is written in both branches, while DistinctId is included only when SfSdkHelp is
     * initialized. The result is kept in gameLogicData for the "RetGameLogicData" message.
     */
    public void BuildGameLogicData() throws JSONException {
        JSONObject obj = new JSONObject();
        if (SfSdkHelp.initialized) {
            obj.put("SfSdkInited", true);
            obj.put("DistinctId", SfSdkHelp.GetShuShuId());
            obj.put("Sf_DevId", SfSdkHelp.GetSfSdkDevId());
        } else {
            obj.put("SfSdkInited", false);
            obj.put("Sf_DevId", SfSdkHelp.GetSfSdkDevId());
        }

        gameLogicData = obj.toString();
    }

    public void CallBackToUnity(String resultData) {
        if (resultData == null)
            return;
        // Delivers the text to the method OnAndroidCallback on the Unity object named SdkHelper; a
        // null result is dropped before this call.
        UnityPlayer.UnitySendMessage("SdkHelper", "OnAndroidCallback", resultData);
        Log.i(Tag, "Send CallBackToUnity Msg: " + resultData);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both the Facebook callback manager and PhotoUtils, and each decides
        // by request code whether it applies.
        FbUtils.callbackManager.onActivityResult(requestCode, resultCode, data);
        PhotoUtils.onActivityResult(activity, requestCode, resultCode, data);
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Writes nothing into outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void onGameLaunched() {
        // Does nothing when no splash is shown or the Unity player is missing, so calling it twice
        // is harmless; hideSplash itself assumes bgView is non-null.
        if (bgView == null || mUnityPlayer == null)
            return;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                hideSplashOnLaunch(MainActivity.this);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Log.i("onKeyDown", "onKeyDown    " + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i("onKeyDown", "onKeyDown   back " + keyCode);
            // The key code is formatted as text in both arguments, e.g. back (code 4) gives
            // JavaBack.onKeyDown("4","4"); with the game handling it through Junction.
            String param = String.format("JavaBack.onKeyDown(\"%s\",\"%s\");", keyCode, keyCode);
            Log.i("onKeyDown", "onKeyDown   param " + param);
            Junction.setCallback(param);
        }
        // The default handling still runs after the game is notified, so back keeps its normal
        // effect.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The static accessors below let the animation listener in hideSplash read and clear the
     * splash fields through MainActivity.this.
     */
    static ImageView getBgView(MainActivity activity) {
        return activity.bgView;
    }

    static void setBgView(MainActivity activity, ImageView bgView) {
        activity.bgView = bgView;
    }

    static void setIconView(MainActivity activity, ImageView iconView) {
        activity.iconView = iconView;
    }

    static void setView(MainActivity activity, View view) {
        activity.view = view;
    }

    static ImageView getIconView(MainActivity activity) {
        return activity.iconView;
    }

    static View getView(MainActivity activity) {
        return activity.view;
    }

    static void hideSplashOnLaunch(MainActivity activity) {
        activity.hideSplash();
    }

    private void hideSplash() {

        // Fades the background image from opaque to transparent over 100 ms.
        Animation a = new AlphaAnimation(1.0f, 0.0f);

        a.setDuration(100);

        a.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            // After the fade, the animations are stopped and the container view, icon and
            // background are removed from the Unity player. Each field is set to null, which lets
            // showSplash add a new splash later.
            @Override
            public void onAnimationEnd(Animation arg0) {
                Log.i(getTag(), "hideSplash onAnimationEnd");
                if (null != animationDrawable) {
                    animationDrawable.stop();
                    animationDrawable = null;
                }
                if (null != loopAnimationDrawable) {
                    loopAnimationDrawable.stop();
                    loopAnimationDrawable = null;
                }

                if (getView(MainActivity.this) != null) {
                    mUnityPlayer.removeView(getView(MainActivity.this));
                    setView(MainActivity.this, null);
                }
                if (getIconView(MainActivity.this) != null) {
                    mUnityPlayer.removeView(getIconView(MainActivity.this));
                    setIconView(MainActivity.this, null);
                }
                if (getBgView(MainActivity.this) != null) {
                    mUnityPlayer.removeView(getBgView(MainActivity.this));
                    setBgView(MainActivity.this, null);
                }
            }
        });
        // Only the background is animated; the other views are removed at the end without their
        // own fade.
        bgView.startAnimation(a);
    }


    public void showSplash() {
        Log.i(Tag, "showSplash");
        // Skips when a splash is already shown or the Unity player does not exist yet, so the
        // image is never added twice.
        if (bgView != null || mUnityPlayer == null)
            return;
        bgView = new ImageView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        bgView.setLayoutParams(lp);
        bgView.setBackgroundColor(getResources().getColor(R.color.color_splash_bg));
        bgView.setImageDrawable(getDrawable(R.drawable.dranelio));
        bgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added as a child of the Unity player's view so it sits above the game content until
        // hideSplash removes it.
        mUnityPlayer.addView(bgView);
    }

    private void initData() {
        // mcc and mnc come from the resource configuration and are stored as decimal text; the
        // configuration reports 0 when no value is set.
        Configuration cf = this.getResources().getConfiguration();
        int mcc = cf.mcc;
        int mnc = cf.mnc;
        String country = cf.locale.getCountry();
        String language = cf.locale.getLanguage();
        String mccText = mcc + "";
        String mncText = mnc + "";


        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = "";
        String simOperatorName = "";
        String networkOperator = "";
        String simCountry = "";
        // When the telephony service is missing, the four SIM and network values stay empty
        // strings.
        if (telephonyManager != null) {
            simOperator = telephonyManager.getSimOperator();            // SIM 卡运营商的 MCC MNC，例如：中国移动 46000
            simOperatorName = telephonyManager.getSimOperatorName();    // SIM 卡运营商名称
            networkOperator = telephonyManager.getNetworkOperator();    // MCC MNC 归属地

            simCountry = telephonyManager.getSimCountryIso(); // SIM 卡填写的 ISO 国家码
        }

        Log.i(getTag(), "simCountry =" + simCountry);

        // Any exception from a put aborts the rest of the block silently, so keys after the
        // failing one are missing from phoneInfo.
        try {
            phoneInfo.put("NativeChannel", activity.getResources().getString(R.string.channel));
            phoneInfo.put("AfDevKey", activity.getResources().getString(R.string.key_develop_asflyer));
            phoneInfo.put("NativeVersion", getNativeVersion());
            phoneInfo.put("PackageName", activity.getPackageName());
            phoneInfo.put("DeviceID", SfSdkHelp.GetSfSdkDevId());
            phoneInfo.put("BRAND", Build.BRAND);
            phoneInfo.put("MANUFACTURER", Build.MANUFACTURER);
            phoneInfo.put("MODEL", Build.MODEL);

            // These four keys are always sent as empty strings.
            phoneInfo.put("MAC", "");
            phoneInfo.put("RT", "");
            phoneInfo.put("HK", "");
            phoneInfo.put("DE", "");

            // MUMU holds "MUMU" when EmulatorDetectUtil.isEmulator returns true and "" otherwise.
            String mumuStr = "";
            if (EmulatorDetectUtil.isEmulator(activity)) {
                mumuStr = "MUMU";
            }
            phoneInfo.put("MUMU", mumuStr);

            phoneInfo.put("mcc", mccText);
            phoneInfo.put("mnc", mncText);
            phoneInfo.put("country", country);
            phoneInfo.put("language", language);

            phoneInfo.put("simOperator", simOperator);
            phoneInfo.put("simOperatorName", simOperatorName);
            phoneInfo.put("simCountry", simCountry);
            phoneInfo.put("netOperator", networkOperator);


            phoneInfo.put("SfSdkVersion", SfSdkHelp.GetSfSdkVer());
            phoneInfo.put("SfSdkDevId", SfSdkHelp.GetSfSdkDevId());
            phoneInfo.put("SfSdkGoogleAdId", StaticConfig.advertisingID);
            // getAppsflyerID reads the AppsFlyer UID on each call; the value stored here is the
            // one at startup.
            phoneInfo.put("AppsflyerID", activity.getAppsflyerID());

            // The static fingerprint values are copied at this moment; later assignments do not
            // update phoneInfo.
            phoneInfo.put("fingerprint_DEVICE_ID", fingerprint_DEVICE_ID);
            phoneInfo.put("fingerprint_DEVICE_UUID", fingerprint_DEVICE_UUID);

            phoneInfo.put("DistinctId", SfSdkHelp.GetShuShuId());

        } catch (Exception ex) {
        }

    }

    public static String getNativeVersion() {
        // Returned unchanged if the package lookup throws NameNotFoundException.
        String versionName = "1.0.0";
        try {
            PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getApplication().getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


//--------------------------dealWithMsg------------------------------------------------------------------

    public String dealWithMsg(String msg, String msgParam, boolean needMainThread) {
        // "SetWritePath" is handled directly on the calling thread whatever needMainThread says;
        // every other message is routed by that flag.
        if (msg.equals("SetWritePath")) {
            gameWritePath = msgParam;
            return "";
        } else {
            if (needMainThread) {
                return activity.msgRunOnUi(msg, msgParam);
            } else {
                return activity.msgRunInTime(msg, msgParam);
            }
        }
    }


    public String msgRunInTime(String msg, String msgParam) {
        // Each branch answers synchronously; an unknown message falls through and returns an empty
        // string.
        if (msg.equals("getPhoneData")) {
            String phoneData = getPhoneData();
            // The phone data goes out twice: as a Junction callback tagged "intime" and "1", and
            // as the return value. escapeCallbackString keeps its quotes from ending the string
            // argument.
            String param = String.format("JavaBack.backPhoneData(\"%s\",\"%s\",\"%s\")", "intime", "1", escapeCallbackString(phoneData));
            Junction.setCallback(param);
            return phoneData;
        } else if (msg.equals("RetGameLogicData")) {
            // The data goes back only through the callback; the caller receives an empty string.
            String param = String.format("JavaBack.backRetGameLogicData(\"%s\",\"%s\",\"%s\")", "intime", "1", escapeCallbackString(gameLogicData));
            Junction.setCallback(param);
            return "";
        } else if (msg.equals("getConversionDataAF")) {
            // Returns StaticConfig.agentID as it is when the message arrives.
            return StaticConfig.agentID;
        } else if (msg.equals("getGoogleADID")) {
            return SfSdkHelp.GetSfSdkGoogleAdId();
        } else if (msg.equals("getAfUerId")) {
            return activity.getAppsflyerID();
        } else if (msg.equals("shake")) {
            return vibrate(msgParam);
        } else if (msg.equals("getMemoryUUID")) {
            return fingerprint_DEVICE_UUID;
        } else if (msg.equals("getMemoryAID")) {
            return fingerprint_DEVICE_ID;
        } else if (msg.equals("getClip")) {
            return activity.getClipboardContent();
        } else if (msg.equals("getSourceId")) {
            return activity.getResources().getString(R.string.source_id);
        } else if (msg.equals("getMaxDebuggerOpenState")) {
            return activity.getResources().getString(R.string.open_max_debugger_state);
        } else if (msg.equals("getGameServerIpWhenSSLError")) {
            return SfSdkHelp.getGameServerIpWhenSSLError(msgParam);
        } else if (msg.equals("getGameServerIpWhenUnknownHost")) {
            return SfSdkHelp.getGameServerIpWhenUnknownHost(msgParam);
        } else if (msg.equals("getGameServerDomainWhenOtherError")) {
            return SfSdkHelp.getGameServerDomainWhenOtherError(msgParam);
        } else if (msg.equals("getAllAvailMemory")) {
            // The memory answers are decimal megabyte counts converted to text.
            return String.valueOf(getAllAvailMemory());
        } else if (msg.equals("getTotalMemory")) {
            return String.valueOf(getTotalMemory());
        } else if (msg.equals("getActivityAvailMemory")) {
            return String.valueOf(getActivityAvailMemory());
        }
        return "";
    }


    public long getActivityAvailMemory() {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        // availMem is in bytes; integer division by 1048576 gives whole megabytes, e.g.
        // 3,000,000,000 bytes gives 2861.
        return mi.availMem / (1024 * 1024);// 将获取的内存大小规格化
    }

    public long getAllAvailMemory() {
        //当前手机可获取的运行内存
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Same result as getActivityAvailMemory, queried through this instance instead of the
        // static activity.
        return mi.availMem / (1024 * 1024);// 将获取的内存大小规格化
    }

    public long getTotalMemory() {
        //当前手机运行内存
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // totalMem in bytes, truncated to whole megabytes the same way.
        return mi.totalMem / (1024 * 1024);// 将获取的内存大小规格化
    }

    public String msgRunOnUi(final String msg, final String msgParam) {

        // The whole dispatch runs later on the UI thread, so this method returns an empty string
        // at once and results come back through the SDKs' own callbacks.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (msg.equals("fbLogin")) {
                    // msgParam must be an integer string; otherwise parseInt throws
                    // NumberFormatException inside the UI task.
                    SfSdkHelp.SwitchAccount(parseInt(msgParam));

                } else if (msg.equals("sdkPay")) {
                    try {
                        SfSdkHelp.DoSdkPay(msgParam);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.equals("onAdRevenuePaid")) {
                    FbUtils.onAdRevenuePaid(msgParam);
                } else if (msg.equals("switchAccount")) {
                    SfSdkHelp.SwitchAccountUI();
                } else if (msg.equals("guestLogin")) {
                    SfSdkHelp.Login();
                } else if (msg.equals("getLinkDetail")) {
                    SfSdkHelp.GetLinkState();
                } else if (msg.equals("linkAccount")) {
                    SfSdkHelp.LinkAccount(parseInt(msgParam));
                } else if (msg.equals("sdkLogout")) {
                    SfSdkHelp.Logout();
                } else if (msg.equals("openCommunity")) {
                    SfSdkHelp.OpenCommunity(msgParam);
                } else if (msg.equals("gameingCommunity")) {
                    SfSdkHelp.Community();
                } else if (msg.equals("SfSdkLogEvent")) {
                    SfSdkHelp.LogEvent(msgParam);
                } else if (msg.equals("submitGameData")) {
                    try {
                        SfSdkHelp.SubmitGameData(msgParam);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.equals("getFBFriendList")) {
                    FbUtils.GetUserGameFriend();
                } else if (msg.equals("shareFBPlayGameUrl")) {
                    FbUtils.ShareToPlayGameUrl(msgParam);
                } else if (msg.equals("goBrowser")) {
                    activity.goToBrowser(msgParam);
                } else if (msg.equals("goMarket")) {
                    activity.goToMarket(msgParam);
                } else if (msg.equals("openService")) {
                    SfSdkHelp.ServiceCenter();
                } else if (msg.equals("uploadDocument")) {
                } else if (msg.equals("fbShare")) {
                    FbUtils.shareToFacebook(msgParam);
                } else if (msg.equals("whatShare")) {
                    FbUtils.shareToWhatsapp(msgParam);
                } else if (msg.equals("allAppShare")) {
                    FbUtils.shareToApp(msgParam);
                } else if (msg.equals("SFShare")) {
                    try {
                        SfSdkHelp.SFShare(msgParam);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.equals("inviteFacebookFriends")) {
                    try {
                        SfSdkHelp.SFInviteFacebookFriends(msgParam);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.equals("callInitSfSdkFunc")) {
                    try {
                        // Runs SfSdkHelp setup again on the static activity; a JSONException is
                        // only logged.
                        SfSdkHelp.Init(MainActivity.activity);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.equals("ShowNotificationBody")) {
                    MyFirebaseMessagingService.ShowNotificationBody(msgParam);
                } else if (msg.equals("SFSharePlatform")) {
                    try {
                        SfSdkHelp.SFSharePlatform(msgParam);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.equals("sfsdkShareToGroup")) {
                    SfSdkHelp.Community();
                } else if (msg.equals("whatsChat")) {
                    FbUtils.chatInWhatsApp(msgParam);
                } else if (msg.equals("getPhoto")) {
                    PhotoUtils.getPhonePhoto(msgParam);
                } else if (msg.equals("pickDate")) {
                } else if (msg.equals("reqLocate")) {
                } else if (msg.equals("stopLocate")) {
                } else if (msg.equals("setScreenDirect")) {
                } else if (msg.equals("downApp")) {
                    UpgradeUtils.startDownLoad(activity, msgParam);
                } else if (msg.equals("insApp")) {
                    UpgradeUtils.startInstallApp(activity, msgParam);
                } else if (msg.equals("reqMemory")) {
                } else if (msg.equals("setClip")) {
                } else if (msg.equals("logAF")) {
                    try {
                        // msgParam must be a JSON object with string fields "title" and "data".
                        // Example {"title":"level_up","data":"{\"lv\":5}"} logs event level_up
                        // with values {lv=5}. Any parse failure drops the event without logging
                        // anything.
                        JSONObject obj = new JSONObject(msgParam);
                        String title = obj.getString("title");
                        String data = obj.getString("data");
                        // A blank data string logs the event with no values instead of parsing it.
                        if (data.trim().isEmpty()) {
                            AppsFlyerLib.getInstance().logEvent(activity, title, null);
                        } else {
                            try {
                                JSONObject dataJson = new JSONObject(data);
                                // Copies only the top-level keys; nested objects are passed on as
                                // JSON objects.
                                Iterator<String> iterator = dataJson.keys();
                                Map<String, Object> eventValue = new HashMap<String, Object>();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    Object value = dataJson.get(key);
                                    eventValue.put(key, value);
                                }
                                AppsFlyerLib.getInstance().logEvent(activity, title, eventValue);
                            } catch (Exception ex) {
                            }
                        }
                    } catch (JSONException ex) {
                    }

                } else if (msg.equals("ShowComment")) {
                    SfSdkHelp.showGooglePlayReview();
                } else if (msg.equals("DeleteAccount")) {
                    SfSdkHelp.deleteAccount();
                } else if (msg.equals("ReportException2Firebase")) {
                    SfSdkHelp.reportException2Firebase(msgParam);
                } else if (msg.equals("ClearDeepLinkValueStr")) {
                    SfSdkHelp.clearDeepLinkValueStr(msgParam);
                } else if (msg.equals("getGameServerIpWhenSSLError")) {
                    // Same helpers as in msgRunInTime, but here on the UI thread with the returned
                    // string discarded.
                    SfSdkHelp.getGameServerIpWhenSSLError(msgParam);
                } else if (msg.equals("getGameServerIpWhenUnknownHost")) {
                    SfSdkHelp.getGameServerIpWhenUnknownHost(msgParam);
                } else if (msg.equals("getGameServerDomainWhenOtherError")) {
                    SfSdkHelp.getGameServerDomainWhenOtherError(msgParam);
                } else if (msg.equals("referrerClient")) {
                    referrerClient();
                }
            }
        });
        return "";
    }

    //--------------------------dealWithMsg------------------------------------------------------------------
    public String getFireBaseToken() {

        // Returns the value SfSdkHelp currently holds, which may still be unset if no token has
        // arrived.
        return SfSdkHelp.backFirebaseToken;
    }


    public void goToBrowser(String url) {

        try {
            // Any URL the platform cannot open is caught and printed, so a bad link fails
            // silently.
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            MainActivity.safedkStartActivity(activity, intent);
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    public void goToMarket(String url) {
        try {

            // The first attempt opens this app's details page, limited by setPackage to the store
            // app.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
            intent.setPackage("com.android.vending");
            // Falls back to the given url when the store app cannot resolve it; if the fallback
            // also has no handler, nothing is opened.
            if (intent.resolveActivity(activity.getPackageManager()) != null)
                MainActivity.safedkStartActivity(activity, intent);
            else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                if (intent.resolveActivity(activity.getPackageManager()) != null)
                    MainActivity.safedkStartActivity(activity, intent);
            }
        } catch (ActivityNotFoundException ex) {

        }

    }

    public String getAppsflyerID() {
        String appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(this);
        return appsFlyerUID;
    }

    public String getClipboardContent() {
        try {

            // The clipboard is read on the UI thread and only the text of its first item is kept.
            // The calling thread sleeps 500 ms and then returns whatever the static field holds,
            // which is the last value stored (empty before any read) if the task has not run yet.
            MainActivity.activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ClipboardManager clipboard = (ClipboardManager) MainActivity.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData clipData = clipboard.getPrimaryClip();
                        if (clipData != null) {
                            ClipData.Item item = clipData.getItemAt(0);
                            if (item != null) {
                                CharSequence clipboardtext = item.getText();
                                if (clipboardtext != null) {
                                    clipboardContent = clipboardtext.toString();
                                }
                            }
                        }
                    }
                }
            });

            Thread.sleep(500);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return clipboardContent;
    }

    public String getDeepLinkValueStr() {
        if (deepLinkValueStr != null) {
            return deepLinkValueStr;
        } else {
            return "";
        }
    }

    public void referrerClient() {
        // The connection is started from a new thread so the caller never blocks; results arrive
        // in the listener below.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(MainActivity.activity).build();
                    referrerClient.startConnection(new InstallReferrerStateListener() {
                        @Override
                        public void onInstallReferrerSetupFinished(int responseCode) {
                            Log.i(getTag(), "referrerClient---onInstallReferrerSetupFinished----" + responseCode);
                            switch (responseCode) {
                                case InstallReferrerClient.InstallReferrerResponse.OK:
                                    // Connection established
                                    try {
                                        // On success the referrer is stored in installReferrer and
                                        // sent to the game as
                                        // JavaBack.backInstallReferrer("intime", url) through
                                        // Junction.
                                        ReferrerDetails referrerDetails = referrerClient.getInstallReferrer();
                                        String referrerUrl = referrerDetails.getInstallReferrer();
                                        Log.i(getTag(), "referrerClient===referrerUrl:" + referrerUrl);
                                        installReferrer = referrerUrl;
                                        String param = String.format("JavaBack.backInstallReferrer(\"%s\",\"%s\")", "intime", escapeCallbackString(referrerUrl));
                                        Junction.setCallback(param);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        Log.i(getTag(), "referrerClient-----RemoteException-----" + ex.getMessage());
                                    }

                                    break;
                                case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                                    Log.i(getTag(), "referrerClient-----FEATURE_NOT_SUPPORTED-----");
                                    break;
                                case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                                    Log.i(getTag(), "referrerClient-----SERVICE_UNAVAILABLE-----");
                                    break;
                            }
                            // Reached after any setup result, so the connection is closed once a
                            // result has been handled, including unsupported or unavailable
                            // responses.
                            referrerClient.endConnection();
                        }

                        @Override
                        public void onInstallReferrerServiceDisconnected() {
                            Log.i(getTag(), "referrerClient-----onInstallReferrerServiceDisconnected---");
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        t.start();
    }


    /**
     * Prepares text to sit inside a double-quoted argument of a callback script. Backslash, both
     * quote kinds, newline, carriage return and tab are escaped, e.g. a"b\ becomes a\"b\\. Null
     * gives the text null, so the callback argument reads "null".
     */
    private static String escapeCallbackString(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    // Other control characters and the Unicode line and paragraph separators are
                    // dropped, not escaped, so the quoted argument stays on one line.
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        break;
                    }
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    public Boolean hasPermission(Context context, String permission) {
        // True only when the checker reports PERMISSION_GRANTED for the given context.
        return PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Logs the call and then starts the activity; a null intent is ignored after logging.
     */
    public static void safedkStartActivity(Context paramContext, Intent paramIntent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (paramIntent == null) {
            return;
        }
        paramContext.startActivity(paramIntent);
    }

    public void sendNotification(String messageBody) {
        String title = "ludoland";
        // A fixed id, so each new notification replaces the previous one instead of stacking.
        int notificationId = 100;
        Intent intent = new Intent(this, MainActivity.class);
        // Tapping the notification reopens MainActivity, clearing activities above it; the pending
        // intent is immutable and updated in place.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String channelId = getString(R.string.default_notification_channel_id);
        // Nothing is posted below Android 8.0; on newer versions the channel created in onCreate
        // must already exist.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Android 8.0以上的通知, 必须要有渠道(channel)的概念.需要优先创建渠道, 然后通过channelId建立关系.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
            Notification notification = notificationBuilder.setContentTitle(title)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_stat_ic_notification) //设置状态栏中的小图标
                    .setContentIntent(pendingIntent)
                    .build();

            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, notification);
        }
    }
}
