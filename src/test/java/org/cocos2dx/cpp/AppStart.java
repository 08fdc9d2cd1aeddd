/*
 * Launches the activity named by the package's launcher intent under Robolectric and prints its
 * view tree, a text picture of the start screen. The shared PlatformServer is fetched first and
 * its base URL printed, and the server is stopped at the end.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.platform.PlatformServer;

/**
 * The start command (README): starts the platform stand-in on loopback, launches the activity the
 * manifest's launcher intent names, and prints what is on the screen. Not part of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        PlatformServer server = PlatformServer.shared();
        System.out.println("platform stand-in: " + server.baseUrl());
        Context ctx = RuntimeEnvironment.getApplication();
        // The launcher intent is resolved from the manifest; with no launcher activity it is null
        // and the next line throws.
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        System.out.println("activity: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        // Starting from the decor view covers the whole window, not only the content area.
        print(activity.getWindow().getDecorView(), "  ");
        server.stop();
    }

    /**
     * Prints depth first, two more spaces per level. Each line gives the class, the tag if any,
     * the text if it is a TextView, and the size, plus (hidden) when the view is not VISIBLE.
     */
    private static void print(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String tag = view.getTag() != null ? " tag=" + view.getTag() : "";
        System.out.println(indent + view.getClass().getName() + tag + text
                + " " + view.getWidth() + "x" + view.getHeight()
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
