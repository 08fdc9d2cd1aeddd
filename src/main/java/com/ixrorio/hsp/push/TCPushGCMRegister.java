/*
 * Static helpers that talk to the push SDK for the GCM backend: registering the member's device,
 * querying ad-push agreement, and changing it. The SDK answers asynchronously, so results reach
 * the caller through HSPAlertAdPushAgreementCB, and the last confirmed agreement flags are cached
 * in package preferences. Those cached flags are what failures report and what re-registration
 * resends. The app key lives in a static field that only requestSubscription refreshes, so the
 * other methods use whatever key was last stored. Each method returns true as soon as the request
 * is handed to the SDK, so true does not mean the server call succeeded.
 */
package com.ixrorio.hsp.push;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;

import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.HSPMessage.HSPAlertAdPushAgreementCB;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.ui.view.TermsOfUseView;
import com.ixrorio.hsp.util.LocaleUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hsp.util.StringUtil;
import com.pridalio.android.pushsdk.PushSdk;
import com.pridalio.android.pushsdk.PushSdk.OnQuery;
import com.pridalio.android.pushsdk.PushSdk.OnRegister;

import java.util.HashMap;
import java.util.Map;

public class TCPushGCMRegister {
	private static final String TAG = TCPushGCMRegister.class.getSimpleName();
	/**
	 * Null until getToastCloudPushAppKey finds a non-empty key; an empty lookup later never clears
	 * a key already stored.
	 */
	private static String TCPUSH_APP_KEY = null;
	private static final String TCPUSH_SERVER_URL = "http://alpha-api-push.cloud.pridalio.com";
	
	/**
	 * Queries the server-side flags for the current member number. A nonzero result code makes the
	 * callback report the cached preference flags with an error result; zero means the flags come
	 * from the result map, are cached, and are reported as success.
	 */
	public static boolean getAdPushAgreement(final HSPAlertAdPushAgreementCB callback){
		Log.d(TAG, "getAdPushAgreement");
		HashMap<String, Object> pushOption = new HashMap<String, Object>();
		pushOption.put("activity", HSPCore.getInstance().getGameActivity());
		pushOption.put("senderId", HSPConfiguration.getInstance(ResourceUtil.getContext()).getGcmProjectNum());
		PushSdk.query(TCPUSH_APP_KEY, String.valueOf(HSPCore.getInstance().getMemberNo()), new OnQuery() {
			@Override
			public void fire(int resultCode, @SuppressWarnings("rawtypes") Map result) {
				if(resultCode != 0){
					boolean adPushYn = PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_PUSH_KEY);
					boolean nightPushYn = PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY);
					callback.onCheckResult(adPushYn, nightPushYn, HSPResult.getResult("PUSH", resultCode, getErrorMsg(resultCode)));
				}else{
					// Unboxing casts assume the map holds Booleans under these keys; a missing key
					// throws NullPointerException inside the SDK callback.
					boolean isAdAgree = (Boolean) result.get("isAdAgreement");
					boolean isNightAdAgree = (Boolean) result.get("isNightAdAgreement");
					Log.d(TAG, "getAdPushAgreement success : adPushYn : "+isAdAgree+" nightPushYn : "+isNightAdAgree);
					
					PreferenceUtil.savePreferenceWithPackg(HSPMessage.AD_PUSH_KEY, isAdAgree);
					PreferenceUtil.savePreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY, isNightAdAgree);
					
					callback.onCheckResult(isAdAgree, isNightAdAgree, HSPResult.getSuccessResult("PUSH"));
				}
			}
		}, pushOption);
		return true;
	}
	
	//푸시 구독 동의, push client register
	public static boolean requestSubscription(){
		Log.d(TAG, "requestSubscription");
		
		// The only method that refreshes the app key before using it.
		getToastCloudPushAppKey();
		
		// The only path that returns false: without a key no register call is made.
		if(StringUtil.isEmpty(TCPUSH_APP_KEY)){
			Log.i(TAG, "register push client failed. toast cloud appkey is null.");
			return false;
		}
		
		// Resends the cached agreement flags so that registering does not change the member's ad
		// settings.
		boolean isAdPush = PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_PUSH_KEY);
		boolean isAdNightPush = PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY);
		
		HashMap<String, Object> pushOption = new HashMap<String, Object>();
		setPushOption(isAdPush, isAdNightPush, pushOption);
		
		PushSdk.register(TCPUSH_APP_KEY, String.valueOf(HSPCore.getInstance().getMemberNo()), new OnRegister() {
			@Override
			public void fire(int resultCode) {
				// Failures are only logged through getErrorMsg; the method has already returned
				// true.
				if(resultCode != 0){
					getErrorMsg(resultCode);
				}else{
					Log.i(TAG, "register push client success.");
				}
			}
		}, pushOption);
		return true;
	}
	
	
	//GCM push 수신 거부
	//푸시 구독 해지 , push unregister
	public static boolean requestUnsubscription(){
		Log.d(TAG, "requestUnsubscription");
		
		boolean isAdPush = PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_PUSH_KEY);
		boolean isAdNightPush = PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY);
		
		HashMap<String, Object> pushOption = new HashMap<String, Object>();
		setPushOption(isAdPush, isAdNightPush, pushOption);
		pushOption.put("isNotificationAgreement", false);
		
		PushSdk.register(TCPUSH_APP_KEY, String.valueOf(HSPCore.getInstance().getMemberNo()), new OnRegister() {
			@Override
			public void fire(int resultCode) {
				if(resultCode != 0){
					getErrorMsg(resultCode);
				}else{
					Log.i(TAG, "unregister push client success.");
				}
			}
		}, pushOption);
		return true;
	}
	
	
	/**
	 * Normalizes the flags, sends them with register, and only on success caches them and reports,
	 * either directly or after a dialog the user must confirm.
	 */
	public static boolean setAdPushAgreement(final boolean _isAdPush, final boolean _isAdNightPush, final boolean isShowResultUI, final HSPAlertAdPushAgreementCB callback){
		Log.d(TAG, "setAdPushAgreement");
		boolean isAdPush = _isAdPush;
		boolean touchClickError = false;
		boolean isAdNightPush = _isAdNightPush;
		
		//야간 광고 푸시는 광고 푸시 동의 없이 켤 수 없음
		if(!isAdPush && isAdNightPush){
			isAdNightPush = false;
			touchClickError = true;
		}		
		
		// Final copies so the anonymous callback and dialog classes can read the normalized
		// values.
		final boolean _isAdNightPush2 = isAdNightPush;
		final boolean touchClickError2 = touchClickError;
		
		HashMap<String, Object> pushOption = new HashMap<String, Object>();
		setPushOption(isAdPush, isAdNightPush, pushOption);
		
		PushSdk.register(TCPUSH_APP_KEY, String.valueOf(HSPCore.getInstance().getMemberNo()), new OnRegister() {
			@Override
			public void fire(int resultCode) {
				// Preferences are written only on success, so on failure the callback reports the
				// previously cached flags.
				if(resultCode != 0){
					boolean adPushYn = PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_PUSH_KEY);
					boolean nightPushYn = PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY);
					
					callback.onCheckResult(adPushYn, nightPushYn, HSPResult.getResult("PUSH", resultCode, getErrorMsg(resultCode)));
				}else{
					Log.d(TAG, "setAdPushAgreement success : adPushYn : "+_isAdPush+" nightPushYn : "+_isAdNightPush2);
					PreferenceUtil.savePreferenceWithPackg(HSPMessage.AD_PUSH_KEY, _isAdPush);
					PreferenceUtil.savePreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY, _isAdNightPush2);
					
					if(!isShowResultUI){
						if(touchClickError2){
							callback.onCheckResult(_isAdPush, _isAdNightPush2, HSPResult.getResult("PUSH", 4099));
						}else{
							callback.onCheckResult(_isAdPush, _isAdNightPush2, HSPResult.getSuccessResult("PUSH"));
						}
					}else{
						// The dialog is built on the UI thread. The callback fires only when the
						// user presses confirm, and setCancelable(false) keeps back from
						// dismissing it without one.
						UiThreadUtil.runOnUiThread(new Runnable() {
							public void run() {
								AlertDialog.Builder alertBuilder = null;
								// The two-argument themed builder exists only from API 11, so
								// older devices get the plain builder.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									alertBuilder = new AlertDialog.Builder(HSPCore.getInstance().getGameActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
								}else{
									alertBuilder = new AlertDialog.Builder(HSPCore.getInstance().getGameActivity());
								}
								alertBuilder.setMessage(TermsOfUseView.getLastAlertMsg(_isAdPush, _isAdNightPush2));
								alertBuilder.setPositiveButton(ResourceUtil.getString("hsp.push.last.alert.msg.confirm"), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										if (touchClickError2) {
											callback.onCheckResult(_isAdPush, _isAdNightPush2, HSPResult.getResult("PUSH", 4099));
										} else {
											callback.onCheckResult(_isAdPush, _isAdNightPush2, HSPResult.getSuccessResult("PUSH"));
											
										}
									}

								});
								alertBuilder.setCancelable(false);
								alertBuilder.show();
							}
						});
					}					
				}
			}
		}, pushOption);
		return true;
	}	
	

	//push  option parameter 설정
	public static  void setPushOption(boolean isAdPush, boolean isAdNightPush, HashMap<String, Object> pushOption){
		Log.d(TAG,"setPushOption : "+isAdPush + " : adPushNightYn : "+isAdNightPush);
		pushOption.put("activity", HSPCore.getInstance().getGameActivity());
		pushOption.put("senderId", HSPConfiguration.getInstance(ResourceUtil.getContext()).getGcmProjectNum());
		pushOption.put("isAdAgreement", isAdPush);
	    pushOption.put("isNightAdAgreement", isAdNightPush);
	    pushOption.put("pushType", "GCM");
	    pushOption.put("isNotificationAgreement", true);
        pushOption.put("country", LocaleUtil.getCountry());
        pushOption.put("language", LocaleUtil.getLanguage());
	}
	
	/**
	 * Copies the key from LncInfoManager only when it is non-empty.
	 */
	public static void getToastCloudPushAppKey(){
		String cloudPushKey = LncInfoManager.getToastCloudPushAppKey();
		Log.d(TAG, "getToastCloudPushAppKey="+cloudPushKey);
		if(!StringUtil.isEmpty(cloudPushKey)){
			TCPUSH_APP_KEY = cloudPushKey;
		}
	}
	
	/**
	 * Maps SDK result codes 1 to 5 to names; any other code, 0 included, gives ERROR_UNKOWN. It
	 * logs on every call, so the register callbacks use it as their error log.
	 */
	public static String getErrorMsg(int resultCode){
		String resultMsg = "ERROR_UNKOWN";
		if(4 == resultCode){
			resultMsg = "ERROR_ALREADY_IN_PROGRESS";
		}
		else if (5 == resultCode) {
			resultMsg = "ERROR_INVALID_PARAMETERS";
		}
		else if (2 == resultCode) {
			resultMsg = "ERROR_NETWORK_FAIL";
		}
		else if (3 == resultCode) {
			resultMsg = "ERROR_SERVER_FAIL";
		}
		else if (1 == resultCode) {
			resultMsg = "ERROR_SYSTEM_FAIL";
		}
		
		Log.d(TAG, "register push client error : "+resultMsg);
		
		return resultMsg;
	}
}
