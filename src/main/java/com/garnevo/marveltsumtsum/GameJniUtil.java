/*
 * Gives native code static access to platform services by forwarding each call to a single shared
 * GameJniUtilImpl. initialize creates that instance from the AppActivity; once it exists, further
 * calls are ignored, even when they pass another activity. Before that, every other method does
 * nothing, apart from logging, or returns a neutral value: false for the boolean methods, an empty
 * string for the string getters and null from getGameHelper.
 */
package com.garnevo.marveltsumtsum;

import android.util.Log;

import com.google.example.games.basegameutils.GameHelper;

import org.cocos2dx.cpp.AppActivity;

public class GameJniUtil {
	
	static final String 			TAG				= "GameJniUtil";
    /**
     * Null until initialize runs; nothing in this class resets it afterwards.
     */
    private static GameJniUtilImpl  impl;
	
	public static void setDialogListener(JavaNativeListener listener) {
		Log.d(TAG, "GameJniUtil::setDialogListener");
		if(impl != null)
		{
			impl.setDialogListener(listener);
		}
	}
	
	public static void registLocalNotication(String message, int displayTime) {
		Log.d(TAG, "GameJniUtil::registLocalNotication");
		if(impl != null)
		{
			impl.registLocalNotication(message, displayTime);
		}
	}
	
	/**
	 * The only forwarding method that logs an error when called before initialize; the others stay
	 * silent about it.
	 */
	public static void cancelAllLocalNotication() {
		Log.d(TAG, "GameJniUtil::cancelAllLocalNotication");
		if(impl == null)
		{
			Log.e(TAG, "GameJniUtil::cancelAllLocalNotication init error  please src check ");
		}
		else
		{
			impl.cancelAllLocalNotication();
		}
	}

	/**
	 * impl is assigned before impl.initialize(activity) runs, so if that call throws, impl stays
	 * set and later initialize calls do not retry.
	 */
	public static void initialize(AppActivity activity) {
        if(impl == null)
        {
            impl = new GameJniUtilImpl();
            impl.initialize(activity);
            Log.d(TAG, "GameJniUtil::initialize");
        }
	}

	public static void setOutFrame(float width, float height, float vwidth, float vheight){
        if(impl != null)
        {
            impl.setOutFrame(width, height, vwidth, vheight);
        }
	}

	public static void removeDialog(){
        if(impl != null)
        {
            impl.removeDialog();
        }
	}
    
    public static void showDialog(String title, String message){
        if(impl != null)
        {
            impl.showDialog(title, message);
        }

	}

	public static void vibrate(){
        if(impl != null)
        {
            impl.vibrate();
        }
	}

	/**
	 * A false result can mean either that initialize has not run or that the implementation itself
	 * returned false.
	 */
	public static boolean sendSMSMessage(String message){
        if(impl != null){ return impl.sendSMSMessage(message);}else{return false;}
		
	}

	public static boolean openBrowser(String url){
        if(impl != null){ return impl.openBrowser(url);}else{return false;}
		
	}

    public static void setDeviceLanguageCode(String languageCode)
    {
        if(impl != null)
        {
            impl.setDeviceLanguageCode(languageCode);
        }
    }
    
    public static String getAppDisplayName(){
        if(impl != null){ return impl.getAppDisplayName();}else{return "";}
    }

    public static String getInsideVersion(){
        if(impl != null){ return impl.getInsideVersion();}else{return "";}
    }

    public static String getBundleId(){
        if(impl != null){ return impl.getBundleId();}else{return "";}
    }

    public static String getUserViewAppVersion(){
        if(impl != null){ return impl.getUserViewAppVersion();}else{return "";}
		
	}

    public static String getOSVersion(){
        if(impl != null){ return impl.getOSVersion();}else{return "";}
		
	}

    public static String getDeviceInfo(){
        if(impl != null){ return impl.getDeviceInfo();}else{return "";}
		
	}

    public static String getNativeDefaultLocalTime(String timeZoneIdentifier, String time){
        if(impl != null){ return impl.getNativeDefaultLocalTime(timeZoneIdentifier, time);}else{return "";}
		
	}
	
	public static boolean isTablet(){
		if(impl != null){ return impl.isTablet();}else{return false;}
	}

    /**
     * Unlike the string getters, this returns null rather than a default, so callers must check
     * the result before using the helper.
     */
    public static GameHelper getGameHelper() {
        if(impl == null){return null;}else{return impl.getGameHelper();}
    }

    public static void connect() {
        Log.d(TAG, "GameJniUtil::connect");
        if(impl != null){impl.connect();}
    }

    /**
     * With no instance, the listener is dropped and never called.
     */
    public static void connectWithListener(JavaNativeListener listener) {
        Log.d(TAG, "GameJniUtil::connectWithListener");
        if(impl != null){impl.connectWithListener(listener);}
	}

    public static void clearAchivement( String achieveName )
    {
        Log.d(TAG, "GameJniUtil::clearAchivement");
        if(impl != null)
        {
            impl.clearAchivement(achieveName);
        }
    }

    public static void showAchievements()
    {
        Log.d(TAG, "GameJniUtil::showScore");
        if(impl != null)
        {
            impl.showAchievements();
        }
    }
}
