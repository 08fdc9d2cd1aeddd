package com.cynebex.hsp.auth.login.view;

import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.auth.lnc.LncIdpInfo;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.auth.login.HSPLoginUtil;
import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.view.ToastWebView;

/**
 * A login screen: logs in (or maps) with the token its page hands over. The uri's "LoginType"
 * (1 login, 2 mapping, 3 overwrite mapping; mapping with "mappingOverwriteYN"=Y overwrites too)
 * says which.
 */
public class ToastLoginView extends ToastWebView {

    private static volatile HSPLoginUtil.LoginType sLoginType = HSPLoginUtil.LoginType.LOGIN;

    private final HSPLoginUtil.LoginType mLoginType;

    public ToastLoginView(HSPUiUri uri) {
        super(uri);
        String num = uri.getParameter(HSPLoginUtil.LOGIN_TYPE_PARAM);
        HSPLoginUtil.LoginType type = HSPLoginUtil.LoginType.getLoginTypeByNum(num == null ? 1 : Integer.parseInt(num));
        if (type == HSPLoginUtil.LoginType.MAPPING && "Y".equals(mOverwriteYN)) {
            type = HSPLoginUtil.LoginType.OVERWRITE_MAPPING;
        }
        mLoginType = type;
        sLoginType = type;
        LncIdpInfo toast = LncInfoManager.getIdpInfo("toast");
        mChannelId = toast != null ? toast.getId() : "";
    }

    /** The login type of the login screen shown last. */
    public static HSPLoginUtil.LoginType getLoginType() {
        return sLoginType;
    }

    @Override
    protected void loginByOAuth(OAuthData oauthData) {
        LoginService.getLoginService().setIsLoginProcessing(true);
        DialogManager.showProgressDialog(false);
        HSPLoginUtil.loginByOAuth(oauthData, mLoginType);
    }
}
