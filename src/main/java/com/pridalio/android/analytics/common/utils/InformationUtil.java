package com.pridalio.android.analytics.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.pridalio.android.analytics.common.config.Settings;

import java.util.Locale;

/**
 * Who and where the device is, for requests and logs: the campaign user (setUserId), the
 * advertising id (GooglePlayServicesManager), country and language.
 */
public class InformationUtil {

    private static Context sContext;
    private static volatile String sAdId;
    private static volatile boolean sLimitAdTracking = false;
    private static volatile boolean sUseLoggingUserId = false;

    public static void initialize(Context context, boolean useLoggingUserId) {
        sContext = context;
        sUseLoggingUserId = useLoggingUserId;
    }

    public static void setAdvertisingId(String adId, boolean limitAdTracking) {
        sAdId = adId;
        sLimitAdTracking = limitAdTracking;
    }

    /**
     * The user id given to setUserId, or null.
     */
    public static String getCampaignUserId() {
        Object userId = Settings.getInstance().getObjectForKey("campaign_userId");
        return userId == null ? null : userId.toString();
    }

    /**
     * The advertising id, or null while it is not known.
     */
    public static String getDeviceId() {
        return sAdId;
    }

    /**
     * The id logs are kept under: the campaign user id when the SDK was initialised to use it,
     * else the advertising id (the same choice ToastPromotionManager makes).
     */
    public static String getCampaignDeviceId() {
        return sUseLoggingUserId ? getCampaignUserId() : sAdId;
    }

    /**
     * Promotions run only with a known advertising id whose user has not limited ad tracking.
     */
    public static boolean getCanExecutePromotion() {
        return !StringUtil.isEmpty(sAdId) && !sLimitAdTracking;
    }

    /**
     * ISO 3166 alpha-2, upper case: the network's country, else the locale's.
     */
    public static String getCountryCode() {
        String countryCode = null;
        if (sContext != null) {
            TelephonyManager tm = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
            countryCode = tm == null ? null : tm.getNetworkCountryIso();
        }
        if (StringUtil.isEmpty(countryCode)) {
            countryCode = Locale.getDefault().getCountry();
        }
        return countryCode.toUpperCase();
    }

    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }
}
