/*
 * Runs the consent screen where the user ticks terms-of-use, privacy and optional push-ad boxes,
 * then agrees. The constructor inflates the layout and calls setViewEvent, which finds each widget
 * by tag, restores the earlier ticks from static fields and wires the listeners. Each listener
 * writes its tick back to those static fields and re-syncs the "all" box through checkAllToggle.
 * Agreeing or going back ends in closeCurrentView, which writes the boolean result to AppBundle
 * under RETURN_PARAM and clears the stored ticks. The push-ad boxes appear only when the launching
 * URI's AD_PUSH_PARAM parameter parses as true.
 */
package com.ixrorio.hsp.ui.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPServiceProperties;
import com.ixrorio.hsp.core.HSPServiceDomain;
import com.ixrorio.hsp.ui.AppBundle;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.AppUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;

import java.util.Calendar;

public class TermsOfUseView extends ContentViewContainer {
    private static final String TAG = "TermsOfUseView";
    
    /**
     * AD_PUSH_PARAM is read from the launching URI, and RETURN_PARAM is the AppBundle key that
     * receives the true/false outcome when the view closes.
     */
    public static String AD_PUSH_PARAM = "adPushParam";
    public static String RETURN_PARAM = "returnParam";
    public static String SCREEN_WIDTH_PARAM_PORT = "screenWidthParamPort";
    public static String SCREEN_HEIGHT_PARAM_PORT = "screenHeightParamPort";
    public static String SCROLL_HEIGHT_PARAM_PORT = "scrollHeightParamPort";
    public static String LAYOUT_WIDTH_PARAM_PORT = "layoutWidthParamPort";
    public static String SCREEN_WIDTH_PARAM_LAND = "screenWidthParamLand";
    public static String SCREEN_HEIGHT_PARAM_LAND = "screenHeightParamLand";
    public static String SCROLL_HEIGHT_PARAM_LAND = "scrollHeightParamLand";
    public static String LAYOUT_WIDTH_PARAM_LAND = "layoutWidthParamLand";
    
    private HSPUiUri mUri;
    /**
     * The widget references are static and are reassigned by every new instance, so the listeners
     * always act on the most recently built view.
     */
    private static View mMainView;
    private static CheckBox checkBox_toggle_all;
    private static CheckBox checkBox_termsOfUse;
    private static CheckBox checkBox_privacy;
    private static CheckBox checkBox_push_ad;
    private static CheckBox checkBox_push_ad_night;
    
    private static TextView textView_push_ad_night;
    private static Button button_agree;
    
    /**
     * Starts as true and is overwritten in setViewEvent; if reading the parameter throws, the
     * value left by the previous instance stays.
     */
    private static boolean mShowPushAd = true;
    
    //state remenbers previous checkbox state
    private static boolean mTermsOfUse = false;
    private static boolean mPrivacy = false;
    private static boolean mPushAd = false;
    private static boolean mPushAdNight = false;

    public TermsOfUseView(HSPUiUri uri) {
        super(uri);
        Log.d(TAG, "TermsOfUseView : " + uri);
        mUri = uri;
        // The layout must be set before setViewEvent, which finds every widget in mMainView by its
        // tag.
        mMainView = ResourceUtil.getLayout("hsp_terms_of_use");
        
        setView(mMainView);
        setViewEvent();
    }
    
    @Override
    protected void onBackButtonPressed(){
    	closeCurrentView(false);
    }
    
    /**
     * The result goes into AppBundle before closeView, so the caller can read it once the view is
     * gone; back-press passes false and agree passes true.
     */
    private void closeCurrentView(boolean returnValue){
    	Log.d(TAG, "close TermsOfUseView : " + returnValue);
    	AppBundle.setBundle(TermsOfUseView.RETURN_PARAM, returnValue);
    	resetCheckBoxValues();
    	closeView();
    }
    
    private static void resetCheckBoxValues(){
    	mTermsOfUse = false;
        mPrivacy = false;
        mPushAd = false;
        mPushAdNight = false;
    }
    
    /**
     * Ticks or clears the "all" box from the individual boxes. With push-ad shown, all four must
     * be ticked, so terms and privacy ticked but push-ad clear leaves "all" clear; without
     * push-ad, terms and privacy are enough.
     */
    private static void checkAllToggle(CheckBox termsOfUse, CheckBox privacy, CheckBox push_ad, CheckBox push_ad_night, boolean showGooglePushCheckBox, CheckBox all){
        if(showGooglePushCheckBox){
            if(termsOfUse.isChecked() && privacy.isChecked() && push_ad.isChecked() && push_ad_night.isChecked()){
                all.setChecked(true);
            }
            else{
                all.setChecked(false);
            }
        }
        else{
            if(termsOfUse.isChecked() && privacy.isChecked()){
                all.setChecked(true);
            }else{
                all.setChecked(false);
            }
        }
    }
    
    /**
     * Only changes the background colour: the enabled colour when ready, otherwise the default
     * one. The click handler checks the boxes again on its own.
     */
    private static void setReadyToAgree(View view, boolean readyToAgree){
        if(readyToAgree){
            view.setBackgroundColor(ResourceUtil.getColor("hsp.toast.terms.btn.agree.background.enabled"));
        }
        else{
            view.setBackgroundColor(ResourceUtil.getColor("hsp.toast.terms.btn.agree.background"));
        }
    }

    /**
     * Restores state before it attaches listeners, so the setChecked calls used for restoring fire
     * no listener and leave the static fields unchanged.
     */
    private void setViewEvent() {    	
        Log.d(TAG, "setViewEvent");
        View agreeImgLayout = mMainView.findViewWithTag("checkBox_push_ad");
        View adPushKeyImgLayout = mMainView.findViewWithTag("checkBox_push_ad_night");

		// Whether the ad push check boxes are shown
  		try{
   			// Boolean.valueOf returns true only for "true" ignoring case, so a missing or other
   			// value hides the push-ad rows.
   			mShowPushAd  =  Boolean.valueOf(mUri.getParameter(AD_PUSH_PARAM));
   		}catch(Exception e){}
   		
        if(mShowPushAd){
            agreeImgLayout.setVisibility(View.VISIBLE);
            adPushKeyImgLayout.setVisibility(View.VISIBLE);
            // When shown, the checkbox root is set to wrap its content so that it fits the extra
            // rows.
            mMainView.findViewWithTag("layoutCheckboxRoot").getLayoutParams().width =  ViewGroup.LayoutParams.WRAP_CONTENT;
        }else{
            agreeImgLayout.setVisibility(View.GONE);
            adPushKeyImgLayout.setVisibility(View.GONE);
        }
        
        checkBox_toggle_all =  (CheckBox)mMainView.findViewWithTag("checkBox_toggle_all");
        checkBox_termsOfUse = (CheckBox)mMainView.findViewWithTag("checkBox_termsOfUse");
        checkBox_privacy = (CheckBox)mMainView.findViewWithTag("checkBox_privacy");
        checkBox_push_ad = (CheckBox)mMainView.findViewWithTag("checkBox_push_ad");
        checkBox_push_ad_night = (CheckBox)mMainView.findViewWithTag("checkBox_push_ad_night");
        
        // The same tag as checkBox_push_ad_night is used here, so this reference is the same
        // widget cast to TextView.
        textView_push_ad_night = (TextView)mMainView.findViewWithTag("checkBox_push_ad_night");
        button_agree = (Button)mMainView.findViewWithTag("button_agree");
        
        checkBox_termsOfUse.setChecked(mTermsOfUse);
        checkBox_privacy.setChecked(mPrivacy);
        checkBox_push_ad.setChecked(mPushAd);
        checkBox_push_ad_night.setChecked(mPushAdNight);
        checkAllToggle(checkBox_termsOfUse, checkBox_privacy, checkBox_push_ad, checkBox_push_ad_night,
            mShowPushAd, checkBox_toggle_all);
        // The agree button gets the enabled colour only if both required ticks were restored.
        if(mTermsOfUse && mPrivacy){
            setReadyToAgree(button_agree, true);
        }else{
            setReadyToAgree(button_agree, false);
        }
        
        // Below API 17 each box's left padding is widened by the intrinsic width of its check
        // image, so the label starts after the image instead of under it.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
            View allToggle = mMainView.findViewWithTag("checkBox_toggle_all");
            View check_termsOfUse = mMainView.findViewWithTag("checkBox_termsOfUse");
            View check_privacy = mMainView.findViewWithTag("checkBox_privacy");
            View check_push_ad =  mMainView.findViewWithTag("checkBox_push_ad");
            View check_push_ad_night = mMainView.findViewWithTag("checkBox_push_ad_night");
            
            int allToggleImageWidth = ResourceUtil.getDrawable("hsp_toast_terms_agree_chk_all_btn_img").getIntrinsicWidth();
            int checkBoxImageWidth = ResourceUtil.getDrawable("hsp_toast_terms_agree_chk_btn_img").getIntrinsicWidth();
            
            modifyViewPadding(allToggle, allToggleImageWidth, 0, 0, 0);
            modifyViewPadding(check_termsOfUse, checkBoxImageWidth, 0, 0, 0);
            modifyViewPadding(check_privacy, checkBoxImageWidth, 0, 0, 0);
            modifyViewPadding(check_push_ad, checkBoxImageWidth, 0, 0, 0);
            modifyViewPadding(check_push_ad_night, checkBoxImageWidth, 0, 0, 0);
        }
        
        // Uses a click listener rather than a checked-change listener, so checkAllToggle's own
        // setChecked on this box never cascades. Each setChecked below fires that box's listener,
        // which updates the static state and the agree colour.
        View.OnClickListener allToggleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkBox_toggle_all.isChecked()){
                    if(mShowPushAd){
                        checkBox_termsOfUse.setChecked(true);
                        checkBox_privacy.setChecked(true);
                        checkBox_push_ad.setChecked(true);
                        checkBox_push_ad_night.setChecked(true);
                    }
                    else{
                        checkBox_termsOfUse.setChecked(true);
                        checkBox_privacy.setChecked(true);
                    }
                }else{
                    if(mShowPushAd){
                        checkBox_termsOfUse.setChecked(false);
                        checkBox_privacy.setChecked(false);
                        checkBox_push_ad.setChecked(false);
                        checkBox_push_ad_night.setChecked(false);
                    }
                    else{
                        checkBox_termsOfUse.setChecked(false);
                        checkBox_privacy.setChecked(false);
                    }
                }
            }};
        
        // Sets the enabled colour only when both required boxes end up ticked; clearing either one
        // resets it at once.
        CompoundButton.OnCheckedChangeListener privacyListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPrivacy = isChecked;
                checkAllToggle(checkBox_termsOfUse, checkBox_privacy, checkBox_push_ad, checkBox_push_ad_night,
                    mShowPushAd, checkBox_toggle_all);
                
                if(isChecked){
                    if(checkBox_termsOfUse.isChecked()){
                        setReadyToAgree(button_agree, true);
                    }
                }else{
                    setReadyToAgree(button_agree, false);
                }
            }};
        
        CompoundButton.OnCheckedChangeListener termsListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mTermsOfUse = isChecked;
                checkAllToggle(checkBox_termsOfUse, checkBox_privacy, checkBox_push_ad, checkBox_push_ad_night,
                    mShowPushAd, checkBox_toggle_all);
                
                if(isChecked){
                    if(checkBox_privacy.isChecked()){
                        setReadyToAgree(button_agree, true);
                    }
                }else{
                    setReadyToAgree(button_agree, false);
                }
            }};
        
        // Clearing push-ad also clears night push-ad and makes it unclickable, so a night
        // agreement cannot stand without the ad agreement. The night change runs its own listener
        // before the "all" box is re-synced here.
        CompoundButton.OnCheckedChangeListener pushAdListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPushAd = isChecked;
                if(isChecked) {
                    checkBox_push_ad_night.setClickable(true);
                } else {
                    checkBox_push_ad_night.setChecked(false);
                    checkBox_push_ad_night.setClickable(false);                    
                }                 
                checkAllToggle(checkBox_termsOfUse, checkBox_privacy, checkBox_push_ad, checkBox_push_ad_night,
                    mShowPushAd, checkBox_toggle_all);
            }};
        
        CompoundButton.OnCheckedChangeListener pushAdNightListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPushAdNight = isChecked;
                checkAllToggle(checkBox_termsOfUse, checkBox_privacy, checkBox_push_ad, checkBox_push_ad_night,
                    mShowPushAd, checkBox_toggle_all);
            }};
        
        View.OnClickListener agreeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If either required box is clear, the click does nothing and the view stays open.
                if(!checkBox_privacy.isChecked() || !checkBox_termsOfUse.isChecked()){
                }
                else{
                    // The preferences are saved at once and the confirmation dialog is only
                    // posted, so the saved values do not depend on the user pressing confirm.
                    if(mShowPushAd) {
                        // Remember that the push agreement alert has been called
                        PreferenceUtil.savePreferenceWithPackg(HSPMessage.IS_CALL_PUSH_AGREE_ALERT, true);
                        
                        PreferenceUtil.savePreferenceWithPackg(HSPMessage.AD_PUSH_KEY, checkBox_push_ad.isChecked());
                        PreferenceUtil.savePreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY, checkBox_push_ad_night.isChecked());

                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder builder;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    // The dialog is built on the game activity, not on this view,
                                    // so it can still be shown after closeCurrentView below has
                                    // closed the view.
                                    builder = new AlertDialog.Builder(HSPCore.getInstance().getGameActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                                } else {
                                    builder = new AlertDialog.Builder(HSPCore.getInstance().getGameActivity());
                                }
                                builder.setMessage(getLastAlertMsg(checkBox_push_ad.isChecked(), checkBox_push_ad_night.isChecked()));
                                builder.setPositiveButton(
                                    ResourceUtil.getString("hsp.push.last.alert.msg.confirm"),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.d(TAG, "AdPushAgreement: agreedAd = " + checkBox_push_ad.isChecked() + "  agreedNight= " + checkBox_push_ad_night.isChecked());
                                            Log.d(TAG, "Not synced to server yet. AdPush information will be synced to server after login.");
                                        }
                                    }
                                );
                                builder.setCancelable(false);
                                builder.show();
                            }
                        };
                        // The runnable is queued, and the view is closed right after, in the same
                        // click.
                        UiThreadUtil.runOnUiThread(runnable);
                    }
                    closeCurrentView(true);
                }
            }};
            
        checkBox_privacy.setOnCheckedChangeListener(privacyListener);
        checkBox_termsOfUse.setOnCheckedChangeListener(termsListener);
        checkBox_push_ad.setOnCheckedChangeListener(pushAdListener);
        checkBox_push_ad_night.setOnCheckedChangeListener(pushAdNightListener);
        checkBox_toggle_all.setOnClickListener(allToggleListener);
        button_agree.setOnClickListener(agreeListener);
        
        TextView btn_termsOfUse_detail = (TextView)mMainView.findViewWithTag("textView_termsOfUse_detail");
        btn_termsOfUse_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {                
                // Each detail link first reloads the service properties. It opens the page only on
                // success and only when HSPServiceDomain.isToastGame is true; otherwise it just
                // logs.
                HSPCore.getInstance().getServiceProperties().loadServiceProperties(new HSPServiceProperties.HSPLoadServicePropertiesCB() {
                    @Override
                    public void onServicePropertiesLoad(HSPResult hspResult) {
                        if(!hspResult.isSuccess()){
                            Log.d(TAG, "there is error with getting LNC Info");
                        }
                        else {
                            boolean isToastProfile = HSPServiceDomain.isToastGame();
                            if (!isToastProfile) {
                                Log.d(TAG, "it is for only ToastGame");
                                return;
                            }
                            
                            // These parameters go with the URI to HSPUiLauncher; this class does
                            // not read them itself.
                            HSPUiUri termsUri = HSPUiFactory.getUiUri("supports.terms.ixrorio");
                            termsUri.setParameter("_gnbShow", "false");
                            termsUri.setParameter("_history", "false");
                            termsUri.setParameter("_closecurrentview", "true");
                            HSPUiLauncher.getInstance().launch(termsUri);
                        }
                    }
                });
            }});
        
        TextView btn_privacy_detail = (TextView)mMainView.findViewWithTag("textView_privacy_detail");
        btn_privacy_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {                
                HSPCore.getInstance().getServiceProperties().loadServiceProperties(new HSPServiceProperties.HSPLoadServicePropertiesCB() {
                    @Override
                    public void onServicePropertiesLoad(HSPResult hspResult) {
                        if(!hspResult.isSuccess()){
                            Log.d(TAG, "there is error with getting LNC Info");
                        }
                        else {
                            boolean isToastProfile = HSPServiceDomain.isToastGame();
                            if (!isToastProfile) {
                                Log.d(TAG, "it is for only ToastGame");
                                return;
                            }
                            
                            HSPUiUri privacyUri = HSPUiFactory.getUiUri("supports.terms.personal.collection");
                            privacyUri.setParameter("_gnbShow", "false");
                            privacyUri.setParameter("_history", "false");
                            privacyUri.setParameter("_closecurrentview", "true");
                            HSPUiLauncher.getInstance().launch(privacyUri);
                        }
                    }
                });
            }});
    }
    
    /**
     * Adds the deltas to the current padding, so a second call widens it again instead of setting
     * a fixed value.
     */
    private void modifyViewPadding(View view, int delta_left, int delta_top, int delta_right, int delta_bottom){
        view.setPadding(view.getPaddingLeft() + delta_left, view.getPaddingTop() + delta_top, view.getPaddingRight() + delta_right, view.getPaddingBottom() + delta_bottom);
    }    
    
    /**
     * Builds the final dialog text from the app name, today's date and two chosen resource
     * strings.
     */
    public static String getLastAlertMsg(boolean agreedAd, boolean agreedNight) {
        Log.d(TAG, "getLastAlertMsg::"+agreedAd+" :: night :: "+ agreedNight);
        // Builds the message of the last alert dialog.
        Calendar cal = Calendar.getInstance(); 
        // Calendar.MONTH counts from zero, so March gives 2 and the +1 makes it 3.
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);
        int day = cal.get(Calendar.DATE);        
        String nameText = AppUtil.getDefaultAppName(ResourceUtil.getContext());
        
        String lastMsg = "";
        
        String agreeMsg = "";
        // The extra agree text is added only when the two flags differ; for example, ad true and
        // night false gives the accept text.
        if(agreedAd == agreedNight){
            agreeMsg = "";
        }
        else{
            agreeMsg = ResourceUtil.getString("hsp.push.last.alert.msg.accept.agree");
        }
        
        String adMsg = "";
        // The agree or disagree text depends only on agreedNight, so ad true and night false picks
        // the disagree string.
        if (agreedNight) {
            adMsg = ResourceUtil.getString("hsp.push.last.alert.msg.agree");
        }
        else {
            adMsg = ResourceUtil.getString("hsp.push.last.alert.msg.disagree");
        }
        
        // Arguments go to the format string in this order: name, year, month, day, agree text, ad
        // text.
        lastMsg = ResourceUtil.getString("hsp.push.last.alert.msg", nameText, year, month, day, agreeMsg, adMsg);
        return lastMsg;
    }
}
