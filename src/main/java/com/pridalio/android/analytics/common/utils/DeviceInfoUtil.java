/*
 * Builds a device identifier from the Wi-Fi MAC address and also reports the phone number, network
 * type and build fingerprint. getMacAddress tries a static in-memory copy first, then an encrypted
 * one-line file in app-private storage, then WifiManager through getMacAddressFromDevice. That
 * last step may switch Wi-Fi on while it retries, and it saves any valid address to the file. A
 * candidate address is used only if it passes the MAC pattern. getUdid and getEncryptMacAddress
 * turn the address into a 20-character hex string by SHA-1 hashing and folding.
 */
package com.pridalio.android.analytics.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class DeviceInfoUtil {

    private static final String TAG = "DeviceInfoUtil";
    private static final String DEVICE_INFO_FILE = "device_info.ta";
    private static final String ENCRYPTION_SEED = "toastanalytics_seed";
    private static final int RETRY_INIT_MILLI_SEC = 100;
    /**
     * Matches exactly six two-digit hex groups separated by any single non-hex character, so
     * "aa:bb:cc:dd:ee:ff" and "AA-BB-CC-DD-EE-FF" both pass; matches() requires the whole string
     * to fit.
     */
    private static final String MAC_ADDRESS_REG_EXPRESSION =
            "[0-9a-fA-F]{2}(?:[^0-9a-fA-F][0-9a-fA-F]{2}){5}";

    /**
     * Process-wide copy written only by getMacAddress after a device lookup. It holds the raw
     * device value, which may be null or malformed, and is read only when StringUtil.isEmpty
     * returns false.
     */
    private static String mMacAddress = null;

    /**
     * Decrypts only the first line of the file. Any exception, such as a missing file or a failed
     * decryption, is logged and yields null. The finally block closes both streams on every path.
     */
    static String getStringFromFile(Context context) {
        FileInputStream fileInputStream = null;
        BufferedReader bufferedReader = null;
        String result;
        try {
            fileInputStream = context.openFileInput(DEVICE_INFO_FILE);
            bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
            String encryptedString = bufferedReader.readLine();
            result = AES128.decrypt(ENCRYPTION_SEED, encryptedString);
        } catch (Exception e) {
            Tracer.debug(TAG, "Fail to read file.");
            return null;
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                Tracer.error(TAG, "Fail to close file stream.");
            }
        }
        Tracer.debug(TAG, "Finished file reading.");
        return result;
    }

    /**
     * A null input comes back as null. A string that fails the pattern also becomes null, so
     * callers treat it as absent. A match is returned unchanged, or upper-cased when isUpper is
     * true. Lower case is never forced, so a stored upper-case address stays upper-case.
     */
    private static String changeMacAddressByServiceDomainRule(String macAddress,
            boolean isUpper) {

        if(macAddress != null) {
            Tracer.debug(TAG, "get String = "+macAddress);

            if(macAddress.matches(MAC_ADDRESS_REG_EXPRESSION) == true) {

                if(isUpper == true){
                    macAddress = macAddress.toUpperCase();
                }
                Tracer.debug(TAG, "RESULT MACADDRESS : " + macAddress + " toUpperCase : " + isUpper);
            }
            else {
                Tracer.error(TAG, "MacAddress Format Error.");
                return null;
            }
        }
        return macAddress;
    }

    static boolean existFile(Context context) {
        // getFileStreamPath resolves to the same private files directory that openFileInput reads
        // and writeToFile writes.
        File file = context.getFileStreamPath(DEVICE_INFO_FILE);
        try {
            if (file.exists()) {
                return true;
            }
        } catch (Exception e) {
            Tracer.error(TAG, "Fail to check existFile.");
        }
        return false;
    }

    /**
     * Returns null when there is no connection info or no address. Otherwise every character that
     * is neither a hex digit nor a colon becomes a colon, so "aa-bb-cc-dd-ee-ff" turns into
     * "aa:bb:cc:dd:ee:ff". The caller still checks the result against the pattern.
     */
    private static String getMacAddrByWifiManager(Context context) throws Exception {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String macAddress = null;
        if (wifiInfo != null && wifiInfo.getMacAddress() != null) {
            macAddress = wifiInfo.getMacAddress();
        }
        Tracer.debug(TAG, "MAC Address : " + macAddress);
        if (macAddress != null) {
            macAddress = macAddress.replaceAll("[^0-9a-fA-F:]", ":");
        }

        Tracer.debug(TAG, "MAC Address2 : " + macAddress);
        return macAddress;
    }

    /**
     * Retries with a doubling back-off: count runs 1, 2, 4, 8, 16, 32, and after each failed
     * attempt the thread sleeps count * 100 ms. That gives at most six attempts and
     * 100+200+400+800+1600+3200 = 6300 ms of sleeping.
     */
    static String getMacAddressFromDevice(Context context) {
        String result = null;
        int count = 1;
        final int MAX_COUNT = 32;
        boolean isEnableWifi = false;

        while (count <= MAX_COUNT) {
            try {
                result = getMacAddrByWifiManager(context);

                if (result != null && result.matches(MAC_ADDRESS_REG_EXPRESSION) == true) {
                    // A valid address is persisted here, but mMacAddress is left alone; only
                    // getMacAddress sets it.
                    saveMacAddressToFile(context, result);
                    // isEnableWifi is true only if this call switched Wi-Fi on, so a user's own
                    // Wi-Fi setting is put back rather than forced off.
                    if (isEnableWifi) {
                        setWifiMode(context, false);
                    }
                    break;
                } else {
                    try {
                        // Only the first failure decides the path. If Wi-Fi is off, it is switched
                        // on and retries follow. If Wi-Fi is already on, a missing address is
                        // treated as final and the loop stops at once.
                        if (count == 1 && !isWifiOn(context)) {
                            isEnableWifi = true;
                            setWifiMode(context, true);
                        } else if (count == 1 && isWifiOn(context)) {
                            Tracer.error(TAG, "Fail to get MAC Address cause of unknown error.");
                            break;
                        }

                        Thread.sleep(count * RETRY_INIT_MILLI_SEC);
                        count *= 2;
                    } catch (InterruptedException e) {
                        Tracer.error(TAG, "Fail to retry to get MAC Address.");
                        break;
                    } catch (Exception e) {
                        Tracer.error(TAG, "Fail to set enable wifi.");
                        break;
                    }

                }

            } catch (SecurityException e) {
                // A SecurityException from reading the address, or from switching Wi-Fi off after
                // a success, is rethrown. One raised while enabling Wi-Fi is caught by the inner
                // handler and only ends the loop.
                e.printStackTrace();
                throw e;
            } catch (Exception e) {
                Tracer.error(TAG, "Fail to get MAC Address.");
                break;
            }
        }

        // Wi-Fi this method turned on goes off again also when no valid address came.
        if (isEnableWifi && (result == null || result.matches(MAC_ADDRESS_REG_EXPRESSION) == false)) {
            try {
                setWifiMode(context, false);
            } catch (Exception e) {
                Tracer.error(TAG, "Fail to set disable wifi.");
            }
        }
        // When the loop ends early or runs out of attempts, this may be null or a value that
        // failed the pattern, so getMacAddress validates it again.
        return result;
    }

    /**
     * The first available source among memory and file must pass the pattern; otherwise the device
     * is queried. A SecurityException propagates. Any other exception returns the empty string,
     * while a device that gives no valid address leads to null.
     */
    public static String getMacAddress(Context context, boolean isUpper) {

        String storedMacAddress = null;
        String macAddress = null;
        try {

            if (StringUtil.isEmpty(mMacAddress) == false){
                storedMacAddress = mMacAddress;
            } else if (existFile(context)) {
                Tracer.debug(TAG, "Device info file exists.");
                storedMacAddress = getStringFromFile(context);
            }
            macAddress = changeMacAddressByServiceDomainRule(storedMacAddress, isUpper);
            if (macAddress == null) {
                Tracer.debug(TAG, "Correct device info does not exists.");

                // 휴대폰에서 가져온 MAC ADDRESS 저장
                // Get MAC ADDRESS from Device
                String deviceMacAddress = getMacAddressFromDevice(context);
                // The raw device value is kept even when it is null or invalid. A later call
                // holding an invalid non-empty copy therefore skips the file and queries the
                // device again.
                mMacAddress = deviceMacAddress;
                macAddress = changeMacAddressByServiceDomainRule(deviceMacAddress, isUpper);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            Tracer.error(TAG, e.toString());
            return "";
        }
        return macAddress;
    }

    public static String getMacAddress(Context context) {
        return getMacAddress(context, false);
    }

    /**
     * The lookup can sleep for seconds and toggle Wi-Fi, so it runs on its own thread. Its only
     * lasting effect is the saved file, because the result is discarded and mMacAddress is not
     * set.
     */
    public static void loadMacAddressFromDevice(final Context context) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                getMacAddressFromDevice(context);
            }
        };
        thread.start();
    }

    private static boolean isWifiOn(Context context) throws Exception {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    private static void setWifiMode(Context context, boolean isOnOff) throws Exception {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(isOnOff);
        Tracer.debug(TAG, "Enable WifiMode : " + isOnOff);
    }

    /**
     * Writes one encrypted line with no line break, which is what the single readLine in
     * getStringFromFile expects. Any failure returns false.
     */
    private static boolean writeToFile(Context context, String data) {
        File file = context.getFileStreamPath(DEVICE_INFO_FILE);
        boolean result = false;
        // 암호화된 MAC Address를 File에 write.
        try {
            FileWriter fileWriter = new FileWriter(file);
            fileWriter.append(AES128.encrypt(ENCRYPTION_SEED, data));
            fileWriter.flush();
            fileWriter.close();
            result = true;
        } catch (Exception e) {
            Tracer.error(TAG, "Fail to write file.");
        }
        return result;
    }

    static void saveMacAddressToFile(Context context, String macAddress) {
        if (writeToFile(context, macAddress)) {
            Tracer.debug(TAG, "Success to save device info file");
        } else {
            Tracer.error(TAG, "Fail to save device info file");
        }
    }

    /**
     * androidId stays the empty string, so the hash input is just the MAC bytes. For a non-empty
     * address this gives the same result as getEncryptMacAddress. A SecurityException is logged
     * here instead of rethrown, and the null or empty result of getMacAddress leads to a null
     * udid.
     */
    public static String getUdid(Context context, boolean isUpper) {
        String androidId = "";
        String macAddress = null;
        String udid = null;

        try {
            macAddress = getMacAddress(context, isUpper);
        } catch (SecurityException e) {
            Tracer.error(TAG, e.toString());
        } catch (Exception e) {
            Tracer.error(TAG, "Fail to get Device ID. : " + e.toString());
        }

        Tracer.debug(TAG, "Mac Address : " + macAddress);
        if (TextUtils.isEmpty(macAddress) == false && androidId != null) {
            udid = encryptByteArrayTo20Chars((macAddress + androidId).getBytes());
            Tracer.debug(TAG, "Encrypted String : " + udid);
        }

        return udid;
    }

    public static String getPhoneNumber(Context context) {
        Tracer.debug(TAG, "getPhoneNumber");
        TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String myPhoneNumber = null;
        try {
            // Any exception, such as a missing permission, is logged and leaves null. Otherwise
            // the value is whatever the telephony service reports, which can be null or empty.
            myPhoneNumber= tMgr.getLine1Number();
            Tracer.debug(TAG, "myPhoneNumber="+myPhoneNumber);
        } catch (Exception e) {
            Tracer.debug(TAG, ""+e);
        }

        return myPhoneNumber;
    }

    /**
     * SHA-1 yields 20 bytes. Byte i is XORed with byte i+10 for i from 0 to 9, and each of the 10
     * results becomes two lowercase hex digits, for exactly 20 characters. Example: 0x3c and 0xa5
     * fold to 0x99, written as "99".
     */
    public static String encryptByteArrayTo20Chars(byte[] digestArray) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            digestArray = messageDigest.digest(digestArray);
        } catch (NoSuchAlgorithmException e) {
            throw new InternalError("SHA-1 not supported");
        }

        int temp;
        int tempFirst;
        int tempSecond;
        StringBuilder encryptedUDID = new StringBuilder();
        // Fold the 20-byte digest into 10 bytes and hex-encode them
        for (int i = 0; i < 10; i++) {
            tempFirst = digestArray[i];
            tempSecond = digestArray[i + 10];
            // Java bytes are signed, so negative values are lifted into 0..255, e.g. -91 becomes
            // 165 (0xa5). This keeps temp within 0..255 before the nibbles are taken.
            tempFirst = (tempFirst >= 0) ? tempFirst : 256 + tempFirst;
            tempSecond = (tempSecond >= 0) ? tempSecond : 256 + tempSecond;
            temp = tempFirst ^ tempSecond;
            // The high and low nibbles are written separately so that values below 16 still give
            // two digits, e.g. 0x07 gives "0" then "7".
            encryptedUDID.append(Integer.toHexString(temp >> 4))
                    .append(Integer.toHexString(temp & 0x0f));
        }
        return encryptedUDID.toString();
    }

    public static String getNetworkType(Context context) {
        String type = "unknown";
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

            // Mobile data of any generation is reported as "3g", Wi-Fi as "wifi", and anything
            // else by its type name. With no active network, the null NetworkInfo throws inside
            // the try and "unknown" is returned.
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                type = "3g";
            else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                type = "wifi";
            else
                type = activeNetwork.getTypeName().toString();
        } catch (Exception e) {
            Tracer.error(TAG, "getNetworkType Error " + e.toString());
        }
        return type;
    }

    /**
     * Returns null when getMacAddress returns null.
     */
    public static String getEncryptMacAddress(Context context, boolean isUpper) {
        String macAddress = getMacAddress(context, isUpper);
        // getMacAddress returns the empty string on most errors, and that value is hashed like any
        // other address rather than turned into null.
        return macAddress == null ? null : encryptByteArrayTo20Chars(macAddress.getBytes());
    }

    private static String fingerprinting() {
        // If Build.FINGERPRINT is empty, device, model and product joined by colons take its
        // place.
        if (!TextUtils.isEmpty(Build.FINGERPRINT)) {
            return Build.FINGERPRINT;
        } else {
            return buildFingerprint();
        }
    }

    private static String buildFingerprint() {
        StringBuilder buffer = new StringBuilder();

        buffer.append(android.os.Build.DEVICE).append(":");
        buffer.append(android.os.Build.MODEL).append(":");
        buffer.append(android.os.Build.PRODUCT);

        return buffer.toString();
    }

    private static boolean isRunningOnEmulator() {
        final String fingerprint = fingerprinting();

        // True only when the fingerprint contains "generic" together with "sdk" or "x86".
        return fingerprint.contains("generic")
                && (fingerprint.contains("sdk") || fingerprint.contains("x86"));
    }

    private static String generateMacAddress() {
        // The first three octets are fixed at ff and the last three are random, e.g.
        // "ff:ff:ff:3a:07:c2".
        return generateMacAddress("ff:ff:ff:00:00:00", "ff:ff:ff:ff:ff:ff");
    }

    /**
     * Generate MAC Address
     * @param startMacAddress min range MAC Address.(hexValue)
     * @param endMacAddress max range MAC Address.(hexValue)
     * @return generated MAC Address
     */
    private static String generateMacAddress(String startMacAddress, String endMacAddress) {

        String[] startMacAddresshexVal = startMacAddress.split(":");
        String[] endMacAddresshexVal = endMacAddress.split(":");
        StringBuilder generateMac = new StringBuilder();
        Random random = new Random();

        for(int i = 0; i < 6 ; i++){
            int macAddressStartHex = Integer.valueOf(startMacAddresshexVal[i], 16);
            // Each octet is drawn uniformly from start to end inclusive: nextInt(end - start + 1)
            // + start, so 00 to ff gives nextInt(256), i.e. 0..255. Both strings need six
            // colon-separated hex parts, and each end octet must be at least its start, or nextInt
            // throws.
            macAddressStartHex = random.nextInt(Integer.valueOf(endMacAddresshexVal[i], 16) - macAddressStartHex + 1) + macAddressStartHex;
            // %02x pads to two lowercase digits, so 7 becomes "07".
            generateMac.append(String.format("%02x", macAddressStartHex));

            if(i != 5) {
                generateMac.append(":");
            }
        }
        return  generateMac.toString();
    }

}
