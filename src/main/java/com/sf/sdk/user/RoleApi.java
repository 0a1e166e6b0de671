/*
 * Submits the player's current role to the server: uid, channel, role and server ids, names,
 * levels, two timestamps and the device id. The raw "data" value of the reply goes to an untyped
 * callback, and failures pass through with their code and message.
 */
package com.sf.sdk.user;

import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.request.ApiRequest;
import com.sf.sdk.request.RequestCallback;
import com.sf.sdk.request.ResponseListener;
import com.sf.sdk.util.DeviceIds;

import org.json.JSONObject;

/**
 * Sends the game role the player uses to the SDK server (/user/role).
 */
public class RoleApi {

    /**
     * The callback gets the answer's "data" (may be null) on success.
     */
    public static void submit(SFRoleData roleData, final RequestCallback callback) {
        // Numeric fields (channel, type, both times) are sent as String.valueOf text, e.g. a
        // create time of 1500 goes as "1500".
        new ApiRequest.Builder("/user/role")
                .addParam("uid", roleData.getUid())
                .addParam("channelID", String.valueOf(roleData.getChannelID()))
                .addParam("type", String.valueOf(roleData.getType()))
                .addParam("roleID", roleData.getRoleID())
                .addParam("roleName", roleData.getRoleName())
                .addParam("roleLevel", roleData.getRoleLevel())
                .addParam("serverID", roleData.getServerID())
                .addParam("serverName", roleData.getServerName())
                .addParam("vipLevel", roleData.getVipLevel())
                .addParam("createTime", String.valueOf(roleData.getCreateTime()))
                .addParam("lastLevelUpTime", String.valueOf(roleData.getLastLevelUpTime()))
                .addParam("deviceID", DeviceIds.getDeviceId())
                .build()
                .get(new ResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // opt returns whatever "data" holds (an object, array, string, number or
                        // null), so receivers must check its type before use.
                        callback.onSuccess(response.opt("data"));
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        callback.onFailed(code, msg);
                    }
                });
    }
}
