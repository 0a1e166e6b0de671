/*
 * Stand-in for the Facebook SDK's GraphRequest. executeAsync answers on the main looper from the
 * current Profile: "me" (or the token's user id) gives {id, name, picture:{data:{url}}}, ".../friends"
 * gives {"data":[...]} holding the entries a test put in FRIENDS (none by default). Anything else, or
 * no token/profile, answers with an error.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    /** The user's friends as Graph objects ({id, name, picture:{data:{url}}}); tests fill it. */
    public static final List<JSONObject> FRIENDS = Collections.synchronizedList(new ArrayList<JSONObject>());

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();
    private HttpMethod httpMethod = HttpMethod.GET;

    public GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    JSONObject object = response.getJSONObject();
                    callback.onCompleted(object == null ? null : object.optJSONArray("data"), response);
                }
            }
        });
    }

    /**
     * The parameters are stored but execute never reads them, so fields and other query values
     * change nothing here, unlike the SDK, which sends them with the request.
     */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * The verb is kept but unused here: execute answers every request the same way, whatever
     * method is set.
     */
    public void setHttpMethod(HttpMethod httpMethod) {
        this.httpMethod = httpMethod;
    }

    /** The answer reaches the callback on the main looper. */
    public void executeAsync() {
        // The answer is built locally on the main looper with no network call, unlike the SDK,
        // which sends the request to the Graph API off the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse execute() {
        Profile profile = Profile.getCurrentProfile();
        if (accessToken == null || profile == null || !accessToken.getUserId().equals(profile.getId())) {
            return error(190, "An active access token must be used to query information about the current user.");
        }
        String path = graphPath == null ? "" : graphPath;
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        String[] parts = path.split("/");
        boolean me = parts[0].equals("me") || parts[0].equals(profile.getId());
        try {
            if (me && parts.length == 1) {
                JSONObject object = new JSONObject();
                object.put("id", profile.getId());
                object.put("name", profile.getName());
                if (profile.getPictureUri() != null) {
                    object.put("picture", new JSONObject().put("data", new JSONObject().put("url", profile.getPictureUri().toString())));
                }
                return new GraphResponse(object.toString(), object, null);
            }
            if (me && parts.length == 2 && parts[1].equals("friends")) {
                JSONArray data = new JSONArray();
                synchronized (FRIENDS) {
                    for (JSONObject friend : FRIENDS) {
                        data.put(friend);
                    }
                }
                JSONObject object = new JSONObject().put("data", data);
                return new GraphResponse(object.toString(), object, null);
            }
        } catch (JSONException e) {
            return error(1, e.getMessage());
        }
        return error(2500, "Unknown path components: /" + path);
    }

    private GraphResponse error(int code, String message) {
        FacebookRequestError error = new FacebookRequestError(message);
        String raw;
        try {
            raw = new JSONObject().put("error", new JSONObject().put("message", message).put("code", code)).toString();
        } catch (JSONException e) {
            raw = null;
        }
        return new GraphResponse(raw, null, error);
    }
}
