/*
 * Starts the local server, launches the app's launcher activity the way Android would, and prints
 * the visible view tree. It can then tap views named in the taps property one after another and
 * print the screen after each tap. After every launch or tap, AppHost.settle runs posted work and
 * AppHost.launchStarted follows any activities started meanwhile. The screen is printed from the
 * latest showing dialog when there is one, otherwise from the activity window.
 */
package com.fenlenia.lsplat.lsbtvapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlenia.lsplat.ownserver.OwnServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start in its host: the cloud server stand-in runs, the launcher activity is launched
 * as Android would, and the screen that shows is printed. -Dtaps=a,b taps the views with those
 * texts (or id names) one after another, printing the screen after each.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dtaps=...]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // startCloud points own.base.url at the server's port, so it must run before the app is
        // launched.
        OwnServer server = AppHost.startCloud();
        // Receivers are rewired before the launcher runs, so its explicit broadcasts reach only
        // their addressee.
        AppHost.deliverExplicitBroadcastsToTheirReceiverOnly();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // Gives 1.5 s of main-thread time so that activities started during launch are queued
            // before launchStarted reads them.
            AppHost.settle(1500);
            activity = AppHost.launchStarted(activity);
            print(activity);
            // An unset property gives "" and split yields [""], which the blank check skips;
            // "-Dtaps=Login, ok" taps "Login" then "ok".
            for (String tap : System.getProperty("taps", "").split(",")) {
                if (tap.trim().isEmpty()) {
                    continue;
                }
                View view = find(topView(activity), tap.trim());
                if (view == null) {
                    System.out.println("no view \"" + tap + "\" to tap");
                    // The first missing view ends the run and the remaining taps are ignored;
                    // finally still stops the server.
                    return;
                }
                System.out.println("> tap \"" + tap.trim() + "\"");
                view.performClick();
                AppHost.settle(1500);
                activity = AppHost.launchStarted(activity);
                print(activity);
            }
        } finally {
            server.stop();
        }
    }

    private static View topView(Activity activity) {
        // A dialog that is still showing covers the activity, so both printing and tap lookup
        // start from its window.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    private static void print(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("== " + activity.getClass().getSimpleName() + (dialog != null && dialog.isShowing() ? " with a dialog" : ""));
        print(topView(activity), "");
    }

    private static void print(View view, String indent) {
        // Views that are not VISIBLE are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id have View.NO_ID (-1), so only positive ids are looked up.
        String id = view.getId() > 0 ? safeName(view) : "";
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            // Prints a line such as: TextView #title "Hello". Views with neither an id name nor
            // text are not printed, but their children still are.
            System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + (text.isEmpty() ? "" : " \"" + text + "\""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static String safeName(View view) {
        try {
            // getResourceEntryName throws for ids that have no resource entry; those views count
            // as having no name.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }

    private static View find(View view, String tap) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Text matches ignore case, but id names must match exactly; the first match in
        // depth-first order wins.
        if ((view instanceof TextView && tap.equalsIgnoreCase(((TextView) view).getText().toString()))
                || (view.getId() > 0 && tap.equals(safeName(view)))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), tap);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
