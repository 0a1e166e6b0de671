/*
 * Sends an HTTP request over HttpURLConnection, passes the outcome to a ResultCallback and records
 * failures for analytics. The execute method builds the URL through the subclass's buildUrl, opens
 * the connection, writes the body for POST, reads the response, and always ends in handleResponse
 * from its finally block. On failure, handleResponse retries by calling execute again on the same
 * object, so failedCount, results, pingId, dnsFailed and switchToHttp carry state from one attempt
 * to the next. The mode field decides whether retries, debug logging, failure events and failover
 * happen.
 */
package com.sf.sdk.http2;

import android.net.TrafficStats;
import android.os.SystemClock;
import android.text.TextUtils;

import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.app2.AppInitializer;
import com.sf.sdk.app2.SdkSettings;
import com.sf.sdk.common.constants.ErrorCode;
import com.sf.sdk.http.ResultCallback;
import com.sf.sdk.util.FormEncoder;
import com.sf.sdk.dns.DnsResolver;
import com.sf.sdk.failover.FailoverHandler;
import com.sf.sdk.http.FormBody;
import com.sf.sdk.http.RequestBody;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.login.AppInfo;
import com.sf.sdk.platform2.NetworkMonitor;
import com.sf.sdk.platform2.SFPlatformImpl;
import com.sf.sdk.platform2.ThreadHelper;
import com.sf.sdk.ssl.SslHostnameVerifier;
import com.sf.sdk.ssl.SslSocketFactoryImpl;
import com.sf.sdk.util.DateUtil;
import com.sf.sdk.util.DeviceIds;
import com.sf.sdk.util.HashUtil;
import com.sf.sdk.util.PingReporter;
import com.sf.sdk.util.ResourceUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.cert.CertPathValidatorException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.json.JSONObject;

abstract class HttpRequest {
	protected final String url;
	protected final RequestBody body;

	/**
	 * Counts total attempts, not extra ones: with 2, the first failure causes one repeat and the
	 * second failure is final.
	 */
	private int maxRetries = 2;
	/**
	 * Only mode 0 retries and triggers failover; 1 is set for URLs containing "/test/uid"; 2 turns
	 * off debug logging and reports as "domain_failed"; 3 skips the final failure report.
	 */
	private int mode = 0;
	private int failedCount = 0;
	private long startTime = 0;
	private long duration = 0;
	/**
	 * Holds one map per failed attempt from recordAttempt; nothing here clears it, so every report
	 * sends all attempts so far.
	 */
	private final List results;
	/**
	 * This flag and dnsFailed are one-shot: reportFallbacks reports and clears them at the start
	 * of the next attempt.
	 */
	private boolean switchToHttp;
	private boolean dnsFailed;
	private String pingId = null;
	private String resolvedIp = null;
	/**
	 * Date header of the last response; stays null when an attempt fails before headers arrive.
	 */
	private String serverDate = null;
	private final String newline;
	private final String acceptLanguage;

	public HttpRequest(String url, RequestBody body) {
		this.url = url;
		this.body = body;
		results = new ArrayList();
		newline = System.getProperty("line.separator");
		acceptLanguage = ResourceUtil.getAcceptLanguage(AppInitializer.getApplication());
		if (!TextUtils.isEmpty(url) && url.contains("/test/uid")) {
			mode = 1;
		}
	}

	public HttpRequest(String url, Map params) {
		this(url, new FormBody(params));
	}

	/**
	 * Sets flags that only change the next retry; an unknown host makes that retry look up the IP
	 * through DnsResolver.
	 */
	private void handleError(Exception e) {
		if (e instanceof SSLException || e instanceof CertPathValidatorException) {
			// A TLS failure is retried over https too: the request is never sent in plain text.
			switchToHttp = false;
		} else if (e instanceof UnknownHostException) {
			dnsFailed = true;
		}
	}

	private String getContentType() {
		return body == null ? "application/x-www-form-urlencoded" : body.getMimeType();
	}

	public void execute(ResultCallback callback) {
		String responseBody = null;
		HttpURLConnection conn = null;
		int code = 0;
		String method = getMethod();
		String requestUrl = getRequestUrl();
		StringBuilder output = new StringBuilder();
		// Only POST writes a body; GET parameters are already in the URL from buildUrl.
		boolean hasOutput = "POST".equalsIgnoreCase(method);
		boolean debugLog = Logger2.enabled && (mode != 2);
		try {
			serverDate = null;
			duration = 0;
			// Reset per attempt so duration and serverDate describe only this attempt.
			startTime = SystemClock.elapsedRealtime();
			// Tags socket traffic with the thread id for TrafficStats; the long id is narrowed to
			// int.
			TrafficStats.setThreadStatsTag(Long.valueOf(Thread.currentThread().getId()).intValue());
			URL url = new URL(requestUrl);
			String host = url.getHost();
			String hostIp = null;
			// Must run before reportFallbacks, which clears dnsFailed.
			if (dnsFailed) {
				hostIp = DnsResolver.getInstance().resolve(host);
			}
			resolvedIp = hostIp;
			URLConnection urlConnection;
			if (hostIp == null || hostIp.isEmpty()) {
				urlConnection = url.openConnection();
			} else {
				requestUrl = requestUrl.replaceFirst(host, hostIp);
				urlConnection = new URL(requestUrl).openConnection();
			}
			conn = (HttpURLConnection) urlConnection;
			if (conn instanceof HttpsURLConnection) {
				HttpsURLConnection sslConn = (HttpsURLConnection) conn;
				// Each HTTPS connection gets its own hostname verifier and socket factory, built
				// around that connection.
				sslConn.setHostnameVerifier(new SslHostnameVerifier(sslConn));
				sslConn.setSSLSocketFactory(new SslSocketFactoryImpl(sslConn));
			}
			reportFallbacks();
			conn.setDoInput(true);
			conn.setDoOutput(hasOutput);
			conn.setUseCaches(false);
			conn.setRequestMethod(method);
			conn.setReadTimeout(8000);
			conn.setConnectTimeout(8000);
			conn.setRequestProperty("Host", host);
			conn.setRequestProperty("appId", SdkSettings.getInstance().getAppId());
			conn.setRequestProperty("appVersion", AppInfo.getAppVersion());
			conn.setRequestProperty("sdkVersion", AppInfo.getSdkVersion());
			conn.setRequestProperty("deviceID", DeviceIds.getDeviceId());
			conn.setRequestProperty("Content-Type", getContentType());
			conn.setRequestProperty("Accept-Language", acceptLanguage);
			String platformId = SFPlatformImpl.getInstance2().getPlatformId();
			if (!TextUtils.isEmpty(platformId)) {
				conn.setRequestProperty("platformId", platformId);
			}
			output.append("--> ").append(method.toUpperCase()).append(" ").append(requestUrl);
			if (hasOutput && body != null) {
				if (debugLog) {
					// The body is decoded back into a map only to print it as JSON in the log.
					Map params = FormEncoder.toMap(body.getContent());
					output.append(newline).append(new JSONObject(params));
				}
				body.writeTo(conn.getOutputStream());
			}
			output.append(newline).append("--> ").append(method.toUpperCase());
			if (debugLog) {
				Logger2.log("SFSDK", output.toString());
			}
			// Empties the buffer so the second log call holds only the response.
			output.delete(0, output.length());
			conn.connect();
			serverDate = conn.getHeaderField("Date");
			code = conn.getResponseCode();
			responseBody = FormEncoder.read(conn.getInputStream());
			output.append("<-- ").append(method.toUpperCase()).append(" ").append(code).append(" ").append(requestUrl);
			if (debugLog) {
				output.append(newline).append("Date").append(": ").append(conn.getHeaderField("Date")).append(newline);
				output.append("Content-Type").append(": ").append(conn.getHeaderField("Content-Type")).append(newline);
			}
			if (code == HttpURLConnection.HTTP_OK) {
				output.append(newline).append(responseBody);
			} else {
				// For a non-200 status, a non-empty error stream replaces the normal body.
				String errorBody = FormEncoder.read(conn.getErrorStream());
				if (!TextUtils.isEmpty(errorBody)) {
					responseBody = errorBody;
				}
				output.append(newline).append(responseBody);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// No HTTP code exists here, so the failure gets ErrorCode.FAILED when the device is
			// online and ErrorCode.NETWORK_ERROR when it is not.
			code = NetworkMonitor.getInstance().isConnected() ? ErrorCode.FAILED : ErrorCode.NETWORK_ERROR;
			responseBody = e.toString();
			output.append("<-- HTTP FAILED: ").append(requestUrl).append(newline).append(responseBody);
			handleError(e);
		} finally {
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Measured in finally, so failed attempts also get a duration for recordAttempt.
			duration = SystemClock.elapsedRealtime() - startTime;
			output.append(newline).append("<-- END ").append(method.toUpperCase()).append(" ").append("(").append(duration).append("ms").append(")");
			if (debugLog) {
				Logger2.log("SFSDK", output.toString());
			}
			// Every attempt, thrown or not, ends here, which is where retries start.
			handleResponse(code, responseBody, callback);
		}
	}

	private void handleResponse(int code, String body, ResultCallback callback) {
		if (code == HttpURLConnection.HTTP_OK) {
			if (callback != null) {
				callback.onResponse(body, duration);
			}
			// A success after earlier failures is still reported, with all recorded failures, so
			// recovered requests show up too.
			if (failedCount > 0) {
				reportResult(true);
			}
		} else {
			failedCount++;
			initPingId();
			recordAttempt(code, body);
			// Trace in mode 0: first failure makes failedCount 1, below 2, so execute runs again;
			// a second failure makes it 2 and the request fails for good.
			if (mode == 0 && failedCount < maxRetries) {
				execute(callback);
			} else {
				if (callback != null) {
					callback.onFailure();
				}
				if (mode != 3) {
					reportResult(false);
				}
				// Failover runs only after retries are used up and only when the device has a
				// connection, so being offline does not trigger it.
				if (mode == 0 && NetworkMonitor.getInstance().isConnected()) {
					FailoverHandler.handleFailover();
				}
			}
		}
	}

	/**
	 * Sends the request's whole failure history under one event id chosen by mode.
	 */
	private void reportResult(boolean success) {
		Map data = new HashMap();
		data.put("success", success);
		data.put("http_url", url);
		data.put("http_result", results);
		data.put("failed_count", failedCount);
		data.put("ping_id", pingId);
		String eventId = (mode == 2) ? "domain_failed" : "http_failure";
		AnalyticsManager.getInstance().trackEvent(eventId, data, null);
	}

	protected abstract String getMethod();

	protected abstract String buildUrl();

	public void setMode(int value) {
		mode = value;
	}

	/**
	 * Stores status, body, duration, device and server time and network type of one failed attempt
	 * for later reports.
	 */
	private void recordAttempt(int statusCode, String responseBody) {
		Map data = new HashMap();
		data.put("http_code", statusCode);
		data.put("http_result", responseBody);
		data.put("http_duration", duration + "ms");
		data.put("failed_time", DateUtil.now());
		data.put("device_time", DateUtil.format(TimeZone.getDefault()));
		data.put("server_time", DateUtil.format(serverDate));
		data.put("network_type", NetworkMonitor.getInstance().getNetworkType());
		results.add(data);
	}

	private void reportEvent(String eventId) {
		Map data = new HashMap();
		data.put("http_url", url);
		data.put("http_result", results);
		data.put("ping_id", pingId);
		data.put("http_dns", resolvedIp);
		data.put("device_time", DateUtil.format(TimeZone.getDefault()));
		data.put("server_time", DateUtil.format(serverDate));
		AnalyticsManager.getInstance().trackEvent(eventId, data, null);
	}

	private String getRequestUrl() {
		if (switchToHttp) {
			String result = buildUrl();
			return result.startsWith("https") ? result.replaceFirst("https", "http") : result;
		} else {
			return buildUrl();
		}
	}

	/**
	 * Creates at most one hashed random ping id per request and reports it in the background,
	 * throttled by the platform's config time.
	 */
	private void initPingId() {
		long configTime = SFPlatformImpl.getInstance2().getConfigTime();
		long elapsedTime = SystemClock.elapsedRealtime();
		if ((elapsedTime - configTime) <= 120000) {
			// Within 2 minutes
			return;
		}

		// Setting the config time restarts the two-minute window, so further failures within it
		// skip creating a ping id.
		if (pingId == null) {
			SFPlatformImpl.getInstance2().setConfigTime(SystemClock.elapsedRealtime());
			pingId = HashUtil.hash(UUID.randomUUID().toString());
			// Reporting runs on the worker pool so the failure path does not wait for it.
			ThreadHelper.runOnWorkerPool(new Runnable() {
				@Override
				public void run() {
					PingReporter.report(pingId);
				}
			});
		}
	}

	/**
	 * Reports which fallback the current attempt uses, then clears its flag so the fallback
	 * applies once.
	 */
	private void reportFallbacks() {
		if (switchToHttp) {
			reportEvent("http_switch");
			switchToHttp = false;
		}
		if (dnsFailed) {
			reportEvent("http_dns");
			dnsFailed = false;
		}
	}
}
