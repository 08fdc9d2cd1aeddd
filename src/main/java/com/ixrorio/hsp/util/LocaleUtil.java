package com.ixrorio.hsp.util;

import java.util.Locale;

/** The device locale as ISO codes. */
public class LocaleUtil {

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
