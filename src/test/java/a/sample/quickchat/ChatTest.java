package a.sample.quickchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.firebase.client.Firebase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** Greeting, presence, contacts, the chat list, chats and notifications. */
public class ChatTest extends Driver {
    /**
     * Compared with getCurrentTextColor(), which returns a full-alpha ARGB value. In these tests a
     * contact whose connection is "online" shows GREEN and any other contact shows WHITE.
     */
    static final int GREEN = 0xFF00FF00;
    static final int WHITE = 0xFFFFFFFF;
    String carolUid;

    /**
     * findViewByPosition returns null for a position that is not laid out, so callers assume the
     * row is on screen. Fetch the row again after data changes, because the adapter may bind a
     * different view.
     */
    static View row(MainActivity activity, int listId, int position) {
        return ((RecyclerView) activity.findViewById(listId)).getLayoutManager().findViewByPosition(position);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static Notification notification(int id) {
        return shadowOf(notifications()).getNotification(id);
    }

    /** Bob and Carol have registered; Alice has Bob, and Carol if asked, in her contacts and registers. */
    MainActivity aliceWithBobAnd(boolean carolIsAContact) {
        // Carol registers on the same phone after Bob, so carolUid must be read before logging
        // out. Both contacts are written before the restart, so they are on the phone when Alice's
        // registration runs contact matching.
        MainActivity phone = bobRegistered();
        register("Carol", "5550003333", "carol@chat.io", "carolpass");
        carolUid = uid(phone);
        phone.logout();
        phone.WritePhoneContact("Bob", BOB_PHONE);
        if (carolIsAContact) {
            phone.WritePhoneContact("Carol", "5550003333");
        }
        close();
        start();
        register("Alice", "5550002222", "alice@chat.io", "alicepass");
        return controller.get();
    }

    static void send(MainActivity activity, String message) {
        ((EditText) activity.findViewById(R.id.editText)).setText(message);
        activity.findViewById(R.id.imageButton).performClick();
        idle();
    }

    /** Alice opens her chat with Bob and sends him a message. */
    MainActivity aliceSendsBob(String message) {
        MainActivity alice = aliceWithBob();
        row(alice, R.id.recycler_view, 0).performClick();
        idle();
        send(alice, message);
        return alice;
    }

    /** Alice logs out and closes the app; Bob logs in on it. */
    MainActivity bobLogsIn(MainActivity alice) {
        alice.logout();
        idle();
        close();
        start();
        logIn("bob@chat.io", "bobpass");
        return controller.get();
    }

    @Test
    public void greetingFollowsTheHourAndAddsTheSharedWish() {
        MainActivity bob = start();
        register("Bob", BOB_PHONE, "bob@chat.io", "bobpass");
        write("0000WISH", "Happy holidays");
        TimeZone zone = TimeZone.getDefault();
        // The default zone is shifted so that the local hour equals hours[i]. The offset is
        // (target - utcHour + 24) % 24, which always falls in 0..23, so no minus sign is ever
        // formatted. Example: utcHour 20 and target 11 give (11 - 20 + 24) % 24 = 15, so the zone
        // is "GMT+15:00".
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        String[] parts = {"Morning", "AfterNoon", "Evening"};
        // 11, 12 and 16 are expected to fall in the Morning, AfterNoon and Evening greetings,
        // matched by index with parts.
        int[] hours = {11, 12, 16};
        // TimeZone.setDefault changes the whole JVM. Without the finally block the shifted zone
        // would leak into later tests.
        try {
            for (int i = 0; i < hours.length; i++) {
                TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:00", (hours[i] - utcHour + 24) % 24)));
                bob.addGreetings();
                idle();
                // The spacing, the "AfterNoon" spelling and the appended shared wish must match
                // the app's text exactly.
                assertEquals(" Hi,  Good " + parts[i] + "  Bob \n \n Happy holidays",
                        ((TextView) bob.findViewById(R.id.greetings)).getText().toString());
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void presenceIsOnlineWhileConnectedAndOfflineWhenTheConnectionDrops() {
        MainActivity bob = start();
        register("Bob", BOB_PHONE, "bob@chat.io", "bobpass");
        String connection = "users/" + uid(bob) + "/connection";
        assertEquals("online", read(connection));
        // The connection node must follow the client both ways, so going online again has to write
        // "online" back.
        Firebase.goOffline();
        idle();
        assertEquals("offline", read(connection));
        Firebase.goOnline();
        idle();
        assertEquals("online", read(connection));
    }

    @Test
    public void contactMatchingListsTheRegisteredUsersInTheContactsOnly() {
        MainActivity alice = aliceWithBobAnd(false);
        String me = uid(alice);
        Map<?, ?> bob = (Map<?, ?>) read(me + "/" + bobUid);
        assertEquals("Bob", bob.get("firstName"));
        assertEquals(BOB_PHONE, bob.get("phone"));
        assertEquals(0L, bob.get("updates"));
        // Carol is registered but not in Alice's contacts, so Alice gets no entry for her.
        assertNull(read(me + "/" + carolUid));
        assertEquals(1, ((RecyclerView) alice.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("Bob", text(row(alice, R.id.recycler_view, 0), R.id.userName));
    }

    @Test
    public void aMatchedUserIsWrittenUnderTheUserItWasHandedWith() {
        bobRegistered();
        close();
        MainActivity alice = start();
        register("Alice", "5550002222", "alice@chat.io", "alicepass");
        UsersChatModel bob = alice.mFireChatUsers.get(0);
        UsersChatModel other = new UsersChatModel();
        other.setCurrentUserUid("someone-else");
        // fireChatUser is pointed at another uid, so the test proves newUserList writes under the
        // uid of the model it is handed and not under this field.
        alice.fireChatUser = other;
        alice.newUserList(bob);
        idle();
        assertEquals("Bob", read(uid(alice) + "/" + bobUid + "/firstName"));
        assertNull(read("someone-else"));
    }

    @Test
    public void aRowShowsNameAvatarBadgeAndPresence() {
        MainActivity alice = aliceWithBob();
        String entry = uid(alice) + "/" + bobUid;
        View row = row(alice, R.id.recycler_view, 0);
        assertEquals("Bob", text(row, R.id.userName));
        assertEquals(BOB_PHONE, text(row, R.id.phoneNo));
        assertTrue(((ImageView) row.findViewById(R.id.profilePic)).getDrawable() instanceof TextDrawable);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.update).getVisibility());
        assertEquals(WHITE, ((TextView) row.findViewById(R.id.userName)).getCurrentTextColor());

        // The row is not fetched again here: the presence listener must recolour the view that is
        // already bound.
        write("users/" + bobUid + "/connection", "online");
        assertEquals(GREEN, ((TextView) row.findViewById(R.id.userName)).getCurrentTextColor());
        assertEquals(GREEN, ((TextView) row.findViewById(R.id.phoneNo)).getCurrentTextColor());
        write(entry + "/updates", 2);
        // Both the per-contact count and the user's total under their own uid are raised before
        // the badge is checked. The row is re-fetched because the change may rebind it.
        write(uid(alice) + "/" + uid(alice) + "/updates", 2);
        row = row(alice, R.id.recycler_view, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.update).getVisibility());
        assertTrue(((ImageView) row.findViewById(R.id.update)).getDrawable() instanceof TextDrawable);
        // newContact 1 marks a sender who is not in the phone's contacts, and the name is then
        // hidden.
        write(entry + "/newContact", 1);
        assertEquals(View.INVISIBLE, row(alice, R.id.recycler_view, 0).findViewById(R.id.userName).getVisibility());
    }

    @Test
    public void rowsAreOrderedByUpdatedAt() {
        MainActivity alice = aliceWithBobAnd(true);
        // The updatedAt values run opposite to the uid order, so a list sorted only by uid would
        // put the other user first. The values are equal-length strings, so string and numeric
        // order agree.
        String first = bobUid.compareTo(carolUid) < 0 ? bobUid : carolUid;
        String second = first.equals(bobUid) ? carolUid : bobUid;
        write(uid(alice) + "/" + first + "/updatedAt", "2000");
        write(uid(alice) + "/" + second + "/updatedAt", "1000");
        close();
        alice = start();
        String secondName = second.equals(bobUid) ? "Bob" : "Carol";
        // Rows are ascending by updatedAt: the "1000" user comes first.
        assertEquals(secondName, text(row(alice, R.id.recycler_view, 0), R.id.userName));
    }

    @Test
    public void usersChatModelSortOrdersUsersByUpdatedAt() {
        MainActivity alice = aliceWithBobAnd(true);
        write(uid(alice) + "/" + bobUid + "/updatedAt", "2000");
        write(uid(alice) + "/" + carolUid + "/updatedAt", "1000");
        close();
        List<UsersChatModel> users = new ArrayList<>(start().notificationList);
        // The list is reversed first so the sort cannot pass just because the list already came in
        // order.
        Collections.reverse(users);
        Collections.sort(users, new UsersChatModelSort());
        assertEquals("1000", users.get(0).getUpdatedAt());
        assertEquals("2000", users.get(1).getUpdatedAt());
    }

    @Test
    public void aRowBoundAgainFollowsOnlyItsNewContactsPresence() {
        MainActivity alice = aliceWithBobAnd(false);
        // The order of mFireChatUsers is not fixed, so Carol's model is found by recipient uid.
        UsersChatModel carol = alice.mFireChatUsers.get(alice.mFireChatUsers.get(0).getRecipientUid().equals(carolUid) ? 0 : 1);
        RecyclerView list = (RecyclerView) alice.findViewById(R.id.recycler_view);
        ((UsersChatAdapter) list.getAdapter()).changeUser(0, carol);
        idle();
        View row = row(alice, R.id.recycler_view, 0);
        assertEquals("Carol", text(row, R.id.userName));
        // After row 0 is rebound to Carol, Bob's presence must no longer recolour it. The listener
        // from the earlier binding has to be gone.
        write("users/" + bobUid + "/connection", "online");
        assertEquals(WHITE, ((TextView) row.findViewById(R.id.userName)).getCurrentTextColor());
    }

    @Test
    public void openingAChatShowsItsMessagesTakesOffItsUnreadCountAndBringsBackTheDraft() {
        MainActivity bob = bobLogsIn(aliceSendsBob("Hi Bob"));
        // Id 23 is the in-app notification. Opening the chat must cancel it.
        assertNotNull(notification(23));
        row(bob, R.id.recycler_view, 0).performClick();
        idle();
        String aliceUid = bob.usersDataModel1.getRecipientUid();
        assertEquals("Alice", bob.getTitle().toString());
        assertEquals("Hi Bob", text(row(bob, R.id.chat_recycler_view, 0), R.id.recipientMessage));
        // Opening a chat zeroes both the reader's total and that contact's count.
        assertEquals(0L, read(bobUid + "/" + bobUid + "/updates"));
        assertEquals(0L, read(bobUid + "/" + aliceUid + "/updates"));
        assertNull(notification(23));

        ((EditText) bob.findViewById(R.id.editText)).setText("See you");
        close();
        bob = start();
        row(bob, R.id.recycler_view, 0).performClick();
        idle();
        assertEquals("See you", ((EditText) bob.findViewById(R.id.editText)).getText().toString());
        assertEquals(View.VISIBLE, bob.findViewById(R.id.imageButton).getVisibility());
    }

    @Test
    public void sendingWritesBothCopiesRaisesTheRecipientsCountersAndClearsTheField() {
        MainActivity alice = aliceWithBob();
        String me = uid(alice);
        row(alice, R.id.recycler_view, 0).performClick();
        idle();
        EditText field = (EditText) alice.findViewById(R.id.editText);
        // The padding must be trimmed before storing, and the send button is shown as soon as the
        // field has text.
        field.setText("  Hello Bob  ");
        assertEquals(View.VISIBLE, alice.findViewById(R.id.imageButton).getVisibility());
        alice.findViewById(R.id.imageButton).performClick();
        idle();

        Map<?, ?> mine = (Map<?, ?>) read("chat/" + me);
        Map<?, ?> theirs = (Map<?, ?>) read("chat/" + bobUid);
        // Each message is stored twice, under each user's chat node, with the same keys and the
        // same contents.
        assertEquals(mine.keySet(), theirs.keySet());
        Map<?, ?> message = (Map<?, ?>) ((Map<?, ?>) mine.values().iterator().next()).values().iterator().next();
        assertEquals(message, ((Map<?, ?>) theirs.values().iterator().next()).values().iterator().next());
        assertEquals("Hello Bob", message.get("message"));
        assertEquals(me, message.get("sender"));
        assertEquals(bobUid, message.get("recipient"));
        assertEquals(1L, read(bobUid + "/" + bobUid + "/updates"));
        // Alice is not in Bob's contacts, so Bob gets an entry for her with newContact 1, her name
        // and her phone.
        Map<?, ?> stranger = (Map<?, ?>) read(bobUid + "/" + me);
        assertEquals(1L, stranger.get("newContact"));
        assertEquals(1L, stranger.get("updates"));
        assertEquals("Alice", stranger.get("firstName"));
        assertEquals("5550002222", stranger.get("phone"));
        assertEquals("", field.getText().toString());
        // Sending leaves the draft stored as an empty string; the key is not removed.
        assertEquals("", alice.pref.getString(bobUid, null));
        View shown = row(alice, R.id.chat_recycler_view, 0);
        assertEquals("Hello Bob", text(shown, R.id.senderMessage));
        assertEquals(message.get("time"), text(shown, R.id.senderTime));
    }

    @Test
    public void aBlankMessageIsNotSent() {
        // A message of spaces only writes no chat and raises no counter.
        MainActivity alice = aliceSendsBob("   ");
        assertNull(read("chat/" + uid(alice)));
        assertEquals(0L, read(bobUid + "/" + bobUid + "/updates"));
    }

    @Test
    public void onlyTheFirstMessageOfTheDayCarriesTheDayHeader() {
        MainActivity alice = aliceSendsBob("one");
        send(alice, "two");
        Map<?, ?> chat = (Map<?, ?>) ((Map<?, ?>) read("chat/" + uid(alice))).values().iterator().next();
        List<Object> dates = new ArrayList<>();
        for (Object message : chat.values()) {
            dates.add(((Map<?, ?>) message).get("date"));
        }
        assertTrue(dates.contains("31 December 3016"));
        // Only the first message of a day shows the day header. The next one of the same day has
        // empty header text.
        assertEquals(" Today ", text(row(alice, R.id.chat_recycler_view, 0), R.id.textView4));
        assertEquals(View.VISIBLE, row(alice, R.id.chat_recycler_view, 0).findViewById(R.id.textView4).getVisibility());
        assertEquals("", text(row(alice, R.id.chat_recycler_view, 1), R.id.textView4));
    }

    @Test
    public void refillingTheMessageListShowsTheNewList() {
        MainActivity alice = aliceSendsBob("one");
        send(alice, "two");
        List<MessageChatModel> messages = new ArrayList<>(alice.emptyMessageChat);
        Collections.reverse(messages);
        // The list is reversed and a duplicate of "one" is appended. Row 0 must then show "two",
        // so the adapter shows the list as given.
        messages.add(messages.get(1));
        ((MessageChatAdapter) ((RecyclerView) alice.findViewById(R.id.chat_recycler_view)).getAdapter()).refillFirstTimeAdapter(messages);
        idle();
        assertEquals("two", text(row(alice, R.id.chat_recycler_view, 0), R.id.senderMessage));
    }

    /** A finger held on the view until it long-presses, then lifted. */
    static void holdAndLift(View view) {
        long down = SystemClock.uptimeMillis();
        // Down and up share one down time because they form one gesture. Advancing the looper by a
        // second lets the long-press timeout fire before the lift.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    @Test
    public void deletingAChatRemovesOnlyTheUsersOwnCopy() {
        aliceSendsBob("Hello Bob");
        close();
        MainActivity alice = start();
        holdAndLift(row(alice, R.id.recycler_view, 0));
        // A long press must not open the chat; only the delete dialog appears.
        assertEquals("QuickChat", alice.getTitle().toString());
        assertEquals("Delete chat", dialog().getTitleView().getText().toString());
        submit(dialog());
        // Only the deleter's copy goes, and that contact's unread count is reset.
        assertNull(read("chat/" + uid(alice)));
        assertNotNull(read("chat/" + bobUid));
        assertEquals(0L, read(uid(alice) + "/" + bobUid + "/updates"));
    }

    @Test
    public void savingAStrangerWritesTheDeviceContactAndClearsNewContact() {
        MainActivity bob = bobLogsIn(aliceSendsBob("Hi Bob"));
        assertEquals(View.INVISIBLE, row(bob, R.id.recycler_view, 0).findViewById(R.id.userName).getVisibility());
        // addUser is shown only while a chat is open, and only for a sender not in contacts.
        assertFalse(bob.cusMenu.findItem(R.id.addUser).isVisible());
        row(bob, R.id.recycler_view, 0).performClick();
        idle();
        assertTrue(bob.cusMenu.findItem(R.id.addUser).isVisible());
        shadowOf(bob).clickMenuItem(R.id.addUser);
        idle();
        submit(dialog());

        List<String> contacts = new ArrayList<>();
        // The device contacts provider is read back to prove the number was saved.
        Cursor cursor = bob.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            contacts.add(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
        }
        assertTrue(contacts.contains("5550002222"));
        String aliceUid = bob.usersDataModel1.getRecipientUid();
        assertEquals(0L, read(bobUid + "/" + aliceUid + "/newContact"));
        assertEquals(View.VISIBLE, row(bob, R.id.recycler_view, 0).findViewById(R.id.userName).getVisibility());
    }

    @Test
    public void inAppNotificationWhenTheUnreadTotalMatchesTheRows() {
        bobLogsIn(aliceSendsBob("Hi Bob"));
        assertEquals("You have a new message",
                shadowOf(notification(23)).getContentTitle().toString());
    }

    @Test
    public void aMessageAfterBackAndReopenIsCountedOnceAndNotified() {
        MainActivity alice = aliceWithBob();
        String me = uid(alice);
        alice.onBackPressed();
        close();
        start();
        // The counts are written without idling, and settles() bounds the work. If each update
        // re-triggered listeners endlessly, the test would fail here instead of hanging.
        new Firebase(URL).child(me + "/" + me + "/updates").setValue(1);
        new Firebase(URL).child(me + "/" + bobUid + "/updates").setValue(1);
        assertTrue(settles());
        assertEquals(1L, read(me + "/" + me + "/updates"));
        assertEquals(1L, read(me + "/" + bobUid + "/updates"));
        assertNotNull(notification(23));
    }

    @Test
    public void anOpenChatShowsOnlyItsOwnMessages() {
        MainActivity alice = aliceWithBobAnd(true);
        row(alice, R.id.recycler_view, 0).performClick();
        idle();
        UsersChatModel first = alice.usersDataModel1;
        // The second contact's chat is cleared through the long-press dialog and then opened. A
        // message then arrives in the first contact's chat and must not appear in the open one.
        row(alice, R.id.recycler_view, 1).performLongClick();
        idle();
        submit(dialog());
        row(alice, R.id.recycler_view, 1).performClick();
        idle();
        Map<String, String> answer = new HashMap<>();
        answer.put("sender", first.getRecipientUid());
        answer.put("recipient", uid(alice));
        answer.put("message", "Hi");
        answer.put("time", "10:00 AM");
        answer.put("date", "31 December 3016");
        write("chat/" + uid(alice) + "/" + first.getChatRef() + "/m1", answer);
        assertEquals(0, ((RecyclerView) alice.findViewById(R.id.chat_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void afterAChatIsOpenedNewMessagesAreNotifiedWithOneListenerEach() throws Exception {
        MainActivity alice = aliceWithBob();
        String me = uid(alice);
        row(alice, R.id.recycler_view, 0).performClick();
        idle();
        // Three rounds of changes must leave exactly one listener on each path. Registering again
        // on every change would raise the count.
        for (long count = 1; count <= 3; count++) {
            write(me + "/" + me + "/updates", count);
            write(me + "/" + bobUid + "/updates", count);
        }
        assertNotNull(notification(23));
        assertEquals(1, listeners(me + "/" + me));
        assertEquals(1, listeners(me + "/" + me + "/updates"));
    }

    @Test
    public void aFirstMessageToEachNewContactCountsOne() {
        MainActivity alice = aliceWithBobAnd(true);
        row(alice, R.id.recycler_view, 0).performClick();
        idle();
        send(alice, "Hi");
        row(alice, R.id.recycler_view, 1).performClick();
        idle();
        send(alice, "Hi");
        // The first message to each new contact counts 1, separately for each recipient.
        assertEquals(1L, read(bobUid + "/" + uid(alice) + "/updates"));
        assertEquals(1L, read(carolUid + "/" + uid(alice) + "/updates"));
    }

    @Test
    public void aWrongOrNegativeUnreadTotalIsCorrected() {
        MainActivity alice = aliceWithBob();
        String total = uid(alice) + "/" + uid(alice) + "/updates";
        // The total must equal the sum of the per-contact counts, all 0 here. So 5, -2 and a
        // deleted value are each reset to 0, and no notification is raised.
        write(total, 5);
        assertEquals(0L, read(total));
        write(total, -2);
        assertEquals(0L, read(total));
        write(total, null);
        assertEquals(0L, read(total));
        assertNull(notification(23));
    }

    @Test
    public void backgroundNotificationWhileTheSignedInUserHasUnreadMessages() throws Exception {
        MainActivity bob = start();
        register("Bob", BOB_PHONE, "bob@chat.io", "bobpass");
        String total = uid(bob) + "/" + uid(bob) + "/updates";
        write(total, 2);
        // The connectivity and screen-on broadcasts run the background check, which posts
        // notification id 523 while the total is above 0.
        bob.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("You have a new message",
                shadowOf(notification(523)).getContentTitle().toString());

        notifications().cancelAll();
        write(total, -1);
        bob.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertEquals(0L, read(total));
        assertNull(notification(523));
        // Repeated broadcasts must not add listeners on the user's own node.
        assertEquals(1, listeners(uid(bob) + "/" + uid(bob)));

        // A deleted total raises no background notification.
        write(total, null);
        bob.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertNull(notification(523));
    }
}
