/*
 * Wraps two Facebook SDK calls: one fetches a deferred app link and one fetches the signed-in
 * user's friends. Each reports its result through the SDK's own listener types. Results are posted
 * to the UI thread, except the not-logged-in failure of fetchFriends, which is reported on the
 * caller's thread.
 */
package com.sf.sdk.facebook2;

import android.content.Context;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.applinks.AppLinkData;
import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.SFResultListener;
import com.sf.sdk.data.SFDeepLink;
import com.sf.sdk.data.SFFriend;
import com.sf.sdk.data.SFSize;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.platform2.ThreadHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A helper class to wrapper Facebook APIs with compatible interface.
 */
public class FacebookHelper {
    public static void fetchDeferredLink(Context context, final SFResultListener listener) {
        try {
            AppLinkData.fetchDeferredAppLinkData(context, new AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(final AppLinkData appLinkData) {
                    // With null AppLinkData the listener is never called.
                    if (appLinkData != null) {
                        Logger2.debug("SFSDK", "Facebook Deep link:" + appLinkData.getAppLinkData());
                        final Uri uri = appLinkData.getTargetUri();
                        if (listener != null && uri != null && uri.getLastPathSegment() != null) {
                            ThreadHelper.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SFDeepLink deepLink = new SFDeepLink();

                                    deepLink.setUri(uri);
                                    deepLink.setDeepLink(appLinkData.getAppLinkData());
                                    listener.onResult(deepLink);
                                }
                            });
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while starting the fetch are printed and swallowed, so the
            // listener then gets no call at all.
            e.printStackTrace();
        }
    }

    public static void fetchFriends(final SFRequestResultListener listener) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Code -1 with a null message marks a missing, expired or data-access-expired token. It is
        // delivered synchronously, before any request is made.
        if (token == null || token.isExpired() || token.isDataAccessExpired()) {
            // 用户未登陆Facebook
            if (listener != null) {
                listener.onFailed(-1, null);
            }
            return;
        }

        GraphRequest request = GraphRequest.newMyFriendsRequest(
                token,
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(JSONArray array, final GraphResponse response) {
                        // A null array means the request failed. The message comes from the
                        // response error when there is one, otherwise it is null, and the code is
                        // always -1.
                        if (array == null) {
                            final FacebookRequestError error = response == null ? null : response.getError();
                            if (listener != null) {
                                ThreadHelper.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onFailed(-1, error == null ? null : error.getErrorMessage());
                                    }
                                });
                            }
                            return;
                        }

                        final List<SFFriend> friendList;
                        int length = array.length();
                        // Capacity matches the array length, but entries that are not JSON objects
                        // are skipped, so the list can be shorter than the response.
                        friendList = new ArrayList<>(length);

                        for (int i = 0; i < length; i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (object == null) {
                                continue;
                            }
                            SFFriend friend = new SFFriend();
                            friend.setId(object.optString("id"));
                            friend.setName(object.optString("name"));
                            // 获取头像信息
                            JSONObject objectPicture = object.optJSONObject("picture");
                            if (objectPicture != null) {
                                // Expects the Graph shape picture.data.{url,width,height}. For
                                // example, {"url":"...","width":50,"height":50} sets the picture
                                // URL and SFSize(50, 50).
                                JSONObject objectData = objectPicture.optJSONObject("data");
                                if (objectData != null) {
                                    friend.setPicture(objectData.optString("url"));
                                    // The size is set only when both dimensions are present. The
                                    // URL is still set either way, and may be empty when optString
                                    // finds no "url".
                                    if (objectData.has("width") && objectData.has("height")) {
                                        friend.setPictureSize(new SFSize(objectData.optInt("width"), objectData.optInt("height")));
                                    }
                                }
                            }

                            friendList.add(friend);
                        }

                        if (listener != null) {
                            ThreadHelper.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onSuccess(friendList);
                                }
                            });
                        }
                    }
                }
        );

        request.setHttpMethod(HttpMethod.GET);

        // Runs off the caller's thread; onCompleted above then posts its result to the UI thread.
        request.executeAsync();
    }
}
