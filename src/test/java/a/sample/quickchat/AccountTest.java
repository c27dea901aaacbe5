/*
 * Exercises MainActivity's account flows through the Driver helpers. Each test starts on an
 * emptied database and drives whichever MaterialDialog is showing by typing into its custom-view
 * fields and pressing its positive button. It then checks toasts, dialog titles and the records it
 * reads back through Firebase. Fixtures such as bobRegistered and aliceWithBob leave the app
 * logged out or signed in, so each test starts from the state it needs without repeating those
 * steps.
 */
package a.sample.quickchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Register, log in, forgot password, change password and log out. */
public class AccountTest extends Driver {

    @Test
    public void registerCreatesTheAccountSignsInAndWritesBothRecords() {
        MainActivity activity = start();
        register("Bob", BOB_PHONE, "bob@chat.io", "bobpass");
        String uid = uid(activity);
        // The record under users/<uid> holds the profile typed into the register dialog; updates
        // is compared with 0L, so the check only passes if the value comes back as a Long.
        Map<?, ?> user = (Map<?, ?>) read("users/" + uid);
        assertEquals("Bob", user.get("firstName"));
        assertEquals(BOB_PHONE, user.get("phone"));
        assertEquals("bob@chat.io", user.get("userEmail"));
        assertEquals(0L, user.get("updates"));
        // A node keyed by the uid holds the user's entries, and the user's own entry is among them
        // with the same first name.
        assertEquals("Bob", read(uid + "/" + uid + "/firstName"));
        // A successful registration also signs in, so no dialog may remain showing.
        assertFalse(dialog().isShowing());
    }

    @Test
    public void registerIsEnabledOnlyWhenEveryFieldPasses() {
        start();
        tap(dialog(), R.id.textView);
        MaterialDialog dialog = dialog();
        type(dialog, R.id.name, "Bob");
        type(dialog, R.id.phone, "123456789");
        type(dialog, R.id.email, "b@c");
        type(dialog, R.id.password, "abcd");
        assertTrue(canSubmit(dialog));

        // Each index across the three arrays is one case: with every other field valid, the
        // failing value must disable the positive button, and the passing value re-enables it
        // before the next case. The name is tried twice, once at 2 characters (too short) and once
        // at 15 (too long). The phone fails at 8 digits and passes at 9, the email fails without
        // an @, and the password fails at 3 characters and passes at 4.
        int[] ids = {R.id.name, R.id.name, R.id.phone, R.id.email, R.id.password};
        String[] failing = {"Bo", "Bartholomew Bob", "12345678", "bc", "abc"};
        String[] passing = {"Bob", "Bob", "123456789", "b@c", "abcd"};
        for (int i = 0; i < ids.length; i++) {
            type(dialog, ids[i], failing[i]);
            assertFalse(failing[i], canSubmit(dialog));
            type(dialog, ids[i], passing[i]);
        }
        // The error texts are checked after the loop, which has left every field valid, so each
        // message belongs to the one field just changed.
        type(dialog, R.id.name, "Bo");
        assertEquals("User name should be more than 2 char", field(dialog, R.id.name).getError().toString());
        type(dialog, R.id.name, "Bartholomew Bob");
        assertEquals("User name should be less than 15 char", field(dialog, R.id.name).getError().toString());
        type(dialog, R.id.password, "abc");
        assertEquals("Password should be more than 3 char", field(dialog, R.id.password).getError().toString());
    }

    @Test
    public void registerWithAnEmailInUseToastsAndShowsTheDialogAgain() {
        // bobRegistered leaves that account in place and the login dialog showing, so this
        // registration reuses an email that is already taken.
        bobRegistered();
        register("Bobby", "5550009999", "bob@chat.io", "other");
        // The toast carries the authentication error's message, and the register dialog is shown
        // again instead of closing.
        assertEquals("The specified email address is already in use.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        assertEquals("Register", dialog().getTitleView().getText().toString());
    }

    @Test
    public void logInClosesTheDialogAndLoadsTheGreetingAndChatList() {
        // aliceWithBob signs Alice in with Bob among her phone contacts; logging out returns to
        // the login dialog on the same activity.
        aliceWithBob().logout();
        idle();
        logIn("alice@chat.io", "alicepass");
        MainActivity activity = controller.get();
        assertFalse(dialog().isShowing());
        assertTrue(((TextView) activity.findViewById(R.id.greetings)).getText().toString().contains("Alice"));
        // A non-empty chat list shows that the contacts were loaded after this login.
        assertTrue(((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0);
    }

    @Test
    public void logInRulesAndWrongPassword() {
        bobRegistered();
        MaterialDialog dialog = dialog();
        // "bo" is not an email, so submit stays disabled even with a valid password; next, a valid
        // email with a 3-character password must also stay disabled.
        type(dialog, R.id.name, "bo");
        type(dialog, R.id.password, "bobpass");
        assertFalse(canSubmit(dialog));
        type(dialog, R.id.name, "bob@chat.io");
        type(dialog, R.id.password, "bob");
        assertFalse(canSubmit(dialog));

        // Both field rules pass here, so the failure comes from the sign-in itself, and the login
        // dialog must stay up.
        logIn("bob@chat.io", "wrongpass");
        assertEquals("The specified password is incorrect.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        assertEquals("Log in", dialog().getTitleView().getText().toString());
    }

    @Test
    public void theEyeIconHidesAndShowsThePassword() {
        start();
        EditText password = field(dialog(), R.id.password);
        // The test expects the first tap to mask the field and the second tap to unmask it again.
        tap(dialog(), R.id.showHide);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        tap(dialog(), R.id.showHide);
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void forgotPasswordGoesBackToLoginOrToastsForAnUnknownEmail() {
        bobRegistered();
        // textView2 on the login dialog opens the reset dialog, which takes the email in the field
        // whose id is name.
        tap(dialog(), R.id.textView2);
        MaterialDialog reset = dialog();
        assertEquals("Reset password", reset.getTitleView().getText().toString());
        // A short address like this one must keep submit disabled under the reset dialog's email
        // rule.
        type(reset, R.id.name, "b@c.i");
        assertFalse(canSubmit(reset));
        // An address with no account keeps the reset dialog open with the error toast; a known one
        // must switch back to the login dialog.
        type(reset, R.id.name, "nobody@chat.io");
        submit(reset);
        assertEquals("The specified user does not exist.", ShadowToast.getTextOfLatestToast());
        assertTrue(reset.isShowing());

        type(reset, R.id.name, "bob@chat.io");
        submit(reset);
        assertEquals("Log in", dialog().getTitleView().getText().toString());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void changePasswordNeedsTheCurrentOneAndThenTheNewOneLogsIn() {
        MainActivity activity = start();
        register("Bob", BOB_PHONE, "bob@chat.io", "bobpass");
        // The change-password dialog is opened from the options menu while signed in.
        shadowOf(activity).clickMenuItem(R.id.changePass);
        idle();
        MaterialDialog change = dialog();
        type(change, R.id.currentPassword, "bobpass");
        // A 3-character new password keeps submit disabled even when the current password is
        // right.
        type(change, R.id.newPassword, "new");
        assertFalse(canSubmit(change));
        type(change, R.id.currentPassword, "wrongpass");
        type(change, R.id.newPassword, "newpass");
        // A wrong current password keeps the dialog open; the right one must close it, and the new
        // password must then work for a login after logout.
        submit(change);
        assertEquals("The specified password is incorrect.", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isShowing());

        type(change, R.id.currentPassword, "bobpass");
        submit(change);
        assertFalse(change.isShowing());
        activity.logout();
        idle();
        logIn("bob@chat.io", "newpass");
        assertFalse(dialog().isShowing());
    }

    @Test
    public void logOutShowsOneLoginDialogAndLoggingInLeavesNone() {
        MainActivity bob = start();
        register("Bob", BOB_PHONE, "bob@chat.io", "bobpass");
        bob.logout();
        idle();
        // Exactly one dialog must be showing after logout, so a second login dialog stacked on the
        // first would fail here.
        assertEquals(1, showing());
        logIn("bob@chat.io", "bobpass");
        // Logging in must close that dialog and leave none showing.
        assertEquals(0, showing());
    }

    /**
     * Counts the dialogs Robolectric recorded as shown that still show; one that was dismissed
     * stays in the list but adds 0.
     */
    static int showing() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            count += dialog.isShowing() ? 1 : 0;
        }
        return count;
    }

    @Test
    public void afterLogOutNothingOfTheEndedSessionActs() {
        MainActivity activity = aliceWithBob();
        String aliceUid = uid(activity);
        // Alice logs out and back in on the same activity, so anything attached during her first
        // session has to stay inert.
        activity.logout();
        idle();
        logIn("alice@chat.io", "alicepass");
        Map<String, Object> stranger = new HashMap<>();
        stranger.put("firstName", "Carol");
        stranger.put("updates", 1);
        stranger.put("newContact", 1);
        // Three writes land under Alice's node: a new contact Carol, an updates value on Alice's
        // own entry, then a new first name for Carol.
        write(aliceUid + "/carol", stranger);
        write(aliceUid + "/" + aliceUid + "/updates", 1);
        write(aliceUid + "/carol/firstName", "Caro");
        // Exactly two entries are expected, Bob and Carol, so Carol added a second time would show
        // up as three.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // The updates value written as 1 must still read 1 once the writes are handled.
        assertEquals(1L, read(aliceUid + "/" + aliceUid + "/updates"));

        activity.logout();
        idle();
        logIn("bob@chat.io", "bobpass");
        // After Bob logs in on the same activity, every model must carry his uid, so no entry
        // built for Alice's session may remain.
        for (UsersChatModel model : activity.mFireChatUsers) {
            assertEquals(bobUid, model.getCurrentUserUid());
        }
    }

    @Test
    public void logOutMarksOfflineEmptiesTheListsAndShowsTheLoginDialog() {
        MainActivity alice = aliceWithBob();
        String uid = uid(alice);
        // The discard_reminder menu item shows a confirmation dialog first, and submitting that
        // dialog logs out.
        shadowOf(alice).clickMenuItem(R.id.discard_reminder);
        idle();
        submit(dialog());
        // Logout must store offline under users/<uid>/connection, empty the chat list and show the
        // login dialog.
        assertEquals("offline", read("users/" + uid + "/connection"));
        assertEquals(0, ((RecyclerView) alice.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("Log in", dialog().getTitleView().getText().toString());
        assertTrue(dialog().isShowing());
    }
}
