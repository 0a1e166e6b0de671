/*
 * Static wrappers for the server's /user endpoints. Each method fills an ApiRequestBuilder with
 * parameters, sends a GET, and turns the JSON response into a model object handed to the
 * RequestCallback. Server failures are passed on with their code and message unchanged. The calls
 * that return a user share parseUser, which reads the response's "data" object and stamps the
 * account type chosen by the caller. A missing "data" becomes ErrorCode.DATA_ERROR with a null
 * message. Required fields are read with getString/getInt/getJSONObject, so a JSONException can
 * escape from onSuccess to whatever invokes the listener.
 */
package com.sf.sdk.user;

import android.app.Application;

import com.sf.sdk.app2.AppInitializer;
import com.sf.sdk.app2.SdkSettings;
import com.sf.sdk.common.constants.ErrorCode;
import com.sf.sdk.config.AccountType;
import com.sf.sdk.config2.LoginConfig;
import com.sf.sdk.data.SFAccount;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.model.AccountDeletion;
import com.sf.sdk.model.LoginRequest;
import com.sf.sdk.request.RequestCallback;
import com.sf.sdk.request.ResponseListener;
import com.sf.sdk.request.http.ApiRequestBuilder;
import com.sf.sdk.util.DeviceIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户相关接口
 *
 * 用户的登录注册等方法
 *
 */
public class UserApi {

    /**
     * Sends device identifiers taken from the Application, the configured channel ID, and a fixed
     * deviceOS of "1". A response with a "data" object becomes a LoginConfig whose stage is forced
     * to 0 before it is delivered.
     */
    public static void initSdk(final RequestCallback callback){
        Application application = AppInitializer.getApplication();
        new ApiRequestBuilder("/user/init")
                .addParam("deviceID", DeviceIds.getDeviceId())
                .addParam("mac", DeviceIds.getMacAddress(application))
                .addParam("deviceType", DeviceIds.getDeviceType(application))
                .addParam("deviceDpi", DeviceIds.getDeviceDpi(application))
                .addParam("channelID", String.valueOf(SdkSettings.getInstance().getChannelId()))
                .addParam("deviceOS", "1")
                .build()
                .get(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                JSONObject dataObj = response.optJSONObject("data");
                if(dataObj==null){
                    callback.onFailed(ErrorCode.DATA_ERROR,null);//response data parse failed.
                }else{
                    LoginConfig config = new LoginConfig(dataObj);
                    config.setStage(0);
                    callback.onSuccess(config);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailed(code,msg);
            }
        });
    }

    /**
     * Registers an email account. The returned user is always typed AccountType.Email, whatever
     * the server says.
     */
    public static void register(String email, String password, String code, final RequestCallback callback){
        new ApiRequestBuilder("/user/register")
                .addParam("email",email)
                .addParam("password",password)
                .addParam("code",code)
                .addParam("deviceID",DeviceIds.getDeviceId())
                .addParam("channelID", String.valueOf(SdkSettings.getInstance().getChannelId()))
                .build()
                .get(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                SFUser user = parseUser(AccountType.Email,response);
                if(user==null){
                    callback.onFailed(ErrorCode.DATA_ERROR,null);//response data parse failed.
                }else{
                    callback.onSuccess(user);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailed(code,msg);
            }
        });
    }

    /**
     * Refreshes a session from stored uid, name and token. The caller's type is both sent as
     * accountType and stamped onto the parsed user. Unlike the login calls, no channelID is sent.
     */
    public static void autoLogin(final int type,String uid,String name,String token,final RequestCallback callback){
        new ApiRequestBuilder("/user/autoLoginreflushtoken")
                .addParam("uid",uid)
                .addParam("token",token)
                .addParam("username",name)
                .addParam("accountType",String.valueOf(type))
                .addParam("deviceID",DeviceIds.getDeviceId())
                .build()
                .get(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                SFUser user = parseUser(type,response);
                if(user==null){
                    callback.onFailed(ErrorCode.DATA_ERROR,null);//response data parse failed.
                }else{
                    callback.onSuccess(user);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailed(code,msg);
            }
        });
    }

    /**
     * Logs in with a third-party identity taken from the LoginRequest, with extraData carrying the
     * platform's own credential. The resulting user takes loginInfo's account type.
     */
    public static void platformLogin(final LoginRequest loginInfo,final RequestCallback callback){
        new ApiRequestBuilder("/user/platformLogin")
                .addParam("accountType",String.valueOf(loginInfo.getAccountType()))
                .addParam("accountID",loginInfo.getAccountId())
                .addParam("loginName",loginInfo.getLoginName())
                .addParam("extraData",loginInfo.getExtraData())
                .addParam("deviceID",DeviceIds.getDeviceId())
                .addParam("channelID", String.valueOf(SdkSettings.getInstance().getChannelId()))
                .build()
                .get(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                SFUser user = parseUser(loginInfo.getAccountType(),response);
                if(user==null){
                    callback.onFailed(ErrorCode.DATA_ERROR,null);//response data parse failed.
                }else{
                    callback.onSuccess(user);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailed(code,msg);
            }
        });
    }

    /**
     * Email and password login. On success the user is typed AccountType.Email.
     */
    public static void login(String email, String password, final RequestCallback callback){
        new ApiRequestBuilder("/user/login")
                .addParam("email",email)
                .addParam("password",password)
                .addParam("deviceID",DeviceIds.getDeviceId())
                .addParam("channelID", String.valueOf(SdkSettings.getInstance().getChannelId()))
                .build()
                .get(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                SFUser user = parseUser(AccountType.Email,response);
                if(user==null){
                    callback.onFailed(ErrorCode.DATA_ERROR,null);//response data parse failed.
                }else{
                    callback.onSuccess(user);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailed(code,msg);
            }
        });
    }

    /**
     * Sends the new platform identity and the current user's uid, token, name and type together,
     * so the server can attach the platform to that account. The returned user is typed with the
     * new platform's account type, not the old one.
     */
    public static void bindPlatform(final LoginRequest loginInfo, final SFUser oldUser, final RequestCallback callback){
        new ApiRequestBuilder("/user/platformBind")
                .addParam("accountType",String.valueOf(loginInfo.getAccountType()))
                .addParam("accountID",loginInfo.getAccountId())
                .addParam("loginName",loginInfo.getLoginName())
                .addParam("extraData",loginInfo.getExtraData())
                .addParam("uid",oldUser.getUid())
                .addParam("token",oldUser.getToken())
                .addParam("oldName",oldUser.getName())
                .addParam("oldAccountType",String.valueOf(oldUser.getAccountType()))
                .addParam("deviceID",DeviceIds.getDeviceId())
                .addParam("channelID", String.valueOf(SdkSettings.getInstance().getChannelId()))
                .build()
                .get(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                SFUser user = parseUser(loginInfo.getAccountType(),response);
                if(user==null){
                    callback.onFailed(ErrorCode.DATA_ERROR,null);//response data parse failed.
                }else{
                    callback.onSuccess(user);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailed(code,msg);
            }
        });
    }

    /**
     * Turns the existing user into an email account using the code from sendEmailCode. It
     * authenticates with the old uid and token and sends no device or channel ID. The result is
     * typed Email.
     */
    public static void upgradeAccount(final SFUser oldUser, String emailName, String password, String code, final RequestCallback callback){
        new ApiRequestBuilder("/user/upgrade")
                .addParam("email",emailName)
                .addParam("password",password)
                .addParam("code",code)
                .addParam("uid",oldUser.getUid())
                .addParam("token",oldUser.getToken())
                .build()
                .get(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                SFUser user = parseUser(AccountType.Email,response);
                if(user==null){
                    callback.onFailed(ErrorCode.DATA_ERROR,null);//response data parse failed.
                }else{
                    callback.onSuccess(user);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailed(code,msg);
            }
        });
    }

    /**
     * Lists the accounts linked to a uid. A missing or empty "data" array gives an empty list, and
     * that list is immutable.
     */
    public static void loadAccounts(String uid, final RequestCallback callback){
        new ApiRequestBuilder("/user/detail")
                .addParam("uid",uid)
                .build()
                .get(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                JSONArray dataArray = response.optJSONArray("data");
                final List<SFAccount> resultList;
                if(dataArray==null||dataArray.length()==0){
                    resultList = Collections.emptyList();
                }else{
                    // Sized to the array length. Each entry must carry integer "accountType" and
                    // "newAccount", or getInt throws and the callback gets no result. "name"
                    // defaults to "".
                    resultList = new ArrayList<SFAccount>(dataArray.length());
                    for(int i=0;i<dataArray.length();i++){
                        SFAccount item = new SFAccount();
                        JSONObject itemObj = dataArray.getJSONObject(i);
                        item.setName(itemObj.optString("name"));
                        item.setAccountType(itemObj.getInt("accountType"));
                        item.setNewAccount(itemObj.getInt("newAccount"));
                        resultList.add(item);
                    }
                }
                callback.onSuccess(resultList);
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailed(code,msg);
            }
        });
    }

    /**
     * Asks the server to email a verification code, passing validType through untouched. Success
     * carries a null result.
     */
    public static void sendEmailCode(String email, String validType, final RequestCallback callback){
        new ApiRequestBuilder("/user/emailCode")
                .addParam("email",email)
                .addParam("validType",validType)
                .build()
                .get(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                callback.onSuccess(null);
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailed(code,msg);
            }
        });
    }

    /**
     * Unlike parseUser, "data" is required here, so a response without it throws JSONException
     * instead of reporting DATA_ERROR.
     */
    public static void queryCancelStatus(SFUser user, final RequestCallback callback){
        new ApiRequestBuilder("/user/ifcancel")
                .addParam("uid",user.getUid())
                .addParam("username",user.getName())
                .addParam("accountType",String.valueOf(user.getAccountType()))
                .build()
                .get(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                AccountDeletion result = new AccountDeletion();
                JSONObject dataObj = response.getJSONObject("data");
                // Missing times default to 0 through optLong.
                result.setCreateTime(dataObj.optLong("createTime"));
                result.setCancelTime(dataObj.optLong("cancelTime"));
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailed(code,msg);
            }
        });
    }

    /**
     * The session token goes out as "sftoken", together with the email code. The response is
     * parsed the same way as in queryCancelStatus, and the same rule applies: "data" is required.
     */
    public static void cancelAccount(SFUser user, String email,String code, final RequestCallback callback){
        new ApiRequestBuilder("/user/cancel")
                .addParam("uid",user.getUid())
                .addParam("username",user.getName())
                .addParam("sftoken",user.getToken())
                .addParam("accountType",String.valueOf(user.getAccountType()))
                .addParam("email",email)
                .addParam("code",code)
                .addParam("deviceID",DeviceIds.getDeviceId())
                .build()
                .get(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                AccountDeletion result = new AccountDeletion();
                JSONObject dataObj = response.getJSONObject("data");
                result.setCreateTime(dataObj.optLong("createTime"));
                result.setCancelTime(dataObj.optLong("cancelTime"));
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailed(code,msg);
            }
        });
    }

    /**
     * Sets a new password for the email once the code is checked. Success carries a null result.
     */
    public static void resetPassword(String email, String password, String code, final RequestCallback callback){
        new ApiRequestBuilder("/user/resetPassword")
                .addParam("email",email)
                .addParam("password",password)
                .addParam("code",code)
                .build()
                .get(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                callback.onSuccess(null);
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailed(code,msg);
            }
        });
    }

    /**
     * Returns null only when "data" is absent. uid, name and token are required and throw
     * JSONException if missing. loginName defaults to "", and expiredTime, registerTime and
     * newAccount default to 0. For example, {"data":{"uid":"7","name":"a","token":"t"}} gives a
     * user with loginName "", expiredTime 0, newAccount 0 and the caller's type.
     */
    private static SFUser parseUser(int type,JSONObject responseObj) throws JSONException {
        JSONObject dataObj = responseObj.optJSONObject("data");
        if(dataObj==null){
            return null;
        }else{
            SFUser user = new SFUser();
            user.setUid(dataObj.getString("uid"));
            user.setName(dataObj.getString("name"));
            user.setLoginName(dataObj.optString("loginName",""));
            user.setToken(dataObj.getString("token"));
            user.setExpiredTime(dataObj.optLong("expiredTime"));
            user.setRegisterTime(dataObj.optLong("registerTime"));
            user.setNewAccount(dataObj.optInt("newAccount"));
            user.setAccountType(type);
            return user;
        }
    }
}
