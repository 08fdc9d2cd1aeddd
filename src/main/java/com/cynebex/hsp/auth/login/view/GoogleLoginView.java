/*
 * Runs the Google sign-in step of the HSP login UI and turns each outcome into a login result. The
 * constructor resets shared OneBuildLoginService state so that onResume can start a new attempt.
 * onResume checks Play Services and the game helper's flags in order, and starts
 * GoogleLoginActivity only while the result type is still INIT. The activity's answer comes back
 * through onActivityResult, which maps its result code to a log entry or an error result and
 * closes the views.
 */
package com.cynebex.hsp.auth.login.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;
import com.cynebex.hsp.auth.login.GoogleLoginActivity;
import com.ixrorio.hsp.auth.login.HSPLoginUtil;
import com.cynebex.hsp.auth.login.OneBuildLoginService;

public class GoogleLoginView extends ToastLoginView {
    private static final String TAG = "GoogleLoginView";

    /**
     * Request code for GoogleLoginActivity; onActivityResult below only logs the incoming
     * requestCode and never compares it with this value.
     */
    private static int REQUEST_CODE = 1001;

    public GoogleLoginView(HSPUiUri uri) {
        super(uri);
        Log.d(TAG, "GoogleLoginView");

        // Both resets matter because this state outlives earlier attempts: a leftover failed
        // ConnectionResult would make onResume report ERROR_GOOGLE_CONNECTION, and a type other
        // than INIT would keep it from launching the activity.
        OneBuildLoginService.setGGLoginResultType(OneBuildLoginService.GGLoginResultType.INIT);
        OneBuildLoginService.getGameHelper().setConnectionResult(null);
    }

    private void googleLogin() {
        Log.d(TAG, "googleLogin");

        Intent intent = new Intent(ResourceUtil.getContext(), GoogleLoginActivity.class);
        ResourceUtil.getActivity().startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Branches on resultCode alone. 100 is only logged. 500 and 600 report
     * ERROR_GOOGLE_PERMISSION. 200 and 300 sign out and report an error carrying
     * HSPLoginUtil.mResultObj's detail. Any other code, such as RESULT_OK (-1), does nothing
     * beyond the superclass call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult : " + requestCode + " : " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == 100) {

            Log.d(TAG, "onActivityResult : REQUEST_CODE_TOKEN_AUTH " + requestCode + " : " + resultCode);
        } else if(resultCode == 500 ||
                resultCode == 600) {

            Log.d(TAG, "onActivityResult : ERROR_CODE_USER_RECOVERABLE_AUTH " + requestCode + " : " + resultCode);

            HSPSilosService.setLoginResult(HSPResult.getResult(
                    "LOGINSERVICE",
                    16389,
                    "ERROR_GOOGLE_PERMISSION"));
            closeAllView();
        } else if(resultCode == 200 || resultCode == 300) {
            String errorMessage = null;

            if(resultCode == 200) {
                // Both failure codes sign out of Google and differ only in the message prefix; for
                // example, 300 yields "ERROR_GOOGLE_LOGIN::" followed by the detail text.
                OneBuildLoginService.googleLogout();

                errorMessage = "ERROR_TOKEN_AUTH::";
            } else if(resultCode == 300) {
                OneBuildLoginService.googleLogout();

                errorMessage = "ERROR_GOOGLE_LOGIN::";
            }

            HSPSilosService.setLoginResult(HSPResult.getResult(
                    "LOGINSERVICE",
                    16385,
                    -2130653182,
                    errorMessage + HSPLoginUtil.mResultObj.getDetail()));
            // Setting INIT again lets the next onResume launch GoogleLoginActivity anew; the
            // internal lock is released only if it is held.
            OneBuildLoginService.setGGLoginResultType(OneBuildLoginService.GGLoginResultType.INIT);

            if(HSPInternalState.isLock()) {
                HSPInternalState.unlock();
            }

            HSPUiLauncher.getInstance().closeAllView();
        }
    }

    /**
     * The first matching check wins: Play Services availability, then a cancelled sign-in, then a
     * failed stored ConnectionResult, and only when all three pass a possible launch of the login
     * activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume => " + HSPInternalState.isLock());

        int checkGooglePlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ResourceUtil.getActivity());
        if(checkGooglePlayServices != ConnectionResult.SUCCESS) {
            Log.d(TAG, "Google Play Service is unstable or not install");
            // When the user cancels the resolution dialog the attempt ends with
            // ERROR_GOOGLE_PLAY_SERVICE; 100 is the request code that the dialog uses for its
            // resolution activity.
            Dialog errorDlg = GooglePlayServicesUtil.getErrorDialog(checkGooglePlayServices, ResourceUtil.getActivity(), 100, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    HSPSilosService.setLoginResult(HSPResult.getResult(
                            "LOGINSERVICE",
                            16389,
                            "ERROR_GOOGLE_PLAY_SERVICE"));
                    closeAllView();
                }
            });
            if(errorDlg != null) {
                errorDlg.show();
            } else {
                // not resolvable by the user: no dialog to show, so the login fails at once
                HSPSilosService.setLoginResult(HSPResult.getResult(
                        "LOGINSERVICE",
                        16389,
                        "ERROR_GOOGLE_PLAY_SERVICE"));
                closeAllView();
            }
        } else if(OneBuildLoginService.getGameHelper().isSignInCancelled()) {
            OneBuildLoginService.getGameHelper().setConnectOnStart(true);
            OneBuildLoginService.getGameHelper().setSignInCancelled(false);
            OneBuildLoginService.getGameHelper().setConnectionResult(null);

            HSPSilosService.setLoginResult(HSPResult.getResult(
                    "LOGINSERVICE",
                    16389,
                    "ERROR_GOOGLE_PERMISSION"));
            closeAllView();
        } else if(OneBuildLoginService.getGameHelper().getConnectionResult() != null && OneBuildLoginService.getGameHelper().getConnectionResult().getErrorCode() != ConnectionResult.SUCCESS) {

            // Cleared before reporting, so that the same failure is not reported again on the next
            // resume.
            OneBuildLoginService.getGameHelper().setConnectionResult(null);
            HSPSilosService.setLoginResult(HSPResult.getResult(
                    "LOGINSERVICE",
                    16385,
                    -2130653182,
                    "ERROR_GOOGLE_CONNECTION"));
            closeAllView();
        } else {
            // NOT_GOOGLE_SIGN is set before googleLogin runs, so the resume that follows the
            // activity's return fails this INIT test and does not relaunch it.
            if(OneBuildLoginService.getLoginResultType().getValue() == OneBuildLoginService.GGLoginResultType.INIT.getValue()) {
                DialogManager.showProgressDialog(false);
                OneBuildLoginService.setGGLoginResultType(OneBuildLoginService.GGLoginResultType.NOT_GOOGLE_SIGN);
                googleLogin();
            }
        }
    }
}
