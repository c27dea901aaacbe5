/*
 * Tests MainActivity features outside the account flows: the colour theme, invitations, voice
 * input, the emoji popup, the font dialog and the public calls that open store pages or another
 * messaging app. Each test first signs a user in with bobSignedIn. It then acts through menu
 * items, views or public methods and checks the started intents, log lines, toasts, stored
 * preferences and view state. The OpenKeyboard shadow is applied only to the emoji test.
 */
package a.sample.quickchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Colour theme, invitations, voice input, emoji and the public calls. */
public class ScreenTest extends Driver {

    /** The soft keyboard, open: it takes the bottom 300 pixels of the screen from the app's window. */
    @Implements(Display.class)
    public static class OpenKeyboard extends ShadowDisplay {
        /**
         * Robolectric injects here the real Display that this shadow wraps.
         */
        @RealObject
        Display display;

        @Implementation
        protected void getRectSize(Rect outSize) {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // Full width, with 300 taken off the height: metrics of 800 by 1280 give a rectangle
            // of 800 by 980.
            outSize.set(0, 0, metrics.widthPixels, metrics.heightPixels - 300);
        }
    }

    /**
     * Leaves the user registered and signed in, unlike bobRegistered, which logs out again.
     */
    MainActivity bobSignedIn() {
        MainActivity bob = start();
        register("Bob", BOB_PHONE, "bob@chat.io", "bobpass");
        return bob;
    }

    static void choose(MainActivity activity, int menuItem) {
        shadowOf(activity).clickMenuItem(menuItem);
        idle();
    }

    static int sendIcon(MainActivity activity) {
        // Returns the resource id the send button's image was created from, so a theme change can
        // be checked as a drawable id.
        return shadowOf(((ImageButton) activity.findViewById(R.id.imageButton)).getDrawable()).getCreatedFromResId();
    }

    static int listColour(MainActivity activity) {
        // The cast expects the list background to be a plain ColorDrawable.
        return ((ColorDrawable) activity.findViewById(R.id.recycler_view).getBackground()).getColor();
    }

    @Test
    public void aThemeColourRecoloursTheScreenAndIsRestoredAtTheNextStart() {
        MainActivity bob = bobSignedIn();
        choose(bob, R.id.colors);
        MaterialDialog palette = dialog();
        assertEquals("Pick a colour", palette.getTitleView().getText().toString());
        // button4 is one palette choice; picking it must close the palette at once.
        palette.getCustomView().findViewById(R.id.button4).performClick();
        idle();
        assertFalse(palette.isShowing());
        // The chosen colour must appear on both the list background and the status bar, and the
        // send icon must switch to send_04.
        assertEquals(0xFF009999, listColour(bob));
        assertEquals(0xFF009999, bob.getWindow().getStatusBarColor());
        assertEquals(R.drawable.send_04, sendIcon(bob));

        // A fresh activity after closing must show the same colour and icon, so the choice has to
        // be stored, not just applied to views.
        close();
        MainActivity again = start();
        assertEquals(0xFF009999, listColour(again));
        assertEquals(R.drawable.send_04, sendIcon(again));
    }

    @Test
    public void inviteStartsTheInvitationScreenAndReadsItsResult() {
        MainActivity bob = bobSignedIn();
        choose(bob, R.id.invite);
        // The invitation screen must be started for a result, with the activity's REQUEST_INVITE
        // code and a title extra.
        ShadowActivity.IntentForResult invitation = shadowOf(bob).getNextStartedActivityForResult();
        assertEquals(bob.REQUEST_INVITE, invitation.requestCode);
        assertEquals("Invite friends to QuickChat", invitation.intent.getStringExtra("com.google.android.gms.appinvite.TITLE"));

        // Two results are fed back, a success carrying two invitation ids and then a cancel, and
        // each is expected to log one line under MainTag.
        shadowOf(bob).receiveResult(invitation.intent, Activity.RESULT_OK, new Intent()
                .putExtra("com.google.android.gms.appinvite.RESULT_INVITATION_IDS", new String[]{"a1", "b2"}));
        shadowOf(bob).receiveResult(invitation.intent, Activity.RESULT_CANCELED, null);
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainTag")) {
            logged.add(item.msg);
        }
        // The 2 in the first message is the number of ids in the success result.
        assertTrue(logged.containsAll(Arrays.asList("Invitations sent: 2", "Failed to send invitation.")));
    }

    @Test
    public void voiceInputAppendsTheTopResultAndShowsTheSendButton() {
        MainActivity bob = bobSignedIn();
        // imageButton2 starts speech recognition for a result.
        bob.findViewById(R.id.imageButton2).performClick();
        ShadowActivity.IntentForResult speech = shadowOf(bob).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());

        // Two candidate transcripts are returned, and only the first is expected to be used.
        shadowOf(bob).receiveResult(speech.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("hello there", "yellow chair"))));
        // The text is appended after a space, so the empty field becomes " hello there".
        assertEquals(" hello there", ((EditText) bob.findViewById(R.id.editText)).getText().toString());
        // With text present, the send button must show and imageButton2 must hide.
        assertEquals(View.VISIBLE, bob.findViewById(R.id.imageButton).getVisibility());
        assertEquals(View.GONE, bob.findViewById(R.id.imageButton2).getVisibility());
    }

    @Test
    public void voiceInputWithoutARecognizerToastsNotSupported() {
        MainActivity bob = bobSignedIn();
        // With activity checking on, a start whose intent nothing resolves throws
        // ActivityNotFoundException, and the app is expected to answer with this toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        bob.findViewById(R.id.imageButton2).performClick();
        assertEquals("Sorry, speech input is not supported on this device", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = OpenKeyboard.class)
    public void tappingTheFieldTogglesTheEmojiPopupAndAChosenEmojiGoesIntoTheField() {
        MainActivity bob = bobSignedIn();
        EditText field = (EditText) bob.findViewById(R.id.editText);
        // The global layout event is dispatched after the tap; together with the shadow's shorter
        // rectangle, the test expects this to bring up the popup.
        field.performClick();
        field.getViewTreeObserver().dispatchOnGlobalLayout();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        GridView emojis = grid(popup.getContentView());
        // Clicking the first cell's view must put that one emoji into the empty field.
        emojis.getAdapter().getView(0, null, emojis).performClick();
        assertEquals("\uD83D\uDE00", field.getText().toString());
        // A second tap on the field must close the popup again.
        field.performClick();
        idle();
        assertFalse(popup.isShowing());
    }

    /**
     * Searches the view tree depth first and returns the first GridView, or null if there is none.
     * The loop tests for ViewGroup before each cast, so a leaf view ends it at once.
     */
    private static GridView grid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView grid = grid(((ViewGroup) view).getChildAt(i));
            if (grid != null) {
                return grid;
            }
        }
        return null;
    }

    @Test
    public void changeFontDialogPreviewsTheTextAndStoresTheChosenFont() {
        MainActivity bob = bobSignedIn();
        bob.changeFontDialog();
        MaterialDialog fonts = dialog();
        assertEquals("Pick a font", fonts.getTitleView().getText().toString());
        // The typed text is mirrored onto the radio buttons as a preview.
        type(fonts, R.id.editText2, "Quick brown fox");
        assertEquals("Quick brown fox", ((RadioButton) fonts.getCustomView().findViewById(R.id.radioButton9)).getText().toString());
        // This text is 24 characters, over the limit in the error message, so the field must
        // report that error.
        type(fonts, R.id.editText2, "Quick brown fox jumps ov");
        assertEquals(" Should be less than 22 char ", field(fonts, R.id.editText2).getError().toString());
        // Clicking radioButton4 must store its font name under fontId straight away, with no
        // confirm step.
        fonts.getCustomView().findViewById(R.id.radioButton4).performClick();
        assertEquals("Note_this", bob.pref.getString("fontId", null));
    }

    @Test
    public void rateMyAppAndGotoWhatsappOpenTheirPages() {
        MainActivity bob = bobSignedIn();
        // rateMyApp must open the market page for the app's own package.
        bob.rateMyApp();
        assertEquals("market://details?id=a.sample.quickchat", shadowOf(bob).getNextStartedActivity().getDataString());
        // With the messaging app not installed, a confirmation dialog appears, and accepting it
        // must open that app's market page instead.
        bob.gotoWhatsapp();
        idle();
        assertEquals("Please confirm", dialog().getTitleView().getText().toString());
        submit(dialog());
        assertEquals("market://details?id=com.whatsapp", shadowOf(bob).getNextStartedActivity().getDataString());

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Once the package is installed, the call must start a smsto: intent for clickPhone,
        // addressed directly to that package.
        shadowOf(bob.getPackageManager()).installPackage(whatsapp);
        bob.clickPhone = BOB_PHONE;
        bob.gotoWhatsapp();
        Intent chat = shadowOf(bob).getNextStartedActivity();
        assertEquals("com.whatsapp", chat.getPackage());
        assertEquals("smsto:" + BOB_PHONE, chat.getDataString());
    }
}
