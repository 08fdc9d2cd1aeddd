/*
 * Fetches one promotion from a server on a background thread, caches its button image in the app's
 * cache directory and later opens its landing page and reports the showing back to the server. The
 * caller must call initialize first, since every path reads the stored context or PackageManager.
 * Then getToastPromotionInfo starts a NetworkTask, which fills toastpromotionInfo, missionKeyVal,
 * buttonImageFileName and isDisplayButton. getPromotionButtonImagePath and launchPromotionPage
 * read those fields from the caller's thread. After a launch, notifyCampaignShowToServer posts the
 * promotion id on another thread, and on success it passes the "key|value" mission string to the
 * registered CampaignListener.
 */
package com.pridalio.android.analytics.toastpromotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.telephony.TelephonyManager;

import com.pridalio.android.analytics.GameAnalytics;
import com.pridalio.android.analytics.PromotionActivity;
import com.pridalio.android.analytics.common.Analytics;
import com.pridalio.android.analytics.common.config.Settings;
import com.pridalio.android.analytics.common.network.PromotionRequest;
import com.pridalio.android.analytics.common.network.RequestLoggingAnalyticsDataOperation;
import com.pridalio.android.analytics.common.network.RequestOperation;
import com.pridalio.android.analytics.common.utils.InformationUtil;
import com.pridalio.android.analytics.common.utils.StringUtil;
import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.common.utils.TransactionIdCounter;
import com.pridalio.android.analytics.googleplayservices.GooglePlayServicesManager;
import com.pridalio.android.analytics.model.RequestData;
import com.pridalio.android.analytics.promotion.view.PromotionUIBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToastPromotionManager {

	private static final String 			TAG									= "ToastPromotion";  	
	private Context							context;

	private String							buttonImageFileName					= "";
	/**
	 * Promotion chosen by the latest NetworkTask run, or null if that run found none;
	 * launchPromotionPage refuses to launch while it is null.
	 */
	private ToastPromotionInfoVO			toastpromotionInfo;
	private PackageManager					pm;
	/**
	 * Filled only by launchPromotionPage; while it is empty, isInstalledPackage asks the
	 * PackageManager for each name instead.
	 */
	private List<String>					installedPackageList				= new ArrayList<String>();

	/**
	 * True only after a run found a promotion and its image was found in the cache or downloaded
	 * and saved; getPromotionButtonImagePath also needs buttonImageFileName to be non-empty.
	 */
	private boolean							isDisplayButton						= false;

	GameAnalytics.CampaignListener			mCampaignListener;
	private String							deviceId							= "";
	/**
	 * Copied from the last getToastPromotionInfo call; makePromotionExecData reads it to choose
	 * between the campaign user id and the advertising id as loggingUserId.
	 */
	boolean isUseLoggingUserId;

	/**
	 * Holds the fields of the single promotion entry picked by parsePromotionResult; each setter
	 * also writes the value to the debug log.
	 */
	private class ToastPromotionInfoVO {

		private String	customKey;
		private long	customVal;
		private String	landingUrl;
		private int		promoId;
		private String	startUpImageUrl;

		public String getCustomKey() {
			return customKey;
		}

		public long getCustomVal() {
			return customVal;
		}

		public String getLandingUrl() {
			return landingUrl;
		}

		public int getPromoId() {
			return promoId;
		}

		public String getStartUpImageUrl() {
			return startUpImageUrl;
		}

		public void setCustomKey(String _customKey) {
			Tracer.debug(TAG, "Custom Key : " + _customKey);
			customKey = _customKey;
		}

		public void setCustomVal(long _customVal) {
			Tracer.debug(TAG, "Custom Val : " + _customVal);
			customVal = _customVal;
		}

		public void setLandingUrl(String _landingUrl) {
			Tracer.debug(TAG, "Promotion Page URL : " + _landingUrl);
			landingUrl = _landingUrl;
		}

		public void setPromoId(int _promoId) {
			Tracer.debug(TAG, "Promotion ID : " + _promoId);
			promoId = _promoId;
		}

		public void setStartUpImageUrl(String _startUpImageUrl) {
			Tracer.debug(TAG, "Button Image URL : " + _startUpImageUrl);
			startUpImageUrl = _startUpImageUrl;
		}

	}

	/**
	 * One run fetches the promotion list, picks an entry and makes sure its button image is in the
	 * cache directory; results go to the outer manager's fields, not to a return value.
	 */
	private class NetworkTask extends Thread {

		/**
		 * Written only by the listeners of the request in getPromotionListFromServer.
		 */
		private String	promotionResponse	= "";
		private boolean isUseLogginUserId;

		public NetworkTask(boolean isUseLogginUserId) {
			this.isUseLogginUserId = isUseLogginUserId;
		}

		private String getAdvertiseID() {
			return GooglePlayServicesManager.getInstance().getAdvertiseID(context);
		}

		/**
		 * The value returned is whatever the complete or fail listener has stored by the time
		 * execute returns; if neither has run, or no request data could be built, it is still the
		 * empty string.
		 */
		private String getPromotionListFromServer() {

			RequestLoggingAnalyticsDataOperation operation = new RequestLoggingAnalyticsDataOperation();

			operation.setOnCompleteListener(new RequestOperation.IOnCompleteListener<String>() {
				@Override
				public void onComplete(String _reponse) {
					promotionResponse = _reponse;
					Tracer.debug(TAG, "Promotion data fetch success : " + _reponse);
				}
			});

			operation.setOnFailListener(new RequestOperation.IOnFailListener() {
				@Override
				public void onFail(Exception _exception) {
					promotionResponse = "";
					Tracer.debug(TAG, String.format("Promotion data fetch fail"));

				}
			});

			RequestData data = makePromotionRequestData();
			if (data == null) {
				return promotionResponse;
			}
			Tracer.debug(TAG, "Promotion data request : " + data.getJsonData());

			Settings s = Settings.getInstance();
			// The host comes from Settings, so the key toastPromotionInfoHost must have been set
			// there before this runs.
			String serverUrl = (String) s.getObjectForKey("toastPromotionInfoHost");
			operation.setRequest(new PromotionRequest(data, serverUrl));
			operation.execute();

			return promotionResponse;
			
		}

		/**
		 * Turns the image URL into a cache file name, so the same URL maps to the same file on
		 * every run; for example "a" has hash 97 and gives "97". Math.abs of Integer.MIN_VALUE
		 * stays negative, so that one hash gives a name starting with "-".
		 */
		private String makeLocalFileName(String _url) {
			int pathHash = Math.abs(_url.hashCode());

			return String.valueOf(pathHash);
		}

		/**
		 * Returns null if building the map fails. The caller then sends nothing and answers the
		 * initial empty string.
		 */
		private RequestData makePromotionRequestData() {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The network country comes first; when it is empty the default locale's country is
			// used instead.
			String countryCode = tm.getNetworkCountryIso();

			if (StringUtil.isEmpty(countryCode) == true) {
				// ISO3166 alpha-2 code와 같이 2자로 구성되어 있어야 함. 대문자로 변환해야 함.
				countryCode = Locale.getDefault().getCountry().toUpperCase();
			} else {
				// ISO3166 alpha-2 code와 같이 2자로 구성되어 있어야 함. 대문자로 변환해야 함.
				countryCode = countryCode.toUpperCase();
			}

			RequestData resultData = null;

			Settings s = Settings.getInstance();
			try {

				HashMap<String, Object> data = new HashMap<String, Object>();

				Map<String, Object> header = new HashMap<String, Object>();
				header.put("transactionId", TransactionIdCounter.getInstance().getTransactionId());
				data.put("header", header);

				data.put("appId", s.getObjectForKey("appId"));
				data.put("appVersion", s.getObjectForKey("appVersion"));
				data.put("operatingSystem", "aos");
				data.put("countryCode", countryCode);
				// Sends the UI builder's last modified time along with the app and country fields.
				data.put("lastModifiedTime", PromotionUIBuilder.getInstance().getModifiedTime());

				// With the flag set, the campaign user id from Settings is sent; otherwise the
				// advertising id stored in deviceId by run is sent.
				if (isUseLogginUserId == true) {
					data.put("loggingUserId", s.getObjectForKey("campaign_userId"));
				} else {
					data.put("loggingUserId", deviceId);
				}
				resultData = RequestData.createWithMapData(data);
			} catch (Exception e) {
				Tracer.error(TAG, "====makePromotionPollingData" + e.getMessage());
				Tracer.error(TAG, e.getMessage());
			}

			return resultData;
		}

		/**
		 * Returns null for an empty response, an empty or absent promotionList, no "icon" entry,
		 * or any missing or mistyped field, because org.json getters throw JSONException in those
		 * cases. Only the first "icon" entry is used: for a list of a "banner" entry followed by
		 * two "icon" entries, the loop stops at the second element.
		 */
		private ToastPromotionInfoVO parsePromotionResult(String _promotionResult) {

			ToastPromotionInfoVO result = null;

			if (true == _promotionResult.isEmpty()){
				return result;
			}
			
			try {
				JSONObject resonseObject = new JSONObject(_promotionResult);

				JSONArray promotionListObject = resonseObject.getJSONArray("promotionList");

				if (promotionListObject == null || promotionListObject.length() == 0) {
					return result;
				} else {
					int size = promotionListObject.length();
					for (int i = 0; i < size; i++) {
						JSONObject e = (JSONObject) promotionListObject.get(i);

						String impressionType = e.getString("impressionType");
						if (impressionType.equals("icon") == true) {
							result = new ToastPromotionInfoVO();

							result.setCustomKey(e.getString("customKey"));
							result.setCustomVal(e.getLong("customValue"));
							result.setStartUpImageUrl(e.getString("startupImgUrl"));
							result.setLandingUrl(e.getString("landingUrl"));
							result.setPromoId(e.getInt("promoId"));
							break;
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				result = null;
			}

			return result;
		}

		@Override
		public void run() {

			// The advertising id is stored in the outer field, because makePromotionExecData later
			// sends it as deviceId.
			deviceId = getAdvertiseID();

			// Without an advertising id the run stops before any request, so the fields from an
			// earlier run stay as they were.
			if (deviceId == null || deviceId.length() == 0) {
				Tracer.debug(TAG, "Device ID is empty or disabled. Cannot execute promotion.");
				return;
			}

			String promotionResult = getPromotionListFromServer();

			// A failed fetch or parse replaces an earlier promotion with null, and
			// launchPromotionPage then refuses to launch.
			toastpromotionInfo = parsePromotionResult(promotionResult);

			if (toastpromotionInfo == null) {
				Tracer.debug(TAG, "Promotion info is not exist.");
				isDisplayButton = false;
				return;
			}

			// CustomKey|CustomValue
			missionKeyVal = String.format("%s|%d", toastpromotionInfo.getCustomKey(), toastpromotionInfo.getCustomVal());

			// Set before the image is fetched. A failed download or save below turns it back off.
			// The previous run's file name is cleared so no stale path is given meanwhile.
			buttonImageFileName = "";
			isDisplayButton = true;

			String urlPath = toastpromotionInfo.getStartUpImageUrl();
			String localfileName = makeLocalFileName(urlPath);

			File f = new File(context.getCacheDir().getPath() + "/" + localfileName);

			// A file already in the cache is reused without a download, so a changed image at the
			// same URL is not fetched again.
			if (f.exists() == true) {
				Tracer.debug(TAG, "Button Image Exist : " + f.getPath());
				buttonImageFileName = localfileName;
			} else {
				try {
					Tracer.debug(TAG, "Download Image File : " + f.getPath());

					URL url = new URL(urlPath);
					// The URL content is taken to be an InputStream; decodeStream returns null
					// when the bytes are not a decodable image.
					InputStream in = (InputStream) url.getContent();
					Bitmap bm = BitmapFactory.decodeStream(in);
					in.close();

					if (bm == null) {
						isDisplayButton = false;
					} else {
						Tracer.debug(TAG, "Download Image File Success!");
						if (saveBitmapToFile(bm, f) == false) {
							isDisplayButton = false;
							// A partly written file would pass as cached on later runs.
							f.delete();
						}
					}

					// The name is stored even when decoding or saving failed; isDisplayButton is
					// false in those cases, so getPromotionButtonImagePath still returns the empty
					// string.
					buttonImageFileName = localfileName;

				} catch (MalformedURLException e) {
					e.printStackTrace();
					isDisplayButton = false;
				} catch (IOException e) {
					e.printStackTrace();
					isDisplayButton = false;
				}

			}
		}
	}

	/**
	 * Created eagerly when the class loads; the private constructor makes this the only instance,
	 * which getInstance returns.
	 */
	private static ToastPromotionManager	_sInstance	= new ToastPromotionManager();

	/**
	 * Builds the body reporting that a promotion was shown: the promotion id, the advertising id
	 * from the last run, a campaign id of 0 and the campaign user id. Returns null if building
	 * fails, and the caller then sends nothing.
	 */
	private RequestData makePromotionExecData(int _promotionID) {

		RequestData resultData = null;

		Settings s = Settings.getInstance();
		try {
			HashMap<String, Object> data = new HashMap<String, Object>();

			Map<String, Object> header = new HashMap<String, Object>();
			header.put("transactionId", TransactionIdCounter.getInstance().getTransactionId());
			data.put("header", header);

			data.put("promoId", _promotionID);
			data.put("deviceId", deviceId);
			data.put("countryCode", InformationUtil.getCountryCode());
			data.put("campaignId", 0);
			data.put("userId", InformationUtil.getCampaignUserId());
			data.put("os", "aos");
			data.put("appId", s.getObjectForKey("appId"));
			
			if (isUseLoggingUserId == true) {
				data.put("loggingUserId", s.getObjectForKey("campaign_userId"));
			} else {
				data.put("loggingUserId", deviceId);
			}

			resultData = RequestData.createWithMapData(data);
		} catch (Exception e) {
			Tracer.error(TAG, e.getMessage());
		}

		return resultData;
	}

	/**
	 * Set by NetworkTask.run and read in the exec request's complete listener; it stays null until
	 * a run has found a promotion.
	 */
	private String	missionKeyVal;

	/**
	 * Runs the request on a new thread, so launchPromotionPage returns without waiting for the
	 * server.
	 */
	private void notifyCampaignShowToServer(final int _promotionID) {

		Tracer.debug(TAG, "NotifyCampaignShowToServer - promotionID:" + _promotionID);

		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				RequestData data = makePromotionExecData(_promotionID);

				if (data == null) {
					return;
				}

				Settings s = Settings.getInstance();
				String serverUrl = (String) s.getObjectForKey("promotionExecHost");
				RequestLoggingAnalyticsDataOperation operation = new RequestLoggingAnalyticsDataOperation();

				operation.setOnCompleteListener(new RequestOperation.IOnCompleteListener<String>() {

					@Override
					public void onComplete(String _result) {
						Tracer.debug(TAG, "execute_promotion success : " + _result);

						if (mCampaignListener == null) {
							Tracer.error(TAG, "Campaign Listener is NULL!!!");
						}

						// The mission callback fires only after the server accepted the exec
						// request; a failed request only logs.
						if (mCampaignListener != null && missionKeyVal.length() > 0) {
							Tracer.debug(TAG, "send onMissionCompleted callback : " + missionKeyVal);
							List<String> completedMissions = new ArrayList<String>();
							completedMissions.add(missionKeyVal);
							mCampaignListener.onMissionComplete(completedMissions);
						}
					}
				});

				operation.setOnFailListener(new RequestOperation.IOnFailListener() {

					@Override
					public void onFail(Exception _exception) {
						Tracer.error(TAG, "execute_promotion fail : " + _exception.getMessage());
					}
				});
				Tracer.debug(TAG, "execute_promotion : " + data.getJsonData());
				operation.setRequest(new PromotionRequest(data, serverUrl));
				operation.execute();

			}
		};

		Thread th = new Thread(runnable);
		th.start();
	}

	/**
	 * Returns true only if compress succeeded and the stream closed. A close failure returns false
	 * from finally, which overrides an earlier true. PNG is lossless, so the quality argument of 0
	 * is ignored.
	 */
	private boolean saveBitmapToFile(Bitmap _bm, File _file) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(_file);
			if (_bm.compress(Bitmap.CompressFormat.PNG, 0, out) == false) {
				return false;
			}
			Tracer.debug(TAG, "Save Image File Success!");
			return true;
		} catch (Exception e) {
			Tracer.error(TAG, "Save Image File Exception!");
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	private ToastPromotionManager() {
	}

	public String getInstalledPackageList() {
		return installedPackageList.toString();
	}

	public static ToastPromotionManager getInstance() {
		return _sInstance;
	}

	/**
	 * Returns the full cache path of the button image, or the empty string when there is no
	 * displayable image or InformationUtil reports that promotions cannot run.
	 */
	public String getPromotionButtonImagePath() {

		String result = "";

		if (isDisplayButton == true && StringUtil.isEmpty(buttonImageFileName) == false) {
			if (InformationUtil.getCanExecutePromotion() == false) {
				Tracer.notice(TAG, "Cannot execute promotion : adid tracking disabled");
				return result;
			}

			result = context.getCacheDir().getPath() + "/" + buttonImageFileName;
		} else {
			Tracer.notice(TAG, "Cannot execute promotion : [" + isDisplayButton + " / " + buttonImageFileName + "]");
		}

		return result;
	}

	/**
	 * Each call starts a new thread; calls close together run in parallel and write the same
	 * manager fields.
	 */
	public void getToastPromotionInfo(boolean isUseLogginUserId) {
		this.isUseLoggingUserId = isUseLogginUserId;
		NetworkTask task = new NetworkTask(isUseLogginUserId);
		task.start();
	}

	public void initialize(Context _c) {
		context = _c;
		pm = _c.getPackageManager();
	}

	/**
	 * Once launchPromotionPage has filled the list, answers come from that snapshot, so apps
	 * installed or removed after the launch are not reflected.
	 */
	public boolean isInstalledPackage(String _packageName) {

		boolean result = false;
		if (installedPackageList.isEmpty() == true) {
			try {
				pm.getPackageInfo(_packageName, PackageManager.GET_ACTIVITIES);
				result = true;
			} catch (PackageManager.NameNotFoundException e) {
				result = false;
			}
		} else {
			result = installedPackageList.contains(_packageName);
		}

		return result;
	}

	//프로모션 팝업을 띄운다. Activity가 필요
	public int launchPromotionPage(Activity activity) {
		if (Analytics.isInitialized() == false) {
			Tracer.error(TAG, "SDK is not initialized. ('initializeSDK' API)");
			return GameAnalytics.RESULT_NOT_INITIALIZED;
		}

		String campaignUserId = InformationUtil.getCampaignUserId();

		if (campaignUserId == null) {
			Tracer.error(TAG, "Campaign User ID is empty. ('setUserId' API)");
			return 28679;
		}

		if (toastpromotionInfo == null) {
			return 32772;
		}

		// The list is rebuilt on each launch; if the query throws, it may be left partly filled or
		// empty, and an empty list sends isInstalledPackage back to per-name queries.
		installedPackageList.clear();
		if (pm != null) {
			try {
				List<ApplicationInfo> packList = pm.getInstalledApplications(PackageManager.GET_META_DATA);

				for (int i = 0; i < packList.size(); i++) {
					ApplicationInfo appInfo = packList.get(i);
					installedPackageList.add(appInfo.packageName);
				}
			} catch (Exception e) {
				Tracer.error(TAG, "Collecting packagename is failed");
				e.printStackTrace();
			}
		}

		// The listener hears that the promotion became visible before the activity is started.
		getInstance().visibilityChangeCallback(true);
		Intent intent = new Intent(activity, PromotionActivity.class);
		// PromotionActivity receives the landing URL under the "promotion_page_url" extra.
		intent.putExtra("promotion_page_url", toastpromotionInfo.getLandingUrl());
		activity.startActivity(intent);

		int promotionID = toastpromotionInfo.getPromoId();
		notifyCampaignShowToServer(promotionID);

		// Records a reward click with the promotion id as a string, for example "17" for id 17.
		Analytics.traceRewardClick(String.valueOf(promotionID));
		return 0;
	}

	/**
	 * Replaces any earlier listener; passing null removes it, and the callbacks then skip
	 * notifying.
	 */
	public void setOnCampaignListener(GameAnalytics.CampaignListener _listener) {
		if (mCampaignListener != _listener) {
			mCampaignListener = null;
		}
		mCampaignListener = _listener;
	}

	/**
	 * Forwards the visibility change to the listener if one is registered, and does nothing
	 * otherwise.
	 */
	public void visibilityChangeCallback(boolean _isVisible) {
		if (mCampaignListener != null) {
			mCampaignListener.onPromotionVisibilityChanged(_isVisible);
		}
	}
}
