package com.ixrorio.hsp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ixrorio.hsp.auth.AuthPageUrlUtil;
import com.ixrorio.hsp.auth.lnc.LncIdpInfo;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.core.HSPServiceDomain;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.core.HSPUiHttpResHandler;
import com.ixrorio.hsp.core.HSPVersion;
import com.ixrorio.hsp.server.HSPImageService;
import com.ixrorio.hsp.ui.AppBundle;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.ui.ViewEventManager;
import com.ixrorio.hsp.ui.view.TermsOfUseView;
import com.ixrorio.hsp.ui.view.TopBarViewToast;
import com.ixrorio.hsp.util.DeviceInfoUtil;
import com.ixrorio.hsp.util.HttpUtil;
import com.ixrorio.hsp.util.LocaleUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hsp.util.StringUtil;
import com.ixrorio.hsp.util.contact.AddressBookPersonalInfo;
import com.ixrorio.hsp.util.contact.Contact;
import com.ixrorio.hsp.util.contact.ContactProvider;
import com.ixrorio.hsp.util.contact.ContactsWrapper;
import com.ixrorio.hsp.util.contact.ContactsWrapperImpl;
import com.ixrorio.hspls.api.AuthDataManager;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * This class delivers miscellaneous functions which can be 
 * useful in game clients. 
 */
final public class HSPUtil {
	private static final String TAG = "HSPUtil";
	/**
	 * Only static members are offered, so the class is never instantiated.
	 */
	private HSPUtil() {
		
	}
	
	/**
	 * Boolean intent extra read by isLaunchFromPush. When the extra is absent the answer is false.
	 */
	static final public String IS_RUN_FROM_PUSH = "isRunFromPush";
	
	/**
	 * Flag values for hacking tool types. ROOTING through ADB are distinct single bits and
	 * can be OR-ed together. NONE means no tool, and ALL sets all 16 low bits.
	 */
	public class HSPHackingToolType {
		static final public int NONE	= 0;
		static final public int ROOTING	= 0x01;
		static final public int CHEATING = 0x02;
		static final public int MOBIZEN		= 0x04;
		static final public int BLUESTACKS	= 0x08;
        static final public int AVD         = 0x10;
        static final public int ADB         = 0x20;

		static final public int INTEGRITY	= 100;
		static final public int ALL		= 0xFFFF;
	}
	
	/**
	 * Checks a class for public String fields.
	 * Then, compares their values against an input value.
	 */
	public static boolean containsStringInClass(String className, String strToCompare) {
		// Instance fields are read through a new instance. The class therefore needs an accessible
		// no-argument constructor; otherwise false is returned even if a matching field exists.
		Class<?> cls;
		
		try {
			cls = Class.forName(className);
		} catch (Exception e) {
			Log.e(TAG, "ClassNotFoundException : " + className);
			return false;
		}
		
		Object obj = null;
		try {
			obj = cls.newInstance();
		} catch (Exception e) {
			Log.e(TAG, "An error occurred in instantiating new class instance.");
			return false;
		}
		
		// getFields returns only public fields, including inherited ones.
		Field[] fields = cls.getFields();
		
		for (int i=0; i<fields.length; i++) {
			if (fields[i].getType() == String.class) {
				try {
					String cmp = (String) cls.getField(fields[i].getName()).get(obj);
					// A null field value throws here. It is caught below and the loop goes on with
					// the next field. A null strToCompare never matches.
					if (cmp.equals(strToCompare)) {
						return true;
					}
				} catch (Exception e) {
					Log.e(TAG, "An error occurred casting field to String.");
				}
			}
		}
		return false;
	}
	
	/** 
	 * This API gets hsp major version 
	 *  
	 * @return hsp's major version 
	 */
	static public String  getHSPVersion(){
		// Returns null, not an empty string, when HSP is not initialized.
		String version = null;
		if(HSPCore.isInitialized()){
			version = HSPVersion.getHSPVersion();
		} else {			
			Log.e(TAG, "HSP is not initialized");
		}

		return version;
	}
	
	/** 
	 * this API gets SIM Carrier Code 
	 *  
	 * @return SIM Carrier Code 
	 */
	static public String getCarrierCode() {
		// Stays empty both before initialization and when the operator code is not available.
		String code = "";
		if(HSPCore.isInitialized()){	
			TelephonyManager tManager = (TelephonyManager)ResourceUtil.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			code = tManager.getSimOperator();
			if(code == null) code = "";
		}
		return code;
	}
	
	/** 
	 * this API gets SIM Carrier Name
	 *  
	 * @return SIM Carrier Name 
	 */
	static public String getCarrierName() {
		String name = "";
		if(HSPCore.isInitialized()){	
			TelephonyManager tManager = (TelephonyManager)ResourceUtil.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			name = tManager.getSimOperatorName();
			if(name == null) name = "";
		}
		return name;
	}

	/** 
	 * This API gets a country code of a player
	 *  
	 * @return country code of a player
	 */
	static public String getCountryCode() {
		if(HSPCore.isInitialized()){
			return LocaleUtil.getCountry();
		}
		// Before initialization ZZ is returned instead of a real country code.
		return "ZZ";
	}
	
	/** 
	 * this API gives an unique device ID.
	 *  
	 * @return uuid, unique ID
	 */
	static public String getUniqueDeviceID() {
		Log.i(TAG, "getUniqueDeviceID()");
		// Stays null when HSP is not initialized.
		String udid = null;
		
		if(HSPCore.isInitialized()){
			udid = DeviceInfoUtil.getUdid(ResourceUtil.getContext());
		} else {			
			Log.e(TAG, "HSP is not initialized");
		}
		
		return udid;
	}
	
	/**
	 * Builds the token login url for the given idp, saving the access token by default.
	 */
	public static String getTokenUrl(String idpCode, Map<String, String> params) {
		return getTokenUrl(idpCode, params, true);
	}
	
	/**
	 * Builds the token login url for the given idp.
	 * 
	 * @param idpCode idp code
	 * @param params request parameters; "accessToken" is sent as "snsToken"
	 * @param saveToken whether the access token is stored in the preferences
	 * @return token login url, or an empty string on failure
	 */
	public static String getTokenUrl(String idpCode, Map<String, String> params, boolean saveToken) {
		// The caller's map is modified in place: defaults are added and accessToken is renamed to
		// snsToken. An unmodifiable map therefore throws here.
		LncIdpInfo idpInfo;
		try {
			idpInfo = LncInfoManager.getIdpInfo(idpCode);
		} catch (Exception e) {
			Log.e(TAG, "getTokenUrl : LncInfoManager.getIdpInfo(" + idpCode + ") ERROR!");
			return "";
		}
		
		if (idpInfo == null) {
			Log.d(TAG, "getTokenUrl : \"\"");
			return "";
		}
		
		// Values already in params take precedence. An idp value is filled in only when its key is
		// absent and the idp value is non-empty.
		if (!params.containsKey("snsCd")) {
			params.put("snsCd", idpCode);
		}
		if (!params.containsKey("clientId") && !idpInfo.getClientId().isEmpty()) {
			params.put("clientId", idpInfo.getClientId());
		}
		if (!params.containsKey("snsClientId") && !idpInfo.getId().isEmpty()) {
			params.put("snsClientId", idpInfo.getId());
		}
		if (!params.containsKey("snsClientSecret") && !idpInfo.getSecret().isEmpty()) {
			params.put("snsClientSecret", idpInfo.getSecret());
		}
		
		String accessToken = params.get("accessToken");
		Log.d(TAG, "input token : " + (accessToken == null ? "null" : "(present)"));
		// The server receives the token as snsToken. A null accessToken value is carried over as a
		// null snsToken.
		if (params.containsKey("accessToken")) {
			params.remove("accessToken");
			params.put("snsToken", accessToken);
		}
		
		// Stores whatever snsToken ends up in params. That value is null when neither accessToken
		// nor snsToken was passed.
		if (saveToken) {
			PreferenceUtil.savePreference(PreferenceUtil.getPreferencesWithPackageNm(ResourceUtil.getContext()),
					"silos.login.accesstoken", params.get("snsToken"));
		}
		
		Map loginUrlMap;
		try {
			loginUrlMap = LncInfoManager.getLoginUrlMap();
		} catch (Exception e) {
			Log.e(TAG, "getTokenUrl : LncInfoManager.getLoginUrlMap() ERROR!");
			return "";
		}
		
		if (loginUrlMap == null) {
			Log.d(TAG, "getTokenUrl : \"\"");
			return "";
		}
		
		// Each entry is URL-encoded and appended in map iteration order. For example, {snsCd=ab,
		// snsToken=t1} appends &snsCd=ab&snsToken=t1.
		String baseUrl = (String) loginUrlMap.get("toastLoginUrl") + "tokenLogin.nhn?agreeYn=N&returnType=JSON";
		String url = baseUrl;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			url = url + "&" + StringUtil.getUrlEncodedString(entry.getKey()) + "="
					+ StringUtil.getUrlEncodedString(entry.getValue());
		}
		// the query carries the token and the client secret, so only the base url is logged
		Log.d(TAG, "token url = " + baseUrl);
		
		return url;
	}
	
	/** 
	 * this API downloads image from the imageURL. Downloaded image is scaled to thumbnail pixel.
	 * After downloading is done, the result of downloading is notified through the @see HSPDownloadImageCB.
	 *
	 * @param imageURL image url to download
	 * @param callback HSPDownloadImageCB callback  
	 */
	static public void downloadImage(String imageURL, final HSPDownloadImageCB callback) {
		Log.i(TAG, "downloadImage(url="+imageURL+")");
		
		HSPImageService.downloadImage(imageURL, new HSPUiHttpResHandler() {
			@Override
			public void onReceive(Object requestSource, HSPResult result, int reqID, Object user) {
				// A null callback is allowed; the result is then dropped.
				if (callback == null) {
					return;
				}
				

				if (result.isSuccess()) {	
					// The downloaded bitmap arrives in the user argument. On failure the server
					// code is passed on under ICONSERVICE.
					callback.onImageDownload((Bitmap)user, HSPResult.getSuccessResult("ICONSERVICE"));
				} else {
					callback.onImageDownload(null,  HSPResult.getResult("ICONSERVICE", result.getCode()));
				}
			}
		});
	}
	
	public interface HSPDownloadImageCB {
		/** 
		 * This callback is invoked after downloading downloadImage is done.  
		 * 
		 * @param bm downloaded bitmap
		 * @param rst HSP result of downloadImage
		 */
		public void onImageDownload(Bitmap bm, HSPResult rst);
	}

	/** 
	 * this API opens Photo Editor view for picking selected image out of user gallery. 
	 * After picking is done, selected bitmap and result of picking is notified through @see HSPDownloadImageCB.
	 *
	 * @param callback HSPDownloadImageCB callback 
	 */ 
	static public void getSelectedImageFromGallery (final HSPDownloadImageCB callback) {

		// The callback must be non-null. It is called once, when the photo picker closes.
		HSPUiUri uri = HSPUiFactory.getUiUri("profile.myprofile.photopick");
		uri.setParameter("_gnbShow", "false");
		// Marks the picker as launched from this utility. onClose clears the mark again.
		AppBundle.setBundle("_util_call", true);
		
		HSPUiLauncher.HSPUiEventListener uiListener = new HSPUiLauncher.HSPUiEventListener() {
			
			@Override
			public void onUserInteraction() {
			}
			
			@Override
			public void onShow() {
			}
			
			@Override
			public void onRotate(int degree) {
			}
			
			@Override
			public void onClose() {
				// Removed first, so one launch gives at most one callback.
				HSPUiLauncher.getInstance().removeUiEventListener(this);
				AppBundle.setBundle("_util_call", null);
				
				// The picker leaves the cropped bitmap in AppBundle. It is cleared after delivery
				// so that the next call cannot return the same image.
				if (AppBundle.getBundle("_crop_image") != null) {
					callback.onImageDownload((Bitmap)AppBundle.getBundle("_crop_image"), HSPResult.getSuccessResult("PHOTOSERVICE"));
					AppBundle.setBundle("_crop_image", null);
				} else {
					// No cropped image means the user cancelled, so the bitmap passed here is
					// null.
					callback.onImageDownload((Bitmap)AppBundle.getBundle("_crop_image"), HSPResult.getResult("PHOTOSERVICE", 1, null)); //error Code 1 for user cancel
				}
			}
			
			@Override
			public void onHide() {
			}
		};
		HSPUiLauncher.getInstance().addUiEventListener(uiListener);
		
		HSPUiLauncher.getInstance().launch(uri);
	}
	
	/**
	 * Loads all contacts of the address book and returns their names and phone numbers.
	 * 
	 * @param callback Callback to get the address book entries
	 */
	public static void queryAddressBookInfos(final HSPAddressBookInfoCB callback) {
		Log.i(TAG, "queryAddressBookInfos()");
		ContactsWrapper.setImpl(new ContactsWrapperImpl());
		
		ContactProvider.loadAllContacts(new ContactProvider.LoadContactsCB() {
			
			@Override
			public void onLoadContacts(List<Contact> contacts, HSPResult result) {
				// On failure the list is null, not empty. An empty address book gives an empty
				// list with a success result. The callback must be non-null.
				if (result.isSuccess()) {
					List<AddressBookPersonalInfo> infos = new ArrayList<AddressBookPersonalInfo>();
					for (Contact contact : contacts) {
						AddressBookPersonalInfo info = new AddressBookPersonalInfo();
						info.setName(contact.getName());
						info.setPhoneNo(contact.getPhoneNum());
						infos.add(info);
						Log.i(TAG, "resultObj : " + info);
					}
					callback.onReceive(infos, result);
				} else {
					callback.onReceive(null, result);
				}
			}
		});
	}
	
	public interface HSPAddressBookInfoCB {
		/**
		 * This is invoked after loading the address book is done.
		 * 
		 * @param infos address book entries, null on failure
		 * @param result result of loading the address book
		 */
		public void onReceive(List<AddressBookPersonalInfo> infos, HSPResult result);
	}
	
	/**
	 * Public and mutable: changing it changes which language starts the agreement flows.
	 */
	public static String lANGUAGE_CODE_KOREA = "ko";
	
	/** 
	 * this API checks if the language is Korean or not.
	 *
	 * @return true if the LANGUAGE_CODE is KO (Korea), false if the LANGUAGE_CODE is not a KO. 
	 */
	public static boolean isCountryThatNeedsAdPushAgreement() {
		boolean result = false;
		
		// The check uses the language, compared case-insensitively. A null language gives false.
		String Lang = LocaleUtil.getLanguage();
		
		if (lANGUAGE_CODE_KOREA.equalsIgnoreCase(Lang)) {
			result = true;
		} else {
			Log.i(TAG, "The Language Code is not " + lANGUAGE_CODE_KOREA + "!");
		}
		
		return result;
	}
	
	/**
	 * Checks whether the app has been launched from a push notification.
	 */
	public static boolean isLaunchFromPush() {
		// Needs a game activity. The extra defaults to false when absent.
		return HSPCore.getInstance().getGameActivity().getIntent().getBooleanExtra(IS_RUN_FROM_PUSH, false);
	}
	
	public static boolean isLaunchFromPush(Intent intent) {		
		return intent.getBooleanExtra(IS_RUN_FROM_PUSH, false);
	}

	public enum HSPAgeRequirement {
		/**
		 * If kid or parent has declined to certify age
		 */
		HSP_KID_NOT_PERMITTED_BY_PARENTS    (0),

		/**
		 * If kid has permitted the age certification by his/her parent
		 */
		HSP_KID_PERMITTED_BY_PARENTS	    (1),

		/**
		 * If the user is an adult
		 */
		HSP_ADULT							(2),
		
		/**
		 * If age is already authenticated as adult
		 */
		HSP_ALREADY_AUTHENTICATED_AS_ADULT	(3);


		private int value;
		/**
		 * Each constant keeps a fixed integer from 0 to 3, returned by getVal.
		 */
		HSPAgeRequirement(int value) {
			this.value = value;
		}
		public int getVal() {
			return value;
		}
	}

	private enum CheckAdultResult {
		/**
		 * If kid or parent has declined to certify age
		 */
		HSP_KID_NOT_PERMITTED_BY_PARENTS    (0),

		/**
		 * If kid has permitted the age certification by his/her parent
		 */
		HSP_KID_PERMITTED_BY_PARENTS	    (1),

		/**
		 * If the user is an adult
		 */
		HSP_ADULT							(2),
		
		/**
		 * If age is already authenticated as adult
		 */
		HSP_ALREADY_AUTHENTICATED_AS_ADULT	(3);


		private int value;
		CheckAdultResult(int value) {
			this.value = value;
		}
		public int getVal() {
			return value;
		}
	}

	/**
	 * This callback is invoked after checking if a user is an adult 
	 */
	public interface HSPAlertViewWithAgeRequirementCB {

		/** 
		 * This is invoked after checking if a user is an adult.
		 * 
		 * @param ageRequirementResult
		 */
		public void onCheckResult(HSPAgeRequirement ageRequirementResult);
	}
	
	/**
	 * This API checks if the user is an adult.
	 * If the user has been previously authenticated as adult, HSP_ALREADY_AUTHENTICATED_AS_ADULT is returned.
	 * Otherwise a pop up asking whether the user is a kid or not will show up.
	 *  
	 * After the user has selected whether he/she is adult or not, a function provided by the callback will be executed. 
	 * If the user is not adult, then another alert asking for the permission of the parents will show up.
	 * After this point, callback will execute another function.
	 * 
	 * @param activity Current game activity
	 * @param callback Callback to get the result of age authentication  
	 */
	public static void alertViewWithAgeRequirement(Activity activity, final HSPAlertViewWithAgeRequirementCB callback) {
		Log.i(TAG, "alertViewWithAgeRequirement()");

		// Only the adult answer is persisted. Kids are asked again on every call, while adults get
		// HSP_ALREADY_AUTHENTICATED_AS_ADULT without any dialog.
		SharedPreferences pref = PreferenceUtil.getPreferencesWithGameNo();

		// One editor is shared by both button handlers.
		final SharedPreferences.Editor editor = pref.edit();

		/*
		 Key is HSP_ALREADY_AUTHENTICATED_AS_ADULT
		 it is set to true once the user has answered as an adult
		 */
				
		boolean alreadyCheckedIfUserIsAdult = pref
				.getBoolean("HSP_ALREADY_AUTHENTICATED_AS_ADULT", false);

		if (alreadyCheckedIfUserIsAdult) {
			// callback method
			callback.onCheckResult(HSPAgeRequirement.HSP_ALREADY_AUTHENTICATED_AS_ADULT);
		} else {
			final AlertDialog.Builder builder;

			// The themed constructor exists only from Honeycomb on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				builder = new AlertDialog.Builder(activity,
						AlertDialog.THEME_DEVICE_DEFAULT_DARK);
			} else {
				builder = new AlertDialog.Builder(activity);
			}

			// Back cannot dismiss the dialog, so it ends only through one of its buttons.
			builder.setCancelable(false);
			builder.setMessage(ResourceUtil
					.getString("hsp.auth.check.adult"));
			// A positive answer to the first question leads to the parents' permission question,
			// not to an adult result.
			builder.setPositiveButton(
					ResourceUtil.getString("hsp.auth.check.adult.ok"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Answering as a kid resets the stored flag to false.
							if (editor != null) {
								editor.putBoolean(
										"HSP_ALREADY_AUTHENTICATED_AS_ADULT",
										false);
								editor.commit();
							}

							// The same builder is reused. Its message and both buttons are
							// replaced, and show() builds a second dialog that is still not
							// cancelable.
							builder.setMessage(ResourceUtil
									.getString("hsp.auth.check.adult.permit"));
							builder.setPositiveButton(
									ResourceUtil
											.getString("hsp.auth.check.adult.ok"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// callback method
											callback.onCheckResult( HSPAgeRequirement.HSP_KID_PERMITTED_BY_PARENTS);
										}
									});

							builder.setNegativeButton(
									ResourceUtil
											.getString("hsp.auth.check.adult.no"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// callback method
											callback.onCheckResult(HSPAgeRequirement.HSP_KID_NOT_PERMITTED_BY_PARENTS);
										}
									});
							UiThreadUtil.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									builder.show();
								}
							});
						}
					});

			builder.setNegativeButton(
					ResourceUtil.getString("hsp.auth.check.adult.no"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// callback method
							callback.onCheckResult(HSPAgeRequirement.HSP_ADULT);
							// The flag is written after the callback returns, so the callback
							// still sees the old stored value.
							if (editor != null) {
								editor.putBoolean(
										"HSP_ALREADY_AUTHENTICATED_AS_ADULT",
										true);
								editor.commit();
							}
						}
					});
			// The dialog is shown on the UI thread whatever thread called this method.
			UiThreadUtil.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					builder.show();
				}
			});
		}
	}
	
	/** 
	 * HSP service callback for {@link #alertViewWithToastTerms}
	 **/
	public interface HSPAlertViewWithToastTermsCB {
		
		/** 
		 * This callback is invoked  to get the toast terms agreement. 
		 *
		 * @param isAuthorized this shows if the user is authorized or not (true means the 
		 * authorized). 
		 **/
		public void onCheckResult(Boolean isAuthorized);
	}
	
	/** 
	 * HSP service callback for {@link #showTermsView}
	 **/
	public interface HSPShowTermsViewCB {
		
		/** 
		 * This callback is invoked to get the result of the terms agreement. 
		 *
		 * @param isAgreed true if the user has agreed on the terms
		 **/
		public void onCheckResult(Boolean isAgreed);
	}
	
	/**
	 * Show HSP's Terms of Use View
	 * 
	 * @param activity Current game activity
	 * @param IsAdPushRequested Whether the advertising push agreement is requested as well
	 * @param callback 	Callback to get the result of showing HSP's Terms of Use View
	 */
	public static void showTermsView (final Activity activity, final boolean IsAdPushRequested, final HSPShowTermsViewCB callback) {
		// For languages other than Korean no view is shown, and the callback gets true right away
		// on the calling thread. Otherwise the result arrives later on the UI thread.
		Log.i(TAG, "showTermsView()");
		
		if (!isCountryThatNeedsAdPushAgreement()) {
			Log.d(TAG, "HSPUtil.showTermsView.callback.onCheckResult + true");
			Log.d(TAG, "HSP Status : " + HSPCore.getInstance().getState() );
			if (callback == null) {
				Log.e(TAG, "showTermsView callback is null!");
			} else {
				callback.onCheckResult(true);
			}
		} else {
			// Re-registered on every call, so from here on these view names map to TopBarViewToast
			// and TermsOfUseView.
			HSPUiFactory.registerUiUri("topbar", TopBarViewToast.class.getName());
			HSPUiFactory.registerUiUri("gnb", TopBarViewToast.class.getName());
			HSPUiFactory.registerUiUri("supports.terms.alert.view", TermsOfUseView.class.getName(), "useHSPWebUiBase=true");

			
			final HSPUiUri termsUrl = HSPUiFactory.getUiUri("supports.terms.alert.view");
			
			
			termsUrl.setParameter("_gnbShow", "false");
			termsUrl.setParameter("_closecurrentview", "true");
			termsUrl.setParameter("_topbarShow", "false");
			termsUrl.setParameter ("_history", "true");
			
			termsUrl.setParameter(ContentViewContainer.FORCE_ACTIVATE_CALLBACK_AND_CLEAR_HISTORY, "true");
			
			
			// AD_PUSH_PARAM is always set, either to true or to false.
			if (IsAdPushRequested) {
				termsUrl.setParameter(TermsOfUseView.AD_PUSH_PARAM, "true");
			} else {
				termsUrl.setParameter(TermsOfUseView.AD_PUSH_PARAM, "false");
			}
			HSPUiLauncher.getInstance().launch(termsUrl);
			
			// Added after launch. It ignores closes of other views and handles only the first
			// matching close.
			ViewEventManager.CloseViewEventListener closeViewListener = new ViewEventManager.CloseViewEventListener () {

				@Override
				public void onCloseView(HSPUiUri uri) {
					// Identity check: only this exact uri instance or a null uri is accepted.
					if (uri != null && uri != termsUrl)
						return;
					Log.d(TAG, "CloseViewEvent.onCloseView: " + uri);
					Log.d(TAG, "HSP Status : " + HSPCore.getInstance().getState() );
					// Removed before handling, so the callback fires at most once per call.
					ViewEventManager.removeCloseViewEventListener(this);
					
					// TermsOfUseView leaves its answer here as a Boolean. A missing answer counts
					// as not agreed.
					Object bundleObj = AppBundle.getBundle(TermsOfUseView.RETURN_PARAM);
					
					if (bundleObj == null) {
						//Without a returned value, the user is assumed not to have agreed on HSP's 
						//Terms of Use.
						UiThreadUtil.runOnUiThread(new Runnable() {
							@Override
						    public void run() {
								Log.d(TAG, "HSPUtil.showTermsView.onCloseView().callback.onCheckResult + false");
								Log.d(TAG, "HSP Status : " + HSPCore.getInstance().getState() );
								
								if (callback == null) {
									Log.e(TAG, "showTermsView callback is null!");
								} else {
									callback.onCheckResult(false);
								}
						    }
						});
					} else {
						boolean isAgreed = (Boolean) bundleObj;
						// Cleared after reading so that a later call cannot pick up this answer.
						// When the answer is missing there is nothing to clear.
						AppBundle.removeBundle(TermsOfUseView.RETURN_PARAM);
						if (isAgreed) {
							//A user has agreed on HSP's Terms of Use.
							UiThreadUtil.runOnUiThread(new Runnable() {
								@Override
							    public void run() {
									Log.d(TAG, "HSPUtil.showTermsView.onCloseView().callback.onCheckResult + true");
									Log.d(TAG, "HSP Status : " + HSPCore.getInstance().getState() );
									
									if (callback == null) {
										Log.e(TAG, "showTermsView callback is null!");
									} else {
										callback.onCheckResult(true);
									}
							    }
							});
						} else {
							//isAgreed == false
							UiThreadUtil.runOnUiThread(new Runnable() {
								@Override
							    public void run() {
									Log.d(TAG, "HSPUtil.showTermsView.onCloseView().callback.onCheckResult + false");
									Log.d(TAG, "HSP Status : " + HSPCore.getInstance().getState() );
									
									if (callback == null) {
										Log.e(TAG, "showTermsView callback is null!");
									} else {
										callback.onCheckResult(false);
									}
							    }
							});
						}
					}
				}
			};
			
			ViewEventManager.addCloseViewEventListener(closeViewListener);
		}
	}
	
	/** 
	 * NOTE: This API is deprecated. Use showTermsView() instead.
	 * 
	 * @param activity Current game activity
	 * @param callback Callback to get the result of agreement of TOAST service terms.
	 */
	public static void alertViewWithToastTerms(Activity activity, final HSPAlertViewWithToastTermsCB callback) {
		Log.i(TAG, "DEPRECATED::alertViewWithToastTerms()");
		Log.i(TAG, "Please use showTermsView() instead.");
		
		// Same flow as showTermsView with the ad push agreement always off and no history
		// parameters. No null checks are made, so the callback must be non-null.
		if (!isCountryThatNeedsAdPushAgreement()) {
			callback.onCheckResult(true);
		} else {
			HSPUiFactory.registerUiUri("topbar", TopBarViewToast.class.getName());
			HSPUiFactory.registerUiUri("gnb", TopBarViewToast.class.getName());
			HSPUiFactory.registerUiUri("supports.terms.alert.view", TermsOfUseView.class.getName(), "useHSPWebUiBase=true");

			
			final HSPUiUri termsUrl = HSPUiFactory.getUiUri("supports.terms.alert.view");
			termsUrl.setParameter("_gnbShow", "false");
			termsUrl.setParameter("_closecurrentview", "true");
			termsUrl.setParameter("_topbarShow", "false");
			termsUrl.setParameter(TermsOfUseView.AD_PUSH_PARAM, "false");
			
			HSPUiLauncher.getInstance().launch(termsUrl);
			
			ViewEventManager.CloseViewEventListener closeViewListener = new ViewEventManager.CloseViewEventListener () {

				@Override
				public void onCloseView(HSPUiUri uri) {
					if (uri != null && uri != termsUrl)
						return;
					Log.d(TAG, "CloseViewEvent.onCloseView: " + uri);
					ViewEventManager.removeCloseViewEventListener(this);
					
					Object bundleObj = AppBundle.getBundle(TermsOfUseView.RETURN_PARAM);
					
					if ( bundleObj == null) {
						//Without a returned value, the user is assumed not to have agreed on HSP's 
						//Terms of Use.
						UiThreadUtil.runOnUiThread(new Runnable() {
							@Override
						    public void run() {
								callback.onCheckResult(false);
						    }
						});
					} else {
						boolean isAgreed = (Boolean) bundleObj;
						AppBundle.removeBundle(TermsOfUseView.RETURN_PARAM);
						if (isAgreed) {
							//A user has agreed on HSP's Terms of Use.
							UiThreadUtil.runOnUiThread(new Runnable() {
								@Override
							    public void run() {
							    	callback.onCheckResult(true);
							    }
							});
						} else {
							//isAgreed == false
							UiThreadUtil.runOnUiThread(new Runnable() {
								@Override
							    public void run() {
									callback.onCheckResult(false);
							    }
							});
						}
					}
				}
			};
			
	
			ViewEventManager.addCloseViewEventListener(closeViewListener);
		}
	}
	
	/**
	 * This API launches the JOGA agreement page.
	 * 
	 * @param callback Callback to get the result of the agreement. 
	 */
	public static void jogaWebView(final HSPJogaWebViewCB callback) {
		// The page is expected to set auth.agreement. The close handler re-reads it to choose
		// between AGREE and CANCELED.
		SharedPreferences pref = PreferenceUtil
				.getPreferencesWithPackageNm(HSPCore.getInstance()
						.getGameActivity());

		/*
		 Key is auth.agreement
		 */
		 boolean alreadyAgreed = pref.getBoolean("auth.agreement", false);

		if (alreadyAgreed) {
			callback.onResult(HSPJogaResult.HSP_JOGA_ALREADY_AGREED);
		} else {
			HSPServiceProperties serviceProperties = HSPCore.getInstance().getServiceProperties();

			// The page is launched once loading finishes, whatever the load result.
			serviceProperties.loadServiceProperties(new HSPServiceProperties.HSPLoadServicePropertiesCB() {

				@Override
				public void onServicePropertiesLoad(HSPResult result) {
					// This first lookup is replaced: TOAST games use the webview view, other
					// domains use auth.welcome.
					HSPUiUri uri = HSPUiFactory.getUiUri("webview");
					
					if (HSPServiceDomain.isToastGame()) {
						uri = HSPUiFactory.getUiUri("webview");
					} else {
						uri = HSPUiFactory.getUiUri("auth.welcome");
					}

					String agreementPage = AuthPageUrlUtil.getAgreementPageUrl();

					uri.setParameter("weburl", agreementPage);
					uri.setParameter("_topbarShow", "true");
					uri.setParameter("_topbarCloseShow", "false");
					HSPUiLauncher.getInstance().launch(uri);

					// Registered after launch. It removes itself on the first close, so one call
					// gives one result.
					HSPUiLauncher.HSPUiEventListener UiListener = new HSPUiLauncher.HSPUiEventListener() {

						@Override
						public void onUserInteraction() {
						}

						@Override
						public void onShow() {
						}

						@Override
						public void onRotate(int degree) {
						}

						@Override
						public void onHide() {
						}

						@Override
						public void onClose() {
							HSPUiLauncher.getInstance().removeUiEventListener(this);
							
							SharedPreferences pref = PreferenceUtil.getPreferencesWithPackageNm(HSPCore.getInstance().getGameActivity());
							boolean alreadyAgreed = pref.getBoolean("auth.agreement", false);

							if (alreadyAgreed) {
								callback.onResult(HSPJogaResult.HSP_JOGA_AGREE);
							} else {
								callback.onResult(HSPJogaResult.HSP_JOGA_CANCELED);
							}
						}
					};

					HSPUiLauncher.getInstance().addUiEventListener(UiListener);
					
				}
			});
		}
	}
	
	/** 
	 * This enum is the result of showing the JOGA agreement page.
	 **/
	public enum HSPJogaResult {
		/**
		 * If the user has agreed to JOGA's policy
		 */
		HSP_JOGA_AGREE(0),

		/**
		 * the page is canceled
		 */
		HSP_JOGA_CANCELED(1),
		
		/**
		 * the user has already agreed to JOGA's policy
		 */
		HSP_JOGA_ALREADY_AGREED(2);

		private int value;
		HSPJogaResult(int value) {
			this.value = value;
		}
		public int getVal() {
			return value;
		}
	}
	
	/**
	 * HSP's jogaWebView API callback
	 */
	public interface HSPJogaWebViewCB {
		/**
		 * This is called after the JOGA webview closing is done 
		 * 
		 * @param jogaResult
		 */
		public void onResult(HSPJogaResult jogaResult);
	}
	
	/**
	 * Builds the TOAST re-authentication url.
	 * 
	 * @param type re-authentication type
	 * @return re-authentication url, or null if it cannot be built
	 */
	public static String toastUserAuthValidUrl(HSPUserAuthValidType type) {
		
		Log.i(TAG, "toastUserAuthValidUrl()");
		
		String url = null;
		// Every failure below returns null and reports a stability index entry with the code
		// shown.
		if (LncInfoManager.getLaunchingInfoMap() == null) { // no login was done
			Log.e(TAG, "You must login before this action");
			HSPBip.reportStabilityIndex("INFO"
					, "HSP_USER_AUTH_VALID_URL_FAILED"
					, String.valueOf(4114)
					, "LncInfoManager.getLaunchingInfoMap() == null");
			return url;
		}
		
		// 1. get auth token
		String accessToken = AuthDataManager.getAutoLoginTokenWithoutObject();
		if (StringUtil.isEmpty(accessToken)) {
			Log.e(TAG, "The auto login token is not exist.");
			HSPBip.reportStabilityIndex("INFO"
					, "HSP_USER_AUTH_VALID_URL_FAILED"
					, String.valueOf(4099)
					, "The auto login token is:" + accessToken + ", HSPState:" + HSPCore.getInstance().getState());
			return url;
		}
		// Only the token is URL-encoded; clientId is appended as it is.
		accessToken = StringUtil.getUrlEncodedString(accessToken);
		
		// 2. get last login oauth provider
		Context ctx = ResourceUtil.getContext();
		SharedPreferences pref = PreferenceUtil.getPreferencesWithPackageNm(ctx);
		String lastLoginOAuthProvider = pref.getString("last.login.oauthprovider", null);
		// A guest login cannot be re-authenticated, and an empty provider is rejected as well.
		if (StringUtil.isEmpty(lastLoginOAuthProvider) || lastLoginOAuthProvider.equalsIgnoreCase("guest")) {
			if ("guest".equalsIgnoreCase(lastLoginOAuthProvider)) {
				Log.e(TAG, "The lastLoginOAuthProvider shoud not be the OAuthProvider.GUEST.");
				HSPBip.reportStabilityIndex("INFO"
						, "HSP_USER_AUTH_VALID_URL_FAILED"
						, String.valueOf(4099)
						, "The lastLoginOAuthProvider shoud not be the OAuthProvider.GUEST.");
			} else {
				Log.e(TAG, "The lastLoginOAuthProvider is not valid.");
				HSPBip.reportStabilityIndex("INFO"
						, "HSP_USER_AUTH_VALID_URL_FAILED"
						, String.valueOf(4099)
						, "The LastLoginOAuthProvider is:" + lastLoginOAuthProvider);
			}
			return url;
		}
		// 3. get client id.
		String clientId = LncInfoManager.getIdpClientId();
		if (clientId.isEmpty()) {
			Log.e(TAG, "The LncInfoManager.getIdpClientId() is empty");
			HSPBip.reportStabilityIndex("INFO"
					, "HSP_USER_AUTH_VALID_URL_FAILED"
					, String.valueOf(4114)
					, "The LncInfoManager.getIdpClientId() is empty");
			return url;
		}
		
		// 4. get re auth url
		String reAuthUrl = LncInfoManager.getReAuthUrl();
		if (reAuthUrl.isEmpty()) {
			Log.e(TAG, "The LncInfoManager.getReAuthUrl() is empty");
			HSPBip.reportStabilityIndex("INFO"
					, "HSP_USER_AUTH_VALID_URL_FAILED"
					, String.valueOf(4114)
					, "The LncInfoManager.getReAuthUrl() is empty");
			return url;
		}
		
		StringBuilder sb = new StringBuilder(reAuthUrl);
		sb.append("?clientId=");
		sb.append(clientId);
		sb.append("&nextUrl=hsp://closeView");
		sb.append("&access_token=");
		sb.append(accessToken);
		
		// Only HSP_TOAST_REAUTH_TYPE yields reauth. Every other type, including payment, yields
		// Identification. type must be non-null.
		if (type.value == HSPUserAuthValidType.HSP_TOAST_REAUTH_TYPE.value) {
			sb.append("&certifReason=reauth");
		} else {
			sb.append("&certifReason=Identification");
		}
		
		return sb.toString();
	}
	
	public static void checkToastUserAuthValid(final HSPToastCheckUserAuthValidCB callback) {

		Log.i(TAG, "checkToastUserAuthValid() :  ");
			// Guards run in order, and each failure calls back at once on the calling thread with
			// the code shown. The request itself runs on a pool thread.
			if (LncInfoManager.getLaunchingInfoMap() == null) { // no login was done

			HSPResult result = HSPResult
					.getResult("HSPSERVICE", 4109,
							"you must log in before this action");
			callback.onCheckResult(result, "", false);
		}


		// check the url which want to get data
		else if (LncInfoManager.getCheckAuthUrl() == null
				|| StringUtil.isEmpty(LncInfoManager.getCheckAuthUrl())) {
			Log.d(TAG, "getCheckAuthUrl is null ");
			HSPResult result = HSPResult
					.getResult("HSPSERVICE", 4109,
							"we don't allow you use this api in this domain");
			callback.onCheckResult(result, "", false);

		}

		// Toast service is supported
		else if (!HSPServiceDomain.isToastGame() ) {
			Log.d(TAG, "the Domain is not supported : "  + HSPServiceDomain.getServiceDomain() );
			HSPResult result = HSPResult
					.getResult("HSPSERVICE", 4109,
							"we don't allow you use this api in this domain");
			callback.onCheckResult(result, "", false);
		}

		else if (StringUtil.isEmpty(HSPCore.getInstance().getMemberID())) {
			Log.d(TAG, "getMemberID is null");
			HSPResult result = HSPResult
					.getResult("HSPSERVICE", -2130661376,
							"we don't allow you use this api because you don't have been logged in toastgame");
			callback.onCheckResult(result, "", false);
		} 
		
		else {

			// Each path of the worker closes the progress dialog.
			DialogManager.showProgressDialog();
			HSPThreadPoolManager.execute(new Runnable() {

				@Override
				public void run() {
					List<BasicNameValuePair> header = new ArrayList<BasicNameValuePair>();
					header.add(new BasicNameValuePair("Accept-Encoding",
							"gzip, compress"));

					String responseJson;
					HttpUtil.HttpResult urlQueryResult = null;

					try {
						// The member id is appended unencoded as idNo.
						urlQueryResult = HttpUtil.queryRESTUrlWithGET(
								LncInfoManager.getCheckAuthUrl() + "?idNo="
										+ HSPCore.getInstance().getMemberID(), header,
								HttpUtil.ResponseType.STRING);
					} catch (Exception e) {
						Log.d(TAG, "there is something network error");
						DialogManager.closeAllProgressDialog();
						HSPResult result = HSPResult
								.getResult("HSPSERVICE", 4098,
										"there is something network error");
						// Network failures call back on the worker thread, while parsed results
						// call back on the UI thread.
						callback.onCheckResult(result, "", false);
						return;
					}

					if (urlQueryResult != null
							&& urlQueryResult.getStatusCode() == HttpURLConnection.HTTP_OK) {

						responseJson = (String) urlQueryResult.getContent();

						// A body without any '{' is treated as no data.
						if (responseJson.indexOf("{") < 0) {
							Log.d(TAG, "there is no Data");
							DialogManager.closeAllProgressDialog();
							HSPResult result = HSPResult
									.getResult("HSPSERVICE", 4103,
											"there is no Data");
							callback.onCheckResult(result, "", false);
							return;
						}

                        final String responseJson_copy = responseJson;

						UiThreadUtil.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
                                    Log.i(TAG,"responseJson : "+responseJson_copy);
									JSONObject Json = new JSONObject(responseJson_copy);
									final JSONObject header = (JSONObject) Json.get("header");
									// resultCode must be a JSON integer. Any other type fails the
									// cast and is reported as a json error that includes the raw
									// response.
									final int resultCode = (Integer) header.get("resultCode");

									if (resultCode == 0) {

										String finalCertifDate = "";
										try {
											// A missing finalCertifDate leaves an empty string
											// instead of failing.
											finalCertifDate = Json.getString("finalCertifDate");
											if (finalCertifDate == null)
												finalCertifDate = "";
										} catch (Exception e) {
										}

										// certifTargetYn is required. Without it, getString throws
										// and the whole response is reported as a json error.
										boolean isAuthTarget = "Y".equalsIgnoreCase(Json.getString("certifTargetYn"));

										HSPResult result = HSPResult
												.getSuccessResult("HSPSERVICE");
										callback.onCheckResult(result, finalCertifDate,
												isAuthTarget);

									} else {
										String resultMessage = (String) header.get("resultMessage");
										HSPResult result = HSPResult
												.getResult("HSPSERVICE", resultCode,
														resultMessage);
										callback.onCheckResult(result, "", false);
									}
								} catch (Exception e) {
									Log.e(TAG, "json error : " + e.getMessage());

									HSPResult result = HSPResult
											.getResult("HSPSERVICE", -2130657280,
                                                    "json data error"+responseJson_copy);
									callback.onCheckResult(result, "", false);
								}
							}
						});
						// Closed right after posting, so the dialog may be gone before the
						// response is parsed.
						DialogManager.closeAllProgressDialog();
					} else {
						Log.d(TAG, "there is something network error");
						DialogManager.closeAllProgressDialog();
						HSPResult result = HSPResult.getResult("HSPSERVICE",
								4098, "there is something network error");
						callback.onCheckResult(result, "", false);
					}
				}
			});
		}

	}

	/** 
	 * Type of the TOAST re-authentication url built by {@link #toastUserAuthValidUrl}.
	 **/
	public enum HSPUserAuthValidType {
		
		/**
		 * re-authentication for payment
		 */
		HSP_TOAST_REAUTH_PAYMENT_TYPE(0),
		
		/** 
		 * re-authentication of the toastgame user
		 */
		HSP_TOAST_REAUTH_TYPE(1);
		
		private int value;
		HSPUserAuthValidType(int value) {
			this.value = value;
		}
		public int getVal() {
			return value;
		}
	}
	
	/**
	 * This callback class returns the result of the HSP check toast user auth valid API.
	 */
	public interface HSPToastCheckUserAuthValidCB {
		
		/**
		 * This is invoked when checking toast user auth valid is done. 
		 * @param result result of authorization on toast user
		 * @param finalCertifDate date of the last re-authentication
		 * @param isAuthTarget whether the user has to be re-authenticated
		 */

		public void onCheckResult(HSPResult result, String finalCertifDate, boolean isAuthTarget);
		
	}
	
	/**
	 * This callback class returns the result of the HSP check ixrorio user auth valid API.
	 */
	public interface HSPIxrorioCheckUserAuthValidCB {
		
		/**
		 * This is invoked when checking ixrorio user auth valid is done. 
		 * @param result result of authorization on ixrorio user
		 * @param lastAuthDt date of the last re-authentication
		 * @param isAuthTarget whether the user has to be re-authenticated
		 */
		public void onCheckResult(HSPResult result, String lastAuthDt, boolean isAuthTarget);
	}

	
	public static void checkIxrorioUserAuthValid(final HSPIxrorioCheckUserAuthValidCB callback){

		Log.i(TAG, "checkIxrorioUserAuthValid() :  ");
		
		// Same flow as checkToastUserAuthValid, allowed for Ixrorio, or for NeGame with a ixrorio
		// idp login. The query uses memberId, and the response carries statusCode.
		if (LncInfoManager.getLaunchingInfoMap() == null) { // no login was done
            HSPResult result = HSPResult
                    .getResult("HSPSERVICE", 4109,
                            "you must login before this action");
            callback.onCheckResult(result,"", false);
        }


		// check the url which want to get data
		else if (LncInfoManager.getCheckAuthUrl() == null
				|| StringUtil.isEmpty(LncInfoManager.getCheckAuthUrl())) {
			Log.d(TAG, "getCheckAuthUrl is null ");
			HSPResult result = HSPResult
					.getResult("HSPSERVICE", 4109,
							"we don't allow you use this api in this domain");
			callback.onCheckResult(result, "", false);

		}

		// Ixrorio service is supported
		else if (!(HSPServiceDomain.isIxrorio() || (HSPServiceDomain.isNeGame() && HSPServiceDomain.isIdpLogin("ixrorio")))) {
		    Log.d(TAG, "the Domain is not supported : "  + HSPServiceDomain.getServiceDomain() );
            HSPResult result = HSPResult
                    .getResult("HSPSERVICE", 4109,
                            "we don't allow you use this api in this domain");
            callback.onCheckResult(result, "", false);
        }

        else if (StringUtil.isEmpty(HSPCore.getInstance().getMemberID())) {
			Log.d(TAG, "getMemberID is null");
			HSPResult result = HSPResult
					.getResult("HSPSERVICE", -2130661376,
							"we don't allow you use this api because you don't have ixrorio ID" );
			callback.onCheckResult(result, "",false);
		}
		else {

			DialogManager.showProgressDialog();
			HSPThreadPoolManager.execute(new Runnable() {

				@Override
				public void run() {
					List<BasicNameValuePair> header = new ArrayList<BasicNameValuePair>();
					header.add(new BasicNameValuePair("Accept-Encoding",
							"gzip, compress"));

					String responseJson;
					HttpUtil.HttpResult urlQueryResult = null;

					try {
						urlQueryResult = HttpUtil.queryRESTUrlWithGET(
								LncInfoManager.getCheckAuthUrl() + "?memberId="
										+ HSPCore.getInstance().getMemberID(), header,
								HttpUtil.ResponseType.STRING);
					} catch (Exception e) {
						Log.d(TAG, "there is something network error");
						DialogManager.closeAllProgressDialog();
						HSPResult result = HSPResult
								.getResult("HSPSERVICE", 4098,
										"there is something network error");
						callback.onCheckResult(result, "", false);
						return;
					}

					if (urlQueryResult != null
							&& urlQueryResult.getStatusCode() == HttpURLConnection.HTTP_OK) {

						responseJson = (String) urlQueryResult.getContent();

						if (responseJson.indexOf("{") < 0) {
							Log.d(TAG, "there is no Data");
							DialogManager.closeAllProgressDialog();
							HSPResult result = HSPResult
									.getResult("HSPSERVICE", 4103,
											"there is no Data");
							callback.onCheckResult(result, "", false);
							return;
						}

						// Takes the text from the first '{' to the first '}'. For example,
						// cb({"statusCode":0}) becomes {"statusCode":0}. The response must be a
						// single object without nested objects.
						final String responseJsonData = (String) responseJson.subSequence(
								responseJson.indexOf("{"),
								responseJson.indexOf("}") + 1);

						Log.d(TAG, "getAuth result: " + responseJson);

                        UiThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject Json = new JSONObject(responseJsonData);
                                    final int statusCode = Json.getInt("statusCode");

                                    if (statusCode == 0) {
                                        String lastAuthDt = "";

                                        try {
                                            lastAuthDt = Json.getString("lastAuthDt");
                                            if (lastAuthDt == null)
                                                lastAuthDt = "";
                                        } catch (Exception e) {
                                        }

                                        // isAuthTarget is required. Without it the response is
                                        // reported as 4103, no data.
                                        boolean isAuthTarget = "Y".equalsIgnoreCase(Json.getString("isAuthTarget"));


                                        HSPResult result = HSPResult
                                                .getSuccessResult("HSPSERVICE");
                                        callback.onCheckResult(result, lastAuthDt,
                                                isAuthTarget);

                                    } else {
                                        String resultMessage = Json.getString("statusMsg");
                                        HSPResult result = HSPResult
                                                .getResult("HSPSERVICE", statusCode,
                                                        resultMessage);
                                        callback.onCheckResult(result, "", false);


                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "json error : " + e.getMessage());

                                    HSPResult result = HSPResult
                                            .getResult("HSPSERVICE", 4103,
                                                    "there is no Data");
                                    callback.onCheckResult(result, "", false);
                                }
                            }
                        });
						DialogManager.closeAllProgressDialog();
					} else {
						Log.d(TAG, "there is something network error");
						DialogManager.closeAllProgressDialog();
						HSPResult result = HSPResult.getResult("HSPSERVICE",
								4098, "there is something network error");
						callback.onCheckResult(result, "", false);
					}
				}
			});
		}

	}
	

	public static String ixrorioUserAuthValidUrl() {
		
		// Returns null only when no login was done. Parameters are appended unencoded.
		Log.i(TAG, "ixrorioUserAuthValidUrl()");
		
		String url = null;
		if (LncInfoManager.getLaunchingInfoMap() == null) { // no login was done
			Log.d(TAG, "you must login before this action");
			return url;
		}

		String hspZone = "dev";
		
		String launchingZone = HSPConfiguration.getInstance(ResourceUtil.getContext()).getLaunchingZone();
		
		// Zone names are compared case-insensitively. An unlisted or null zone gives dev.
		if ("KAKAOGAME".equalsIgnoreCase(launchingZone)) {
			hspZone = "real";
		} else if ("REAL-KR".equalsIgnoreCase(launchingZone)) {
			hspZone = "real-old";
		} else if ("ALPHA-KR".equalsIgnoreCase(launchingZone)) {
			hspZone = "alpha";
		} else {
			hspZone = "dev";
		}

		
		// Example: reAuthUrl R, gameNo 10, ticket t and memberNo 5 in an unlisted zone give
		// R?gameNo=10&authTicket=t&memberNo=5&hspZone=dev.
		StringBuilder sb = new StringBuilder(LncInfoManager.getReAuthUrl());
		sb.append("?");
		sb.append("gameNo="+ HSPCore.getInstance().getGameNo());
		sb.append("&");
		sb.append("authTicket="+ HSPCore.getInstance().getTicket());
		sb.append("&");
		sb.append("memberNo="+ HSPCore.getInstance().getMemberNo());
		sb.append("&hspZone="+hspZone);
		
		return sb.toString();
	}
	
	
}
