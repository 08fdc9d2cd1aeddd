/*
 * Static facade through which native code drives the location implementation object, and through
 * which that object's events reach native code. initialize creates the single implementation.
 * checkLocationPermission, updatLocation and removeUpdatLocation dereference it, so calling them
 * before initialize throws NullPointerException. onLocationChanged and onProviderDisabled forward
 * straight to their native counterparts.
 */
package com.garnevo.marveltsumtsum;

import android.app.Activity;
import android.util.Log;

public class LocationManagerJni {
	
	static final String TAG = "LocationManagerJni";
	
	/**
	 * Created once by initialize and kept afterwards, so a later initialize call with another
	 * activity is ignored.
	 */
	private static LocationManagerJniImpl impl = null;
	
	public static native void LocationManagerOnPermissionOK();
	public static native void LocationManagerOnPermissionNG();
	public static native void LocationManagerOnLocationFailed();
	public static native void LocationManagerOnLocationChanged(double latitude, double longitude);
	public static native void LocationManagerOnProviderDisabled();
	
	
	/*位置情報の権限チェック*/
	public static boolean checkLocationPermission()
	{
		Log.d(TAG, "checkLocationPermission");
		return impl.checkLocationPermission();
	}
	
	public static void initialize(Activity activity)
	{
		Log.d(TAG, "initialize");
		if( impl == null )
		{
			impl = new LocationManagerJniImpl();
			impl.initialize( activity );
		}
	}
	
	public static void onLocationChanged(final double latitude, final double longitude)
	{
		Log.d(TAG, "onLocationChanged");
		LocationManagerJni.LocationManagerOnLocationChanged(latitude, longitude);
	}
	
	public static void onProviderDisabled()
	{
		Log.d(TAG, "onProviderDisabled");
		LocationManagerJni.LocationManagerOnProviderDisabled();
	}
	
	public static void removeUpdatLocation()
	{
		Log.d(TAG, "removeUpdatLocation");
		impl.removeUpdatLocation();
	}
	
	public static boolean updatLocation()
	{
		Log.d(TAG, "updatLocation");
		return impl.updatLocation();
	}

	
}
