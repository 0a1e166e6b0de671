/*
 * Registers an AppsFlyer deep-link subscriber that turns each found link into an SFDeepLink and
 * hands it to the caller's listener on the UI thread. A result reaches the listener only when its
 * status is FOUND, it has a deep link, and its click event has a non-empty "link" field.
 */
package com.sf.sdk.appsflyer2;

import android.net.Uri;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.sf.sdk.SFResultListener;
import com.sf.sdk.data.SFDeepLink;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.platform2.ThreadHelper;

import org.json.JSONObject;

public class AppsFlyerHelper {

	public static void setDebugLog2(boolean enable) {
		AppsFlyerLib.getInstance().setDebugLog(enable);
	}

	public static void subscribeDeepLink(final SFResultListener listener) {
		AppsFlyerLib.getInstance().subscribeForDeepLink(new DeepLinkListener() {
			@Override
			public void onDeepLinking(DeepLinkResult deepLinkResult) {
				if (deepLinkResult.getStatus() == DeepLinkResult.Status.FOUND && deepLinkResult.getDeepLink() != null) {
					final JSONObject clickEvent = deepLinkResult.getDeepLink().getClickEvent();
					Logger2.debug("SFSDK", "AppsFlyer Deep link:" + clickEvent);
					final String linkUrl = clickEvent.optString("link");
					// A null listener or a click event without "link" drops the result without a
					// call. The click-event JSON is still logged above.
					if (listener != null && !TextUtils.isEmpty(linkUrl)) {
						ThreadHelper.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								SFDeepLink deepLink = new SFDeepLink();
								deepLink.setUri(Uri.parse(linkUrl));
								deepLink.setDeepLink(clickEvent);
								listener.onResult(deepLink);
							}
						});
					}
				}
			}
		});
	}
}
