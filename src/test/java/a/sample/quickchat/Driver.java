/*
 * Base class for the Robolectric tests. Before each test it empties the database and installs a
 * contacts provider, then offers helpers that act on MainActivity as a user would. The UI helpers
 * work on the latest MaterialDialog and run the main looper after each click, so database
 * callbacks and newly shown dialogs are in place before the next step. read and write reach the
 * same Firebase URL as the app, while databases and listeners use reflection to clear the
 * databases or count the listeners at a path.
 */
package a.sample.quickchat;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.providers.contacts.DeviceContactsProvider;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Drives MainActivity as a user would, on a fresh database and a phone with a contacts app. */
@RunWith(RobolectricTestRunner.class)
public abstract class Driver {
    /**
     * Every Firebase reference in these helpers is built from this URL; listeners looks its
     * database up by the host part alone.
     */
    static final String URL = "https://quickchat-db.example/";
    static final String BOB_PHONE = "5550001111";
    /**
     * Set by start; close and tests that need the activity after a restart go through it.
     */
    ActivityController<MainActivity> controller;
    /**
     * Set only by bobRegistered, and null in tests that never call it.
     */
    String bobUid;

    @Before
    public void freshPhoneAndDatabase() throws Exception {
        // Clearing the map of databases gives each test an empty database.
        databases().clear();
        // Registers a contacts provider under the standard authority, so the app can read and add
        // phone contacts.
        Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
        // Contacts access is granted by default; a test that needs it denied revokes it before
        // calling start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // AsyncTasks run at once on the calling thread, so their work has finished by the time the
        // looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    MainActivity start() {
        // setup takes the activity through create, start and resume; idling then runs what it
        // posted, such as the first dialog.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /** Closes the app: the activity stops and is destroyed. */
    void close() {
        controller.pause().stop().destroy();
        idle();
    }

    static void idle() {
        // Runs every task queued on the main looper so far, including callbacks the database has
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's tasks, a thousand at most; true if it then has none left. */
    static boolean settles() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The cap of 1000 stops a looper that keeps posting tasks from spinning forever; false
        // then tells the caller it never went idle.
        for (int i = 0; i < 1000 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        return looper.isIdle();
    }

    static MaterialDialog dialog() {
        // Robolectric keeps the last dialog shown even after it is dismissed, so tests check
        // isShowing separately.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static EditText field(MaterialDialog dialog, int id) {
        return (EditText) dialog.getCustomView().findViewById(id);
    }

    static void type(MaterialDialog dialog, int id, String text) {
        field(dialog, id).setText(text);
    }

    static void tap(MaterialDialog dialog, int id) {
        dialog.getCustomView().findViewById(id).performClick();
        idle();
    }

    static boolean canSubmit(MaterialDialog dialog) {
        // The positive button's enabled state shows whether every field rule in the dialog passes.
        return dialog.getActionButton(DialogAction.POSITIVE).isEnabled();
    }

    static void submit(MaterialDialog dialog) {
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    /** Fills the register dialog, opened from the login dialog's link, and submits it. */
    static void register(String name, String phone, String email, String password) {
        // textView is the login dialog's link to registration; dialog() afterwards returns the
        // register dialog it opened.
        tap(dialog(), R.id.textView);
        MaterialDialog dialog = dialog();
        type(dialog, R.id.name, name);
        type(dialog, R.id.phone, phone);
        type(dialog, R.id.email, email);
        type(dialog, R.id.password, password);
        submit(dialog);
    }

    static void logIn(String email, String password) {
        MaterialDialog dialog = dialog();
        type(dialog, R.id.name, email);
        type(dialog, R.id.password, password);
        submit(dialog);
    }

    /** Bob registers on this phone and logs out. */
    MainActivity bobRegistered() {
        MainActivity activity = start();
        register("Bob", BOB_PHONE, "bob@chat.io", "bobpass");
        // The uid is read before logout, while it is still stored in the preferences.
        bobUid = uid(activity);
        activity.logout();
        idle();
        return activity;
    }

    /** After Bob has registered, Alice, with Bob in her phone's contacts, registers on the app. */
    MainActivity aliceWithBob() {
        // Bob's number goes into the device contacts through his logged-out activity, and that
        // activity is closed before Alice's start.
        bobRegistered().WritePhoneContact("Bob", BOB_PHONE);
        close();
        MainActivity alice = start();
        register("Alice", "5550002222", "alice@chat.io", "alicepass");
        return alice;
    }

    static String uid(MainActivity activity) {
        // The signed-in uid is kept in the activity's preferences under currentUserId; null when
        // none is stored.
        return activity.pref.getString("currentUserId", null);
    }

    static Object read(String path) {
        // A one-element array lets the anonymous listener hand the value back; it stays null if no
        // callback ran during idle.
        final Object[] value = new Object[1];
        new Firebase(URL).child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
        idle();
        return value[0];
    }

    /** The stand-in's databases by host. */
    static Map<?, ?> databases() throws Exception {
        // Reflection reads the static ALL map on com.firebase.client.Database, whose keys are
        // hosts.
        return ReflectionHelpers.getStaticField(Class.forName("com.firebase.client.Database"), "ALL");
    }

    /** How many listeners the stand-in database holds at a path. */
    static int listeners(String path) throws Exception {
        // Each registration's query path is a list of segments, so the given path is split on "/"
        // into the same form for the comparison.
        Object database = databases().get("quickchat-db.example");
        int count = 0;
        for (Object registration : ReflectionHelpers.<List<?>>getField(database, "registrations")) {
            Object query = ReflectionHelpers.getField(registration, "query");
            count += ReflectionHelpers.getField(query, "path").equals(Arrays.asList(path.split("/"))) ? 1 : 0;
        }
        return count;
    }

    static void write(String path, Object value) {
        // setValue replaces whatever is at the path, and idling delivers the resulting events to
        // the app's listeners.
        new Firebase(URL).child(path).setValue(value);
        idle();
    }
}
