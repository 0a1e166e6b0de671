/*
 * Persists login-related data in LocalStorage under fixed "sf.store." keys: the current user with
 * its login time, an email account, the registered uids and a history of login records. The user
 * and the email account are stored as JSON text passed through ConfigCodec.encode and read back
 * with ConfigCodec.decode, while the uid list and login records are plain comma-joined strings.
 * Readers return null when nothing is stored. The JSON readers also return null, after logging,
 * when decoding or parsing fails.
 */
package com.sf.sdk.store;

import android.text.TextUtils;

import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.app2.SdkSettings;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.util.ConfigCodec;
import com.sf.sdk.util.LocalStorage;
import com.sf.sdk.model.AccountInfo;
import com.sf.sdk.model.LoginRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public abstract class LoginStore {

    public static void clearLoginRecords() {
        LocalStorage.remove("sf.store.login_records");
    }

    /**
     * The login time is removed together with the user, so getLoginTime returns 0 until a login
     * time is saved again.
     */
    public static void clearUser() {
        LocalStorage.remove("sf.store.user");
        LocalStorage.remove("sf.store.login_time");
    }

    public static boolean saveEmailAccount(AccountInfo info) {
        try {
            JSONObject json = new JSONObject();
            json.put("email", info.getEmail());
            json.put("password", info.getPassword());
            LocalStorage.putString("sf.store.email", ConfigCodec.encode(json.toString()));
            return true;
        } catch (Exception e) {
            Logger2.error("EmailAccountStore:saveEmailAccount failed with exception:", e.getMessage(), e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Stores uids as one comma-joined string and skips a uid that is already present, so adding
     * "7" to "5,7" leaves "5,7".
     */
    public static void addRegisterAccount(String uid) {
        List<String> records = getRegisterAccounts();
        List<String> newRecords;
        if (records != null && !records.isEmpty()) {
            // The records are copied because getRegisterAccounts returns an Arrays.asList view,
            // which is fixed-size and would throw on add.
            newRecords = new ArrayList<>(records);
        } else {
            newRecords = new ArrayList<>();
        }
        if (!newRecords.contains(uid)) {
            newRecords.add(uid);
        }
        LocalStorage.putString("sf.store.register_account", TextUtils.join(",", newRecords));
    }

    public static void addLoginRecord(String uid) {
        LoginRecord record = new LoginRecord();
        record.setUid(uid);
        // The timestamp comes from the device clock, not from the SdkSettings clock that
        // saveLoginTime uses.
        record.setLoginTime(System.currentTimeMillis());
        saveLoginRecords(Collections.singletonList(record));
    }

    /**
     * Appends to the stored records and never trims them, so the list grows with each call. Each
     * entry is "time|uid", for example "123|1001".
     */
    public static void saveLoginRecords(List<LoginRecord> records) {
        // getLoginRecords returns a fresh ArrayList, so adding to it is allowed; null means
        // nothing has been stored yet.
        List<LoginRecord> newRecords = getLoginRecords();
        if (newRecords == null)
            newRecords = new ArrayList<>();
        newRecords.addAll(records);

        // Records are stored comma separated, each as two fields joined by '|'
        List<String> data = new ArrayList<>(newRecords.size());
        for (LoginRecord record : newRecords) {
            data.add(record.getLoginTime() + "|" + record.getUid());
        }
        LocalStorage.putString("sf.store.login_records", TextUtils.join(",", data));
    }

    public static boolean saveLoginUser(SFUser user) {
        try {
            JSONObject json = new JSONObject();
            // putOpt skips null values, so missing fields are simply absent from the stored JSON.
            json.putOpt("uid", user.getUid());
            json.putOpt("name", user.getName());
            json.putOpt("loginName", user.getLoginName());
            json.putOpt("token", user.getToken());
            json.putOpt("expiredTime", user.getExpiredTime());
            json.putOpt("registerTime", user.getRegisterTime());
            json.putOpt("accountType", user.getAccountType());
            LocalStorage.putString("sf.store.user", ConfigCodec.encode(json.toString()));
            // Each successful user save also stamps the login time.
            saveLoginTime();
            return true;
        } catch (Exception e) {
            String message = "UserStore:saveLoginUser failed with exception:" + e.getMessage();
            Logger2.error("SFSDK", message, e);
            e.printStackTrace();
            AnalyticsManager.getInstance().notifyInternalError(message);
        }
        return false;
    }

    public static AccountInfo getEmailAccount() {
        try {
            String data = LocalStorage.getString("sf.store.email");
            if (!TextUtils.isEmpty(data)) {
                data = ConfigCodec.decode(data);
                JSONObject json = new JSONObject(data);
                return new AccountInfo(json.getString("email"), json.getString("password"));
            }
        } catch (Exception e) {
            Logger2.error("EmailAccountStore:getEmailAccount failed with exception:", e.getMessage(), e);
            e.printStackTrace();
        }
        return null;
    }

    public static List<LoginRecord> getLoginRecords() {
        String data = LocalStorage.getString("sf.store.login_records");
        if (!TextUtils.isEmpty(data)) {
            // Malformed entries are dropped. For example, "123|1001,bad,x|7" yields one record
            // with uid "1001" and time 123, because "bad" has only one field and "x" is not a
            // number.
            String[] records = data.split(",");
            List<LoginRecord> loginRecords = new ArrayList<>();
            for (String item : records) {
                String[] fields = item.split("\\|");
                if (fields.length == 2) {
                    try {
                        LoginRecord record = new LoginRecord();
                        record.setUid(fields[1]);
                        record.setLoginTime(Long.parseLong(fields[0]));
                        loginRecords.add(record);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            return loginRecords;
        }
        return null;
    }

    /**
     * Returns 0 when no time was ever saved or after clearUser.
     */
    public static long getLoginTime() {
        return LocalStorage.getLong("sf.store.login_time", 0L);
    }

    public static SFUser getLoginUser() {
        try {
            String data = LocalStorage.getString("sf.store.user");
            if (!TextUtils.isEmpty(data)) {
                data = ConfigCodec.decode(data);
                JSONObject json = new JSONObject(data);
                SFUser user = new SFUser();
                // The uid and token are required: if either is missing, getString throws, so null
                // is returned and the error goes to analytics. The other fields fall back to an
                // empty string or 0.
                user.setUid(json.getString("uid"));
                user.setName(json.optString("name"));
                user.setLoginName(json.optString("loginName"));
                user.setToken(json.getString("token"));
                user.setExpiredTime(json.optLong("expiredTime"));
                user.setRegisterTime(json.optLong("registerTime"));
                user.setAccountType(json.optInt("accountType"));
                return user;
            }
        } catch (Exception e) {
            String message = "UserStore:getLoginUser failed with exception:" + e.getMessage();
            Logger2.error("SFSDK", message, e);
            e.printStackTrace();
            AnalyticsManager.getInstance().notifyInternalError(message);
        }
        return null;
    }

    public static List<String> getRegisterAccounts() {
        String data = LocalStorage.getString("sf.store.register_account");
        if (!TextUtils.isEmpty(data)) {
            // The returned list is fixed-size, so callers must copy it before adding.
            return Arrays.asList(data.split(","));
        }
        return null;
    }

    public static void saveLoginTime() {
        LocalStorage.putLong("sf.store.login_time", SdkSettings.getInstance().getManager().getCurrentTime());
    }
}
