/*
 * Provides a base web view for a login page. Once a page titled "Login Result" or "Mobile
 * Certification Result" finishes loading, injected JavaScript passes the page's result element to
 * the bridge as a JSON string. The bridge reads an OAuth token from that JSON, builds OAuthData
 * and hands it to the abstract loginByOAuth. handleResult closes the views on success and shows an
 * error otherwise. onResume and onPause take and release the HSPInternalState lock.
 */
package com.ixrorio.hsp.ui.view;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.auth.login.HSPLoginService;
import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hsp.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ToastWebView extends HSPWebView {
    protected static final String TAG = "ToastWebView";
    
    /**
     * These are JSON keys read by the bridge, not URI parameters.
     */
    public String ACCESS_TOKEN_PARAM = "access_token";
    public String ACCESS_TOKEN_SECRET_PARAM = "access_token_secret";
    public String EXPIRES_IN_PARAM = "expires_in";
    public String ERROR_TYPE_PARAM = "errorType";
    
    protected String mChannelId;
    protected String mOverwriteYN;
    
    public class GetJsonJavaScriptInterface {
    	@JavascriptInterface
        public void getOAuthToken(String responseJson){
            Log.d(TAG, "getOAuthToken received");
            try {
                JSONObject json = new JSONObject(responseJson);
                
                try{
                    // A missing errorType throws here; the inner catch swallows it and parsing
                    // goes on as if it were success.
                    String errorType = json.getString(ERROR_TYPE_PARAM);
                    if(!errorType.equalsIgnoreCase("success")){
                        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                onIdpLogout();
                                closeView();
                            }
                        };
                        
                        // The login-service result with this code is shown; pressing the dialog
                        // button logs out of the identity provider and closes this view.
                        HSPResult result = HSPResult.getResult("LOGINSERVICE", 16385);
                        HSPResultUtil.showErrorAlertDialog(result, clickListener);
                        
                        return;
                    }
                }catch(Exception e){
                }
                //snsToken을 SharedPreference에 저장한다.
                try{
                    // The snsToken is optional; when present it is stored in preferences, and when
                    // absent it is logged and skipped.
                    String snsToken = json.getString("snsToken");
                    PreferenceUtil.savePreferenceWithPackg("silos.login.accesstoken", snsToken);
                    Log.d(TAG, "snsToken saved");
                }catch(Exception e){
                    Log.e(TAG, "Can't parse 'snsToken' from responseJson. ERROR : " + e.getMessage());
                    // nothing to do
                }                
                                
                String token = json.getString(ACCESS_TOKEN_PARAM);
                String secret = json.getString(ACCESS_TOKEN_SECRET_PARAM);
                
                // expires_in is optional and stays 0 when it is missing, empty or not a valid
                // long, for example "abc".
                String expiresIn_str = "";
                long expiresIn_long = 0;
                try{
                	expiresIn_str = json.getString(EXPIRES_IN_PARAM);         	
                }catch(Exception e){}                  
                if(!TextUtils.isEmpty(expiresIn_str)){
                    try{
                        expiresIn_long = Long.parseLong(expiresIn_str);
                    }catch(Exception e){
                        Log.d(TAG, "expiresIn : " + expiresIn_str + "::" + e.toString());
                    }
                }
                Log.d(TAG, "LoginResult OAuthToken received, expiresIn : " + expiresIn_str);
                // mChannelId is passed as the channel, with null in the other two reference slots.
                OAuthData oAuthData = OAuthData.createGlobalGameGSquareOAuthData(mChannelId, null, token, secret, expiresIn_long, null);            
                 
                loginByOAuth(oAuthData);
            } catch (JSONException e) {
                onIdpLogout();
                e.printStackTrace();
            }
        }        
    }
    
	public ToastWebView(HSPUiUri uri) {
		super(uri);
		
		// Defaults to "N" when the mappingOverwriteYN parameter is empty.
		String overwriteYN = uri.getParameter("mappingOverwriteYN");
        if(StringUtil.isEmpty(overwriteYN)){
            mOverwriteYN = "N";
        } else {
            mOverwriteYN = overwriteYN;
        }		
		
		// The name given here must match the window.ToastWebView object called by the script in
		// onPageFinished.
		mWebView.addJavascriptInterface(new GetJsonJavaScriptInterface() , "ToastWebView");
	}

	
    protected void handleResult(HSPResult hspResult) {
        if(hspResult.isSuccess()){
        	HSPLoginService.setWelcomeLogin(true);
            closeAllView();
        }else{
            onIdpLogout();
            
            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    closeView();
                }
            };
            // For these two codes, all views close without an error dialog; for any other failure,
            // the dialog is shown and only this view closes on confirm.
            if(hspResult.getCode() == -2130706321 || hspResult.getCode() == 1310831){
                closeAllView();
            }                           
            else{
               HSPResultUtil.showErrorAlertDialog(hspResult,clickListener);
            }
        }
    }
    
    @Override
    protected void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d(TAG, "onPageStarted view.getTitle() : " + view.getTitle() + " || url = " + url);
        // indexOf > 0 needs each substring after the first character; when both appear there, all
        // views close and the superclass handler is skipped.
        if(!StringUtil.isEmpty(url) && url.indexOf("error=access_denied") > 0 && url.indexOf("facebook") > 0){
            closeAllView();
        }else{
            super.onPageStarted(view, url, favicon);
        }
    }
    
    @Override
    protected void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url) ;
        Log.d(TAG, "view.getTitle() : " + view.getTitle() + " || url = " + url );
        // The token is read only on pages with one of these two exact titles; for other pages
        // nothing more happens.
        if( "Login Result".equals(view.getTitle()) || "Mobile Certification Result".equals(view.getTitle()) ){
            view.loadUrl("javascript:window.ToastWebView.getOAuthToken(document.getElementById('result').innerHTML);");
        }
    }

    protected abstract void loginByOAuth(OAuthData oauthData);
    /**
     * Does nothing by default; it is called on bad token responses and failed results, so
     * subclasses can override it to log out of the identity provider.
     */
    protected void onIdpLogout(){
    	
    }
    
    @Override
    protected void onPause(){
    	super.onPause();
    	Log.d(TAG, "onPause => " + HSPInternalState.isLock());
    	// Pausing releases the lock and dismisses any alert; onResume takes the lock again.
    	HSPInternalState.unlock();
        DialogManager.closeAlertDialog();
    }

    @Override
    protected void onResume(){
        super.onResume();
        Log.d(TAG, "onResume => " + HSPInternalState.isLock());
        // A progress dialog is shown again while a login is still running, since leaving the view
        // may have closed it.
        if (LoginService.getLoginService().isLoginProcessing()) {
            DialogManager.showProgressDialog(false);            
        }
        if(!HSPInternalState.isLock()){
        	HSPInternalState.lock();
        }
    }
}
