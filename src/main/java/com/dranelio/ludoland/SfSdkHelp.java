/*
 * Bridges the game's Unity side and the SFPlatform SDK through static methods. Init stores the
 * MainActivity and calls initSDK, which registers one SFSDKListener. That listener's callbacks
 * format JavaBack script calls and pass them through sendToUnity to the activity. Most entry
 * points parse a JSON string from the game into SDK data objects and call SFPlatform with the
 * stored activity, so Init must run before any call that answers back. The static flags
 * isQueryLocaleCurrency, isSetFirebaseMsg and isHandDeepLink limit each listener registration to
 * one run. The initialized flag is set only when the SDK reports a successful init.
 */
package com.dranelio.ludoland;

import android.content.res.Configuration;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sf.sdk.SFFirebaseMessagingListener;
import com.sf.sdk.SFLocaleCurrencyListener;
import com.sf.sdk.SFPlatform;
import com.sf.sdk.SFRequestListener;
import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.SFResultListener;
import com.sf.sdk.SFSDKListener;
import com.sf.sdk.data.SFDeepLink;
import com.sf.sdk.data.SFFirebaseMessage;
import com.sf.sdk.data.SFGameContent;
import com.sf.sdk.data.SFGameResult;
import com.sf.sdk.data.SFInitParams;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFProductDetails;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.data.SFShareContent;
import com.sf.sdk.data.SFThinkingData;
import com.sf.sdk.data.SFUser;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SfSdkHelp {
    public SfSdkHelp() {

    }
    /**
     * Set by Init and read by nearly every method and SDK callback; it stays null until Init runs.
     */
    static MainActivity activity;
    public final static String APP_ID = "YOUR_APP_ID";
    public final static String APP_KEY = "YOUR_APP_KEY";
    private static final String TEST_EVENT = "test_event";
    /**
     * Shared instance passed to linkDetails and to community; its list reply is forwarded to Unity
     * only while SfSdkListener.SdkCurGetId is 5.
     */
    public static SfSdkListener  listener =  new SfSdkListener();

    /**
     * Written in the SDK's init-success callback and read by initSDK; volatile makes that write
     * visible to whichever thread calls initSDK next.
     */
    public  static volatile boolean initialized = false;

    /**
     * The activity must be stored before initSDK, because initSDK and all of its callbacks use it.
     * A JSONException from BuildGameLogicData propagates to the caller.
     */
    public static void Init( MainActivity curActivity) throws JSONException {
        activity = curActivity;
        initSDK();
    }
    public static void Login() {
        SFPlatform.getInstance().login(activity);
    }
    public static void Logout() {
        Log.d("Logout","Logout");
       SFPlatform.getInstance().logout(activity);
    }

    /**
     * Maps the game's account type to the SDK's switch code: 0 gives 3, 1 gives 4, 2 gives 1, and
     * any other value passes 0. For example, type 1 calls switchAccount with 4.
     */
    public static void SwitchAccount(int type){
        int SfSdkType = 0;
        if( 0 == type){
            SfSdkType = 3;
        }else if( 1 == type ){
            SfSdkType = 4;
        }else if( 2 == type){
            SfSdkType = 1;
        }
        SFPlatform.getInstance().switchAccount( activity,  SfSdkType);
    }
    public static void SwitchAccountUI(){
        SFPlatform.getInstance().switchAccount( activity);
    }
    public static void LinkAccount( int type){
        Log.d("LinkAccount","LinkAccount  " + type);
        SFPlatform.getInstance().linkAccount( activity);
    }

    /**
     * The id has to be set before linkDetails, because SfSdkListener checks it when the account
     * list comes back and forwards each account type only when it is 5.
     */
    public static void GetLinkState(){
        SfSdkListener.SdkCurGetId = 5;
        SFPlatform.getInstance().linkDetails( listener);
    }



    /**
     * Expects a JSON object with exactly these keys, including the mixed-case "productPrize" and
     * "PRODUCT_DESC". getString throws JSONException for any missing key, so no order is built or
     * sent.
     */
    public static  void  DoSdkPay( String payData ) throws JSONException {


        JSONObject  object = new JSONObject(payData);
        String cpOrderID = object.getString("cpOrderID");
        String productID = object.getString("productId");
        String productName = object.getString("productName");
        String productDesc = object.getString("PRODUCT_DESC");
        String productPrice = object.getString("productPrize");
        String payNotifyUrl = object.getString("payNotifyUrl");
        String szServerID = object.getString("ServerID");
        String szServerName = object.getString("ServerName");
        String szRoleID = object.getString("RoleID");
        String szRoleName = object.getString("RoleName");
        String szRoleLevel = object.getString("RoleLevel");
        String szVipLevel = object.getString("VipLevel");
        String szExtra = object.getString("extra");

        SFOrder order = new SFOrder();
                order.setProductID(productID);
                order.setProductName(productName);
                order.setProductDesc(productDesc);
                order.setServerID(szServerID);
                order.setServerName( szServerName);
                order.setRoleID(szRoleID);
                order.setRoleName(szRoleName);
                order.setRoleLevel(szRoleLevel);
                order.setVipLevel(szVipLevel);
                // The price string must be an integer: "499" sets 499, while "4.99" throws
                // NumberFormatException out of this method. The currency is always USD.
                order.setPrice( Integer.parseInt(productPrice));
                order.setCurrency("USD");
                order.setCpOrderID( cpOrderID);
                order.setExtra(szExtra);
                order.setPayNotifyUrl(payNotifyUrl);


                // The outcome is not returned here; it arrives through onPaymentSuccess or
                // onPaymentFailed of the listener registered in initSDK.
                SFPlatform.getInstance().pay(activity, order);
    }
    /**
     * Needs every key below. getLong and getInt in org.json also accept numeric strings. Success
     * or failure is only logged and never reported to Unity.
     */
    public static void SubmitGameData(String infoData) throws JSONException {
        JSONObject object = new JSONObject(infoData);

            String ServerID = object.getString("ServerID");
            String ServerName = object.getString("ServerName");
            String RoleID = object.getString("RoleID");
            String RoleName = object.getString("RoleName");
           String  RoleLevel = object.getString("RoleLevel");
           String  VipLevel = object.getString("VipLevel");
            long CreateTime = object.getLong("CreateTime");
            long LastLevelUpTime = object.getLong("LastLevelUpTime");
            int  Type = object.getInt("Type");

        SFRoleData data = new SFRoleData();
                data.setType( Type);
                data.setRoleID(RoleID);
                data.setRoleName(RoleName);
                data.setRoleLevel( RoleLevel);
                data.setServerID(ServerID);
                data.setServerName( ServerName);
                data.setVipLevel( VipLevel);
                data.setCreateTime( CreateTime);
                data.setLastLevelUpTime( LastLevelUpTime);

        SFPlatform.getInstance().submit( activity, data, new SFRequestListener() {
            @Override
            public void onFailed(int code, String message) {
                Log.i( "SubmitGameData","SubmitGameData  Failed");
            }
            @Override
            public void onSuccess() {
                Log.i( "SubmitGameData","SubmitGameData  Success");
            }
        });
    }
    static void displayToast( final String text) {
        showToast( text);
    }

    private static void showToast( final String message) {

    }

    /**
     * Every JavaBack script string reaches Unity through this method, which dereferences the
     * stored activity.
     */
    static void sendToUnity(String data) {
        CallbackToUnity(data);
    }

    private static void CallbackToUnity( String jsonPara) {

        activity.CallBackToUnity(jsonPara);
    }
    /**
     * An empty ID is replaced with a fixed marker string, so callers get a non-empty value
     * whenever the SDK returns a string.
     */
    public static String GetSfSdkGoogleAdId(){
        Log.i("GetSfSdkGoogleAdId   11","");
        String ret = SFPlatform.getInstance().getAdvertisingId();
        Log.i("GetSfSdkGoogleAdId",ret);

        if( ret.length() == 0){
            ret = "CanNotGetSDKAdvertisingId";
        }
        return ret;
    }
    public static String GetSfSdkVer(){
        return SFPlatform.getInstance().getSdkVersion();
    }
    public static String GetSfSdkDevId(){
        return SFPlatform.getInstance().getDeviceID();
    }
    public static void clearDeepLinkValueStr( String para){
        activity.deepLinkValueStr = null;
    }
    /**
     * The value of LogEvtName becomes the event name, and every other key becomes a parameter. For
     * example, {"LogEvtName":"lvl","level":3} tracks "lvl" with {level=3}. Any exception,
     * including a missing LogEvtName or malformed JSON, is swallowed and nothing is tracked.
     */
    public static void LogEvent( String evtData){
        Map<String, Object> mapPara = new HashMap<>();
        try {
            JSONObject object = new JSONObject( evtData );

            String evtName = (String)object.get("LogEvtName");

            Iterator<String> sIterator = object.keys();

            while (sIterator.hasNext()) {
                String k = sIterator.next();
                if( k.equals("LogEvtName")){
                    continue;
                }
                mapPara.put( k ,  object.get(k));
            }
            SFPlatform.getInstance().trackEvent( evtName,mapPara);
            // The FrameLog_ShowUpdateUI event also calls onGameLaunched on the activity, after the
            // event has been tracked.
            if( object.has("LogEvtName")){
                if( object.getString("LogEvtName").equals("FrameLog_ShowUpdateUI")){
                    activity.onGameLaunched();
                }
            }
        }catch (Exception e){
        }
    }

    /**
     * Returns an empty string when the SDK has no thinking-data object.
     */
    public static String GetShuShuId(){
        SFThinkingData ret= SFPlatform.getInstance().getThinkingData();
        if( null == ret){
            return "";
        }
        return ret.getDistinctId();
    }
    public static void Community(){
        SFPlatform.getInstance().community(activity);
    }
    public static void ServiceCenter(){
        SFPlatform.getInstance().service(activity);
    }


    /**
     * Only these five names are forwarded to the SDK, and any other value does nothing. A null
     * argument throws NullPointerException from the string switch.
     */
    public static void OpenCommunity( String extra){
        switch (extra) {
            case "facebook":
            case "discord":
            case "twitter":
            case "instagram":
            case "line":
                SFPlatform.getInstance().community( extra,listener);
                break;
            default:
                break;
        }
    }

    public static void deleteAccount(){
        SFPlatform.getInstance().deleteAccount( activity);
    }

    /**
     * Sends status "1" with the URL inserted as the third quoted argument of backSfDeeplinkRet.
     */
    public static void OnGetSFDeeplink( String url){
        sendToUnity(
                String.format("JavaBack.backSfDeeplinkRet(\"%s\",\"%s\",\"%s\");",
                        "SfSdk", "1", url));
    }

    /**
     * Each of these guards lets its listener registration run once per process; backFirebaseToken
     * stays empty until the SDK reports a token.
     */
    static boolean isSetFirebaseMsg = false;
    static String backFirebaseToken = "";

    static boolean isHandDeepLink = false;
    /**
     * Joins the SDK's address list with commas and no trailing comma. ["a","b"] gives "a,b", one
     * entry gives just that entry, and an empty list gives "".
     */
    public static String getGameServerIpWhenUnknownHost( String gameServerDomain){
         List<String> urllist = SFPlatform.getInstance().getGameServerIpWhenUnknownHost( gameServerDomain);
        Log.d("Logout","getGameServerIpWhenUnknownHost gameServerDomain:"+ gameServerDomain);
        Log.d("Logout","getGameServerIpWhenUnknownHost url:"+ urllist.size());

        String ret = "";
        if( urllist.size() > 0){
            for (int i = 0; i < urllist.size() ; i++){
                String cur_str = urllist.get(i) ;
                // A separator follows every entry except the last.
                if( i < (urllist.size())-1){
                    ret = ret +  cur_str + ",";
                }else{
                    ret = ret + cur_str;
                }
            }
        }
        return ret;
    }

    /**
     * Returns the SDK's fallback domain unchanged after logging it.
     */
    public static String getGameServerDomainWhenOtherError(String gameServerDomain){
        String  domain = SFPlatform.getInstance().getGameServerDomainWhenOtherError( gameServerDomain);
        Log.d("Logout","getGameServerDomainWhenOtherError gameServerDomain:"+ gameServerDomain);
        Log.d("Logout","getGameServerDomainWhenOtherError url:"+ domain);
        return domain;
    }
    /**
     * Uses the same comma join as getGameServerIpWhenUnknownHost, but with the SDK's list for SSL
     * errors.
     */
    public static String getGameServerIpWhenSSLError( String gameServerDomain){
        List<String> urllist = SFPlatform.getInstance().getGameServerIpWhenSSLError( gameServerDomain);
        Log.d("Logout","getGameServerIpWhenSSLError gameServerDomain:"+ gameServerDomain);
        Log.d("Logout","getGameServerIpWhenSSLError url:"+ urllist.size());
        String ret = "";
        if( urllist.size() > 0){
            for (int i = 0; i < urllist.size() ; i++){
                String cur_str = urllist.get(i) ;
                if( i < (urllist.size())-1){
                    ret = ret +  cur_str + ",";
                }else{
                    ret = ret + cur_str;
                }
            }
        }


        return ret;
    }

    public static void OnCommunityRet() {

    }

    /**
     * Wrapping the body in a Throwable makes Crashlytics record it as a non-fatal exception whose
     * message is the given text.
     */
    public  static void reportException2Firebase(String jsonBody){
        FirebaseCrashlytics.getInstance().recordException( new Throwable(jsonBody));
    }

    /**
     * The flag is set before the listener is registered, so repeated initSDK calls never register
     * a second one.
     */
    private static void SetFirebaseMsgListen(){
        if( isSetFirebaseMsg ){
            return;
        }
        isSetFirebaseMsg = true;

        SFPlatform.getInstance().setFirebaseMessagingListener(new SFFirebaseMessagingListener() {
            @Override
            public void onFirebaseToken(@NonNull String token) {
                // The token is only stored here and is not pushed to Unity.
                backFirebaseToken = token;
            }
            @Override
            public void onMessageReceived(@NonNull SFFirebaseMessage message) {
                // Messages with a notification payload are shown by the SDK; data-only messages
                // are packed into JSON and forwarded to Unity.
                if (message.hasNotification()) { // Check if message contains a notification payload.
                    message.showNotification( activity.getApplicationContext() );
                }
                else{

                    String backData = "";
                    JSONObject object = new JSONObject();
                    try {
                        object.put("cmd","msgRecv");
                        object.put("senderId",message.getSenderId());
                        object.put("from",message.getFrom());
                        object.put("to",message.getTo());
                        object.put("collapseKey",message.getCollapseKey());
                        object.put("messageId",message.getMessageId());
                        object.put("messageType",message.getMessageType());
                        object.put("sentTime",message.getSentTime());
                        object.put("ttl",message.getTtl());
                        object.put("originalPriority",message.getOriginalPriority());
                        object.put("priority",message.getPriority());
                        {
                            backData = "";
                            Map<String, String> mapdata = message.getData();
                            Iterator<String> keys = mapdata.keySet().iterator();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                // Flattens the data map to alternating key and value with a
                                // trailing pipe. {a=1, b=2} gives "a|1|b|2|", in the map's
                                // iteration order.
                                backData = backData + key+ "|" + mapdata.get(key)+"|";
                            }
                            object.put("data",backData );
                        }
                        {
                             // String.valueOf turns a null notification info into the text "null"
                             // rather than failing.
                             backData = String.valueOf(message.getNotificationInfo());
                            object.put("notificationInfo", backData  );
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendToUnity(
                            String.format("JavaBack.backFirebaseMsg(\"%s\",\"%s\",\"%s\");",
                                    "SfSdk", "1", object.toString()));
                }

            }
        });
    }

    /**
     * Registers the deep-link listener once; received links are only logged and not forwarded to
     * Unity.
     */
    public static void handleDeepLink(){
        if( isHandDeepLink ){
            return;
        }
        isHandDeepLink = true;
        SFPlatform.getInstance().setDeepLinkListener(new SFResultListener<SFDeepLink>() {
            @Override
            public void onResult(SFDeepLink data) {
                Log.i("handleDeepLink   ","handleDeepLink   " + data.getUri().toString() );
            }
        });
    }

    /**
     * BuildGameLogicData runs on every call, even after a successful init, because it comes before
     * the initialized check.
     */
    public static void initSDK() throws JSONException {

        activity.BuildGameLogicData();
        if (initialized) {
            return;
        }

        // built but not passed to init
        SFInitParams params = new SFInitParams.Builder()
                .setAppID(APP_ID)//APPID
                .setAppKey(APP_KEY)//APP Key
                .setOrientation(Configuration.ORIENTATION_PORTRAIT)
                .build();
        Log.d("SFPlatform","init");

        // This one listener receives init, login, logout, payment, exit, delete and link events
        // for the whole session. Each event sends a JavaBack call whose second argument is a
        // status code.
        SFPlatform.getInstance().init(activity,new SFSDKListener() {
            @Override
            public void onInitFailed(int code, String message) {
                Log.d("SFPlatform","onInitFailed");

                // Failure sends status "0" and leaves initialized false, so a later initSDK call
                // runs init again.
                displayToast("Init Sdk  Failed"+ "  " + code + ":" + message);
                sendToUnity(
                        String.format("JavaBack.backSdkInitResult(\"%s\",\"%s\",\"%s\");",
                                "SfSdk", "0", ""));

            }

            @Override
            public void onInitSuccess() {
                Log.d("SFPlatform","onInitSuccess");
                // The flag is set before the game data is rebuilt and before Unity hears of
                // success.
                initialized = true;

                try {
                    // A JSONException here is only printed, so success is still reported to Unity.
                    activity.BuildGameLogicData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendToUnity(
                        String.format("JavaBack.backSdkInitResult(\"%s\",\"%s\",\"%s\");",
                                "SfSdk", "1", ""));


            }

            @Override
            public void onLoginFailed(int code, String message) {
                displayToast("Login Sdk  Failed" +"\n"+ code+  "" +":" + message);
                // Login failure uses status "-1" and passes the SDK's message as the third
                // argument; the code appears only in the toast text.
                sendToUnity(
                        String.format("JavaBack.backLoginRet(\"%s\",\"%s\",\"%s\");",
                                "SfSdk", "-1", message));

            }

            @Override
            public void onLoginSuccess(SFUser user) {
                displayToast("Login Dranelio  Ok" );

                String uid = user.getUid();

                JSONObject object = new JSONObject();
                try {
                    object.put("uid",uid);
                    // Both "uid" and "uuid" carry the same getUid value.
                    object.put("uuid",user.getUid());
                    object.put("name",user.getName());
                    object.put("loginName",user.getLoginName());
                    object.put("token",user.getToken());
                    object.put("accountType",user.getAccountType());
                    object.put("newAccount",user.isNewAccount());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String jsbk=object.toString();
                String cmd = "JavaBack.backLoginRet(\"%s\",\"%s\",\"%s\");";
                String param = String.format( cmd ,
                        "SfSdk", "1", jsbk);
                // the login token is kept out of the log
                Log.i("backLoginRet",cmd);

                sendToUnity(
                        param);

                // The Crashlytics user ID is set only after Unity has been told of the login.
                FirebaseCrashlytics.getInstance().setUserId( uid);
            }

            @Override
            public void onLogout() {
                sendToUnity(
                        String.format("JavaBack.onSdkLogoutFinshed(\"%s\",\"%s\",\"%s\");",
                                "SfSdk", "1", ""));
            }

            @Override
            public void onPaymentSuccess(SFOrder order) {
                JSONObject object = new JSONObject();
                try {
                    // Only these three order fields are reported to Unity on payment success.
                    object.put("cpOrderID",order.getCpOrderID());
                    object.put("orderTime",order.getOrderTime());
                    object.put("productID",order.getProductID());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String jsbk =object.toString();
                sendToUnity(
                        String.format("JavaBack.backPayRet(\"%s\",\"%s\",\"%s\");",
                                "SfSdk", "1", jsbk));
            }

            @Override
            public void onPaymentFailed(int code, String message) {
                // Payment failure uses status "-1" with the SDK message; the numeric code is not
                // sent.
                sendToUnity(
                        String.format("JavaBack.backPayRet(\"%s\",\"%s\",\"%s\");",
                                "SfSdk", "-1", message));

            }

            @Override
            public void onExitGame() {
                sendToUnity(
                        String.format("JavaBack.onSdkExitGame(\"%s\",\"%s\",\"%s\");",
                                "SfSdk", "1", ""));

            }

            @Override
            public void onDeleted() {
                Log.i( "onDeleted", "call back");
                sendToUnity(
                        String.format("JavaBack.onSdkDeletedAccount(\"%s\",\"%s\",\"%s\");",
                                "SfSdk", "1", ""));
            }

            @Override
            public void onLinkFailed(int code, String message) {
                displayToast("Link failed\n" + code + ":" + message);
                // Link failure uses status "0", unlike login failure, which uses "-1".
                sendToUnity(
                        String.format("JavaBack.backLinkRet(\"%s\",\"%s\",\"%s\");",
                                "SfSdk", "0", message));
            }

            @Override
            public void onLinkSuccess(SFUser user) {
                displayToast( "Link success");
                JSONObject object = new JSONObject();
                try {
                    object.put("uid",user.getUid());
                    object.put("uuid",user.getUid());
                    object.put("name",user.getName());
                    object.put("loginName",user.getLoginName());
                    object.put("token",user.getToken());
                    object.put("accountType",user.getAccountType());
                    object.put("newAccount",user.isNewAccount());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendToUnity(
                        String.format("JavaBack.backLinkRet(\"%s\",\"%s\",\"%s\");",
                                "SfSdk", "1", object.toString()));
            }

        });
        // These three registrations run on every initSDK pass that reaches here, but each returns
        // at once after its first run.
        queryLocaleCurrency();
        SetFirebaseMsgListen();



        handleDeepLink();
    }

    static boolean isQueryLocaleCurrency = false;

    /**
     * A null or empty product list sends nothing to Unity.
     */
    private static void queryLocaleCurrency() {

        if( isQueryLocaleCurrency ){
            return;
        }
        isQueryLocaleCurrency = true;

        SFPlatform.getInstance().setLocaleCurrencyListener(new SFLocaleCurrencyListener() {
        @Override
        public void onLocaleCurrency(List<SFProductDetails> products) {

            if( null == products ) {
                return;
            }
            if( products.isEmpty() ) {
                return;
            }

            NumberFormat format = NumberFormat.getCurrencyInstance();
            JSONObject jsonObject = new JSONObject();
            JSONArray jsArray = new JSONArray();
            for(int i=0;i<products.size();i++){
                final SFProductDetails details = products.get(i) ;
                // Currency.getInstance throws IllegalArgumentException for a code that is not an
                // ISO 4217 code, and the JSONException handler below does not catch it.
                format.setCurrency( Currency.getInstance( details.getCurrency() ));

                JSONObject jsonC = new JSONObject();
                try {
                    jsonC.put("productid", details.getProductId() );
                    jsonC.put("currency", details.getCurrency());

                    double price = details.getPrice();
                    // Formats with US symbols, no grouping and at most three decimals, using the
                    // default half-even rounding. For example, 4.99 gives "4.99", 5.0 gives "5",
                    // 1234.5 gives "1234.5" and 0.12345 gives "0.123".
                    String price_str = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.US)).format(price);

                    jsonC.put( "productprice", price_str );
                    jsArray.put(jsonC);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                // Unity receives {"jsonArray":[{"productid","currency","productprice"},...]} as
                // the third argument.
                jsonObject.put("jsonArray",jsArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
                sendToUnity(
                        String.format("JavaBack.backProductPrice(\"%s\",\"%s\",\"%s\");",
                                "SfSdk", "1", jsonObject.toString()));
            }
        });
    }

    /**
     * All four keys must be present, or JSONException propagates. Only the title and the url,
     * which becomes the invite message, go into the content.
     */
    public static void  SFInviteFacebookFriends(String extra) throws JSONException {
        JSONObject object = new JSONObject( extra );
        String title = object.getString("title");
        String content = object.getString("content");
        String url = object.getString("url");
        String ShareType = object.getString("ShareType");

        SFGameContent sfGameContent = new SFGameContent.Builder()
                .setTitle( title )
                .setMessage( url )
                .build();
        SFPlatform.getInstance()
                .inviteFacebookFriends(activity,sfGameContent,new SFRequestResultListener<SFGameResult>() {
                    @Override
                    public void onFailed(int code, String message) {
                        // Failure sends status "0" with the numeric code as the third argument.
                        sendToUnity(
                                String.format("JavaBack.backInviteFacebookResult(\"%s\",\"%s\",\"%s\");",
                                        "SfSdk", "0", code));
                    }

                    @Override
                    public void onSuccess(SFGameResult sfGameResult) {
                        sendToUnity(
                                String.format("JavaBack.backInviteFacebookResult(\"%s\",\"%s\");",
                                        "SfSdk", "1"));
                    }
                });
    }
    /**
     * Needs the keys title, content, url, ShareType, sharePlatform and topic, and the topic
     * becomes the hashtag. Any missing key or other exception is caught and printed, so Unity gets
     * no result.
     */
    public static void SFSharePlatform( String extra) throws JSONException {
        try {
            Log.i("GameLudoLand", "SFSharePlatform");
            JSONObject object = new JSONObject(extra);
            String title = object.getString("title");
            String content = object.getString("content");
            String url = object.getString("url");
            String ShareType = object.getString("ShareType");
            String sharePlatform = object.getString("sharePlatform");
            Log.i("GameLudoLand", "url = " + url );


                   String topic = object.getString("topic");


              SFShareContent sfShareContent = new SFShareContent.Builder()
                    .setShareTitle(title)
                    .setShareContent(content)
                    .setShareUrl( url )
                    .setShareType(ShareType)
                    .setSharePlatform( sharePlatform )
                    .setShareHashtag( topic )
                    .build();


            SFPlatform.getInstance()
                    .sharePlatform(activity,sfShareContent,new SFRequestListener() {
                        @Override
                        public void onFailed(int code, String message) {
                            // The failure payload is a JSON string holding the SDK's code and
                            // message.
                            JSONObject object = new JSONObject();
                            try {
                                object.put("code",code);
                                object.put("message",message);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            sendToUnity(
                                    String.format("JavaBack.backSfSharePlatformResult(\"%s\",\"%s\",\"%s\");",
                                            "SfSdk", "0", object.toString()));
                        }

                        @Override
                        public void onSuccess() {
                            sendToUnity(
                                    String.format("JavaBack.backSfSharePlatformResult(\"%s\",\"%s\",\"%s\");",
                                            "SfSdk", "1", ""));

                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Uses the native share with no platform or hashtag. Unlike SFSharePlatform, a missing key
     * throws JSONException to the caller.
     */
    public static void SFShare( String extra) throws JSONException {
        JSONObject object = new JSONObject(extra);
        String title = object.getString("title");
        String content = object.getString("content");
        String url = object.getString("url");
        String ShareType = object.getString("ShareType");
        SFShareContent sfShareContent = new SFShareContent.Builder()
                    .setShareTitle(title)
                    .setShareContent(content)
                    .setShareUrl( url )
                    .setShareType(ShareType)
                    .build();
        SFPlatform.getInstance()
                    .shareNative(activity,sfShareContent,new SFRequestListener() {
                        @Override
                        public void onFailed(int code, String message) {
                            JSONObject object = new JSONObject();
                            try {
                                object.put("code",code);
                                object.put("message",message);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            sendToUnity(
                                    String.format("JavaBack.backSfShareResult(\"%s\",\"%s\",\"%s\");",
                                            "SfSdk", "0", object.toString()));
                        }

                        @Override
                        public void onSuccess() {
                            sendToUnity(
                                    String.format("JavaBack.backSfShareResult(\"%s\",\"%s\",\"%s\");",
                                            "SfSdk", "1", ""));

                        }
                    });
    }

    /**
     * The review result is only logged and is not reported to Unity.
     */
    public static void showGooglePlayReview(){

        SFPlatform.getInstance().launchGooglePlayReview(activity,new SFResultListener<Boolean>() {
            @Override
            public void onResult(Boolean sfResult) {
                Log.i( "showGooglePlayReview", "result is " +  sfResult);
            }
        });

    }
}
