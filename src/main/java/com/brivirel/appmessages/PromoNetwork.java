/*
 * Asks the messaging backend for a promotion redirect URL, then requests that URL once, on a
 * background thread. The public fetchAdjustUrl overloads read the stored campaign tail from shared
 * preferences. fetchAdjustUrlAsync builds a JSON request through MessagesManager and sends it with
 * postRequest; when the reply's error code is zero, it passes the returned data string to
 * getRequest. postRequest encrypts the body with the secret key from the manager's RequestConfig
 * and Base64-decodes the reply before decrypting it, while getRequest reads a plain-text reply
 * through readResponse. Failures in the fetch path are logged on the worker thread and never reach
 * the caller.
 */
package com.brivirel.appmessages;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Base64InputStream;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public final class PromoNetwork {

	/**
	 * Each constant carries a three-letter code, and only that code, not the constant name, is
	 * sent as adjustAdsType.
	 */
	public enum AdsType {
		// Direct marketing
		DIRECT_MARKETING("xdm"),

		//  Test promotion
		TEST("tst"), 

		// Promotion from Banerwall
		BANNERWALL("ban"),

		// Promotion from AppMessages
		APPMESSAGES("ams"),

		// Cross promotion from Native ads
		NATIVE_CROSS("nat"),

		// House ads promotion
		HOUSE_ADS("hou"),

		// Organic tracking
		ORGANIC_TRACKING("org");

		private final String code;

		private AdsType(String code) {
			this.code = code;
		}
	}

	// User-Agent header value
	private final static String userAgent;

	static {
		// Built once at class load from device build properties, and sent as the User-Agent on
		// every POST and GET here.
		userAgent = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + Build.MANUFACTURER + "; " + Build.MODEL + "; Build/" + System.getProperty("os.version");
	}
	
	public static void fetchAdjustUrl(String sdkKey, AdsType type) {
		fetchAdjustUrl(sdkKey, type.code);
	}
	
	/**
	 * Does nothing when MessagesManager.getInstance returns null, so calls made before the manager
	 * exists are dropped silently; a missing adjust_tail preference becomes an empty campaign
	 * string.
	 */
	public static void fetchAdjustUrl(String sdkKey, String type) {
		final MessagesManager manager = MessagesManager.getInstance();
		if(manager!=null) {
			fetchAdjustUrlAsync(manager, sdkKey, type, manager.context.getSharedPreferences("AdjustPromoHelper", Context.MODE_PRIVATE).getString("adjust_tail", ""));
		}
	}
	
	/**
	 * Each call starts a new thread so network I/O stays off the caller's thread; nothing limits
	 * how many run at once.
	 */
	private static void fetchAdjustUrlAsync(final MessagesManager manager, final String sdkKey, final String type, final String campaign) {
		Thread getAdjustUrlThread = new Thread() {
			public void run() {
				try {
					final JSONObject request = manager.buildRequest("get_adjust_url");
					request.put("promotion_app_sdk_key", sdkKey);
					request.put("adjustCampaign", URLEncoder.encode(campaign, "UTF-8"));
					request.put("adjustAdsType", URLEncoder.encode(type, "UTF-8"));

					// A reply without an integer error field throws JSONException, which is caught
					// below and only logged.
					final JSONObject response = new JSONObject(postRequest(manager, request.toString()));
					final int error = response.getInt("error");

					if (error == 0) {
						String redirectUrl = response.getString("data");
						// renewSession is false, so the connection is disconnected after the body
						// is read; the returned body is not used.
						getRequest(manager, redirectUrl, false);
					}
					
				} catch (final OutOfMemoryError e) {
					// OutOfMemoryError is an Error, not an Exception, so it needs its own catch;
					// it requests a collection and logs.
					System.gc();
					manager.log(e.toString());
				} catch (final Exception e) {
					manager.log(e.toString());
				}
			};
		};

		getAdjustUrlThread.start();
	}
	
    /**
     * Send POST Request
     */
    static String postRequest(MessagesManager manager, String data) throws IOException {
    	
    	manager.log( "Request: " + data );

        RequestConfig config = manager.getRequestConfig();
        // The encrypted bytes are sent as they are, so Content-Length below takes this array's
        // length, not the string's.
        byte[] params = manager.encrypt(data, config.secretKey);

        URL url = new URL(config.baseUrl);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);
        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        urlConnection.setRequestProperty("amApplicationCode", config.appCode);
        urlConnection.setRequestProperty("User-Agent", userAgent);

        urlConnection.setUseCaches(false);
        urlConnection.setConnectTimeout(15000);
        urlConnection.setReadTimeout(12000);

        urlConnection.setRequestProperty("Content-Length", String.valueOf(params.length));

        DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
        out.write(params);
        out.close();

        // The reply body is Base64 text, decoded as it streams and collected in 1024-byte chunks
        // until end of stream.
        Base64InputStream in = new Base64InputStream(urlConnection.getInputStream(), Base64.DEFAULT);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] byteChunk = new byte[1024];
        for (int n; (n = in.read(byteChunk)) != -1;) {
        	baos.write(byteChunk, 0, n);
        }
        in.close();
        urlConnection.disconnect();

        // Decryption uses the secret key from the manager's current request config, the same
        // source as the encryption key.
        String result = manager.decrypt(baos.toByteArray(), manager.getRequestConfig().secretKey);
		manager.log( "Result: " + result );
        return result;
    }
    
    /**
     * Send GET Request
     */
    private static String getRequest(MessagesManager manager, String url, boolean renewSession) throws IOException {

        manager.log( "Request: " + url );

        URL url_ = new URL(url);
        HttpURLConnection urlConnection = (HttpURLConnection) url_.openConnection();
        // Redirects are not followed, so a 3xx reply's body is read as it is and its target is not
        // requested.
        urlConnection.setInstanceFollowRedirects(false);
        urlConnection.setRequestMethod("GET");
        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        urlConnection.setRequestProperty("User-Agent", userAgent);
        urlConnection.setUseCaches(false);
        urlConnection.setConnectTimeout(15000);
        urlConnection.setReadTimeout(12000);

        String result = readResponse(urlConnection);
		manager.log( "Result: " + result );

		// With renewSession true the connection is left open; the only caller here passes false.
		if(!renewSession)
			urlConnection.disconnect();

        return result;
    }

	// Returns the response body, or null if it could not be read
	private static String readResponse(HttpURLConnection urlConnection) {
		// Lines are joined without separators, because readLine strips line endings.
		StringBuffer result = null;
		InputStream in = null;
		try {
			result = new StringBuffer();
			in = new BufferedInputStream(urlConnection.getInputStream());
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line = null;
			while ((line = reader.readLine()) != null) 
				result.append(line);
			return result.toString();
		} catch (OutOfMemoryError e) {
			System.gc();
		} catch (Exception e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

		// Reached on any read failure, including an HTTP error status, since getInputStream throws
		// for those.
		return null;
	}
}
