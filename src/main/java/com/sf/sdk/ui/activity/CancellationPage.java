/*
 * Hosts the account-deletion flow. An AccountFormFragment in delete mode collects the form and
 * reports back to this activity as its listener. On submit, the current user, email and code go to
 * UserApi.cancelAccount. Both outcomes pass through ThreadHelper.runOnUiThread, hide the loading
 * state, and then either toast an error or show a result dialog. Dismissing that dialog finishes
 * the page and tells SFPlatformImpl that the account was deleted.
 */
package com.sf.sdk.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.base.BaseActivity;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.dialog.CancelDialog;
import com.sf.sdk.dialog.MessageDialog;
import com.sf.sdk.fragment.AccountFormFragment;
import com.sf.sdk.model.AccountDeletion;
import com.sf.sdk.platform2.SFPlatformImpl;
import com.sf.sdk.platform2.ThreadHelper;
import com.sf.sdk.request.RequestCallback;
import com.sf.sdk.user.UserApi;
import com.sf.sdk.util.DateUtil;
import com.sf.sdk.util.ErrorUtil;
import com.sf.sdk.util.ResourceUtil;

import java.util.TimeZone;

/**
 * cancel account.
 */
public class CancellationPage extends BaseActivity implements AccountFormFragment.CancelListener,
        CancelDialog.DialogListener {
    private AccountFormFragment accountFragment;
    /**
     * Built on the first request and kept, so later requests show the same instance with its
     * listener already set.
     */
    private CancelDialog cancelDialog;

    @Override
    public void onShowCancelDialog(boolean forced) {
        if (cancelDialog == null) {
            cancelDialog = new CancelDialog(activity);
            cancelDialog.setListener(this);
        }
        cancelDialog.show();
    }

    @Override
    public void onSubmit(String email, String password, String code) {
        // Without a logged-in user there is nothing to cancel. A toast is shown, and no request or
        // loading state starts.
        SFUser user = SFPlatformImpl.getInstance2().getCurrentUser();
        if (user == null) {
            ResourceUtil.showToast(this, "R.string.sf_user_not_login");
            return;
        }
        showLoading();
        UserApi.cancelAccount(user, email, code, new RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                // The payload is expected to be an AccountDeletion; any other type fails this
                // cast.
                onCancelSuccess((AccountDeletion) data);
            }

            @Override
            public void onFailed(final int code, final String message) {
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // ErrorUtil turns the server code and message into the toast text, and the
                        // form stays open for another try.
                        String msg = ErrorUtil.getErrorMessage(code, message);
                        ResourceUtil.showToast(activity, msg);
                    }
                });
            }

            public void onCancelSuccess(final AccountDeletion data) {
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        showCancelResult(data);
                        // Analytics gets the same deletion data after the result dialog is on
                        // screen.
                        AnalyticsManager.getInstance().notifyDeleted(data);
                    }
                });
            }
        });
    }

    /**
     * The body is the success template filled with the start and end of the deletion window. Both
     * are formatted in the device's default time zone, rendered from HTML, and each date is
     * coloured with sf_primary_text.
     */
    private void showCancelResult(AccountDeletion data) {
        try {
            int highlight = ResourceUtil.getColor(activity, "R.color.sf_primary_text");
            String start = DateUtil.format(TimeZone.getDefault(), "yyyy-MM-dd HH:mm", data.getStartTime());
            String end = DateUtil.format(TimeZone.getDefault(), "yyyy-MM-dd HH:mm", data.getEndTime());
            String title = ResourceUtil.getString(activity, "R.string.sf_cancel_account_success_title");
            String formatMessage = ResourceUtil.getString(activity, "R.string.sf_cancel_account_success_content");
            // The template receives the start and then the end as its two format arguments, in
            // that order.
            String description = String.format(formatMessage, start, end);
            // HTML parsing can drop tags and change offsets, so the dates are searched for in the
            // rendered text rather than in description.
            Spanned styledText = HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_LEGACY);
            Spannable spannable = new SpannableString(styledText);
            if (start != null && !start.isEmpty()) {
                // The span covers only the first occurrence. For example, a 16-character time such
                // as the yyyy-MM-dd HH:mm pattern gives, when found at index 10, a span over [10,
                // 26).
                int startIndex = styledText.toString().indexOf(start);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(highlight);
                int endIndex = startIndex + start.length();
                spannable.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            if (end != null && !end.isEmpty()) {
                int startIndex = styledText.toString().indexOf(end);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(highlight);
                int endIndex = startIndex + end.length();
                spannable.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            MessageDialog resultDialog = new MessageDialog(activity, title, spannable);
            resultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Closing the result dialog ends this page first and then reports the deletion
                    // to the platform.
                    finish();
                    SFPlatformImpl.getInstance2().onAccountDeleted();
                }
            });
            resultDialog.showDialog(false, true);
        }catch (Exception e) {
            // If building or showing the dialog throws, the deletion is still reported to the
            // platform. In that case no dialog appears and this page is not finished here.
            SFPlatformImpl.getInstance2().onAccountDeleted();
            e.printStackTrace();
        }
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void onProtocolClick() {
        // Shows the deletion terms from string resources; dismissing this dialog does nothing
        // more.
        MessageDialog protocol = new MessageDialog(activity, ResourceUtil.getString(activity,
                "R.string.sf_cancel_account_protocol_title"),
                ResourceUtil.getString(activity, "R.string.sf_cancel_account_protocol_content"));
        protocol.showDialog(false, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode is set on whatever getFragment returns on every create. The fragment is added
        // only on first creation, because after that the FragmentManager restores it.
        accountFragment = (AccountFormFragment) getFragment(AccountFormFragment.class);
        accountFragment.setMode("delete_account");
        if (savedInstanceState == null) {
            addFragment(accountFragment);
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onAttachFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment) {
        // Wiring the listener on attach means a fragment restored by the system also reports back
        // to this activity.
        super.onAttachFragment(fragmentManager, fragment);
        if (fragment instanceof AccountFormFragment) {
            ((AccountFormFragment) fragment).setListener(this);
        }
    }
}
