/*
 * Supplies device identifiers built from the Wi-Fi MAC address, a pluggable device ID, a push ID
 * and network details, as static helpers with cached results. getMacAddress checks its in-memory
 * cache, then an encrypted private file. Only after that does it read WifiManager, switching Wi-Fi
 * on for a while if needed, or on an emulator make up a random address, and addresses found this
 * way are saved to the file. getUdid and getEncryptMacAddress fold those values into 20 hex
 * characters with encryptByteArrayTo20Chars. getPushUdid keeps one random UUID across memory,
 * preferences and an external-storage file.
 */
package com.ixrorio.hsp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixrorio.hsp.core.HSPServiceDomain;
import com.ixrorio.hsp.ui.ResourceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.UUID;

public class DeviceInfoUtil {

	private static final String TAG = "DeviceInfoUtil";

	/**
	 * Six two-digit hex groups with any single non-hex character between them, so
	 * "AA-BB-CC-DD-EE-FF" and "aa:bb:cc:dd:ee:ff" both match; String.matches requires the whole
	 * string to fit.
	 */
	private static final String MAC_ADDRESS_REG_EXPRESSION = "[0-9a-fA-F]{2}(?:[^0-9a-fA-F][0-9a-fA-F]{2}){5}";

	/**
	 * Base retry delay; getMacAddressFromDevice multiplies it by 1, 2, 4, 8, 16 and 32.
	 */
	private static final int RETRY_INIT_MILLI_SEC = 100;

	private static final String ENCRYPTION_SEED = "hspclient1234";
	private static final String DEVICE_INFO_FILE = "device_info.hsp";
    private static final String EXTERNAL_DEVICEID_FILE = ".android.toast.system.id";

	/**
	 * In-memory cache of the normalized MAC address, set only after getMacAddress had to look
	 * beyond the file.
	 */
	private static String mMacAddress = null;
	/**
	 * In-memory cache for getPushUdid; once non-empty it is returned without touching preferences
	 * or storage.
	 */
	private static String mPushDeviceId = null;

	private static DeviceIdAbstract mDeviceUtil = null;

	/**
	 * Loads the implementation lazily on the first call; later calls return the same instance.
	 */
	public static DeviceIdAbstract getDeviceUtilInstance() {
		if(mDeviceUtil == null) {
			createInstanceOfDeviceIdUtil("com.ixrorio.hsp.util.DeviceIdUtil");
		}
		return mDeviceUtil;
	}

	/**
	 * Any failure to load or instantiate the named class, not only a missing class, falls back to
	 * an anonymous DeviceIdAbstract with no overrides.
	 */
	public static void createInstanceOfDeviceIdUtil(String classname) {

		try {
			Class<DeviceIdAbstract> deviceIdClass = (Class<DeviceIdAbstract>) Class.forName(classname);
			mDeviceUtil = deviceIdClass.newInstance();
			return;
		} catch (Exception e) {
			Log.i( TAG, "there is no class : " + classname );
		}

		// if class is not found, use default implement
		mDeviceUtil = new DeviceIdAbstract(){};
	}

	/**
	 * Hashes the bytes with SHA-1 (20 bytes) and XORs byte i with byte i+10 for i from 0 to 9.
	 * Each result is written as two lowercase hex digits, so the output is always 20 characters;
	 * for example digest bytes 0xA3 and 0x5C give 0xFF, appended as "ff".
	 */
	public static String encryptByteArrayTo20Chars(byte[] bytesOfMessage) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] digest = md.digest(bytesOfMessage);

			StringBuilder sb = new StringBuilder();

			for (int i = 0; i < digest.length / 2 ; i++) {
				int firstByte = (digest[i] >= 0) ? (int) digest[i] : 256 + (int) digest[i];
				int lastByte = (digest[i + 10] >= 0) ? (int) digest[i + 10] : 256 + (int) digest[i + 10];
				int xorBytes = firstByte ^ lastByte;
                // Writes the high and low nibbles separately, so values below 16 keep a leading
                // zero, e.g. 0x07 becomes "07".
                sb.append(Integer.toHexString(xorBytes >> 4)).append(Integer.toHexString(xorBytes &0xf ));
			}
			
			return sb.toString();
		}
		catch (NoSuchAlgorithmException e) {
			throw new InternalError("SHA-1 not supported");
		}
	}

	/**
	 * Fixes the first three octets at ff and randomizes the last three, giving values like
	 * "ff:ff:ff:3a:07:c2" that pass MAC_ADDRESS_REG_EXPRESSION.
	 */
	private static String generateMacAddress() {
		return generateMacAddress("ff:ff:ff:00:00:00",
                "ff:ff:ff:ff:ff:ff");
	}
	
    private static String generateMacAddress(String lowerLimitMacAddr,
                                             String upperLimitMacAddr) {
        String[] lowerLimitMacAddrParts = lowerLimitMacAddr.split(":");
        String[] upperLimitMacAddrParts = upperLimitMacAddr.split(":");
        StringBuilder macAddress = new StringBuilder();

        Random random = new Random();
        for (int i = 0; i < 6; i++) {
            int lowerLimitMacAddrPart = Integer.valueOf(lowerLimitMacAddrParts[i], 16);
            int upperLimitMacAddrPart = Integer.valueOf(upperLimitMacAddrParts[i], 16);
            // Picks uniformly in [lower, upper] for each octet; when both limits are ff the range
            // size is 1, so the octet is always 255.
            int macAddrPart = random.nextInt(upperLimitMacAddrPart - lowerLimitMacAddrPart + 1) + lowerLimitMacAddrPart;

            macAddress.append(String.format("%02x", macAddrPart));
            if (i != 5) {
                macAddress.append(":");
            }
        }

        return macAddress.toString();
    }

	/**
	 * Reads only the first line of the private file and decrypts it; any failure, including a
	 * missing file, returns null.
	 */
	static String getStringFromFile(Context context) {
		FileInputStream fis = null;
		BufferedReader reader = null;	
		String fileStr = null;

		try {
			fis = context.openFileInput(DEVICE_INFO_FILE);
			reader = new BufferedReader(new InputStreamReader(fis));
			fileStr = AES128.decrypt(ENCRYPTION_SEED ,reader.readLine());
		} catch (Exception e) {
			Log.w(TAG, "Fail to read file.");
			return null;
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "Fail to close file stream.");
			}
		}

		Log.d(TAG, "Finished file reading.");
		return fileStr;
	}

	/**
	 * Returns the raw, unencrypted first line of the shared external file, or null when storage is
	 * not mounted or the read fails.
	 */
	static String getTmpDeviceIdFromExternalFile() {
        FileInputStream fis = null;
        BufferedReader reader = null;
        String fileStr = null;

        String storageState = Environment.getExternalStorageState();
        if (!"mounted".equalsIgnoreCase(storageState)){
            return null;
        } else {
            File tempFile = new File(Environment.getExternalStorageDirectory(), EXTERNAL_DEVICEID_FILE);


            try {
                fis = new FileInputStream(tempFile);
                reader = new BufferedReader(new InputStreamReader(fis));

                fileStr = reader.readLine();
            } catch (Exception e) {
                Log.w(TAG, "Fail to read file." + e.getMessage());
                return null;
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Fail to close file stream.");
                }
            }
        }

        Log.d(TAG, "Finished file reading.");
        return fileStr;

    }

	/**
	 * Fallback fingerprint of the form DEVICE:MODEL:PRODUCT, used only when Build.FINGERPRINT is
	 * empty.
	 */
	private static String buildFingerprint() {
		StringBuilder info = new StringBuilder();
		info.append(Build.DEVICE).append(":");
		info.append(Build.MODEL).append(":");
		info.append(Build.PRODUCT);
        return info.toString();
	}

	private static boolean isRunningOnEmulator() {
		final String fingerprint = fingerprinting();
		
		// Needs "generic" plus either "sdk" or "x86"; a fingerprint containing only "generic"
		// counts as a real device.
		if (fingerprint.contains("generic")
				&& (fingerprint.contains("sdk") || fingerprint.contains("x86")))
			return true;
		
		return false;
	}

	private static String fingerprinting() {
		if (TextUtils.isEmpty(Build.FINGERPRINT)) {
            return buildFingerprint();
        } else {
            return Build.FINGERPRINT;
        }
	}

	/**
	 * Runs the Wi-Fi lookup, which may sleep for seconds, off the calling thread. The return value
	 * is dropped, but a valid address is still saved to the private file for later getMacAddress
	 * calls.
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
	
	private static void setWifiMode(Context context, boolean enabled) throws Exception {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(enabled);
		Log.d(TAG, "Enable WifiMode : " + enabled);
	}
	
	private static String getMacAddrByWifiManager(Context context) throws Exception {
		String macAddress = null;
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null && wifiInfo.getMacAddress() != null) {
			macAddress = wifiInfo.getMacAddress();
		}
		Log.d(TAG, "MAC Address : " + macAddress);
		// Turns every character outside hex digits and colons into a colon, so "00-1a-..." becomes
		// "00:1a:...".
		return macAddress != null ? macAddress.replaceAll("[^0-9a-fA-F:]", ":") : macAddress;
	}

	/**
	 * Makes up to seven reads, sleeping 100, 200, 400, 800, 1600 and then 3200 ms (6.3 s in all)
	 * between failures. On the first failure it switches Wi-Fi on if it was off; if Wi-Fi was
	 * already on it stops at once. Returns the last value read, which may be null or malformed,
	 * and saves only a matching one.
	 */
	static String getMacAddressFromDevice(Context context) {
		String macAddress = null;
		// false means this method switched Wi-Fi on. It is switched off again after a valid
		// address is saved, or after the loop when none came.
		boolean isDefMode = true;
		int nInitMilli = 1;
		
		while(nInitMilli <= 32) {
            try {
                macAddress = getMacAddrByWifiManager(context);
                if (macAddress != null && macAddress.matches(MAC_ADDRESS_REG_EXPRESSION)) {
                	saveMacAddressToFile(context, macAddress);
                	if(!isDefMode) {
                    	setWifiMode(context, false);
                	}
            		break;
                } else {
                	try {
                		if(nInitMilli == 1 && isWifiOn(context) == false) {
                			isDefMode = false;
                    		setWifiMode(context, true);
                		} else if(nInitMilli == 1 && isWifiOn(context) == true){
                			Log.e(TAG, "Fail to get MAC Address cause of unknown error.");
                    		break;
                		}
                		
                		Thread.sleep(nInitMilli * RETRY_INIT_MILLI_SEC);
                		nInitMilli *= 2;
                	} catch(InterruptedException e) {
                		Log.e(TAG, "Fail to retry to get MAC Address.");
                		break;
                	} catch(Exception e) {
                        Log.e(TAG, "Fail to set enable wifi.");
                		break;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Fail to get MAC Address.");
                break;
            }
		}
		// Handles exits by break or loop end while Wi-Fi is still on after this method enabled it;
		// the success path has already switched it off.
		try {
			if(!isDefMode && isWifiOn(context)) setWifiMode(context, false);
		} catch(Exception e) {
			Log.e(TAG, "Fail to set disable wifi.");
		}
		return macAddress;
	}

	/**
	 * Reports false both when the file is absent and when the check throws.
	 */
	static boolean existFile(Context context) {
		File file = context.getFileStreamPath(DEVICE_INFO_FILE);
		boolean isExist = false;
			try {
				isExist = file.exists();
			} catch (Exception e) {
				Log.e(TAG, "Fail to check existFile.");
		}
		return isExist;
	}

	/**
	 * Null or a non-matching address gives null. The address is uppercased when requested or when
	 * the domain is not Ixrorio. Nothing here lowercases.
	 */
	private static String changeMacAddressByServiceDomainRule(String macAddress,
			boolean needUpperCase) {

		Log.d(TAG, "MACADDRESS : " + macAddress + " toUpperCase : " + needUpperCase);

		if (macAddress == null) {
			return null;
		}


		Log.d(TAG, "get String = " + macAddress);

		if (macAddress.matches(MAC_ADDRESS_REG_EXPRESSION)) {
			if(needUpperCase || !HSPServiceDomain.isIxrorio()) macAddress = macAddress.toUpperCase();
			Log.d(TAG, "RESULT MACADDRESS : " + macAddress + " toUpperCase : "
					+ needUpperCase);
		} else {
			Log.e(TAG, "MacAddress Format Error.");
			macAddress = null;
		}

		return macAddress;
	}

	static void saveMacAddressToFile(Context context, String macAddress) {
		if (writeToFile(context, macAddress)) {
			Log.d(TAG, "Success to save device info file");
		} else {
			Log.e(TAG, "Fail to save device info file");
		}
	}

	/**
	 * Replaces any previous content with one encrypted line without a line break, which
	 * getStringFromFile reads back as its first line; returns true only when nothing threw.
	 */
	private static boolean writeToFile(Context context, String macAddress) {
		File file = context.getFileStreamPath(DEVICE_INFO_FILE);
		boolean isWritten = false;

		try {
			try (FileWriter fileWriter = new FileWriter(file)) {
				fileWriter.append(
                    AES128.encrypt(ENCRYPTION_SEED, macAddress));
				fileWriter.flush();
			}

			isWritten = true;
		} catch (Exception e) {
			Log.e(TAG, "Fail to write file.");
		}
		return isWritten;
	}

    /**
     * Creates the shared file if needed and overwrites it with the plain ID; returns false when
     * storage is not mounted or the write fails.
     */
    private static boolean writeToExternalStorage(String deviceId) {
        boolean isWritten=false;

        try{
            String storageState = Environment.getExternalStorageState();
            if ("mounted".equalsIgnoreCase(storageState)){
                File tempFile = new File(Environment.getExternalStorageDirectory(), EXTERNAL_DEVICEID_FILE);

                if(!tempFile.exists()) tempFile.createNewFile();
                try (FileWriter fw = new FileWriter(tempFile)) {
                    fw.append(deviceId);
                    fw.flush();
                }

                isWritten=true;
            }else{
                Log.d(TAG,"writeToExternalStorage : no mount" + storageState);
            }
        }catch(Exception e){
            Log.e(TAG, "Fail to write file." + e.getMessage());
        }

        return isWritten;
    }

	public static String getMacAddress(Context context) {
		return getMacAddress(context, false);
	}

	/**
	 * Lookup order: cached value, then the private file, then, if that result is missing or
	 * malformed, a generated address on an emulator or a Wi-Fi read on a device. Any exception
	 * returns "" rather than null, but a failed Wi-Fi read can still return null.
	 */
	public static String getMacAddress(Context context, boolean needUpperCase) {
		try {
			String macAddress = null;
			if (!StringUtil.isEmpty(mMacAddress)) {
				macAddress = mMacAddress;
			} else if (existFile(context)) {
				Log.d(TAG, "Device info file exists.");
				macAddress = getStringFromFile(context);
			}

			// A file value that passes this check is returned without filling mMacAddress, so the
			// file is read again on the next call.
			macAddress = changeMacAddressByServiceDomainRule(macAddress,
					needUpperCase);

			if (macAddress == null) {
				Log.d(TAG, "Correct device info does not exists.");
				if (isRunningOnEmulator()) {
					macAddress = generateMacAddress();
					saveMacAddressToFile(context, macAddress);
				} else {
					macAddress = getMacAddressFromDevice(context);
				}

				macAddress = changeMacAddressByServiceDomainRule(macAddress,
						needUpperCase);					
				// Caches the address in the case this call produced, so a later call that asks for
				// no uppercase still gets that cached form.
				mMacAddress = macAddress;
			} 

			return macAddress;
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
		return "";
	}

	public static String getEncryptMacAddress(Context context, boolean needUpperCase) {
		String macAddress = getMacAddress(context, needUpperCase);
		// Keeps null as null; an empty string from a failed lookup is still hashed.
		return macAddress == null ? null : encryptByteArrayTo20Chars(macAddress.getBytes());
	}

	public static String getDeviceId(Context context) {
		return getDeviceUtilInstance().getDeviceId(context);
	}

	public static String getUdid(Context context) {
		return getUdid(context,false);
	}

	/**
	 * Hashes the MAC address followed by the device ID into 20 hex characters. Returns "FAIL" when
	 * the MAC is null or empty or the device ID is null.
	 */
	public static String getUdid(Context context, boolean needUpperCase) {
		String deviceId = null;
		String macAddress = null;
		try {
			deviceId = getDeviceId(context);
			macAddress = getMacAddress(context, needUpperCase);
		} catch (Exception e) {
			Log.e(TAG, "Fail to get Device ID.", e);
		}

		Log.i(TAG, "getUdid> Device ID = " + deviceId);
		Log.i(TAG, "getUdid> Mac Address = " + macAddress);

		String result = "FAIL";

		if (!TextUtils.isEmpty(macAddress) && (deviceId != null)) {
			String concatedInfo = macAddress + deviceId;
			result = encryptByteArrayTo20Chars(concatedInfo.getBytes());
			Log.d(TAG, "Encrypted String : " + result);
		}

		return result;
	}

    public static String getGuestUUID() {
        return UUID.randomUUID().toString();
    }
    
	/**
	 * Uses the shared ResourceUtil context, not one passed by the caller. Concatenating with ""
	 * turns null values into "null", so every part has a hash code. The Android ID hash forms the
	 * high 64 bits, and the device ID hash shifted left 32 bits, ORed with the SIM serial hash,
	 * forms the low 64.
	 */
	public static String getGameUUID() {
		Log.d(TAG, "getGameUUID");
		
		TelephonyManager tManager = (TelephonyManager) ResourceUtil.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice = "" + getDeviceId(ResourceUtil.getContext());
		String tmSerial = "" + tManager.getSimSerialNumber();
		String androidID = "" + Settings.Secure.getString(ResourceUtil.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		UUID deviceUuid = new UUID(androidID.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();

	}

	public static String getNetworkType(Context context) {
		String networkType = "unknown";

		try {
			
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			
			// With no active network getActiveNetworkInfo returns null, so this call throws and
			// the method returns "unknown". Any mobile network, whatever its generation, is
			// reported as "3g".
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				networkType= "3g";
			} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				networkType= "wifi";
			} else {
				networkType = info.getTypeName().toString();
			} 
			
		} catch(Exception e) {
			Log.e(TAG, "getNetworkType Error " , e);	
		}


		return networkType;
	}

	public static String getPhoneNumber(Context context) {
		Log.d(TAG, "getPhoneNumber");
		TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String myPhoneNumber = null;
		try {
			// Any exception, such as a missing permission, leaves the result null.
			myPhoneNumber = tManager.getLine1Number();
			Log.d(TAG, "myPhoneNumber=" + myPhoneNumber);
		} catch(Exception e) {
			Log.d(TAG, ""+ e);	
		}
		
		return myPhoneNumber;
	}
	
    /**
     * Checks memory, then preferences under the DEVICE_INFO_FILE key, then the external file. Only
     * when all are empty does it make a random UUID and store it in preferences and the external
     * file. A value found externally is copied into preferences.
     */
    public static String getPushUdid(Context context) {
		Log.d(TAG, "getPushUdid : " + mPushDeviceId);
        if(!StringUtil.isEmpty(mPushDeviceId)) {
            return mPushDeviceId;
        }

		mPushDeviceId = PreferenceUtil.getValPreferenceWithPackg(context, DEVICE_INFO_FILE);

		if(!StringUtil.isEmpty(mPushDeviceId)) {
			Log.d(TAG, "getPushUdid : getValPreference : " + mPushDeviceId);
            return mPushDeviceId;
        }

		mPushDeviceId = getTmpDeviceIdFromExternalFile();

		if(!StringUtil.isEmpty(mPushDeviceId)) {
           Log.d(TAG, "getPushUdid : getTmpDeviceIdFromExternalFile : " + mPushDeviceId);
			PreferenceUtil.savePreferenceWithPackg(context, DEVICE_INFO_FILE, mPushDeviceId);
			return mPushDeviceId;
		}

		// The new ID is kept and returned even when the external write fails.
		String temporarilyDeviceId = getGuestUUID();
		PreferenceUtil.savePreferenceWithPackg(context, DEVICE_INFO_FILE, temporarilyDeviceId);

		if(writeToExternalStorage(temporarilyDeviceId)) {
			Log.d(TAG, "Success to save temporarily device id in External File");
		}else{
            Log.d(TAG, "Failure to save temporarily device id in External File");
        }

		mPushDeviceId = temporarilyDeviceId;
        Log.d(TAG, "getPushUdid : save temporarilyDeviceId : " + mPushDeviceId);
        return mPushDeviceId;
	}
}
