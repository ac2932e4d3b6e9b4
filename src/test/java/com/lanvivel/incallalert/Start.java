/*
 * Builds the launcher activity in Robolectric and prints its title, every visible table row and
 * the status line to standard output. main runs this class through JUnitCore, prints each
 * failure's trace to stderr and exits with 0 on success, 1 otherwise. setUpHost is shared with
 * other tests and must run before any activity is built. print walks the view tree down to table
 * rows, and collect flattens one row into a single line.
 */
package com.lanvivel.incallalert;

import android.app.Application;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.lanvivel.library.LanvivelDialer;
import com.lanvivel.library.LanvivelLibrary;
import com.lanvivel.library.LanvivelTrace;
import com.lanvivel.stubs.PhoneProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app's launcher screen in Robolectric, the host here, and prints what it shows.
 * The host's part only: the device's ANDROID_ID and the phone's providers (stubs/PhoneProvider).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** What a device has and Robolectric leaves out, on a freshly started process. */
    static void setUpHost(String androidId) {
        Application app = RuntimeEnvironment.getApplication();
        // These static fields hold the library objects the app code reads. Each call replaces them
        // with new instances.
        com.lanvivel.incallalert.Application.l = new LanvivelLibrary();
        L.Trace = new LanvivelTrace();
        L.Dialer = new LanvivelDialer();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        // A single provider stub is created for the call log, SMS and MMS authorities, so the
        // app's queries against them reach the stub.
        Robolectric.buildContentProvider(PhoneProvider.class).create("call_log;sms;mms");
    }

    @Test
    public void start() {
        setUpHost("5f2d0c41a3b7e9d6");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("== " + activity.getTitle() + " ==");
        print(activity.getWindow().getDecorView());
        TextView status = activity.findViewById(R.id.mainTextViewStatus);
        // The status text prints only while its view is VISIBLE; otherwise the line reads (none).
        System.out.println("Status: " + (status.getVisibility() == View.VISIBLE ? status.getText() : "(none)"));
    }

    /** Each visible row: its texts, and the names of its action icons. */
    private static void print(View view) {
        // A row is printed as one line and not searched further for nested rows. A hidden row is
        // skipped together with all of its children.
        if (view instanceof TableRow) {
            if (view.getVisibility() == View.VISIBLE) {
                StringBuilder line = new StringBuilder();
                collect(view, line);
                System.out.println(line.toString().trim());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    private static void collect(View view, StringBuilder line) {
        if (view instanceof TextView) {
            // Texts after the first are joined with ": ", so a two-text row reads label: value.
            line.append(line.length() == 0 ? "" : ": ").append(((TextView) view).getText());
        } else if (view instanceof ImageView && view.getId() != View.NO_ID
                && !view.getResources().getResourceEntryName(view.getId()).matches(".*(Edit|Help)")) {
            // Only icons with an id whose entry name does not end in Edit or Help are named. The
            // resource the drawable was created from is read through its shadow.
            int resId = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            // The name is shortened by removing dw_icon_ and _48x48, so dw_icon_call_48x48 would
            // print as [call].
            line.append(" [").append(view.getResources().getResourceEntryName(resId).replaceAll("dw_icon_|_48x48", "")).append("]");
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), line);
            }
        }
    }
}
