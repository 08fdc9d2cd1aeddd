/*
 * Fills the UI factory's table that maps URI names to view class names, some with a default option
 * string. The view list is cleared first, then each name is registered in turn. The top bar class
 * depends on the two isToastGame checks. Most help, notice and terms pages share HSPWebView and
 * differ only by name and options.
 */
package com.ixrorio.hsp.ui.view;

import android.content.Context;

import com.cynebex.hsp.auth.login.view.GoogleLoginView;
import com.cynebex.hsp.auth.login.view.ToastLoginView;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.auth.login.HSPLoginUtilCB;
import com.ixrorio.hsp.core.HSPServiceDomain;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.view.profile.MyProfilePhotoCropView;
import com.ixrorio.hsp.ui.view.profile.MyProfilePhotoPickView;

/**
 * UI Factory와 기타 ViewList등에 View를 등록하는 클래스
 *
 */
public final class ViewInitializer {


	public static void initialize(Context context) {
		// Runs before any registration, so each call starts from an empty view list.
		ViewListManager.clearViewList();

		// 기본 UI 등록
        if (LncInfoManager.isToastGame() || HSPServiceDomain.isToastGame()) {
            HSPUiFactory.registerUiUri("topbar", TopBarViewToast.class.getName());
        } else {
            HSPUiFactory.registerUiUri("topbar", TopBarView.class.getName());
        }

        // The two login names come from constants in HSPCore and HSPLoginUtilCB, so their string
        // values are defined there.
        HSPUiFactory.registerUiUri(HSPCore.GOOGLE_LOGIN_VIEW, GoogleLoginView.class.getName());
        HSPUiFactory.registerUiUri(HSPLoginUtilCB.TOAST_LOGIN_VIEW, ToastLoginView.class.getName());

        // The generic web view and the welcome page get "_gnbShow=false&_history=false"; the
        // support and message entries use "useHSPWebUiBase=true" instead.
        HSPUiFactory.registerUiUri("webview", HSPWebView.class.getName(),"_gnbShow=false&_history=false");
        HSPUiFactory.registerUiUri("message.list", HSPWebView.class.getName(),"useHSPWebUiBase=true");
        HSPUiFactory.registerUiUri("gameplus", HSPWebView.class.getName(),"useHSPWebUiBase=true");
        HSPUiFactory.registerUiUri("supports.cscenter", HSPWebView.class.getName(),"useHSPWebUiBase=true");
        HSPUiFactory.registerUiUri("supports.notice", HSPWebView.class.getName(),"useHSPWebUiBase=true");
        HSPUiFactory.registerUiUri("supports.faq", HSPWebView.class.getName(),"useHSPWebUiBase=true");
        HSPUiFactory.registerUiUri("supports.terms.privacy", HSPWebView.class.getName(),"useHSPWebUiBase=true");
        HSPUiFactory.registerUiUri("supports.terms.personal.collection", HSPWebView.class.getName(),"useHSPWebUiBase=true");
        // The terms alert name maps to TermsOfUseView instead of HSPWebView but keeps the same
        // option string.
        HSPUiFactory.registerUiUri("supports.terms.alert.view", TermsOfUseView.class.getName(),"useHSPWebUiBase=true");
        HSPUiFactory.registerUiUri("supports.terms.use", HSPWebView.class.getName(),"useHSPWebUiBase=true");
        HSPUiFactory.registerUiUri("supports.terms.ixrorio", HSPWebView.class.getName(),"useHSPWebUiBase=true");
        HSPUiFactory.registerUiUri("supports.terms.punish", HSPWebView.class.getName(),"useHSPWebUiBase=true");
        HSPUiFactory.registerUiUri("supports.toast.event", HSPWebView.class.getName(),"useHSPWebUiBase=true");
        //프로필 사진 등록 관련해서 사용 할 뷰를 등록
        HSPUiFactory.registerUiUri("profile.myprofile.photopick", MyProfilePhotoPickView.class.getName());
        // The crop view takes the same two flags as the generic web view, while the pick view
        // above is registered with no options.
        HSPUiFactory.registerUiUri("profile.myprofile.photocrop", MyProfilePhotoCropView.class.getName(),"_history=false&_gnbShow=false");
        // the welcome / agreement page HSPUtil.jogaWebView opens outside Toast domains
        HSPUiFactory.registerUiUri("auth.welcome", HSPWebView.class.getName(), "_gnbShow=false&_history=false");
	}

}
