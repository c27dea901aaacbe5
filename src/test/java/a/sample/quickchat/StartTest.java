/*
 * Checks what MainActivity does when it first starts. When signed out, it must show its views and
 * the login dialog, request the contacts permission, and finish if that permission is denied.
 * Without a network it must show a no-connection dialog first, whose retry either goes on to login
 * or finishes the activity. Network state is set on the ConnectivityManager shadow before start,
 * and the offline dialog must already be showing when start returns.
 */
package a.sample.quickchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The main screen opens, asks for the network and the contacts permission. */
public class StartTest extends Driver {

    @Test
    public void signedOutStartShowsTheMainScreenTheLoginDialogAndAsksForContacts() {
        // Driver grants the permission before each test, so this test revokes it so that the
        // activity has to request it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity activity = start();
        assertEquals("QuickChat", activity.getTitle().toString());
        for (int id : new int[]{R.id.greetings, R.id.recycler_view, R.id.chat_recycler_view, R.id.editText,
                R.id.imageButton2, R.id.searchView}) {
            assertNotNull(activity.findViewById(id));
        }
        assertTrue(dialog().isShowing());
        assertEquals("Log in", dialog().getTitleView().getText().toString());
        assertEquals(Manifest.permission.READ_CONTACTS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void deniedContactsPermissionClosesTheApp() {
        MainActivity activity = start();
        // The denial is delivered by calling the callback directly with the activity's own request
        // code.
        activity.onRequestPermissionsResult(activity.MY_PERMISSIONS_REQUEST_READ_CONTACTS,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutNetworkTheDialogTriesAgainThenProceeds() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so that it can be restored before the retry.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = start();
        MaterialDialog offline = dialog();
        assertEquals("No connection", offline.getTitleView().getText().toString());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back, submitting must move on to the login dialog and leave the
        // activity running.
        submit(offline);
        assertFalse(activity.isFinishing());
        assertEquals("Log in", dialog().getTitleView().getText().toString());
    }

    @Test
    public void withoutNetworkTheDialogClosesTheAppWhenStillOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = start();
        // With the network still missing, submitting must finish the activity.
        submit(dialog());
        assertTrue(activity.isFinishing());
    }
}
