/*
 * Picks one push backend when the singleton is first built and forwards push calls to it by
 * reflection. It checks whether the Tencent register class can be loaded; if so that backend is
 * used, otherwise GCM is. The chosen class is loaded once into a field, and each public or package
 * method looks up a static method of that class by name and invokes it. Any reflection or target
 * failure is turned into a RuntimeException, so callers see one unchecked exception type whatever
 * went wrong.
 */
package com.ixrorio.hsp.push;

import android.content.Context;

import com.ixrorio.hsp.HSPMessage.HSPAlertAdPushAgreementCB;
import com.ixrorio.hsp.push.HSPPushManager.PushType;
import com.ixrorio.hsp.util.Log;

import java.lang.reflect.Method;

public final class PushBroker {
	/**
	 * Created lazily inside the synchronized getInstance, so concurrent first calls build at most
	 * one broker.
	 */
	private static PushBroker instance;
	private static final String TAG = PushBroker.class.getSimpleName();
	
	/**
	 * Only the field that matches pushType is ever assigned; the other stays null and is never
	 * read.
	 */
	private Class<?> mTCPushGCMClass;
	private Class<?> mTCPushTencentClass;
	/**
	 * Set once in the constructor and never changed; every forwarding method branches on it.
	 */
	private PushType pushType;
	
	private PushBroker(){
		//TCPush Tencent library.
		boolean isExistPushType = false;
		// Presence test only: a ClassNotFoundException is caught and leaves the flag false, which
		// makes GCM the fallback.
		try {
			Class.forName("com.ixrorio.hsp.push.TCPushTencentRegister");
			isExistPushType = true;
		} catch (Exception e) {
		}

		if (isExistPushType) {
			pushType = PushType.TCPush_TENCENT;
		} else {			
			pushType = PushType.TCPush_GCM;
		}
		
		// If the chosen class cannot be loaded, construction throws, so getInstance propagates the
		// exception, instance stays null, and the next call tries again.
		if(!initTCPush(pushType)){
			throw new RuntimeException("Push library init failed");
		}
	}

	public synchronized static PushBroker getInstance() {
		if (instance == null) {
			instance = new PushBroker();
		}
		return instance;
	}

	/**
	 * Loads the register class for the given type into its field; any load failure is logged and
	 * reported as false.
	 */
	private boolean initTCPush(PushType pushType) {
		try {
			if(pushType == PushType.TCPush_GCM) {
				mTCPushGCMClass = Class.forName("com.ixrorio.hsp.push.TCPushGCMRegister");
			} else if(pushType == PushType.TCPush_TENCENT) {
				mTCPushTencentClass = Class.forName("com.ixrorio.hsp.push.TCPushTencentRegister");
			}
		} catch (Exception e) {
			Log.i(TAG, "this is no TCPushGCM class" + e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * The target method is static, so invoke gets a null receiver; the result reaches the caller
	 * only through callback, and the boolean the target returns is discarded.
	 */
	public void getAdPushAgreement(final HSPAlertAdPushAgreementCB callback) {
		try {
			if(pushType == PushType.TCPush_GCM) {
				Method getAdAgreeResultMethod = mTCPushGCMClass.getDeclaredMethod("getAdPushAgreement", HSPAlertAdPushAgreementCB.class);
				getAdAgreeResultMethod.invoke(null, callback);
			} else if(pushType == PushType.TCPush_TENCENT) {
				Method getAdAgreeResultMethod = mTCPushTencentClass.getDeclaredMethod("getAdPushAgreement", HSPAlertAdPushAgreementCB.class);
				getAdAgreeResultMethod.invoke(null, callback);
			} else {
				Log.w(TAG, "getAdPushAgreement::Push library init failed.");
				throw new RuntimeException("getAdPushAgreement::Push library init failed");
			}
		} catch (Exception e) {
			// Wraps every failure, including exceptions thrown inside the target, in a new
			// exception without the original cause.
			throw new RuntimeException("getAdPushAgreement::Push library init failed");
		}
	}


	/**
	 * Calls the backend's no-argument static requestSubscription and unboxes its Boolean; context
	 * is not passed on.
	 */
	boolean requestSubscription(Context context) {
		Log.d(TAG, "requestSubscription");
		boolean resultFlag = false;
		try {
			if(pushType == PushType.TCPush_GCM) {
				Method method = mTCPushGCMClass.getDeclaredMethod("requestSubscription");			
				resultFlag = (Boolean) method.invoke(null);
			} else if(pushType == PushType.TCPush_TENCENT) {
				Method method = mTCPushTencentClass.getDeclaredMethod("requestSubscription");			
				resultFlag = (Boolean) method.invoke(null);
			}
		} catch (Exception e) {
			Log.e(TAG, "requestSubscription is occured exception." + e.getMessage());
			throw new RuntimeException("Push library requestSubscription failed");
		}
		return resultFlag;
	}
	
	/**
	 * Same lookup as requestSubscription, but a failure here is rethrown without being logged
	 * first.
	 */
	boolean requestUnsubscription(Context context) {
		Log.d(TAG, "requestUnsubscription");
		boolean resultFlag = false;
		try {
			if(pushType == PushType.TCPush_GCM) {
				Method method = mTCPushGCMClass.getDeclaredMethod("requestUnsubscription");			
				resultFlag = (Boolean) method.invoke(null);
			} else if(pushType == PushType.TCPush_TENCENT) {
				Method method = mTCPushTencentClass.getDeclaredMethod("requestUnsubscription");			
				resultFlag = (Boolean) method.invoke(null);
			}
		} catch (Exception e) {
			throw new RuntimeException("Push library requestUnsubscription failed");
			
		}
		return resultFlag;
	}

	/**
	 * The parameter types given to getDeclaredMethod must match the target's primitive booleans
	 * exactly, or NoSuchMethodException ends in the RuntimeException below; the booleans are
	 * autoboxed for invoke.
	 */
	public void setAdPushAgreement(final boolean adPushYn, final boolean adPushNightYn, final boolean useResultUI, final HSPAlertAdPushAgreementCB callback){
		try {
			if(pushType == PushType.TCPush_GCM) {
				Method setAdAgreementMethod = mTCPushGCMClass.getDeclaredMethod("setAdPushAgreement", boolean.class, boolean.class, boolean.class, HSPAlertAdPushAgreementCB.class);
				setAdAgreementMethod.invoke(null, adPushYn, adPushNightYn, useResultUI, callback);
			} else if(pushType == PushType.TCPush_TENCENT) {
				Method setAdAgreementMethod = mTCPushTencentClass.getDeclaredMethod("setAdPushAgreement", boolean.class, boolean.class, boolean.class, HSPAlertAdPushAgreementCB.class);
				setAdAgreementMethod.invoke(null, adPushYn, adPushNightYn, useResultUI, callback);
			} else {
				Log.w(TAG, "setAdPushAgreement::Push library init failed");
				throw new RuntimeException("setAdPushAgreement::Push library init failed");
			}
		} catch (Exception e) {
			Log.w(TAG, "setAdPushAgreement::Push library init failed" + e);
			throw new RuntimeException("setAdPushAgreement::Push library init failed.");
		}
	}
}
