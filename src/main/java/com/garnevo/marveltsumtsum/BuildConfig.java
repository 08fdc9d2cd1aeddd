package com.garnevo.marveltsumtsum;

public final class BuildConfig {
	public final static boolean DEBUG = false; 
}
