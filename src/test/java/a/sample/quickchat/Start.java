/*
 * Launches MainActivity once under Robolectric from a plain main method and prints the activity
 * title and, if a dialog is showing, that dialog's title.
 */
package a.sample.quickchat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Starts QuickChat as a user would: Robolectric launches MainActivity; prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        // JUnitCore runs the single test so the Robolectric runner builds the Android environment;
        // the exit code is 0 only if it passed.
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Title: " + activity.getTitle());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // The title view is found by the MaterialDialogs library's own id, since the dialog is
            // held here only as a plain Dialog.
            TextView title = dialog.findViewById(com.afollestad.materialdialogs.R.id.md_title);
            System.out.println("Dialog: " + title.getText());
        }
    }
}
