/*
 * Answers connectivity and mobile-network questions through the ConnectivityManager and
 * TelephonyManager of the context ResourceUtil provides. Connection type and state are read fresh
 * on each call. The network operator name, network operator code, SIM operator and IMSI are
 * fetched once and kept in static fields for the life of the process, most with fallback strings
 * when telephony is unavailable. Two address helpers return either the local host name or the last
 * non-loopback address found on any interface.
 */
package com.ixrorio.hsp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ixrorio.hsp.ui.ResourceUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public final class NetworkUtil {
    public final static String[] CELL_INTERFACES = {"rmnet", "ppp", "pdp", "pnp", "rmnet_sdio", "uwbr", "wimax", "vsnet", "usb", "ccmni", "eth"};

    public final static String[] WIFI_INTERFACES = {"wlan","eth","tiwlan" ,"athwlan","ra"};

    private static final String TAG = "NetworkUtil";

    /**
     * Once a cache holds a value it is never refreshed; only the IMSI can stay null, in which case
     * each getIMSI call tries again.
     */
    private static String sImsiNumber = null;
    private static String sSimOperator = null;
    private static String sNetworkMobileCountry = null;
    private static String sNetworkOperatorName = null;


    private NetworkUtil() {
    }

    /*
     * @return Bluetooth, Cellular, Ethernet, Wi-Fi, WIMAX or No Connection
     */
    public static String getCurrentNetwork() {

        ConnectivityManager manager = (ConnectivityManager) ResourceUtil.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // The default stays when there is no manager, no active network, or an active type that no
        // switch below names, such as a VPN.
        String connectionType = "No Connection";

        if (manager == null) {
            connectionType = "No Connection";
        } else {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();

            if (networkInfo == null) {
                connectionType = "No Connection";
            } else {
                int networkType = networkInfo.getType();

                // Bluetooth and Ethernet are only recognized from API 13, and WiMAX and the extra
                // mobile types from API 8; Wi-Fi and plain mobile are recognized on every version.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
                    switch (networkType) {
                        case ConnectivityManager.TYPE_BLUETOOTH:
                            connectionType = "Bluetooth";
                            break;
                        case ConnectivityManager.TYPE_ETHERNET:
                            connectionType = "Ethernet";
                            break;
                    }
                }

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    switch (networkType) {
                        case ConnectivityManager.TYPE_WIMAX:
                            connectionType = "WIMAX";
                            break;
                        case ConnectivityManager.TYPE_MOBILE_MMS:
                        case ConnectivityManager.TYPE_MOBILE_SUPL:
                        case ConnectivityManager.TYPE_MOBILE_DUN:
                        case ConnectivityManager.TYPE_MOBILE_HIPRI:
                            connectionType = "Cellular";
                            break;
                    }
                }

                switch (networkType) {
                    case ConnectivityManager.TYPE_WIFI:
                        connectionType = "Wi-Fi";
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                        connectionType = "Cellular";
                        break;
                }
            }
        }

        return connectionType;
    }

    public static boolean isNetworkConnected() {
        boolean isConnected = false;

        Log.d(TAG, "isNetworkConnected()");

        ConnectivityManager cm = (ConnectivityManager) ResourceUtil.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            Log.d(TAG, "isNetworkConnected> ConnectivityManager is null");
        } else {
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();

            if (activeNetworkInfo == null) {
                Log.d(TAG, "isNetworkConnected> getActiveNetworkInfo is null");
            } else {
                // Reports true only for a connected network, not one that is still connecting.
                isConnected = activeNetworkInfo.isConnected();

                Log.d(TAG, "isNetworkConnected> ActiveNetworkInfo: " + activeNetworkInfo.toString());
                Log.d(TAG, "isNetworkConnected> ActiveNetworkInfo: connected=" + isConnected);
            }
        }

        return isConnected;
    }

    public static boolean isWifiConnected() {
        boolean isWifiConnected = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) ResourceUtil.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            // Looks at the Wi-Fi network directly rather than the active one, so it can report
            // true even when another network is the default.
            NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (activeNetInfo != null) {
                isWifiConnected = activeNetInfo.isConnected();
            }
        }

        return isWifiConnected;
    }

    public static String getCurrentNetworkIPAddress() {
        String ipAddress = "localhost";

        ConnectivityManager manager = (ConnectivityManager) ResourceUtil.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (manager == null) {
            ipAddress = "localhost";
        } else {
            try {
                // Returns the host name of the local host, not a numeric address; it stays
                // "localhost" on any failure or when there is no ConnectivityManager.
                ipAddress = InetAddress.getLocalHost().getHostName();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return ipAddress;
    }

    /**
     * Get the network's IP address being used
     */
    public static String getLocalIpAddress() {

        String androidIpAddress = "N/A";

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // The variable is overwritten for each match, so the result is the last
                    // non-loopback address enumerated, IPv4 or IPv6, and "N/A" when none is found.
                    if (!inetAddress.isLoopbackAddress()) {
                        androidIpAddress = inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException er) {
            Log.e(TAG, "getLocalIpAddress Exception:" + er.toString());
        }
        Log.i(TAG, "getLocalIp :: " + androidIpAddress);
        return androidIpAddress;
    }

    public static String getNetworkOperatorName() {
        if (sNetworkOperatorName == null) {
            TelephonyManager tm = (TelephonyManager) ResourceUtil.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // Cached even when empty, for example with no network registered, so a later
                // registration is never seen.
                sNetworkOperatorName = tm.getNetworkOperatorName();
                if (sNetworkOperatorName == null) {
                    sNetworkOperatorName = "NoNetworkOp";
                }
            } else {
                sNetworkOperatorName = "NoTelephony";
            }
        }
        return sNetworkOperatorName;
    }

    public static String getNetworkMobileCountry() {
        if (sNetworkMobileCountry == null) {
            TelephonyManager tm = (TelephonyManager) ResourceUtil.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                sNetworkMobileCountry = tm.getNetworkOperator();
                // length를 5로 자른다.
                if (sNetworkMobileCountry != null && sNetworkMobileCountry.length() > 5) {
                    // The code is MCC plus MNC; a six-digit value such as "310260" is cut to
                    // "31026", keeping the three-digit country code.
                    sNetworkMobileCountry = sNetworkMobileCountry.substring(0, 5);
                }
            }
        }
        // Placed outside the TelephonyManager check, so "ZZ" also covers a missing telephony
        // service, unlike the separate fallbacks of the other getters.
        if (sNetworkMobileCountry == null) {
            sNetworkMobileCountry = "ZZ";
        }
        return sNetworkMobileCountry;
    }

    public static String getSimOperator() {
        if (sSimOperator == null) {
            TelephonyManager tm = (TelephonyManager) ResourceUtil.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                sSimOperator = tm.getSimOperator();
                // Same five-character cut as the network code, but a missing value becomes
                // "NoSimOp" and a missing service "NoTelephony".
                if (sSimOperator != null && sSimOperator.length() > 5) {
                    sSimOperator = sSimOperator.substring(0, 5);
                }
                if (sSimOperator == null) {
                    sSimOperator = "NoSimOp";
                }
            } else {
                sSimOperator = "NoTelephony";
            }
        }

        return sSimOperator;
    }

    /**
     * Get IMSI;
     * IMSI : International Mobile Subscriber Identity 단말의 USIM,SIM Card에 저장된 가입자 식별번호입니다.
     */
    public static String getIMSI() {

        if (sImsiNumber == null) {
            try {
                // A missing service or a refused permission throws here; the exception is only
                // printed and the cache stays null, so the next call retries.
                sImsiNumber = ((TelephonyManager) ResourceUtil.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return sImsiNumber;
    }
}
