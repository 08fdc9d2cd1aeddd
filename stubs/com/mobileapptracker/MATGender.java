/* Stand-in for MobileAppTracker's MATGender. */
package com.mobileapptracker;

public enum MATGender { MALE, FEMALE, UNKNOWN }
