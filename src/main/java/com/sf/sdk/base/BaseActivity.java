package com.sf.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;

import com.sf.sdk.activity.ActivityResultDispatcher;
import com.sf.sdk.dialog.LoadingDialog;
import com.sf.sdk.login.DialogUtils;
import com.sf.sdk.login.UiHelper;
import com.sf.sdk.util.ResourceUtil;

/**
 * Base of the SDK screens: a content area that holds the page's fragments (or its own views), a
 * loading dialog, and a dispatcher for the page's activity results.
 */
public class BaseActivity extends FragmentActivity implements FragmentOnAttachListener {
    protected Activity activity;
    protected ViewGroup contentContainer;
    protected BackNavigator backNavigator;
    private final ActivityResultDispatcher resultDispatcher = new ActivityResultDispatcher();
    private LoadingDialog loadingDialog;

    /**
     * Steps back one fragment; with none to go back to, closes the page.
     */
    public class BackNavigator {
        public void navigateBack() {
            if (!getFragmentManager().popBackStackImmediate()) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate so fragments restored there are reported too.
        getSupportFragmentManager().addFragmentOnAttachListener(this);
        super.onCreate(savedInstanceState);
        activity = this;
        backNavigator = new BackNavigator();
        setContentView(ResourceUtil.getLayout(this, "R.layout.sf_activity_base"));
        contentContainer = (ViewGroup) ResourceUtil.findView(this, "R.id.sf_fragment_container");
    }

    /**
     * Told of every fragment attached to this page, new or restored; pages set their listeners
     * here.
     */
    @Override
    public void onAttachFragment(FragmentManager fragmentManager, Fragment fragment) {
    }

    public int getContainerId() {
        return contentContainer.getId();
    }

    /**
     * The fragment of that class already in this page (e.g. restored), else a new one.
     */
    public BaseFragment getFragment(Class fragmentClass) {
        return (BaseFragment) UiHelper.findOrCreateFragment(fragmentClass, this, fragmentClass.getCanonicalName());
    }

    public void addFragment(BaseFragment fragment) {
        UiHelper.addFragment(this, fragment);
    }

    public void showLoading() {
        hideLoading();
        loadingDialog = DialogUtils.showDialog(this, true);
    }

    public void hideLoading() {
        DialogUtils.dismissDialog(loadingDialog);
        loadingDialog = null;
    }

    public ActivityResultDispatcher getResultAdapter() {
        return resultDispatcher;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        resultDispatcher.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
        resultDispatcher.dispatchDestroy();
    }
}
