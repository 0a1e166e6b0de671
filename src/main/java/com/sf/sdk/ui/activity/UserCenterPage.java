/*
 * Shows a two-tab user center, with a contact tab and an account tab, in a ViewPager driven by a
 * TabPageIndicator. Both tab views are inflated once in onCreate and served by a fixed pager
 * adapter. Each button hands its action to SFPlatformImpl along with this activity. The page
 * closes itself when a started page returns RESULT_OK with request code 8002.
 */
package com.sf.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sf.sdk.app2.SdkSettings;
import com.sf.sdk.activity.ActivityResultAdapter;
import com.sf.sdk.base.BaseActivity;
import com.sf.sdk.config2.LoginConfig;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.platform2.SFPlatformImpl;
import com.sf.sdk.ui.widget.indicator.TabPageIndicator;
import com.sf.sdk.util.ResourceUtil;

import java.util.Arrays;
import java.util.List;

public class UserCenterPage extends BaseActivity {

    /**
     * Set in onCreate before the tab builders run, because both of them inflate with it.
     */
    private LayoutInflater layoutInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutInflater = LayoutInflater.from(this);
        // The layout is inflated into the base activity's contentContainer and attached at once,
        // so the views looked up next already exist.
        layoutInflater.inflate(ResourceUtil.getLayout(this, "R.layout.sf_layout_user_center"), contentContainer, true);
        View closeView = ResourceUtil.findView(this, "R.id.sf_user_close");
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
        ViewPager viewPager = (ViewPager) ResourceUtil.findView(this, "R.id.sf_user_view_pager");
        // Titles and views line up by index: contact first, account second. Changing one list
        // without the other mislabels the tabs.
        List<String> titles = Arrays.asList(
                ResourceUtil.getString(this, "R.string.sf_user_contact"),
                ResourceUtil.getString(this, "R.string.sf_user_account")
        );
        List<View> views = Arrays.asList(
                createContactView(viewPager),
                createAccountView(viewPager)
        );
        viewPager.setAdapter(new UserCenterPagerAdapter(titles, views));
        TabPageIndicator indicator = (TabPageIndicator) ResourceUtil.findView(activity, "R.id.sf_user_page_indicator");
        indicator.setViewPager(viewPager);

        // listen activity result.
        getResultAdapter().addListener(new ActivityResultAdapter() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                if (resultCode == RESULT_OK && requestCode == 8002) {
                    finish();
                }
            }
        });
    }

    private View createContactView(ViewPager viewPager) {
        // The view is inflated with the pager as parent for layout params but not attached,
        // because the adapter adds it when the page is instantiated.
        View contactView = layoutInflater.inflate(ResourceUtil.getLayout(
                activity, "R.layout.sf_layout_user_contact"), viewPager, false);
        View communityView = ResourceUtil.findView(contactView, "R.id.sf_user_gamer_community");
        LoginConfig.CommunityLinks links = SdkSettings.getInstance().getCommunityLinks();
        // The community entry is hidden when no links object exists or it has no link; only
        // otherwise does it respond to clicks.
        if (links != null && links.hasAnyLink()) {
            communityView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCommunity();
                }
            });
        } else {
            communityView.setVisibility(View.GONE);
        }
        View customerService = ResourceUtil.findView(contactView, "R.id.sf_user_customer_service");
        customerService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCustomerService();
            }
        });
        return contactView;
    }

    private View createAccountView(ViewPager viewPager) {
        View accountView = layoutInflater.inflate(ResourceUtil.getLayout(
                activity, "R.layout.sf_layout_user_account"), viewPager, false);
        View linkAccount = ResourceUtil.findView(accountView, "R.id.sf_user_link_account");
        linkAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Linking checks for a logged-in user before asking the platform. Switching and
                // deletion are handed off without this check.
                SFUser user = SFPlatformImpl.getInstance2().getCurrentUser();
                if (user == null) {
                    ResourceUtil.showToast(activity, "R.string.sf_user_not_login");
                    return;
                }
                openLinkAccount();
            }
        });
        View switchAccount = ResourceUtil.findView(accountView, "R.id.sf_user_switch_account");
        switchAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSwitchAccount();
            }
        });
        View cancelAccount = ResourceUtil.findView(accountView, "R.id.sf_user_cancel_account");
        cancelAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeleteAccount();
            }
        });
        return accountView;
    }

    private void closePage() {
        finish();
    }

    private void openCustomerService() {
        SFPlatformImpl.getInstance2().service(this);
    }

    private void openCommunity() {
        SFPlatformImpl.getInstance2().community(this);
    }

    private void openDeleteAccount() {
        SFPlatformImpl.getInstance2().deleteAccount(this);
    }

    private void openLinkAccount() {
        SFPlatformImpl.getInstance2().linkAccount(this);
    }

    private void openSwitchAccount() {
        SFPlatformImpl.getInstance2().switchAccount(this);
    }

    /**
     * Serves a fixed list of prebuilt views, and each page object is the view itself, so
     * isViewFromObject compares identity.
     */
    private static class UserCenterPagerAdapter extends PagerAdapter {
        private final List<String> titles;
        private final List<View> views;

        public UserCenterPagerAdapter(List<String> titles, List<View> views) {
            this.titles = titles;
            this.views = views;
        }

        @Override
        public int getCount() {
            // A null view list gives zero pages; a null title list gives null titles.
            return views == null ? 0 : views.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles == null ? null : titles.get(position);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The view is added on instantiate and removed on destroy, so the same instance can be
            // added again when its page comes back.
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
