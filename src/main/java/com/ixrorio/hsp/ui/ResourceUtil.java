package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.ixrorio.hsp.HSPCore;

/** Looks the SDK's resources up by name ("hsp.push.last.alert.msg"), and holds the SDK's context. */
public class ResourceUtil {

    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    /** The game activity: HSPCore's, else the context given at initialize when it is one. */
    public static Activity getActivity() {
        if (HSPCore.getInstance() != null) {
            return HSPCore.getInstance().getGameActivity();
        }
        return sContext instanceof Activity ? (Activity) sContext : null;
    }

    /** aapt keeps dots in resource names, while R fields use '_': try the name as given, then with '_'. */
    private static int getId(String name, String type) {
        Context context = sContext;
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            id = context.getResources().getIdentifier(name.replace('.', '_'), type, context.getPackageName());
        }
        return id;
    }

    public static String getString(String name) {
        int id = getId(name, "string");
        return id == 0 ? name : sContext.getString(id);
    }

    public static String getString(String name, Object... args) {
        return String.format(getString(name), args);
    }

    public static int getColor(String name) {
        return sContext.getResources().getColor(getId(name, "color"), null);
    }

    public static Drawable getDrawable(String name) {
        return sContext.getResources().getDrawable(getId(name, "drawable"), null);
    }

    public static View getLayout(String name) {
        Context context = getActivity() != null ? getActivity() : sContext;
        return LayoutInflater.from(context).inflate(getId(name, "layout"), null);
    }
}
