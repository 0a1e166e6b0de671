/*
 * Shows a URL in a WebView inside the inherited content area, under a title bar and a close button
 * whose views are looked up by resource name. Callers start it through open(), which passes the
 * title and URL as Intent extras that onCreate reads back.
 */
package com.sf.sdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sf.sdk.base.BaseActivity;
import com.sf.sdk.util.ResourceUtil;

/**
 * A web page with a title bar and a Close button.
 */
public class WebViewPage extends BaseActivity {
    /**
     * open() writes these extra keys and onCreate reads them, so renaming one side alone leaves
     * the page without its title or URL.
     */
    private static final String EXTRA_TITLE = "sf.web.title";
    private static final String EXTRA_URL = "sf.web.url";

    public static void open(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, WebViewPage.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater.from(this).inflate(ResourceUtil.getLayout(this, "R.layout.sf_activity_web"), contentContainer, true);
        TextView titleView = (TextView) ResourceUtil.findView(this, "R.id.sf_web_title");
        // A missing title extra gives null, which shows as empty text.
        titleView.setText(getIntent().getStringExtra(EXTRA_TITLE));
        ResourceUtil.findView(this, "R.id.sf_web_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) ResourceUtil.findView(this, "R.id.sf_web_view");
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing
        // links to another app.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra(EXTRA_URL);
        // Started without a URL extra, the page stays blank instead of loading null.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
