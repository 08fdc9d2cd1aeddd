package com.ixrorio.hsp.auth.lnc;

import android.app.Activity;
import android.os.Build;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.core.HSPInitializer;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.core.HSPVersion;
import com.ixrorio.hsp.core.HandlerDelegator;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.DeviceInfoUtil;
import com.ixrorio.hsp.util.HttpUtil;
import com.ixrorio.hsp.util.LocaleUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.NetworkUtil;
import com.ixrorio.hsp.util.SimpleJsonParser;
import com.ixrorio.hsp.util.StringUtil;
import com.ixrorio.hsp.util.TimestampUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * LNC related Service
 * 
 */
public class HSPLaunchingService {
	/**
	 * Fixed log tag shared by every message from this class.
	 */
	private static final String TAG = "HSPLaunchingService";

	/**
	 * Set only after the first successful load, so HSPInitializer.lncInitialize() runs at most
	 * once per process.
	 */
	private static boolean lncInitialized = false; // lnc initialization
	/**
	 * Milliseconds from System.currentTimeMillis(); 0 means nothing has loaded yet.
	 */
	private static long lncLastUpdated = 0; // time of the last successful lnc load
	/**
	 * Replaced on every load; a failed load stores null, which forces a reload on the next check.
	 */
	private static Map<String, Object> mLaunchingInfoMap = null; // cached lnc data
	private static String mLncRequestUrl;

	private HSPLaunchingService() {}

    /**
     * Checking the lnc state 
     * @param activity
     * @return result of the lnc state check
     */
	public static boolean checkLanuchingState(Activity activity) {
		LncStateManager lncstatemanager = new LncStateManager();
		return lncstatemanager.checkLncState(activity);
	}

	/**
	 * get lnc data
	 * @return lnc data
	 */
	public synchronized static Map<String, Object> getLaunchingInfoMap() {
		return mLaunchingInfoMap;
	}

	/**
	 * Get lnc data from the server.
	 * 
	 * @param launchingServiceUrl
	 *            lnc URL
	 * @param paramMap
	 *        Request parameters to get lnc data
	 * @return lnc data, or null on failure
	 */
	private static Map<String, Object> getLaunchingInfoMap(
			String launchingServiceUrl, Map<String, String> paramMap) {

		Map<String, Object> retMap = null;

		{
			// The file name is appended with no separator, so the configured address must end with
			// "/". Stored even if the request then fails.
			mLncRequestUrl = StringUtil.makeRequestURLString(launchingServiceUrl + "getLaunchingInfos.json", paramMap);
			Log.i(TAG, "HTTP request url = " + mLncRequestUrl);

			try {
				List<NameValuePair> headers = new ArrayList<NameValuePair>();
				headers.add(new BasicNameValuePair("Accept-Encoding",
						"gzip, compress"));
				HttpUtil.HttpResult result = HttpUtil.queryRESTUrlWithGET(mLncRequestUrl, headers, HttpUtil.ResponseType.STRING);
				// A null result or any status other than 200 leaves retMap null, which callers
				// treat as failure.
				if (result != null && result.getStatusCode() == HttpURLConnection.HTTP_OK) {
					String jsonString = (String) result.getContent();
					Log.w(TAG, jsonString);
					// Wrapped as unmodifiable so callers of the public getter cannot change the
					// cached data.
					retMap = Collections.unmodifiableMap(SimpleJsonParser.json2Map(jsonString));
					Log.i(TAG, "Lnc: " + retMap);
				}
			} catch (Exception e) {
				// Request and parse errors are logged and swallowed; the method then returns null.
				Log.w(TAG, "Fail to get launching server data", e);
			}
		}
		return retMap;
	}

	/**
	 * Checking lnc information. New lnc information is loaded if none is cached,
	 * if the call is forced, if no refresh interval is set, or if the refresh
	 * time interval has passed since the last load.
	 * 
	 * @param forceCall
	 *            whether lnc must be called regardless of time period
	 * @return success to return lnc data
	 */
	public synchronized static boolean getLaunchingInfoMap(boolean forceCall) {
		boolean retVal = false;
		String launchingServiceUrl = HSPCore.getInstance().getConfiguration().getAddressLaunching();
		if (StringUtil.isEmpty(launchingServiceUrl)) {
			Log.e(TAG, "HSPCore.getInstance().getConfiguration().getAddressLaunching() is null");
			return retVal;
		}

		// Seconds to milliseconds, e.g. 300 becomes 300000; the long literal keeps the product in
		// long arithmetic.
		long intervalTime = (HSPCore.getInstance().getConfiguration().getLncRefreshTimeInterval() * 1000L);
		long now = System.currentTimeMillis();

		// Reload when nothing is cached, when forced, when no refresh interval is set,
		// or when the refresh interval has passed
		boolean isNeedCheck = mLaunchingInfoMap == null
				|| forceCall
				|| intervalTime <= 0
				|| (now - lncLastUpdated) > intervalTime;

		if (isNeedCheck) {
			// LinkedHashMap keeps insertion order, so query parameters appear in this order.
			Map<String, String> paramMap = new LinkedHashMap<String, String>();
			paramMap.put("gameNo", String.valueOf(HSPCore.getInstance()
					.getGameNo())); // game number
			paramMap.put("gameClientVersion", HSPCore.getInstance()
					.getGameVersion()); // GameVersion
			paramMap.put("platformSdkVersion",
					HSPVersion.getHSPPlatformVersion()); // HSPPlatform SDK version
			paramMap.put("osType", Integer.toString(2)); // OS Information (Android)
			paramMap.put("osVersion", Build.VERSION.RELEASE); // OS version
			String udid = DeviceInfoUtil.getUdid(
					ResourceUtil.getContext(), true);
			paramMap.put("udid", udid); // UDID
			paramMap.put("deviceModel",
					Build.MODEL); // Model
			paramMap.put("market", HSPCore
					.getInstance().getConfiguration().getMarketCode()); // Market Code
			// Carries the server time saved after the previous successful load.
			paramMap.put("lcnt", TimestampUtil.loadLncNoticeTimestamp()); // last saved lnc notice timestamp
			paramMap.put("language", LocaleUtil.getLanguage()); // language
			paramMap.put("locale",   HSPCore.getInstance().getConfiguration().getLocale()); // locale
			paramMap.put("country",  LocaleUtil.getCountry());
			paramMap.put("mobileCountry", NetworkUtil.getNetworkMobileCountry());

			// A failed load also discards previously cached data, so the no-argument getter
			// returns null until a load succeeds.
			mLaunchingInfoMap = getLaunchingInfoMap(launchingServiceUrl, paramMap);
			if (mLaunchingInfoMap != null) {
				retVal = true;
				if (!lncInitialized) {
					HSPInitializer.lncInitialize();
					lncInitialized = true;
				}
				// Updated only on success.
				lncLastUpdated = now;
				// get sever time from LNC server
				long lncServerTimestamp = LncInfoManager.getCurrentTime();
				// This runs after the cache is replaced; a non-positive time keeps the previously
				// saved timestamp.
				if (lncServerTimestamp > 0) {
					// save LNC server timestamp
					TimestampUtil.saveLncNoticeTimestamp(lncServerTimestamp);
				}
			}
		} else {
			Log.i(TAG, "Return alreay loaded launching info: " + mLaunchingInfoMap);
			// Within the interval the cached data counts as success and no request is made.
			retVal = true;
		}
		return retVal;
	}

	/**
	 * get lnc request url.
	 * @return lnc request url
	 */
	static String getLncRequestUrl() {
		// Null until the first request is built.
		return mLncRequestUrl;
	}

	/**
	 * LNC service. Loads the data asynchronously and passes the result to the handler.
	 * @param handler Handler to handle events
	 */
	public static void loadLaunchingInfo(final HSPResHandler handler) {
		// Runs off the caller's thread; the forced refresh always requests from the server.
		HSPThreadPoolManager.execute(new Runnable() {
            public void run() {
            	HSPResult result;
        		if (getLaunchingInfoMap(true) ) {
        			result = HSPResult.getSuccessResult("LAUNCHINGSERVICE");
        		} else {
        			result = HSPResult.getResult("LAUNCHINGSERVICE",
        												4098);
        		}

                // The handler always receives null data; only the result tells success from
                // failure.
                HandlerDelegator.delegateEventHolder(handler, null, result);
            }
        });
	}

	/**
	 * Shows the lnc notice dialog.
	 * @param activity activity for showing dialog 
	 */
	public static void showLaunchingNotice(Activity activity) {
		LncNoticeManager lncmanager = new LncNoticeManager();
		lncmanager.showLncNoticeDialog(activity);
	}
}
