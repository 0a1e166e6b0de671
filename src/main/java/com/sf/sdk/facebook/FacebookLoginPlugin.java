/*
 * Runs a Facebook login and stores the result as a LoginRequest in LocalStore under this channel's
 * loginType. login() makes sure the LoginManager and CallbackManager exist (retrying
 * initFacebook), adds pluginCallback to the host's result adapter, logs out any earlier Facebook
 * session, registers a FacebookCallback and starts a read-permission login through a support or
 * native fragment. Activity results reach Facebook through pluginCallback forwarding them to
 * callbackManager. On success, requestProfile fetches the Graph "me" object asynchronously and
 * saveUser stores it. Cancel and error report failure codes to LocalStore instead. clearCallbacks
 * undoes the registrations and runs after a save or when the host is destroyed.
 */
package com.sf.sdk.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.sf.sdk.host.ActivityHost;
import com.sf.sdk.activity.ActivityResultAdapter;
import com.sf.sdk.activity.ActivityResultListener;
import com.sf.sdk.data.SFSize;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.login.BaseLoginChannel;
import com.sf.sdk.login.LocalStore;
import com.sf.sdk.model.LoginRequest;
import com.sf.sdk.platform.LoginPlatforms;
import com.sf.sdk.login.AppInfo;
import com.sf.sdk.util.ResourceUtil;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Facebook 的登录
 *
 * 提供Facebook登录的功能
 *
 */
public class FacebookLoginPlugin extends BaseLoginChannel {

    /**
     * Read permissions asked for on every login. It is a raw List, so it goes straight into both
     * logInWithReadPermissions overloads.
     */
    private final static List READ_PERMISSIONS = Arrays.asList( "public_profile","email","user_friends");

    /**
     * Stays null until initFacebook succeeds, so clearCallbacks checks it before unregistering.
     */
    private LoginManager loginManager;

    /**
     * Receives the results that pluginCallback forwards, and is the key used when the Facebook
     * callback is registered and unregistered.
     */
    private CallbackManager callbackManager;

    public FacebookLoginPlugin(){
        super();
        // Sets the inherited loginType that tags every LocalStore fail/put call and the saved
        // LoginRequest from this channel.
        loginType = 4;
    }

    @Override
    public boolean isSdkAvailable() {
        // Just touching LoginManager.Companion forces the Facebook class to load. When the SDK is
        // absent, that throws an Error rather than an Exception, which is why Throwable is caught
        // and the method reports false.
        try{
            LoginManager.Companion companion = LoginManager.Companion;
            return true;
        }catch (Throwable e){//may throw ClassNotFoundException/NoClassDefFoundError
            return false;
        }
    }

    /**
     * Safe to call repeatedly. The inherited initialized flag is set only after both managers are
     * created, so a failure leaves it false and login() can retry.
     */
    public void initFacebook() {
        try{
            if(initialized){
                Logger2.warn("SFSDK","Facebook login init already. just ignore.");
                return;
            }
            loginManager = LoginManager.getInstance();
            callbackManager = CallbackManager.Factory.create();
            Logger2.info("SFSDK","Facebook login initialized.");
            initialized = true;
        }catch (Exception e){
            Logger2.logException("SFSDK","Facebook login init failed with exception.",e);
            initialized = false;
            e.printStackTrace();
        }
    }

    @Override
    public void logout() {
        loginManager.logOut();
    }

    /**
     * Unregisters the Facebook callback, removes pluginCallback from the host only while the host
     * is still valid, then clears activityRef. It can run more than once (saveUser and onDestroy),
     * so each step tolerates an already-cleared state.
     */
    public void clearCallbacks() {
        if(loginManager !=null){
            loginManager.unregisterCallback(callbackManager);
        }
        ActivityHost host = activityRef.get();
        if(host !=null &&host.isValid()){
            host.getResultAdapter().removeResultListener(pluginCallback);
        }
        activityRef.clear();
    }

    @Override
    public void login(final ActivityHost activityHost) {
        final Activity activity = activityHost.getActivity();
        try {
            // A missing Facebook app only produces a toast and a log; there is no return, so the
            // login still proceeds.
            if(!AppInfo.isPackageInstalled(activity,LoginPlatforms.FACEBOOK_PACKAGES)){
                ResourceUtil.showToast(activity,"R.string.sf_facebook_not_installed");
                Logger2.error("SFSDK","Facebook link failed. The facebook app is not installed.");
            }
            if(!initialized){
                //try to init again.
                Logger2.info("SFSDK","Facebook not initialized. just call init to retry");
                initFacebook();
            }
            // Checked again because the retry above may also fail; the 1006 failure is reported
            // and nothing is registered.
            if(!initialized){
                Logger2.error("SFSDK","Facebook login init failed.");
                LocalStore.getInstance().fail(loginType, 1006, ResourceUtil.getString(activity, "R.string.sf_error_login_failed"));
                return;
            }
            // The listener must be in place before the login starts, otherwise the activity result
            // never reaches callbackManager.
            activityHost.getResultAdapter().addResultListener(pluginCallback);
            bindHost(activityHost);
            // Drops any existing Facebook session so this login yields a new access token.
            loginManager.logOut();

            // Registered anew on every login and removed in clearCallbacks. Success stores nothing
            // directly; the profile request does that later.
            loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>(){
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Logger2.info("SFSDK","Facebook login success. facebook user id:"+loginResult.getAccessToken().getUserId());

                    requestProfile(loginResult.getAccessToken());
                }
                @Override
                public void onCancel() {
                    Logger2.info("SFSDK","Facebook login failed. user cancel");
                    // Cancellation uses code 1018, while every other failure in this class uses
                    // 1006.
                    LocalStore.getInstance().fail(loginType, 1018,ResourceUtil.getString(activity, "R.string.sf_error_login_canceled"));
                }

                @Override
                public void onError(FacebookException error) {
                    Logger2.error("SFSDK","Facebook login failed with exception:"+error.getMessage());
                    error.printStackTrace();
                    LocalStore.getInstance().fail(loginType, 1006, ResourceUtil.getString(activity, "R.string.sf_error_login_failed"));
                }
            });
            Fragment fragment = activityHost.getSupportFragment();
            // Hosts without a support fragment use the native-fragment overload, which takes no
            // CallbackManager argument.
            if(fragment==null){
                android.app.Fragment nativeFragment = activityHost.getNativeFragment();
                loginManager.logInWithReadPermissions(nativeFragment,READ_PERMISSIONS);
            }else{
                loginManager.logInWithReadPermissions(fragment,callbackManager,READ_PERMISSIONS);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("SFSDK","Facebook login failed with exception:"+e.getMessage());
            // The exception message is appended directly to the localized failure text.
            LocalStore.getInstance().fail(loginType, 1006, ResourceUtil.getString(activity, "R.string.sf_error_login_failed")+e.getMessage());
        }
    }

    /**
     * Asks for the listed profile fields with an async GET. The callback may receive a null
     * object, and saveUser handles that case.
     */
    private void requestProfile(final AccessToken token){
        Bundle bundle = new Bundle();
        bundle.putString("fields", "id,name,first_name,middle_name,last_name,link,email,picture");
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                //将用户信息保存
                saveUser(token,object);
            }
        });
        request.setParameters(bundle);
        request.setHttpMethod(HttpMethod.GET);
        request.executeAsync();
    }

    /**
     * The account id is the Facebook user id and extraData is the raw token string. A null Graph
     * object falls back to the cached Profile, which supplies only name and picture URI, never
     * email or size. Avatar size is set only when both width and height exist, e.g.
     * {"url":"u","width":50,"height":50} gives SFSize(50,50). Only this success path calls
     * clearCallbacks; cancel and error leave it to onDestroy.
     */
    private void saveUser(AccessToken accessToken, JSONObject object) {
        LoginRequest saveObj = new LoginRequest();
        saveObj.setLoginType(loginType);
        saveObj.setAccountId(accessToken.getUserId());
        saveObj.setExtraData(accessToken.getToken());
        if (object != null) {
            saveObj.setLoginName(object.optString("name"));
            saveObj.setEmail(object.optString("email"));
            JSONObject pic = object.optJSONObject("picture");
            if (pic != null){
                JSONObject data = pic.optJSONObject("data");
                if (data != null) {
                    saveObj.setAvatarUrl(data.optString("url"));
                    if(data.has("width")&&data.has("height")){
                        saveObj.setAvatarSize(new SFSize(data.optInt("width"),data.optInt("height")));
                    }
                }
            }
        }else{
            //try to get from global profile
            Profile profile = Profile.getCurrentProfile();
            if(profile!=null){
                saveObj.setLoginName(profile.getName());
                Uri uri = profile.getPictureUri();
                saveObj.setAvatarUrl(uri==null?null:uri.toString());
            }
        }
        LocalStore.getInstance().put(loginType,saveObj);
        clearCallbacks();
    }

    /**
     * Forwards every activity result to callbackManager whatever its request code, and cleans up
     * when the host is destroyed.
     */
    private final ActivityResultListener pluginCallback = new ActivityResultAdapter(){
        @Override
        public void onDestroy() {
            clearCallbacks();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Logger2.info("SFSDK","onActivityResult called in facebook login."+"requestCode:"+requestCode);
            if(callbackManager !=null){
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    };
}
