/*
 * Shares content and sends game invites from an Activity, either through the Facebook SDK dialogs
 * or through a system ACTION_SEND chooser. Each entry point wraps the Activity in an ActivityHost
 * and adds the single activityResultListener to the host's result dispatcher, which is how results
 * come back. That listener forwards every result to the current CallbackManager, which drives the
 * Facebook dialog callbacks, and treats request code 8000 as the end of a chooser share. The
 * callbackManager and requestListener fields are shared state that later requests replace, so
 * results go to whatever those fields hold at that moment. Listeners receive -5 for a cancel and
 * -1 for an error.
 */
package com.sf.sdk.platform2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.FacebookException;
import com.facebook.CallbackManager;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.FacebookCallback;
import com.facebook.gamingservices.GameRequestDialog;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.sf.sdk.SFRequestListener;
import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.data.SFGameContent;
import com.sf.sdk.data.SFGameResult;
import com.sf.sdk.data.SFShareContent;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.login.LoginHelper;
import com.sf.sdk.host.ActivityHost;
import com.sf.sdk.activity.ActivityResultAdapter;
import com.sf.sdk.activity.ActivityResultListener;
import com.sf.sdk.analytics.AnalyticsManager;

import java.util.ArrayList;
import java.util.List;

public class SocialShare {

    /**
     * Recreated by sendGameRequest and shareWithFacebook, and activityResultListener forwards
     * results only to the manager currently stored here.
     */
    private CallbackManager callbackManager;
    /**
     * Set only once a chooser has been started and never cleared, so it is called again for any
     * later result with request code 8000.
     */
    private SFRequestListener requestListener;

    /**
     * One instance for the object's lifetime, so every call adds this same listener to its host's
     * dispatcher.
     */
    private final ActivityResultListener activityResultListener = new ActivityResultAdapter() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // 8000 is the request code used for the system share chooser
            if (requestCode == 8000 && requestListener != null) {
                // Success is reported for any resultCode the chooser returns.
                requestListener.onSuccess();
            }
            // Every request code is forwarded; the CallbackManager itself decides which results
            // belong to a Facebook dialog.
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    };

    /**
     * Shows the Facebook game request dialog with the INVITE action type. Results arrive later
     * through the registered callback: success yields an SFGameResult holding the request id and
     * recipients, cancel gives -5, and an error gives -1 with the exception message. If canShow
     * rejects the content, nothing is shown and the listener is never called.
     */
    public void sendGameRequest(Activity activity, SFGameContent content, final SFRequestResultListener resultListener) {
        // A fresh manager for each request, so this dialog's callback takes the place of any
        // earlier one reached through activityResultListener.
        callbackManager = CallbackManager.Factory.create();
        ActivityHost host = LoginHelper.wrapActivity(activity);
        host.getResultDispatcher().addListener(activityResultListener);

        FacebookDialogBase dialog;
        // The dialog is hosted by the support fragment if there is one, then by the platform
        // fragment, and otherwise by the bare activity, so the result returns to that component.
        if (host.getSupportFragment() != null)
            dialog = new GameRequestDialog(host.getSupportFragment());
        else if (host.getFragment() != null) {
            dialog = new GameRequestDialog(host.getFragment());
        } else
            dialog = new GameRequestDialog(activity);

        dialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                if (resultListener != null) {
                    String requestId = result.getRequestId();
                    List<String> recipients = result.getRequestRecipients();
                    SFGameResult gameResult = new SFGameResult();
                    gameResult.setRequestId(requestId);
                    gameResult.setRequestRecipients(recipients);
                    resultListener.onSuccess(gameResult);
                    // The invite goes to analytics only when at least one recipient came back and
                    // a result listener was supplied, because this block sits inside that null
                    // check.
                    if (recipients != null && !recipients.isEmpty()) {
                        AnalyticsManager.getInstance().notifyInviteFriend(requestId, recipients);
                    }
                }
            }

            @Override
            public void onCancel() {
                if (resultListener != null)
                    resultListener.onFailed(-5, null);
            }

            @Override
            public void onError(FacebookException error) {
                if (resultListener != null)
                    resultListener.onFailed(-1, error.getMessage());
            }
        });
        // The filter string "app_users" maps to APP_USERS and "app_non_users" to APP_NON_USERS;
        // any other value, null included, keeps EVERYBODY.
        GameRequestContent.Filters filters = GameRequestContent.Filters.EVERYBODY;
        if ("app_users".equals(content.getFilters()))
            filters = GameRequestContent.Filters.APP_USERS;
        else if ("app_non_users".equals(content.getFilters()))
            filters = GameRequestContent.Filters.APP_NON_USERS;
        GameRequestContent requestContent = new GameRequestContent.Builder()
                .setTitle(content.getTitle())
                .setMessage(content.getMessage())
                .setActionType(GameRequestContent.ActionType.INVITE)
                .setFilters(filters)
                .build();
        if (dialog.canShow(requestContent))
            dialog.show(requestContent);
    }

    /**
     * Sends content through an ACTION_SEND chooser and returns true once the chooser is launched.
     * It returns false when the required content is missing, when no app resolves the intent, or
     * when any exception is thrown; in those cases the listener is not stored. The listener learns
     * the outcome later, through activityResultListener, when request code 8000 returns.
     */
    public boolean shareByIntent(Activity activity, SFShareContent content, SFRequestListener listener) {
        try {
            ActivityHost host = LoginHelper.wrapActivity(activity);
            host.getResultDispatcher().addListener(activityResultListener);

            String type = content.getShareType();
            String platform = content.getSharePlatform();
            Intent intent = new Intent(Intent.ACTION_SEND);
            // Text shares join the non-empty title, body and URL with newlines. For example, title
            // "Hi", body "Play now" and URL "u" give "Hi\nPlay now\nu"; with no title, the text
            // starts with the body.
            if ("text/plain".equals(type)) {
                if (TextUtils.isEmpty(content.getShareContent())) {
                    Logger2.warn("SFSDK", "The share text content must not be null or empty.");
                    return false;
                }
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(content.getShareTitle())) {
                    sb.append(content.getShareTitle());
                }
                if (!TextUtils.isEmpty(content.getShareContent())) {
                    if (sb.length() > 0) {
                        sb.append("\n");
                    }
                    sb.append(content.getShareContent());
                }
                if (!TextUtils.isEmpty(content.getShareUrl())) {
                    if (sb.length() > 0) {
                        sb.append("\n");
                    }
                    sb.append(content.getShareUrl());
                }
                intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
            } else {
                // Any type other than text/plain is treated as a file share and needs at least one
                // URI.
                if (content.getShareUris() == null || content.getShareUris().isEmpty()) {
                    Logger2.warn("SFSDK", "The share file uri must not be null.");
                    return false;
                }
                // A single URI is put as one EXTRA_STREAM value; two or more go in as a parcelable
                // list.
                if (content.getShareUris().size() == 1) {
                    intent.putExtra(Intent.EXTRA_STREAM, content.getShareUris().get(0));
                } else {
                    ArrayList<Uri> uris = new ArrayList<>(content.getShareUris());
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                }
                // The grant flags let the receiving app open the content URIs without holding its
                // own permission for them.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            // The MIME type is set in both branches and decides which apps can resolve the intent.
            intent.setType(type);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            // A package name limits the intent to that app; an empty platform or
            // "com.android.system" leaves every matching app eligible.
            if (!TextUtils.isEmpty(platform) && !"com.android.system".equals(platform)) {
                intent.setPackage(platform);
            }
            // Checking resolution first means a missing target app yields false instead of an
            // ActivityNotFoundException.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                requestListener = listener;
                // The chooser is started through the host so that its result reaches the
                // dispatcher activityResultListener was added to.
                Intent chooser = Intent.createChooser(intent, "");
                host.startActivityForResult(chooser, 8000);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean shareWithFacebook(Activity activity, SFShareContent content, final SFRequestListener listener) {
        try {
            String type = content.getShareType();
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(content.getShareTitle())) {
                sb.append(content.getShareTitle());
            }
            if (!TextUtils.isEmpty(content.getShareContent())) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(content.getShareContent());
            }
            String message = sb.toString();
            ShareContent.Builder shareContent = null;

            // Text becomes a link share: the URL is the shared content and the joined text goes in
            // as the quote.
            if ("text/plain".equals(type)) {
                if (TextUtils.isEmpty(content.getShareUrl())) {
                    Logger2.warn("SFSDK", "The share url must not be null.");
                    return false;
                }
                shareContent = new ShareLinkContent.Builder()
                        .setQuote(message)
                        .setContentUrl(Uri.parse(content.getShareUrl()));
            } else if ("image/*".equals(type)) {
                if (content.getShareUris() == null || content.getShareUris().isEmpty()) {
                    Logger2.warn("SFSDK", "The share image uri must not be empty.");
                    return false;
                }
                SharePhotoContent.Builder sharePhotoContent = new SharePhotoContent.Builder();
                // Each URI becomes its own photo, and every photo carries the same caption.
                for (Uri uri : content.getShareUris()) {
                    SharePhoto photo = new SharePhoto.Builder()
                            .setCaption(message)
                            .setImageUrl(uri)
                            .build();
                    sharePhotoContent.addPhoto(photo);
                }
                shareContent = sharePhotoContent;
            } else if ("video/*".equals(type)) {
                if (content.getShareUris() == null || content.getShareUris().isEmpty()) {
                    Logger2.warn("SFSDK", "The share video uri must not be empty.");
                    return false;
                }
                // One URI gives a video share with the text as its description; two or more give a
                // media share whose videos carry no text.
                if (content.getShareUris().size() == 1) {
                    shareContent = new ShareVideoContent.Builder()
                            .setContentDescription(message)
                            .setVideo(new ShareVideo.Builder()
                                    .setLocalUrl(content.getShareUris().get(0))
                                    .build());
                } else {
                    ShareMediaContent.Builder mediaContent = new ShareMediaContent.Builder();
                    for (Uri uri : content.getShareUris()) {
                        ShareVideo video = new ShareVideo.Builder()
                                .setLocalUrl(uri)
                                .build();
                        mediaContent.addMedium(video);
                    }
                    shareContent = mediaContent;
                }
            }
            // Null here means the type matched none of the branches above.
            if (shareContent != null) {
                shareContent.setPageId(content.getPageId());
                shareContent.setPlaceId(content.getPlaceId());
                if (!TextUtils.isEmpty(content.getShareHashtag())) {
                    ShareHashtag hashtag = new ShareHashtag.Builder().setHashtag(content.getShareHashtag()).build();
                    shareContent.setShareHashtag(hashtag);
                }
                // Callbacks are wired only after the content has been built, so a rejected share
                // leaves the previous callbackManager in place.
                callbackManager = CallbackManager.Factory.create();
                ActivityHost host = LoginHelper.wrapActivity(activity);
                host.getResultDispatcher().addListener(activityResultListener);

                ShareDialog dialog;
                if (host.getSupportFragment() != null)
                    dialog = new ShareDialog(host.getSupportFragment());
                else if (host.getFragment() != null) {
                    dialog = new ShareDialog(host.getFragment());
                } else
                    dialog = new ShareDialog(activity);

                dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        if (listener != null)
                            listener.onSuccess();
                    }

                    @Override
                    public void onCancel() {
                        if (listener != null)
                            listener.onFailed(-5, null);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        if (listener != null)
                            listener.onFailed(-1, error.getMessage());
                    }
                });
                dialog.show((ShareContent) shareContent.build(), ShareDialog.Mode.AUTOMATIC);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The listener is added to the host before routing, and both routes add it again on the host
     * they create.
     */
    public boolean share(Activity activity, SFShareContent content, SFRequestListener listener) {
        ActivityHost host = LoginHelper.wrapActivity(activity);
        host.getResultDispatcher().addListener(activityResultListener);
        // The Facebook app is shared to through the Facebook SDK, everything else through a system intent
        if ("com.facebook.katana".equals(content.getSharePlatform())) {
            return shareWithFacebook(activity, content, listener);
        }
        return shareByIntent(activity, content, listener);
    }
}
