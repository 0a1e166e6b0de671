/*
 * Bridges the game's script layer to the Facebook SDK, Firebase Analytics and Android share
 * intents through static methods. initFacebookSdk stores the activity and creates callbackManager,
 * then registers share and login callbacks on it, so it has to run before any login or share call
 * that uses the activity. Login ends in login(AccessToken), either straight from a cached valid
 * token or through the registered LoginManager callback, while the profile and friends Graph
 * requests run asynchronously. Each of these results goes back as a formatted JavaBack call string
 * passed to Junction.setCallback. The remaining helpers start share or chat intents through
 * safedkStartActivity and report a missing target app with a toast callback.
 */
package com.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.common.box.Junction;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.safedk.android.utils.Logger;
import com.dranelio.ludoland.MainActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FbUtils {
    /**
     * Log tag used by most Log calls in this class; shareToApp logs under its own tag.
     */
    static String TAG = "sfasfdasgh";
    private static final String publicProfilePermission = "public_profile";
    /**
     * Set only by initFacebookSdk; login(), the share dialogs and the intent helpers all use it,
     * so it is null until that call.
     */
    private static MainActivity activity;
    /**
     * Created in initFacebookSdk and shared by the login and share callbacks; per the Facebook SDK
     * those callbacks only fire once activity results are forwarded to this manager.
     */
    public static CallbackManager callbackManager;
    private static ShareDialog shareDialog;

    /**
     * Requires a current access token; without one it only logs. Otherwise it asks the Graph API
     * for /me with the fields id, name and picture, with redirect=false so the picture comes back
     * as JSON data rather than as a redirect to the image.
     */
    public static void GetMePic() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            Log.e(TAG, "accessToken   is  nulll");
        } else {
            Log.e(TAG, "accessToken   is  " + accessToken);
            GraphRequest request = GraphRequest.newGraphPathRequest(
                    accessToken,
                    "/me",
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            // Runs when the async request finishes. Each of the three values goes
                            // through JSONObject.quote, so it lands in the call string as a
                            // quoted, escaped string literal. A null raw response becomes the text
                            // null inside quotes, and the user id gets the prefix fb, e.g. id 123
                            // becomes "fb123".
                            final String result = response.getRawResponse();
                            Junction.setCallback(String.format("JavaBack.backGetMePic(%s,%s,%s);", JSONObject.quote("fb"+accessToken.getUserId()), JSONObject.quote(String.valueOf(accessToken.getToken())), JSONObject.quote(String.valueOf(result))));
                        }
                    }
            );
            Bundle parameters = new Bundle();
            parameters.putBoolean("redirect",false);
            parameters.putString("fields", "id,name,picture");
            request.setParameters(parameters);
            request.executeAsync();
        }
    }

    /**
     * Sends two independent async requests: GetMePic's /me lookup and a /{userId}/friends lookup.
     * The two JavaBack callbacks arrive in whatever order the requests finish.
     */
    public static void GetUserGameFriend() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            Log.e(TAG, "accessToken   is  nulll");
        } else {
            Log.e(TAG, "accessToken   is  " + accessToken);
            GetMePic();
            GraphRequest request = GraphRequest.newGraphPathRequest(
                    accessToken,
                    "/" + accessToken.getUserId() + "/friends",
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            final String result = response.getRawResponse();
                            // Reports the same fb-prefixed id and token as GetMePic, together with
                            // the raw friends response, to backGetFBFriends.
                            Junction.setCallback(String.format("JavaBack.backGetFBFriends(%s,%s,%s);", JSONObject.quote("fb"+accessToken.getUserId()), JSONObject.quote(String.valueOf(accessToken.getToken())), JSONObject.quote(String.valueOf(result))));
                        }
                    }
            );
            request.executeAsync();
        }
    }

    /**
     * Same as shareToFacebookUrl; nothing happens if the share dialog cannot show link content.
     */
    public static void ShareToPlayGameUrl(String url) {
        shareToFacebookUrl(url);
    }

    /**
     * Reached from the login callback's onSuccess; reports the new token through
     * login(AccessToken).
     */
    static void onLoginSuccess(AccessToken accessToken) {
        login(accessToken);
    }

    /**
     * The argument is parsed as a URI and opened with ACTION_VIEW, restricted to the com.whatsapp
     * package. Any exception from the start, such as no activity for that package, is turned into
     * a toast callback with the key Tips_InstallWhatsApp.
     */
    public static void chatInWhatsApp(String phone) {
        try {
            Uri uri = Uri.parse(phone);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.whatsapp");
            safedkStartActivity(activity, intent);
        } catch (Exception e) {
            Junction.setCallback(String.format("JavaBack.toast(\"%s\");", "Tips_InstallWhatsApp"));
        }
    }

    /**
     * Memo table for fibMemo, shared by all calls and never cleared.
     */
    private static Map<Integer, Integer> map = new HashMap<>();

    // 自顶向下的递归式(带有记忆功能:就是如果已经算出的 结果直接入那个 map 里，以备下次使用,每次请求map看下有没有)
    public static int fibMemo(int n) {
        // Worked example: fibMemo(4) computes fibMemo(3)+fibMemo(2) = 2+1 = 3 and stores the
        // entries for 2, 3 and 4, so later calls for these n return at once. An n of 1, 0 or any
        // negative value returns n itself without being stored. Results from n = 47 on exceed the
        // int range and wrap.
        if (map.containsKey(n)) {
            //保存过了
            return map.get(n);
        } else if (n <= 1) {
            return n;
        } else {
            int result = fibMemo(n - 1) + fibMemo(n - 2);
            map.put(n, result);
            return result;
        }
    }

    /**
     * Must run before the login and share methods. It stores the activity first because
     * registerShareCallback builds its ShareDialog from that field, then registers both callbacks
     * against the new callbackManager. Calling it again replaces the manager and registers fresh
     * callbacks.
     */
    public static void initFacebookSdk(MainActivity mainActivity) {
        FbUtils.activity = mainActivity;
        callbackManager = CallbackManager.Factory.create();
        registerShareCallback();
        registerLoginCallback();
    }

    /**
     * When there is no usable token, requests the read permissions public_profile, user_friends
     * and email. The outcome comes back through the callback set in registerLoginCallback.
     */
    public static void login() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        // With a stored token that has not expired, the token is reported straight to the script and
        // no login UI is shown.
        if (accessToken != null && !accessToken.isExpired()) {
            login(accessToken);
            return;
        }

        LoginManager loginManager = LoginManager.getInstance();
        // Clears any existing or expired session so the new login starts clean.
        loginManager.logOut();
        loginManager.setLoginBehavior(loginManager.getLoginBehavior());
        loginManager.setDefaultAudience(loginManager.getDefaultAudience());

        loginManager.logInWithReadPermissions(activity, Arrays.asList(publicProfilePermission, "user_friends", "email"));
    }

    public static void loginWithFriend(Context ctx) {
        // Casts the context to Activity, so a non-Activity context throws ClassCastException.
        // Unlike login(), it skips the cached-token check and logOut and always opens the login
        // flow; results reach the same registered callback.
        LoginManager.getInstance().logInWithReadPermissions((Activity) ctx, Arrays.asList(publicProfilePermission, "user_friends", "email"));
    }

    public static void logout() {
        // Clears the SDK's current login; no callback is sent to the script.
        LoginManager.getInstance().logOut();
    }

    private static void registerLoginCallback() {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Success path: the new token goes through onLoginSuccess to login(AccessToken),
                // which reports it as backSdkLogin.
                onLoginSuccess(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
                // Only authorization errors call logOut(), the same call logout() makes. Cancel and
                // other errors are ignored.
                if (e instanceof FacebookAuthorizationException) {
                    LoginManager.getInstance().logOut();
                }
            }
        });
    }

    /**
     * Expects JSON with a numeric Revenue and string NetworkName, DisplayName and AdUnitId. A
     * missing key or other type throws, and the catch logs the error, so no event is logged.
     */
    public static void onAdRevenuePaid(String impressionData) {
        try {
            JSONObject json = new JSONObject(impressionData);
            double Revenue = json.getDouble("Revenue");
            String NetworkName = (String) json.get("NetworkName");
            String DisplayName = (String) json.get("DisplayName");
            String AdUnitId = (String) json.get("AdUnitId");

            // Uses MainActivity.Inst rather than the activity field, so this does not depend on
            // initFacebookSdk.
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.Inst);

            Bundle params = new Bundle();
            // The platform and currency values are fixed; only source, format, unit and value come
            // from the JSON. Example:
            // {"Revenue":0.002,"NetworkName":"n","DisplayName":"BANNER","AdUnitId":"u"} logs
            // AD_IMPRESSION with a value of 0.002 in USD.
            params.putString(FirebaseAnalytics.Param.AD_PLATFORM, "appLovin");
            params.putString(FirebaseAnalytics.Param.AD_SOURCE, NetworkName);
            params.putString(FirebaseAnalytics.Param.AD_FORMAT, DisplayName);
            params.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, AdUnitId);
            params.putDouble(FirebaseAnalytics.Param.VALUE, Revenue);
            params.putString("currency", "USD");

            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, params);
        } catch (Exception e) {
            Log.e(TAG, "onAdRevenuePaid " + impressionData, e);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////  For Application  //////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////

    /*
     * share to any of app content
     */
    public static void shareToApp(String str) {
        // Shows the system chooser for a plain-text ACTION_SEND carrying str, started from the
        // activity set by initFacebookSdk.
        Log.i("shareToApp", str);

        Intent it = new Intent();
        it.setAction(Intent.ACTION_SEND);
        it.putExtra(Intent.EXTRA_TEXT,str);
        it.setType("text/plain");//纯文本
        Intent chooser = Intent.createChooser(it, "share to:");//自定义分享选择框的标题
        safedkStartActivity(activity, chooser);
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////  For Facebook Share  ////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////

    public static void shareToFacebook(String msg){
        try{
            // msg must be JSON with a string url. Malformed JSON or a missing url key is
            // swallowed, and nothing is shown.
            JSONObject object = new JSONObject(msg);
            String url = object.getString("url");

            // When the share dialog cannot show link content, the call does nothing and reports
            // nothing.
            if(ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(url))
                        .build();
                ShareDialog.show(FbUtils.activity, content);
            }
        }catch (JSONException e){
            return;
        }
    }

    public static void shareToFacebookUrl(String url){
        if(ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .build();
            ShareDialog.show(FbUtils.activity, content);
        }
    }

    /**
     * Like shareToFacebookUrl, but the given peopleIds are attached to the link content as tagged
     * people.
     */
    public static void shareToFacebookUrlWithPeople(String url,List<String> peopleIds){
        if(ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .setPeopleIds(peopleIds)
                    .build();
            ShareDialog.show(FbUtils.activity, content);
        }
    }

    public static void shareToWhatsapp(String str) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.setPackage("com.whatsapp");
        shareIntent.putExtra(Intent.EXTRA_TEXT, str);
        // Only ActivityNotFoundException is caught. When no app with package com.whatsapp can
        // handle the send, the toast key Tips_InstallWhatsApp goes back and the absence is logged.
        try {
            safedkStartActivity(activity, shareIntent);
        } catch (ActivityNotFoundException ex) {
            Junction.setCallback(String.format("JavaBack.toast(\"%s\");", "Tips_InstallWhatsApp"));
            Log.e(TAG, "==========Whatsapp have not been installed.");
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////  For Callback  //////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////
    private static void registerShareCallback(){
        // Binds a ShareDialog to the stored activity and registers it on callbackManager. The
        // handlers below are empty, so share success, cancel and error produce no callback to the
        // script.
        shareDialog = new ShareDialog(FbUtils.activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result shareResult) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {

            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    ////////////////  For   Login   Callback   ////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////
    private static void login(AccessToken accessToken) {
        // Reports the login as backSdkLogin with the fb-prefixed user id, the token string and a
        // constant third argument of 2, each wrapped in double quotes.
        Junction.setCallback(String.format("JavaBack.backSdkLogin(\"%s\",\"%s\",\"%s\");", "fb"+accessToken.getUserId(), accessToken.getToken(), String.valueOf(2)));
    }

    /**
     * Logs a fixed line through the SDK Logger, then starts the intent; a null intent returns
     * without starting anything.
     */
    public static void safedkStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if(intent == null){
            return;
        }
        
        context.startActivity(intent);
    }

}
