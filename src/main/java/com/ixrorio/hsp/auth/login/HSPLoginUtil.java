/*
 * Runs the OAuth login flow for the "toast" provider and turns its outcome into a login result.
 * loginByOAuthWithTokenUrl fetches a token page on a pool thread, cuts out the first JSON block
 * and, on "success", hands the tokens to loginByOAuth. That method picks login, mapping or
 * overwrite mapping from the LoginType. Every HSPLoginService callback and most failure paths end
 * in handleResult, which clears login state and reports through returnResult. The static fields
 * mLoginTp and mResultObj are shared by all calls, so overlapping flows overwrite each other's
 * values.
 */
package com.ixrorio.hsp.auth.login;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.debug.ProfilingManager;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.HttpUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides helpers for the OAuth login flow.
 *
 */
public final class HSPLoginUtil {
    private final static String TAG = "LoginUtil";
    public final static String LOGIN_TYPE_PARAM = "LoginType";
    public static List<String> mFBPublishPermissions= null;
    public static List<String> mFBReadPermissions= null;

    /**
     * Replaces any earlier list rather than adding to it; a null list throws NullPointerException
     * at the log line before the field is set.
     */
    public static void addFBPublishPermissions(List<String> permissions) {
    	Log.d(TAG, "addFBPublishPermissions : " + permissions.toString());
    	mFBPublishPermissions = permissions;
    }

    public static void addFBReadPermissions(List<String> permissions) {
    	Log.d(TAG, "addFBReadPermissions : " + permissions.toString());
    	mFBReadPermissions = permissions;
	}

	public enum LoginType {
	    LOGIN(1), MAPPING(2), OVERWRITE_MAPPING(3),;

	    private final int mValue;

	    private LoginType(int value) {
	        this.mValue  = value;
	    }

	    public static LoginType getLoginTypeByNum(int num){
 		   // Any number other than 1 or 2, such as 0 or 7, maps to OVERWRITE_MAPPING.
 		   return (num == 1)? LOGIN: (num == 2) ? MAPPING : OVERWRITE_MAPPING;
 	    }

	    public int getValue () {
	        return mValue;
	    }
	}

    /**
     * Written by loginByOAuthWithTokenUrl before its worker starts and read by that worker once a
     * token arrives, so a second call made in between changes the type the first one uses.
     */
    private static LoginType mLoginTp = null;
    private static HSPLoginUtilCB mOAuthLoginCB = null;
    /**
     * A single shared instance; each failure path calls setDetail on it, so its detail holds
     * whatever the latest failure wrote.
     */
    public final static HSPResult mResultObj = HSPResult.getResult(
    											"LOGINSERVICE",
    											16385,
    											"wrong OAuthToken");

	/**
	 * Handles a login result. On success the result is reported; on failure an error
	 * dialog is shown for Toast type unless the error code is the excluded one.
	 */
	public static void handleResult(HSPResult result) {
        Log.d(TAG, "handleResult : " + result.toString());
        // The stored provider is cleared and the processing flag reset on both success and
        // failure, before the result is examined.
        PreferenceUtil.savePreferenceWithPackg("last.login.oauthprovider", "");
        LoginService.getLoginService().setIsLoginProcessing(false);
        DialogManager.closeAllProgressDialog();
        if(result.isSuccess()) {
			HSPLoginService.setWelcomeLogin(true);
			returnResult();
		} else {
			// Error processing
			HSPConfiguration configuration = HSPConfiguration.getInstance(ResourceUtil.getContext());
			// On failure with Toast type off, or with the excluded code, neither a dialog is shown
			// nor returnResult called here.
			if (configuration.isToastType() &&
					(result.getCode() != -2130706321)) {
				HSPResultUtil.showErrorAlertDialog(result, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						returnResult();
					}
				});
			}
		}
	}

	/**
	 * Logs in or maps the account with the given OAuth data, depending on the login type.
	 */
	public static void loginByOAuth(OAuthData oauthData, LoginType loginType) {
		// Compares the enum's int values. MAPPING passes "N" to mapByOAuth and every other
		// non-LOGIN type passes "Y"; a null loginType throws NullPointerException.
		if (loginType.getValue() == LoginType.LOGIN.getValue()) {
			HSPLoginService.loginByOAuth("toast", oauthData, new HSPResHandler() {
				public void onReceive(Object sender, HSPResult result, byte[] data) {
					Log.d(TAG, "loginByOAuth result : " + result);
		        	handleResult(result);
				}
		    });
		} else if (loginType.getValue() == LoginType.MAPPING.getValue()) {
			HSPLoginService.mapByOAuth("toast", oauthData, "N", new HSPResHandler() {
				public void onReceive(Object sender, HSPResult result, byte[] data) {
					Log.d(TAG, "mapByOAuth result : " + result);
		        	handleResult(result);
				}
		    });
		} else {
			HSPLoginService.mapByOAuth("toast", oauthData, "Y", new HSPResHandler() {
				public void onReceive(Object sender, HSPResult result, byte[] data) {
					Log.d(TAG, "mapByOAuth result : " + result);
		        	handleResult(result);
				}
		    });
		}
    }

	/**
	 * Fetches an OAuth token from the token URL and logs in with it.
	 */
	public static void loginByOAuthWithTokenUrl(final String tokenUrl, final LoginType loginTp) {
		final HSPLoginUtilCB callback = new HSPLoginUtilCB();
		mLoginTp = loginTp;

		Log.d(TAG, "loginByOAuthWithTokenUrl");
		// Shown on the calling thread before the worker starts; the later branches close it
		// through handleResult or DialogManager.closeAllProgressDialog.
		DialogManager.showProgressDialog(false);

		HSPThreadPoolManager.execute(new Runnable() {
			@Override
			public void run() {
				String resMsg;
				List<NameValuePair> headers = new ArrayList<NameValuePair>();
				headers.add(new BasicNameValuePair("Accept-Encoding", "gzip, compress"));

				// Get OAuth Token by ToastProcess
				String webStr;

				ProfilingManager.startTimeMeasure("ToastWeb");
				HttpUtil.HttpResult httpResult = HttpUtil.queryRESTUrlWithGET(tokenUrl, headers, HttpUtil.ResponseType.STRING);
				ProfilingManager.endTimeMeasure("ToastWeb");
				if (httpResult != null && httpResult.getStatusCode() == HttpURLConnection.HTTP_OK) {
					webStr = (String) httpResult.getContent();

					// A body without "{" is treated as carrying no token.
					if(webStr.indexOf("{")<0) {
						resMsg = "ERROR_TOKEN_AUTH::there is no OAuth Token";

						mResultObj.setDetail(resMsg);
						HSPSilosService.setLoginResult(mResultObj);
						handleResult(mResultObj);
					} else {
						// Keeps the text from the first "{" to the first "}" inclusive, e.g.
						// "x{\"a\":1}y" becomes {"a":1}; a nested object would be cut at its first
						// closing brace.
						webStr = (String) webStr.subSequence(webStr.indexOf("{"), webStr.indexOf("}")+1);
						mOAuthLoginCB = callback;
						Log.d(TAG, "getOAuthToken");
						try {
							JSONObject tokenObj = new JSONObject(webStr);
							// getString throws JSONException when errorType is absent, which lands
							// in the catch below.
							String errType = tokenObj.getString("errorType");

							if(errType.equalsIgnoreCase("REDIRECT")) {
				                	callback.onProcessError(tokenObj);
							} else if(errType.equalsIgnoreCase("success")) {
								String accessToken = tokenObj.getString("access_token");
								String accessTokenSecret = tokenObj.getString("access_token_secret");
								String expiresIn = "";
								long expires = 0L;
								// expires_in is optional: when it is missing or not a number,
								// expires stays 0 and only a debug line is logged.
								try {
									expiresIn = tokenObj.getString("expires_in");
									if(!TextUtils.isEmpty(expiresIn)) {
										expires = Long.parseLong(expiresIn);
									}
								} catch (Exception e) {
									Log.d(TAG, "expiresIn : " + expiresIn + "::"+ e.toString());
								}
								String strIdpId = LncInfoManager.getIdpInfo("toast").getId();
								Log.d(TAG, "LoginResult OAuthToken received, expiresIn : " + expiresIn);
								// Uses the shared mLoginTp rather than the loginTp argument.
								loginByOAuth(OAuthData.createGlobalGameGSquareOAuthData(strIdpId, null, accessToken, accessTokenSecret, expires, null), mLoginTp);
							} else {
								resMsg = webStr;
								mResultObj.setDetail(resMsg);
				                DialogManager.closeAllProgressDialog();
				                HSPConfiguration configuration = HSPConfiguration.getInstance(ResourceUtil.getContext());
				                // Any other errorType stores the raw JSON as the detail; with
				                // Toast type the error dialog is shown first and onProcessError
				                // runs when it is clicked.
				                if (!configuration.isToastType()) {
								callback.onProcessError(null);

								} else {
				                HSPResultUtil.showErrorAlertDialog(mResultObj, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										callback.onProcessError(null);
									}
								});
							}
							}
						} catch (JSONException je) {
							je.printStackTrace();
							DialogManager.closeAllProgressDialog();
							resMsg =  "ERROR_TOKEN_AUTH::cannot read Json Data of tokenLogin.nhn("+webStr+")";
							mResultObj.setDetail(resMsg);
							HSPSilosService.setLoginResult(mResultObj);
							handleResult(mResultObj);
						}
					}
				} else {
					// The shared object with the network detail goes to setLoginResult, while
					// handleResult receives a separate 4098 result.
					resMsg =  "ERROR_NETWORK_CONNECTION::cannot access tokenLogin";
					mResultObj.setDetail(resMsg);
					HSPSilosService.setLoginResult(mResultObj);
					handleResult(HSPResult.getResult("LOGINSERVICE",
							4098, "cannot access tokenLogin"));
				}
			}
		});
    }

	private static void returnResult() {
		// Outside the lock state this method does nothing; when called from handleResult the
		// processing flag has just been set false, so the error result is stored unless another
		// login set it again.
		if(HSPInternalState.isLock()) {
			// While locked, report no result if a login is still processing, otherwise an error result
			boolean isProcessing = LoginService.getLoginService().isLoginProcessing();
			HSPSilosService.setLoginResult(isProcessing ? null : HSPResult.getResult(
														"LOGINSERVICE",
														16389));
		}
	}
}
