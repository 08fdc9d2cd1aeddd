/*
 * Carries an opaque native pointer and returns SDK results to native code. onSuccess and onFailure
 * each post a Runnable through AppActivity.runOnGLThread, so the native handler runs on the game's
 * GL thread after the Java call has already returned.
 */
package com.garnevo.marveltsumtsum;

import org.cocos2dx.cpp.AppActivity;

public class JavaNativeListener {

	private long mDelegate;
	
	public JavaNativeListener(long delegate) {
		super();
		this.mDelegate = delegate;
	}
	public void onFailure(final int errorcode) {
		// Copied into a final local so the Runnable can capture it.
		final long delegate = this.mDelegate;
		AppActivity.getActivity().runOnGLThread(new Runnable() {  
			 
	        @Override  
	        public void run() {  
	           onNativeFailure(delegate, errorcode);  
	        }  
	    });
	}

	public void onSuccess() {
		final long delegate = this.mDelegate;
		AppActivity.getActivity().runOnGLThread(new Runnable() {  
			 
	        @Override  
	        public void run() {  
	           onNativeSuccess(delegate);  
	        }  
	    });
	}
	
	public native void onNativeFailure(long delegate, int errorcode);
	public native void onNativeSuccess(long delegate);
	
	
}
