/*
 * Connects the game to Android services through one helper object: Play Games sign-in and
 * achievements through GameHelper, local notifications through AlarmManager, a Yes/No dialog whose
 * answer goes to a JavaNativeListener, app and device info lookups, browser and SMS intents, and
 * side frame images around the game view. initialize must run before any method that uses
 * gameHelper or _activity. The dialog fields are static, so all instances share them.
 * setDialogListener stores the callback and showDialog stores the dialog. The first of Yes, No or
 * a dismiss reports once and clears both. Notifications cycle through ten request codes, so an
 * eleventh registration replaces the oldest.
 */
package com.garnevo.marveltsumtsum;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;

@SuppressLint("UseValueOf")
public class GameJniUtilImpl implements GameHelper.GameHelperListener{
	static final String TAG = "GameJniUtilImpl";
	private final static String LOG_TAG_PROVISIONAL = "ViewSopport.java.Log";
	/**
	 * The dialog on screen now, or null when none is open; the dismiss listener uses it to tell
	 * whether a dismiss still needs reporting.
	 */
	private static AlertDialog _dialog;
	/**
	 * Callback for the current dialog; each handler sets it to null after one report, so it fires
	 * at most once.
	 */
	private static JavaNativeListener _dialogListener;

	private GameHelper gameHelper;							//ゲーム用ヘルパー
	private AppActivity _activity;

	private JavaNativeListener _listener;

	/**
	 * Request code for the next notification; it cycles 0..9 and so picks which earlier alarm gets
	 * replaced.
	 */
	private static int localNotificationCount = 0;
	private static final int LOCAL_NOTIFICATION_COUNT = 10;
	/**
	 * Yes reports success and clears _dialog first, so the dismiss that follows the click no
	 * longer matches and is not reported again.
	 */
	private static DialogInterface.OnClickListener dialogOkListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (_dialogListener != null) {
				_dialogListener.onSuccess();
				_dialogListener = null;
			}
			_dialog = null;
		}
	};

	/**
	 * No reports onFailure(0) and clears state the same way Yes does.
	 */
	private static DialogInterface.OnClickListener dialogCancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (_dialogListener != null) {
				_dialogListener.onFailure(0);
				_dialogListener = null;
			}
			_dialog = null;
		}
	};

	/**
	 * Covers dismissal without a button, such as the back key or removeDialog, and reports it as
	 * failure. The identity check skips dialogs already handled or replaced by a newer showDialog.
	 */
	private static DialogInterface.OnDismissListener dissmissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			if (dialog == _dialog) {
				if (_dialogListener != null) {
					_dialogListener.onFailure(0);
					_dialogListener = null;
				}
				_dialog = null;
			}
		}
	};
	
	/**
	 * The request code equals id, and FLAG_UPDATE_CURRENT makes a new registration with the same
	 * id replace the stored title and message. PendingIntent matching ignores extras, so a copy
	 * built without a message still matches for cancel.
	 */
	private PendingIntent getPendingIntent(Context context, boolean showMsg, String msgTitle, String msg, int id) {
		
    	Intent intent = new Intent(context, LocalNotificationReceiver.class);
		intent.putExtra("notification_id", id);
    	if(showMsg) {
    		intent.putExtra("title", msgTitle);
    		intent.putExtra("message", msg);
    	}

		return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

	}	
	public static boolean isHoneycomb() {
		// Can use static final constants like HONEYCOMB, declared in later
		// versions
		// of the OS since they are inlined at compile time. This is guaranteed
		// behavior.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * Rebuilds the PendingIntent for each slot 0..9 to cancel every alarm this class can have
	 * registered.
	 */
	public void cancelAllLocalNotication() {
		Context context = getActivity().getApplicationContext();
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (int i = 0; i < LOCAL_NOTIFICATION_COUNT; i++) {
			alarmManager.cancel(getPendingIntent(context, false, "", "", i));
		}
	}

	/**
	 * True when at least one activity resolves the intent; callers check this before startActivity
	 * so that nothing is started when no app can take it.
	 */
	public boolean checkIntentActivity(Intent intent) {
		boolean intentSafe = false;
		final PackageManager packageManager = AppActivity.getContext()
				.getPackageManager();
		List<ResolveInfo> activities = packageManager
				.queryIntentActivities(intent, 0);
		intentSafe = activities.size() > 0;
		return intentSafe;
	}
	
	/**
	 * A null id is only logged. Any exception thrown by the unlock call is logged and swallowed.
	 */
	void clearAchivement(String idString) {
		Log.d(TAG, "clearAchivement "+idString);
		if(idString != null){
			try {
				Games.Achievements.unlock(gameHelper.getApiClient(), idString);		
			} catch (Exception e) {
				Log.e(TAG, "clearAchivement 1 ERROR "+e);
			}
		} else {
			Log.e(TAG, "clearAchivement ERROR "+idString);
		}
	}
	/**
	 * ログイン
	 */
	void connect() {
		if (gameHelper != null)
			gameHelper.beginUserInitiatedSignIn();
	}	
	/**
	 * The listener is answered later by onSignInSucceeded or onSignInFailed; if gameHelper is null
	 * it is never stored and never called.
	 */
	void connectWithListener(final JavaNativeListener listener) {
		if (gameHelper != null) {
			_listener = listener;
			gameHelper.beginUserInitiatedSignIn();
		}
	}	
	public AppActivity getActivity() {
		return _activity;
	}

	/**
	 * Looks up the app_name string resource by name at runtime; returns "" on any failure.
	 */
	public String getAppDisplayName() {
		String result = "";
		try {
			Context context = AppActivity.getContext();
			String bundleId = context.getPackageName();
			int resourceId = AppActivity.getActivity().getResources()
					.getIdentifier("app_name", "string", bundleId);
			result = AppActivity.getActivity().getResources()
					.getString(resourceId);
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Returns the package name as read back through PackageInfo, or "" when the lookup throws.
	 */
	public String getBundleId() {
		String bundleId = "";
		try {
			Context context = AppActivity.getContext();
			String packageName = context.getPackageName();
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(packageName,
					PackageManager.GET_META_DATA);
			bundleId = info.packageName;
		} catch (Exception e) {
			Log.w(LOG_TAG_PROVISIONAL, "getBundleId get error ");
			Log.w(LOG_TAG_PROVISIONAL, e);
		}
		return bundleId;
	}

	public String getDeviceInfo() {
		String product;

		product = Build.FINGERPRINT;
		// Falls back from the fingerprint to the product name, then the model, prefixed with the
		// manufacturer and a space.
		if (product == Build.UNKNOWN) {
			product = Build.PRODUCT;
			if (product == Build.UNKNOWN) {
				product = Build.MODEL;
			}
			product = Build.MANUFACTURER + " " + product;
		}

		return product;
	}

	/**
	 * GameHelper を取得する
	 */
	public GameHelper getGameHelper() {
		return gameHelper;
	}
	
	/**
	 * Returns the integer versionCode as a decimal string, or "" on failure.
	 */
	public String getInsideVersion() {
		String retVersion = "";
		try {
			Context context = AppActivity.getContext();
			String packageName = context.getPackageName();
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(packageName,
					PackageManager.GET_META_DATA);
			retVersion = String.valueOf(info.versionCode);
		} catch (Exception e) {
			Log.w(LOG_TAG_PROVISIONAL, "getInsideVersion get error");
			Log.w(LOG_TAG_PROVISIONAL, e);
		}
		return retVersion;
	}

	/**
	 * time is whole seconds since the epoch as a decimal string, and "USER" selects the device's
	 * default zone. For example, "0" with "UTC" gives "1970,01,01,00,00,00,Thu". A bad number or
	 * any exception returns "".
	 */
	public String getNativeDefaultLocalTime(String timeZoneIdentifier,
			String time) {
		String ret = "";
		try {
			if (timeZoneIdentifier.equals("USER")) {
				TimeZone timeZone = TimeZone.getDefault();
				String defaultTimeZoneName = timeZone.getID();
				timeZoneIdentifier = defaultTimeZoneName;
			}

			long timeInMillis = new Long(time) * 1000;

			Date currentTime = new Date(timeInMillis);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
			// This pattern replaces the one given to the constructor.
			format.applyPattern("yyyy,MM,dd,HH,mm,ss,E");
			format.setTimeZone(TimeZone.getTimeZone(timeZoneIdentifier));

			ret = format.format(currentTime);

		} catch (Exception e) {

		}

		return ret;
		
	}
	
	public String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Returns the versionName shown to users, or "" on failure.
	 */
	public String getUserViewAppVersion() {
		String retVersion = "";
		try {
			Context context = AppActivity.getContext();
			String packageName = context.getPackageName();
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(packageName,
					PackageManager.GET_META_DATA);
			retVersion = info.versionName;
		} catch (Exception e) {
			Log.w(LOG_TAG_PROVISIONAL, "getUserViewAppVersion get error");
			Log.w(LOG_TAG_PROVISIONAL, e);
		}
		return retVersion;
	}

	public void initialize(AppActivity activity) {
		// instantiating the gamehelper Note: The int param is one of the
		// clientRequest values used by beginUserInitiatedSignIn
		gameHelper = new GameHelper(activity, GameHelper.CLIENT_GAMES);

		// Listener for sign in success or failure
		gameHelper.setup(this);
		// Sign-in starts only through connect or connectWithListener, not automatically.
		gameHelper.setConnectOnStart(false);

		_activity = activity;
	}
/**
 * From Honeycomb on, only xlarge screens count as tablets; earlier versions also accept large.
 */
public boolean isTablet() {
	Context context = AppActivity.getContext();
	if (isHoneycomb()) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }
    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
}

	/**
	 * Reports once and clears, so a later sign-in without a listener does not call the old one.
	 */
	@Override
	public void onSignInFailed() {
		if (_listener != null) {
			_listener.onFailure(0);
			_listener = null;
		}
	}

	@Override
	public void onSignInSucceeded() {
		if (_listener != null) {
			_listener.onSuccess();
			_listener = null;
		}
	}
	
	/**
	 * Returns false and starts nothing when no app handles the URL; touch is disabled just before
	 * leaving for the browser.
	 */
	public boolean openBrowser(String url) {
		boolean result = true;
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (checkIntentActivity(intent)) {
			Cocos2dxActivity.setTouchDisableProcess(true);
			_activity.startActivity(intent);
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * Uses the current slot and then advances it. For example, after ten registrations the next
	 * reuses slot 0 and replaces its pending alarm. The alarm fires afterSec seconds from now and
	 * wakes the device.
	 */
	public void registLocalNotication(String msg, int afterSec) {
		Context context = getActivity().getApplicationContext();
		PendingIntent pendingIntent = getPendingIntent(context, true, context.getString(RHelper.get("R.string.app_name")), msg, localNotificationCount);
		
		localNotificationCount++;
		localNotificationCount %= LOCAL_NOTIFICATION_COUNT;

		// アラーム時間を現在時刻から、送りたい時間後に設定
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, afterSec);

		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);											
	}
	
	/**
	 * The dismiss goes through dissmissListener, which reports failure to the pending listener.
	 */
	public void removeDialog() {
		if (_dialog != null) {
			_dialog.dismiss();
		}
	}

	/**
	 * Returns true even when no app can send SMS and nothing is started.
	 */
	public boolean sendSMSMessage(String strMsg) {
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO);
		Uri uri = Uri.parse("sms:");
		intent.setData(uri);
		intent.putExtra("sms_body", strMsg);
		if (checkIntentActivity(intent)) {
			Cocos2dxActivity.setTouchDisableProcess(true);
			_activity.startActivity(intent);
		}

		return true;
	}	
	/**
	 * Changes the process default locale and the app resources' locale.
	 */
	public void setDeviceLanguageCode(String code) {
		Locale locale = new Locale(code);
		Locale.setDefault(locale);
		Configuration configuration = new Configuration();
		configuration.locale = locale;
		AppActivity.getActivity().getResources().updateConfiguration(
				configuration, null);
	}

	/**
	 * Must be set before the user answers; showDialog does not set or change it.
	 */
	public void setDialogListener(JavaNativeListener listener) {
		_dialogListener = listener;
	}

	/**
	 * Posts to the UI thread to fill the width left over when content of aspect vwidth:vheight
	 * fills the full height.
	 */
	public void setOutFrame(final float width,final float height,final float vwidth,final float vheight) {
		AppActivity.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
		// Example: width 1280, height 800, design 960x640 gives 960*800/640 = 1200, so out = 80
		// and outw = 40. The bars then cover x 0..40 and x 1240..1280.
		float out = width - vwidth * height / vheight;
		// Skips the bars when less than 2 pixels are left over, or when the content is wider than
		// the screen.
		if (out < 2f) return;
		final int outw = Math.round(out/2);
		final int w = Math.round(width);
		final int h = Math.round(height);
		

		ImageView left = new ImageView(AppActivity.getActivity());
		ViewGroup.LayoutParams lparam = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		((FrameLayout.LayoutParams)lparam).leftMargin = 0;
		((FrameLayout.LayoutParams)lparam).topMargin = 0;
		((FrameLayout.LayoutParams)lparam).width = outw;
		((FrameLayout.LayoutParams)lparam).height = h;
		((FrameLayout.LayoutParams)lparam).gravity = (Gravity.LEFT | Gravity.TOP);
		left.setLayoutParams(lparam);
		left.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageView right = new ImageView(AppActivity.getActivity());
		lparam = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		((FrameLayout.LayoutParams)lparam).leftMargin = w-outw;
		((FrameLayout.LayoutParams)lparam).topMargin = 0;
		((FrameLayout.LayoutParams)lparam).width = outw;
		((FrameLayout.LayoutParams)lparam).height = h;	
		((FrameLayout.LayoutParams)lparam).gravity = (Gravity.LEFT | Gravity.TOP);
		right.setLayoutParams(lparam);
		right.setScaleType(ImageView.ScaleType.FIT_XY);
		
        // Each stream is closed after decoding. If the left image fails, the right one is never
        // loaded or added.
        try {
			InputStream frame = AppActivity
						.getActivity().getResources().getAssets()
						.open("tablet/M_frame_L.png");
			left.setImageBitmap(BitmapFactory.decodeStream(frame));
			frame.close();
			AppActivity.getActivity().getFrameLayout().addView(left);
			
			frame = AppActivity
					.getActivity().getResources().getAssets()
					.open("tablet/M_frame_R.png");
			right.setImageBitmap(BitmapFactory.decodeStream(frame));
			frame.close();
			AppActivity.getActivity().getFrameLayout().addView(right);
			

		} catch (IOException e) {
			Log.e( "IOE", e.toString());
		} catch (Exception e) {
			Log.e( "E", e.toString());
		}
			}
		});
	}

	/**
	 * アチーブメント表示
	 */
	void showAchievements() {
		if (gameHelper != null) {

			// Uses request code 0 for the achievements screen.
			_activity.startActivityForResult(
				Games.Achievements.getAchievementsIntent(gameHelper.getApiClient()), 0);

		}
	}
	public void showDialog(final String strTitle, final String strMsg) {
		// Runs on the UI thread. A dialog that is already open stays open, but _dialog now points
		// to the new one, so the old dialog's later dismiss is ignored.
		AppActivity.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(AppActivity
						.getActivity());
				builder.setTitle(strTitle);
				builder.setMessage(strMsg);
				builder.setPositiveButton("Yes", dialogOkListener);
				builder.setNegativeButton("No", dialogCancelListener);
				_dialog = builder.show();
				_dialog.setOnDismissListener(dissmissListener);
			}
		});
	}

	public void vibrate() {
		Vibrator vibrator = (Vibrator) AppActivity.getActivity()
				.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 100 milliseconds.
		vibrator.vibrate(100);
	}
}
