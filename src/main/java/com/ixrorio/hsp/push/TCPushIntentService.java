/*
 * Receives GCM push payloads and turns them into either an in-app event or a system notification.
 * A stored "usePush" preference gates all handling. Fields are read from the Bundle with defaults
 * and collected into a map. When the app is in the foreground with the screen on, that map goes to
 * HSPPushManager. Otherwise the fields are copied onto the shared TCNotificationUtil instance and
 * posted under notification id 0, so each new push replaces the previous one.
 */
package com.ixrorio.hsp.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.ixrorio.hsp.push.util.TCNotificationUtil;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.AppUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hsp.util.StringUtil;
import com.pridalio.android.pushsdk.PushSdk.GcmListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 토스트 클라우드 SDK으로부터 넘어온 파라미터를 세팅 하고 알림을 처리하는 클래스
 */
public class TCPushIntentService extends GcmListener {
	private static final String TAG = TCPushIntentService.class.getSimpleName();

	@Override
	public void onMessageReceived(String from, Bundle data) {
		// A missing preference counts as enabled; when it is false the message is dropped without
		// any notification.
		SharedPreferences preferences = PreferenceUtil.getPreferencesWithPackageNm(this);
		boolean usePush = preferences.getBoolean("usePush", true);
		
		Log.i(TAG, "use push :"+usePush);
		
		if(usePush){
			onNotification(data);
		}
	}

	/**
	 * Returns the value for key, using defaultValue when it is absent or empty, and puts the same
	 * value in paramMap, so the map gets an entry for every key read. Example: no "title" means
	 * the app name is both returned and stored. The String cast fails with ClassCastException for
	 * non-string values.
	 */
	private static String getString(String key, String defaultValue, Object obj, Map<String, Object> paramMap){
		Bundle data = (Bundle) obj;
		Object objVal = data.get(key);
		String ret = defaultValue;
		if(objVal != null){
			String _ret = (String)objVal;
			if(StringUtil.isEmpty(_ret)){
				_ret = defaultValue;
			}
			
			ret = _ret;
			paramMap.put(key, _ret);
		}else{
			//맵에는 디폴트 값으로 세팅을 해준다
			paramMap.put(key, ret);
		}
		
		return ret;
	}
	
	protected void onNotification(Bundle data) {
		Log.d(TAG, "onNotification : data : "+data);

		Map<String, Object> paramMap = new HashMap<String, Object>();
		
		String messageBody = null;
		String messageTitle = null;
		String message = null;
		String sound = null;
		
		Log.i(TAG, "GCM_TYPE");	
		
		messageBody = getString("body", "", data, paramMap);
		messageTitle = getString("title", AppUtil.getDefaultAppName(this), data, paramMap);
		
		// When body is empty, content is used as the message, and the map then holds both body ""
		// and content.
		if(!StringUtil.isEmpty(messageBody)) {
			message = messageBody;
		}else{
			//body가 비어 있으면 content 값을 사용
			message = getString("content", "", data, paramMap);
		}

		// Null defaults keep these null when absent, so the isEmpty checks below skip them and the
		// builder's own values stay.
		String titleColor = getString("hsp_title_color", null, data, paramMap);
		String messageColor = getString("hsp_body_color", null, data, paramMap);
		String backgroundColor = getString("hsp_bg_color", null, data, paramMap);
		String iconUrl = getString("hsp_icon_url", null, data, paramMap);
		String miniIconLabel =getString("hsp_mini_icon_label", null, data, paramMap);
		String miniIconUrl = getString("hsp_mini_icon_url", null, data, paramMap);
		String bigPictureUrl = getString("hsp_big_picture_url", null, data, paramMap);
		
		// If reading fails, sound stays null; finally then turns null or empty into "default" and
		// records that in the map.
		try {
			sound = getString("sound", "", data, paramMap);
		}catch (Exception e) {
		}finally{
			if(StringUtil.isEmpty(sound)){
				sound = "default";
				
				paramMap.put("sound", sound);//디폴트 값을 넣어줌.
			}	
			
			Log.i(TAG, "sound File nm : "+sound);
		}		
		
		//포어그라운드 체크하여 핸들러만 수행하고 리턴
		if(HSPPushManager.isForeground(this) && HSPPushManager.isScreenOn(this)){
			Log.d(TAG, "Call notifyPushNotificationEvent because the app is foreground and isScreenOn.");
			HSPPushManager.getInstance().notifyPushNotificationEvent(paramMap);
			return;
		}else{		
			Log.d(TAG, "Set NotificationManager .");
			
			Bundle args = new Bundle();
			args.putString("title", messageTitle);
			args.putString("message", message);
			args.putInt("notificationId", 0);
			args.putBoolean("foreground", HSPPushManager.isForeground(this));
			
			//리소스 유틸이 초기화되지 않은 경우 다시 초기화를 수행함.
			if(ResourceUtil.getContext() == null){
				ResourceUtil.initialize(this);
			}
			
			NotificationManager notiManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			
			// A null launch intent means no notification is shown at all.
			Intent notificationIntent = HSPPushManager.getInstance().getLaunchIntentForPush(this);
			
			if(notificationIntent != null){
				notificationIntent.putExtra("isRunFromPush", true);
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				
				// The same instance is reused for every message and the optional fields below are
				// set only when present, so it is cleared first.
				TCNotificationUtil.getInstance(this).clearInputContent();				
				TCNotificationUtil.getInstance(this).setNotificationIntent(notificationIntent);
				TCNotificationUtil.getInstance(this).mTitle = messageTitle;
				TCNotificationUtil.getInstance(this).mMessage = message;
				
				
				// Strips the extension, e.g. "bell.mp3" becomes "bell". Without a dot indexOf
				// gives -1 and substring throws, which is caught, so "default" stays unchanged.
				try {
					sound = sound.substring(0, sound.indexOf("."));
				} catch (Exception e) {
				}
				TCNotificationUtil.getInstance(this).mSoundFilename = sound;
				
				if(!StringUtil.isEmpty(titleColor)){
					TCNotificationUtil.getInstance(this).mTitleColor = titleColor;
				}
				if(!StringUtil.isEmpty(messageColor)){
					TCNotificationUtil.getInstance(this).mMessageColor = messageColor;
				}
				if(!StringUtil.isEmpty(backgroundColor)){
					TCNotificationUtil.getInstance(this).mBackgoundColor = backgroundColor;
				}
				if(!StringUtil.isEmpty(iconUrl)){
					TCNotificationUtil.getInstance(this).mLargeIcon_url = iconUrl;
				}
				if(!StringUtil.isEmpty(miniIconLabel)){
					TCNotificationUtil.getInstance(this).mSmall_icon_label = miniIconLabel;
				}
				if(!StringUtil.isEmpty(miniIconUrl)){
					TCNotificationUtil.getInstance(this).mSmall_icon_url = miniIconUrl;
				}
				if(!StringUtil.isEmpty(bigPictureUrl)){
					TCNotificationUtil.getInstance(this).mBig_picture_url = bigPictureUrl;
				}
				
				// Cancels and reposts under the same id 0, so only the latest push stays in the
				// tray.
				notiManager.cancel(0);
				
				notiManager.notify(0, TCNotificationUtil.getInstance(this).build());
			}
		}
	}
}
