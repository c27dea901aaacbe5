package a.sample.quickchat;

import android.Manifest;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.firebase.client.AuthData;
import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.emoji.Emoji;
import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener;
import com.vanniktech.emoji.listeners.OnEmojiClickedListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupShownListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardOpenListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

// UsersChatAdapter shows the users list and
//  MessageChatAdapter shows the chat messages

public class MainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code handed to startActivityForResult by promptSpeechInput; onActivityResult matches
     * it against REQUEST_INVITE in one switch, so the two values must stay different (here 1001
     * and 23).
     */
    final int REQ_CODE_SPEECH_INPUT = 1001;
    /**
     * Request code for the contacts permission; onRequestPermissionsResult closes the activity
     * unless this request comes back with its first result granted.
     */
    final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1;
    private static final String TAG = "MainTag";
    /**
     * Passed to setRecipientOrSenderStatus by the chat listener: 0 when a message's sender equals
     * mSenderUid, otherwise RECIPIENT_STATUS (1).
     */
    private static final int SENDER_STATUS = 0;
    private static final int RECIPIENT_STATUS = 1;
    /**
     * Created on the thread that runs onCreate, so drawableCallback posts and removes the action
     * bar drawable's scheduled frames on that thread.
     */
    private final Handler handler = new Handler();
    String currentPassword, newPassword;
    /**
     * Root reference; it carries the auth state listener, the ".info/connected" listener, and the
     * base of the recipient counter paths that sendMessageToFireChat builds.
     */
    private Firebase mFirebaseChatRef;
    private Firebase.AuthStateListener mAuthStateListener;
    /**
     * mFireChatUsersRef points at root/users, where every registered profile lives;
     * mChatUpdatesRef points at the open chat's unread counter and is replaced on every chatData
     * call.
     */
    private Firebase mFireChatUsersRef, mChatUpdatesRef;
    /**
     * Points at root/{current uid}, which holds one child per chat partner plus the user's own
     * entry keyed by the same uid.
     */
    private Firebase mUserChatsRef;
    /**
     * mFirebaseMessagesChat is the sender's copy of the open conversation, both listened to and
     * written; mFirebaseMessagesChat2 is the recipient's copy and is only written by
     * sendMessageToFireChat.
     */
    private Firebase mFirebaseMessagesChat, mFirebaseMessagesChat2;
    /**
     * Handles kept so they can later be passed to removeEventListener; each stays null until the
     * method that attaches it has run, which is why every removal checks for null first.
     */
    private ChildEventListener mListenerUsers, mUserChatsListener, mMessageChatListener;
    /**
     * mConnectedListener watches ".info/connected"; mChatUpdatesListener watches the open chat's
     * counter and is swapped out each time chatData opens another chat.
     */
    private ValueEventListener mConnectedListener, mChatUpdatesListener;
    /**
     * chatData removes the previous watcher before adding a new one, so only one watcher at a time
     * saves the draft under the current mRecipientUid.
     */
    private TextWatcher mDraftWatcher;
    // Listeners that sendNotification attaches, removed with the session's other listeners
    private List<ChildEventListener> mNotificationListeners = new ArrayList<>();
    /**
     * removeNotificationCountListeners empties this list before each new count listener is added,
     * so the code here keeps at most one listener on the unread total.
     */
    private List<ValueEventListener> mNotificationCountListeners = new ArrayList<>();
    /**
     * Built with enableAutoManage in onCreate, so its connection follows the activity lifecycle
     * and failures arrive in onConnectionFailed.
     */
    private GoogleApiClient mGoogleApiClient;
    private RecyclerView mUsersFireChatRecyclerView;
    private RecyclerView mChatRecyclerView;
    private View mProgressBarForUsers;
    // Keys of the users in the chat list
    private List<String> mUsersKeyList;
    /**
     * Every other registered user read from root/users through userRefill;
     * getAllContact.onPostExecute compares their phones with the device contacts, and logout
     * clears it.
     */
    List<UsersChatModel> mFireChatUsers;
    /**
     * Chat-list entries appended by queryUserChats through userRefill2; the code here only ever
     * appends to it.
     */
    List<UsersChatModel> notificationList;
    /**
     * Backing list for a new MessageChatAdapter; onStop, chatData and removeChatData each create a
     * fresh list together with a fresh adapter.
     */
    List<MessageChatModel> emptyMessageChat;
    /**
     * usersDataModel1 is the user whose chat chatData opened and is read by addNewUser and
     * sendMessageToFireChat; usersDataModel2 is set by removeChatData; fireChatUser is the loop
     * variable of the contact match; user1 and user2 hold the last profile built by the two child
     * listeners.
     */
    UsersChatModel user1, user2, fireChatUser, usersDataModel1, usersDataModel2, searchUser, userNew;
    private UsersChatAdapter mUsersChatAdapter;
    private MessageChatAdapter mMessageChatAdapter;
    /**
     * Both uids are copied from the selected model by chatData (and by removeChatData);
     * sendMessageToFireChat and the draft watcher read them, so they must be set before a message
     * is sent.
     */
    private String mSenderUid;
    private String mRecipientUid;
    private EmojiPopup emojiPopup;
    /**
     * Display name passed to chatData and shown as the activity title while that chat is open.
     */
    public String currentChatUser;
    private TextView greetings;
    String greetingText;
    Menu cusMenu;
    /**
     * Last previous-sibling key seen by the chat listener (previousChild) and by the notification
     * listener (previousChild2); each listener ignores a callback whose key matches the stored
     * one.
     */
    public String previousChild, previousChild2;
    /**
     * Filled from the recipient's total and per-chat counters by single reads in
     * sendMessageToFireChat, then incremented and written back by later reads.
     */
    public long recipientUpdates = 0, recipientChatUpdates = 0;
    /**
     * The open chat's unread count read before chatData resets it to 0, so it can be subtracted
     * from the user's unread total.
     */
    long getValueBeforeZero;
    public int i = 0;
    /**
     * Last value read from the current user's unread total; chatData and both sendNotification
     * listeners overwrite it.
     */
    public long getNotificationCountValue = 0;
    /**
     * Number of messages accepted since chatData set it to 0; while it is 0 the chat listener
     * accepts the next message whatever its previous key.
     */
    public int k = 0;
    /**
     * Decides whether the addUser menu item is visible in onPrepareOptionsMenu and setOptionIcon;
     * onStop sets it back to false.
     */
    public Boolean userClick = false;
    Context mContext;
    private EmojiEditText mUserMessageChatText;
    private ImageButton send, record;
    public boolean foreground;
    String resultData = "";
    // update chat notification
    boolean notificationUpdate = true;
    // Get data from Shared Preference
    SharedPreferences.Editor editor;
    /**
     * Preferences file "MyPref" stores the colour and button id, fontId, currentUserId, the
     * "clicked" flag, the last send date, and one draft string per recipient uid.
     */
    SharedPreferences pref;
    // Get Send Message date
    String date, lastSendDate;
    /**
     * Result of the last applyBatch in WritePhoneContact; stays null until a contact insert
     * succeeds.
     */
    ContentProviderResult[] contentProresult = null;
    final int REQUEST_INVITE = 23;
    // For Register and login
    private Boolean user = false, email = false, password = false, number = false, isCheck = true,
            checkVoice = true, cPassword = false, nPassword = false;
    // for Disabling positive Button
    private View positiveAction;
    // for show and hide password
    private EditText passwordInput, userInput, emailInput, phoneInput, cPasswordInput, nPasswordInput;

    // for click user firsName and Phone
    String clickFirstName, clickPhone, clickCreatedAt;

    // Get Register and login details
    String userPassword, userEmail, userFirstName, userPhone;

    // for login and Register
    MaterialDialog dialog, dialog2, dialog3, dialog4, dialog5, dialog6;

    // Current User details
    private String mCurrentUserUid;
    /**
     * Read from the auth provider data in setAuthenticatedUser; copied into every user model and
     * used as the account for doChangePassword.
     */
    private String mCurrentUserEmail;

    // Firebase status references
    Firebase myConnectionsStatusRef;
    /**
     * myUpdateStatusRef is the recipient's unread total and myUpdateStatusRef4 the recipient's
     * counter for this sender, both set in sendMessageToFireChat.
     */
    Firebase myUpdateStatusRef, myUpdateStatusRef4;
    /**
     * Set on every auth state change, including null after unauth; logout acts only while it is
     * non-null.
     */
    private AuthData mAuthData;
    private String mUpdateUserUid;

    // For Search view Enable
    SearchView searchView;


    /**
     * Rebuilt from the contact set in onPostExecute and compared against every registered user's
     * phone.
     */
    ArrayList<String> userPhoneNumberList;
    private ViewGroup rootView;
    ArrayList<String> registeredPhoneNumberList;
    /**
     * set collects raw contact numbers and is only ever added to, so numbers from earlier contact
     * scans remain; resultSet collects the recipient uids that matched and is only logged.
     */
    Set<String> set, resultSet;

    /**
     * Accent colour picked from the chosen button id in changeColor and used for the user list
     * background and the status bar.
     */
    String altColor;
    /**
     * mCurrentUserRef is root/{uid}/{uid}, the user's own entry whose fields sendNotification
     * watches; mCurrentUserUpdatesRef is its "updates" child, the unread total.
     */
    Firebase mCurrentUserRef, mCurrentUserUpdatesRef;


    /**
     * Builds the views, Firebase references and adapters before anything reads them: the
     * preferences and the send button must exist before changeColor runs, and the message field
     * before setUpEmojiPopup. Authentication only starts once a network is found, and the auth
     * listener then drives the rest.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        send = (ImageButton) findViewById(R.id.imageButton);
        record = (ImageButton) findViewById(R.id.imageButton2);
        // The send button starts disabled and unclickable; onStop puts it back in this state when
        // the screen leaves view.
        send.setEnabled(false);
        send.setClickable(false);
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptSpeechInput();
            }
        });
        NotificationManager mNotifyMgr =
                (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
        mNotifyMgr.cancel(523);
        // Placeholder menu so setOptionIcon can call findItem before onCreateOptionsMenu swaps in
        // the inflated menu; an empty menu yields null, which setOptionIcon checks.
        cusMenu = new MenuBuilder(mContext);

        mUsersFireChatRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mChatRecyclerView = (RecyclerView) findViewById(R.id.chat_recycler_view);
        mUserMessageChatText = (EmojiEditText) findViewById(R.id.editText);
        greetings = (TextView) findViewById(R.id.greetings);
        rootView = (ViewGroup) findViewById(R.id.main_activity_root_view);
        searchView = (SearchView) findViewById(R.id.searchView);
        userPhoneNumberList = new ArrayList<>();
        registeredPhoneNumberList = new ArrayList<>();
        // Wrapped as a synchronized set because the contact scan adds to it from the AsyncTask's
        // worker thread while onPostExecute reads it on the main thread.
        set = Collections.synchronizedSet(new HashSet<String>());
        // Plain set, only touched from onPostExecute on the main thread.
        resultSet = new HashSet<>();
        mFireChatUsers = new ArrayList<>();
        notificationList = new ArrayList<>();

        // set up firebase
        mFirebaseChatRef = new Firebase("https://quickchat-db.example/");
        // keepSynced on the root keeps the whole database mirrored in the local cache, so
        // single-value reads elsewhere can be served from it.
        mFirebaseChatRef.keepSynced(true);
        mFireChatUsersRef = new Firebase("https://quickchat-db.example/")
                .child("users");
        mFireChatUsersRef.keepSynced(true);
        // Initialize ProgressBar and RecyclerView
        mProgressBarForUsers = findViewById(R.id.progress_for_chat);
        List<UsersChatModel> emptyListChat = new ArrayList<>();
        // The user list starts empty; queryUserChats appends rows through refill once a user is
        // signed in.
        mUsersChatAdapter = new UsersChatAdapter(this, emptyListChat);
        mUsersFireChatRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mUsersFireChatRecyclerView.setHasFixedSize(true);
        mUsersFireChatRecyclerView.setAdapter(mUsersChatAdapter);
        searchView.setOnQueryTextListener(this);
        // Registers the App Invite API; enableAutoManage passes this activity as the failure
        // listener.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(AppInvite.API)
                .enableAutoManage(this, this)
                .build();
        // Set up the chat RecyclerView and adapter
        mChatRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mChatRecyclerView.setHasFixedSize(true);
        emptyMessageChat = new ArrayList<>();
        mMessageChatAdapter = new MessageChatAdapter(mContext, emptyMessageChat);
        mChatRecyclerView.setAdapter(mMessageChatAdapter);
        mUsersKeyList = new ArrayList<>();
        // MODE_PRIVATE preferences on the application context; the single editor created below is
        // shared by every method that saves a value.
        pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = pref.edit();
        // Restore the button color
        if (pref.getInt("color", 0) != 0) {
            // Runs only when onColorClicked saved a colour before, because getInt's default of 0
            // stands for no saved colour; the saved button id picks the accent colour and send
            // icon.
            changeColor(pref.getInt("color", 0), pref.getInt("button", 0));
        }
        // Ask for the contacts permission
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

            // When the system reports that a rationale should be shown, no request is made here,
            // and the activity goes on without the permission.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_CONTACTS)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        MY_PERMISSIONS_REQUEST_READ_CONTACTS);
            }
        }
        // for login Time
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        String strDate = sdf.format(c.getTime());
        Log.d("TAG2", "Login Time" + strDate);

        // Tapping the message field toggles the emoji popup and scrolls the chat to its last item,
        // so new text is typed next to the newest message.
        mUserMessageChatText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiPopup.toggle();
                mChatRecyclerView.scrollToPosition(mMessageChatAdapter.getItemCount() - 1);
            }
        });
        // Called after rootView and mUserMessageChatText are found, because the popup builder
        // needs both.
        setUpEmojiPopup();

        if (isNetworkConnected()) {
            // The auth listener reports the current state when added, so setAuthenticatedUser runs
            // with the signed-in user or with null, which opens the login dialog.
            mAuthStateListener = new Firebase.AuthStateListener() {
                @Override
                public void onAuthStateChanged(AuthData authData) {
                    setAuthenticatedUser(authData);
                }
            };
            mFirebaseChatRef.addAuthStateListener(mAuthStateListener);
        } else {
            // Offline start: a non-cancelable dialog whose only button rechecks the network once;
            // it attaches the same auth listener if a network is now found and closes the activity
            // otherwise.
            new MaterialDialog.Builder(this)
                    .title(R.string.title)
                    .content(R.string.content)
                    .cancelable(false)
                    .positiveText(R.string.agree2)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // mAuthStateListener is assigned only on this path or the online path
                            // above, which is what lets onDestroy skip the removal when it stays
                            // null.
                            if (isNetworkConnected()) {
                                mAuthStateListener = new Firebase.AuthStateListener() {
                                    @Override
                                    public void onAuthStateChanged(AuthData authData) {
                                        setAuthenticatedUser(authData);
                                    }
                                };
                                mFirebaseChatRef.addAuthStateListener(mAuthStateListener);
                            } else {
                                finish();
                            }
                        }
                    })
                    .show();
        }
    }

    // To bring invitation pop up.
    private void sendInvitation() {
        // The invite result comes back to onActivityResult under REQUEST_INVITE, which logs how
        // many invitation ids were sent or that sending failed.
        Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                .setMessage(getString(R.string.invitation_message))
                .setCallToActionText(getString(R.string.invitation_cta))
                .build();
        startActivityForResult(intent, REQUEST_INVITE);
    }

    // This method helps to set either set Authenticated user or
    // set to loginDialog
    private void setAuthenticatedUser(AuthData authData) {
        // Stored so logout can tell whether a user is signed in; it becomes null again when the
        // listener reports the unauth.
        mAuthData = authData;
        if (authData != null) {
            mCurrentUserUid = authData.getUid();
            // The uid is committed to preferences at once, so it is saved before the queries below
            // start.
            editor.putString("currentUserId", mCurrentUserUid);
            editor.commit();

            // References to the current user's own entry and its update counter
            mCurrentUserRef = new Firebase("https://quickchat-db.example/")
                    .child(mCurrentUserUid).child(mCurrentUserUid);

            mCurrentUserUpdatesRef = new Firebase("https://quickchat-db.example/")
                    .child(mCurrentUserUid).child(mCurrentUserUid).child("updates");

            // The email comes from the provider data map and is copied into every user model built
            // by the two child listeners.
            mCurrentUserEmail = (String) authData.getProviderData().get("email");
            // Order matters: mCurrentUserUid, mCurrentUserRef and mCurrentUserUpdatesRef are set
            // above, and all three calls read them.
            addGreetings();
            queryFireChatUsers();
            queryUserChats();
        } else {
            // A null authData happens on first start with no session and after logout calls
            // unauth, since the auth listener stays attached.
            loginDialog();
        }
    }

    /**
     * Only the contacts request is handled; a granted result needs no action, while an empty or
     * denied result ends the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    // A denied permission closes this activity.
                    finish();
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (isNetworkConnected()) {
            final int size = mUsersKeyList.size();
            Log.e(TAG, " size" + size);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "I am onPause");
    }

    /**
     * Resets the chat pane whenever the activity is hidden: the open chat's message listener is
     * detached, an empty adapter replaces the old one, sending is disabled, the addUser item is
     * hidden and the greeting and default title return.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "I am onStop");
        // mMessageChatListener is only non-null after chatData has also set mFirebaseMessagesChat,
        // so the reference used here exists.
        if (mMessageChatListener != null)
            mFirebaseMessagesChat.removeEventListener(mMessageChatListener);
        mMessageChatAdapter.cleanUp();
        // A new list and adapter replace the old ones so no messages from the closed chat remain
        // on screen.
        emptyMessageChat = new ArrayList<>();
        mMessageChatAdapter = new MessageChatAdapter(mContext, emptyMessageChat);
        mChatRecyclerView.setAdapter(mMessageChatAdapter);
        send.setEnabled(false);
        send.setClickable(false);
        userClick = false;
        // userClick was just set to false, so this hides the addUser item on the current menu
        // without waiting for onPrepareOptionsMenu.
        setOptionIcon();
        greetings.setVisibility(View.VISIBLE);
        setTitle("QuickChat");
    }

    /**
     * Detaches the auth listener and every session listener; when no one signed in, the handles
     * are still null and the notification lists are empty, so nothing is removed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "I am onDestroy");

        if (mAuthStateListener != null) {
            // mAuthStateListener is set only once a connection was found.
            mFirebaseChatRef.removeAuthStateListener(mAuthStateListener);
            mUsersKeyList.clear();
        }
        // Runs even when mAuthStateListener is null, since removeSessionListeners checks each
        // handle itself.
        removeSessionListeners();
    }

    // Detaches the listeners of the signed-in session; onDestroy and logout call it.
    private void removeSessionListeners() {
        // Each handle is null-checked because its listener exists only once setAuthenticatedUser
        // has started the queries.
        if (mListenerUsers != null)
            mFireChatUsersRef.removeEventListener(mListenerUsers);
        if (mUserChatsListener != null)
            mUserChatsRef.removeEventListener(mUserChatsListener);
        if (mConnectedListener != null)
            mFirebaseChatRef.getRoot().child(".info/connected").removeEventListener(mConnectedListener);
        removeNotificationListeners();
    }

    // Detaches the listeners of an earlier sendNotification call; sendNotification calls it first.
    private void removeNotificationListeners() {
        // When the list is empty the loop never touches mCurrentUserRef, so this is also harmless
        // before any user has signed in.
        for (ChildEventListener listener : mNotificationListeners)
            mCurrentUserRef.removeEventListener(listener);
        mNotificationListeners.clear();
        removeNotificationCountListeners();
    }

    // Detaches the listeners on the unread total before a new one is attached.
    private void removeNotificationCountListeners() {
        // The same holds for mCurrentUserUpdatesRef: with no listeners stored, the loop body never
        // runs.
        for (ValueEventListener listener : mNotificationCountListeners)
            mCurrentUserUpdatesRef.removeEventListener(listener);
        mNotificationCountListeners.clear();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    /**
     * Used by changeColor below API 17: invalidateDrawable sets the invalidated drawable as the
     * action bar background again, and scheduled frames go through the main-thread handler.
     */
    private Drawable.Callback drawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
            getSupportActionBar().setBackgroundDrawable(who);
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            handler.postAtTime(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            handler.removeCallbacks(what);
        }
    };
    /**
     * Last LayerDrawable set by changeColor; null before the first call, which decides between
     * setting the background directly and cross-fading from this one.
     */
    private Drawable oldBackground = null;

    // Sets up the emoji popup for the message field
    private void setUpEmojiPopup() {
        // The popup is anchored to the root view and types into the message field; every listener
        // here only logs except the keyboard-close listener.
        emojiPopup = EmojiPopup.Builder.fromRootView(rootView)
                .setOnEmojiBackspaceClickListener(new OnEmojiBackspaceClickListener() {
                    @Override
                    public void onEmojiBackspaceClicked(final View v) {
                        Log.d("MainActivity", "Clicked on Backspace");
                    }
                })
                .setOnEmojiClickedListener(new OnEmojiClickedListener() {
                    @Override
                    public void onEmojiClicked(final Emoji emoji) {
                        Log.d("MainActivity", "Clicked on emoji");
                    }
                })
                .setOnEmojiPopupShownListener(new OnEmojiPopupShownListener() {
                    @Override
                    public void onEmojiPopupShown() {
                        Log.d("MainActivity", "setOnEmojiPopupShownListener");
                    }
                })
                .setOnSoftKeyboardOpenListener(new OnSoftKeyboardOpenListener() {
                    @Override
                    public void onKeyboardOpen(final int keyBoardHeight) {
                        Log.d("MainActivity", "Opened soft keyboard");
                    }
                })
                .setOnEmojiPopupDismissListener(new OnEmojiPopupDismissListener() {
                    @Override
                    public void onEmojiPopupDismiss() {
                        Log.d("MainActivity", "setOnEmojiPopupDismissListener");
                    }
                })
                .setOnSoftKeyboardCloseListener(new OnSoftKeyboardCloseListener() {
                    @Override
                    public void onKeyboardClose() {
                        // Closing the soft keyboard also dismisses the popup, so it does not stay
                        // open with no keyboard under it.
                        emojiPopup.dismiss();
                    }
                })
                .build(mUserMessageChatText);
    }


    // App will start database reference with this method ...
    private void queryFireChatUsers() {
        // Loading All the Users
        mListenerUsers = mFireChatUsersRef.addChildEventListener(new ChildEventListener() {
            // Firebase calls onChildAdded once for every existing profile and then for each new
            // one, so mFireChatUsers ends up holding all users other than the current one.
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Log.e(TAG, "inside onChildAdded");
                if (dataSnapshot.exists()) {
                    Log.e(TAG, "A new user was inserted");
                    // key returns every user's Uid
                    String userUid = dataSnapshot.getKey();
                    // Skip the current user

                    if (!userUid.equals(mCurrentUserUid)) {

                        // The profile key is the user's uid, so it becomes the recipient uid, and
                        // the current user's email and uid are stored alongside it; newUserList
                        // later needs both ends to build the chat-list path.
                        user1 = dataSnapshot.getValue(UsersChatModel.class);
                        user1.setRecipientUid(userUid);
                        user1.setCurrentUserEmail(mCurrentUserEmail);
                        user1.setCurrentUserUid(mCurrentUserUid);
                        // Only appended here; the contact match in onPostExecute reads whatever
                        // has arrived by the time it runs.
                        userRefill(user1);
                    }
                }


            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                if (dataSnapshot.exists()) {

                    String userUid = dataSnapshot.getKey();
                    if (!userUid.equals(mCurrentUserUid)) {
                        UsersChatModel user = dataSnapshot.getValue(UsersChatModel.class);
                        user.setRecipientUid(userUid);
                        user.setCurrentUserEmail(mCurrentUserEmail);
                        user.setCurrentUserUid(mCurrentUserUid);
                    }
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

                toast(firebaseError.getMessage());
            }
        });

        /* Monitor connection status */
        myConnectionsStatusRef = mFireChatUsersRef.child(mCurrentUserUid).child("connection");
        // Fires whenever the client connects or disconnects; each connect writes "online",
        // registers the server-side "offline" write and starts a fresh contact scan, so matching
        // repeats after every reconnect.
        mConnectedListener = mFirebaseChatRef.getRoot().child(".info/connected").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The ".info/connected" value is a boolean, cast and unboxed here.
                boolean connected = (Boolean) dataSnapshot.getValue();
                if (connected) {
                    myConnectionsStatusRef.setValue("online");
                    // onDisconnect stores this write on the server, which applies it when this
                    // client's connection drops.
                    myConnectionsStatusRef.onDisconnect().setValue("offline");
                    Log.d(TAG, "Connected to Firebase");
                    // A new AsyncTask instance per connect event, since an AsyncTask can be
                    // executed only once.
                    getAllContact cont = new getAllContact();
                    cont.execute();

                } else {
                    Log.d(TAG, "Disconnected from Firebase");
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

                toast(firebaseError.getMessage());
            }
        });
    }


    // Login Dialog method..
    public void loginDialog() {
        // Builds the login dialog; the positive button becomes enabled only when the name field
        // has more than 2 trimmed characters and the password more than 3. The name field's text
        // is what doLogin sends as the email to authWithPassword.
        dialog = new MaterialDialog.Builder(this)
                .title(R.string.input)
                .customView(R.layout.dialog_customview, true)
                .positiveText(R.string.agree)
                .negativeText(android.R.string.cancel)
                .cancelable(false)
                .alwaysCallInputCallback()
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        hideKeyboard();
                        isCheck = false;
                        // Both values are copied into fields because doLogin reads them from there
                        // rather than taking parameters.
                        userFirstName = userInput.getText().toString().trim();
                        userPassword = passwordInput.getText().toString().trim();
                        doLogin();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        hideKeyboard();
                        finish();
                    }
                })
                .build();
        // positiveAction is shared by all dialogs and reassigned by each builder, so a watcher
        // enables whichever dialog's button was built last.
        positiveAction = dialog.getActionButton(DialogAction.POSITIVE);
        passwordInput = (EditText) dialog.getCustomView().findViewById(R.id.password);
        userInput = (EditText) dialog.getCustomView().findViewById(R.id.name);

        // Both onTextChanged and afterTextChanged recompute the flag; & on the two Booleans
        // unboxes them and gives the same result as &&.
        passwordInput.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Length is counted after trim: "abcd" gives 4 and passes, while "  abc " gives 3
                // and keeps the button disabled.
                password = s.toString().trim().length() > 3;
                positiveAction.setEnabled(user & password);
            }

            public void afterTextChanged(Editable s) {

                password = s.toString().trim().length() > 3;
                positiveAction.setEnabled(user & password);

            }
        });

        userInput.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                user = s.toString().trim().length() > 2;
                positiveAction.setEnabled(user & password);
            }

            public void afterTextChanged(Editable s) {

                user = s.toString().trim().length() > 2;
                positiveAction.setEnabled(user & password);

            }
        });

        // isCheck true means the password is shown; the first tap switches to the masked method
        // and the hide icon. isCheck is shared by every dialog and set to false on submit.
        final ImageView showHide = (ImageView) dialog.getCustomView().findViewById(R.id.showHide);
        showHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCheck) {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showHide.setImageResource(R.drawable.picture_show);
                    isCheck = false;
                } else {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showHide.setImageResource(R.drawable.picture_hide);
                    isCheck = true;
                }
            }
        });

        // textView switches to the sign-up dialog and textView2 to password reset; each dismisses
        // this dialog first.
        TextView textView = (TextView) dialog.getCustomView().findViewById(R.id.textView);
        TextView textView2 = (TextView) dialog.getCustomView().findViewById(R.id.textView2);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                signUpDialog();
            }
        });

        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                forgotPassword();
            }
        });

        dialog.show();
        // Disabled after show so the button starts off; the user and password flags keep values
        // from earlier dialogs until their fields change.
        positiveAction.setEnabled(false); // disabled by default

    }

    // Register Dialog method..
    public void signUpDialog() {
        // Sign-up dialog: the button needs a name of 3 to 14 trimmed characters, a password over
        // 3, an email over 2 and a phone of at least 9; the name and password fields also show
        // inline errors.
        dialog2 = new MaterialDialog.Builder(this)
                .title(R.string.input2)
                .customView(R.layout.dialog_customview2, true)
                .positiveText(R.string.agree)
                .negativeText(android.R.string.cancel)
                .cancelable(false)
                .alwaysCallInputCallback()
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        hideKeyboard();
                        isCheck = false;
                        userFirstName = userInput.getText().toString().trim();
                        userPhone = phoneInput.getText().toString().trim();
                        userPassword = passwordInput.getText().toString().trim();
                        userEmail = emailInput.getText().toString().trim();
                        doRegister();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        hideKeyboard();
                        finish();
                    }
                })
                .build();
        positiveAction = dialog2.getActionButton(DialogAction.POSITIVE);
        passwordInput = (EditText) dialog2.getCustomView().findViewById(R.id.password);
        userInput = (EditText) dialog2.getCustomView().findViewById(R.id.name);
        emailInput = (EditText) dialog2.getCustomView().findViewById(R.id.email);
        phoneInput = (EditText) dialog2.getCustomView().findViewById(R.id.phone);
        // Only onTextChanged updates the flags in this dialog, with && here and & in the phone and
        // email watchers, both giving the same result on these Booleans.
        passwordInput.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                password = s.toString().trim().length() > 3;
                if (s.toString().trim().length() <= 3) {
                    passwordInput.setError("Password should be more than 3 char");
                } else {
                    passwordInput.setError(null);
                }
                positiveAction.setEnabled(user && password && email && number);
            }

            public void afterTextChanged(Editable s) {
            }
        });

        phoneInput.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Counts characters, not digits: "12 345 678" has 10 characters and passes.
                number = s.toString().trim().length() >= 9;
                positiveAction.setEnabled(user & password & email & number);

            }

            public void afterTextChanged(Editable s) {
            }
        });

        userInput.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // A 15-character name sets user to false and shows the "less than 15" error; a
                // 2-character name shows the "more than 2" error; 3 to 14 clears the error.
                user = s.toString().trim().length() > 2 && s.toString().trim().length() <= 14;
                if (s.toString().trim().length() > 14) {
                    userInput.setError("User name should be less than 15 char");
                } else {
                    if (s.toString().trim().length() <= 2) {
                        userInput.setError("User name should be more than 2 char");
                    } else {
                        userInput.setError(null);
                    }
                }

                positiveAction.setEnabled(user && password && email && number);
            }

            public void afterTextChanged(Editable s) {
            }
        });

        emailInput.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                email = s.toString().trim().length() > 2;
                positiveAction.setEnabled(user & password & email & number);

            }

            public void afterTextChanged(Editable s) {
            }
        });

        final ImageView showHide = (ImageView) dialog2.getCustomView().findViewById(R.id.showHide);
        showHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCheck) {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showHide.setImageResource(R.drawable.picture_show);
                    isCheck = false;
                } else {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showHide.setImageResource(R.drawable.picture_hide);
                    isCheck = true;
                }
            }
        });

        // Returns to the login dialog, which builds fresh views and rebinds positiveAction to its
        // own button.
        TextView textView = (TextView) dialog2.getCustomView().findViewById(R.id.textView);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.dismiss();
                loginDialog();
            }
        });

        dialog2.show();
        positiveAction.setEnabled(false); // disabled by default

    }

    // change Current Password method..
    public void changePasswordDialog() {
        // Password change dialog; unlike login and sign-up it is cancelable, and cancel only
        // dismisses it. Both fields need more than 3 trimmed characters.
        dialog4 = new MaterialDialog.Builder(this)
                .title(R.string.input4)
                .customView(R.layout.dialog_customview4, true)
                .positiveText(R.string.agree)
                .negativeText(android.R.string.cancel)
                .cancelable(true)
                .alwaysCallInputCallback()
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog4, @NonNull DialogAction which) {
                        hideKeyboard();
                        isCheck = false;
                        // Copied into fields that doChangePassword reads together with
                        // mCurrentUserEmail.
                        currentPassword = cPasswordInput.getText().toString().trim();
                        newPassword = nPasswordInput.getText().toString().trim();
                        doChangePassword();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog4, @NonNull DialogAction which) {
                        hideKeyboard();
                        dialog4.dismiss();
                    }
                })
                .build();
        positiveAction = dialog4.getActionButton(DialogAction.POSITIVE);
        nPasswordInput = (EditText) dialog4.getCustomView().findViewById(R.id.newPassword);
        cPasswordInput = (EditText) dialog4.getCustomView().findViewById(R.id.currentPassword);

        cPasswordInput.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                cPassword = s.toString().trim().length() > 3;
                positiveAction.setEnabled(nPassword & cPassword);
            }

            public void afterTextChanged(Editable s) {

                cPassword = s.toString().trim().length() > 3;
                positiveAction.setEnabled(nPassword & cPassword);

            }
        });

        nPasswordInput.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                nPassword = s.toString().trim().length() > 3;
                positiveAction.setEnabled(nPassword & cPassword);

            }

            public void afterTextChanged(Editable s) {

                nPassword = s.toString().trim().length() > 3;
                positiveAction.setEnabled(nPassword & cPassword);
            }
        });

        // One toggle switches both password fields together, using the shared isCheck flag.
        final ImageView showHide = (ImageView) dialog4.getCustomView().findViewById(R.id.showHide);
        showHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCheck) {
                    cPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    nPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showHide.setImageResource(R.drawable.picture_show);
                    isCheck = false;
                } else {
                    cPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    nPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showHide.setImageResource(R.drawable.picture_hide);
                    isCheck = true;
                }
            }
        });
        dialog4.show();
        positiveAction.setEnabled(false); // disabled by default
    }


    /**
     * Lets the user pick the chat font and preview it with sample text
     **/
    public void changeFontDialog() {
        // Each radio button saves a fixed fontId string to preferences when clicked, and the text
        // field copies its text onto the radio labels so the fonts can be previewed.
        dialog6 = new MaterialDialog.Builder(this)
                .title(R.string.input6)
                .customView(R.layout.cus_font_layout, true)
                .positiveText(R.string.agree2)
                .build();

        final RadioGroup radioGroup = (RadioGroup) dialog6.getCustomView().findViewById(R.id.radioGroup);
        final EditText changeFontEditText = (EditText) dialog6.getCustomView().findViewById(R.id.editText2);
        final RadioButton textView = (RadioButton) dialog6.getCustomView().findViewById(R.id.radioButton2);
        final RadioButton textView1 = (RadioButton) dialog6.getCustomView().findViewById(R.id.radioButton3);
        final RadioButton textView2 = (RadioButton) dialog6.getCustomView().findViewById(R.id.radioButton4);
        final RadioButton textView3 = (RadioButton) dialog6.getCustomView().findViewById(R.id.radioButton5);
        final RadioButton textView4 = (RadioButton) dialog6.getCustomView().findViewById(R.id.radioButton6);
        final RadioButton textView5 = (RadioButton) dialog6.getCustomView().findViewById(R.id.radioButton7);
        final RadioButton textView6 = (RadioButton) dialog6.getCustomView().findViewById(R.id.radioButton8);
        final RadioButton textView7 = (RadioButton) dialog6.getCustomView().findViewById(R.id.radioButton9);


        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCheckedRadioButtonId gives -1 when nothing is checked, findViewById(-1) then
                // gives null, and no fontId is written.
                int selectedId = radioGroup.getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) dialog6.getCustomView().findViewById(selectedId);
                if (null != radioButton) {
                    editor.putString("fontId", "Roboto");
                    editor.commit();
                }
            }
        });

        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedId = radioGroup.getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) dialog6.getCustomView().findViewById(selectedId);
                if (null != radioButton) {
                    editor.putString("fontId", "FFF_Tusj");
                    editor.commit();
                }
            }
        });

        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedId = radioGroup.getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) dialog6.getCustomView().findViewById(selectedId);
                if (null != radioButton) {
                    editor.putString("fontId", "Note_this");
                    editor.commit();
                }
            }
        });

        textView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedId = radioGroup.getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) dialog6.getCustomView().findViewById(selectedId);
                if (null != radioButton) {
                    editor.putString("fontId", "DK_Crayon_Crumble");
                    editor.commit();
                }
            }
        });

        textView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedId = radioGroup.getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) dialog6.getCustomView().findViewById(selectedId);
                if (null != radioButton) {
                    editor.putString("fontId", "CookieMonster");
                    editor.commit();
                }
            }
        });

        textView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedId = radioGroup.getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) dialog6.getCustomView().findViewById(selectedId);
                if (null != radioButton) {
                    editor.putString("fontId", "veteran_typewriter");
                    editor.commit();
                }
            }
        });

        textView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedId = radioGroup.getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) dialog6.getCustomView().findViewById(selectedId);
                if (null != radioButton) {
                    editor.putString("fontId", "NewWalt1003");
                    editor.commit();
                }
            }
        });

        textView7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedId = radioGroup.getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) dialog6.getCustomView().findViewById(selectedId);
                if (null != radioButton) {
                    editor.putString("fontId", "The_First");
                    editor.commit();
                }
            }
        });

        // Copies the typed sample onto the labels textView1 to textView7 as each character
        // changes.
        changeFontEditText.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Counted after trim: 22 characters still update the previews; a 23rd shows the
                // error and leaves the previous preview text.
                if (s.toString().trim().length() <= 22) {
                    textView1.setText(s);
                    textView2.setText(s);
                    textView3.setText(s);
                    textView4.setText(s);
                    textView5.setText(s);
                    textView6.setText(s);
                    textView7.setText(s);
                } else {
                    changeFontEditText.setError(" Should be less than 22 char ");
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });


        dialog6.show();
    }


    /**
     * Registers a new user in the database
     **/
    public void doRegister() {
        // Creates the account, signs straight in, then writes two records: the full profile under
        // users/{uid} and the user's own entry under {uid}/{uid}. The final copies fix the entered
        // values for the asynchronous callbacks.
        final Firebase registerMChatUser = new Firebase("https://quickchat-db.example/");
        final String finalUserEmail = userEmail;
        final String finalUserPassword = userPassword;
        final String finalUserFirstName = userFirstName;
        final String finalUserPhone = userPhone;
        // createUser alone does not sign the user in, hence the authWithPassword call in its
        // success callback.
        registerMChatUser.createUser(userEmail, userPassword, new Firebase.ValueResultHandler<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> stringObjectMap) {

                // If user created, login instantly
                registerMChatUser.authWithPassword(finalUserEmail, finalUserPassword, new Firebase.AuthResultHandler() {
                    @Override
                    public void onAuthenticated(AuthData authData) {

                        JSONObject tags = new JSONObject();
                        try {
                            tags.put("key1", finalUserFirstName);
                            tags.put("key2", "sample-team");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Closed only after sign-in succeeds; on either error the dialog is shown
                        // again so the user can correct the input.
                        dialog2.dismiss();
                        hideKeyboard();
                        // Register user basic details to the database
                        Map<String, Object> map = new HashMap<>();
                        Map<String, Object> map1 = new HashMap<>();
                        map.put("provider", authData.getProvider());
                        map.put("firstName", finalUserFirstName);
                        map.put("phone", finalUserPhone);
                        map.put("userEmail", authData.getProviderData().get("email"));
                        map.put("connection", "online");
                        // The unread total starts at 0; mCurrentUserUpdatesRef later points at
                        // this value in the own entry.
                        map.put("updates", 0);
                        // createdAt and updatedAt are stored as decimal strings of epoch
                        // milliseconds, so queryUserChats' orderByChild compares them as strings,
                        // which matches numeric order while they have the same number of digits.
                        long createTime = new Date().getTime();
                        map.put("createdAt", String.valueOf(createTime));
                        map.put("updatedAt", String.valueOf(createTime));

                        registerMChatUser
                                .child("users")
                                .child(authData.getUid())
                                .setValue(map);


                        map1.put("firstName", finalUserFirstName);
                        map1.put("phone", finalUserPhone);
                        map1.put("updates", 0);
                        map1.put("createdAt", String.valueOf(createTime));
                        map1.put("updatedAt", String.valueOf(createTime));

                        // The own entry sits among the chat partners under root/{uid};
                        // queryUserChats recognises it by its key and passes its name, createdAt
                        // and phone to setNameAndCreatedAt instead of listing it.
                        registerMChatUser
                                .child(authData.getUid())
                                .child(authData.getUid())
                                .setValue(map1);

                    }

                    @Override
                    public void onAuthenticationError(FirebaseError firebaseError) {
                        toast(firebaseError.getMessage());
                        dialog2.show();
                    }
                });
            }

            @Override
            public void onError(FirebaseError firebaseError) {
                // Covers a failed createUser; the sign-in failure above is handled the same way.
                toast(firebaseError.getMessage());
                dialog2.show();
            }
        });

    }


    /**
     * Logs an existing user in   **/
    public void doLogin() {
        // Uses the name field's text as the email; on success only the dialog closes, and the auth
        // state listener then calls setAuthenticatedUser.
        final Firebase authenticateUser = new Firebase("https://quickchat-db.example/");
        authenticateUser.authWithPassword(userFirstName, userPassword, new Firebase.AuthResultHandler() {
            @Override
            public void onAuthenticated(AuthData authData) {
                // On failure the toast shows the Firebase message and the same dialog reopens with
                // its fields unchanged.
                hideKeyboard();
                dialog.dismiss();

            }

            @Override
            public void onAuthenticationError(FirebaseError firebaseError) {
                toast(firebaseError.getMessage());
                dialog.show();
            }
        });
    }

    /**
     * Shows the forgot password dialog   **/
    public void forgotPassword() {
        // The reset dialog cannot be cancelled; its only exits are a successful reset or the link
        // back to login. The name field is sent as the email to resetPassword.
        dialog3 = new MaterialDialog.Builder(this)
                .title(R.string.input3)
                .customView(R.layout.dialog_customview3, true)
                .positiveText(R.string.agree)
                .cancelable(false)
                .alwaysCallInputCallback()
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        hideKeyboard();
                        isCheck = false;
                        userFirstName = userInput.getText().toString().trim();
                        doReset();
                    }
                })
                .build();
        positiveAction = dialog3.getActionButton(DialogAction.POSITIVE);
        userInput = (EditText) dialog3.getCustomView().findViewById(R.id.name);
        userInput.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                user = s.toString().trim().length() > 5;
                positiveAction.setEnabled(user);
            }

            public void afterTextChanged(Editable s) {
            }
        });

        TextView textView = (TextView) dialog3.getCustomView().findViewById(R.id.textView);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog3.dismiss();
                loginDialog();
            }
        });

        dialog3.show();
        positiveAction.setEnabled(false); // disabled by default
    }

    /**
     * These is method helps reset the existing user current password   **/
    public void doReset() {
        // On success returns to the login dialog; on error the toast shows the message and the
        // reset dialog reopens.
        Firebase ref = new Firebase("https://quickchat-db.example/");
        ref.resetPassword(userFirstName, new Firebase.ResultHandler() {
            @Override
            public void onSuccess() {
                hideKeyboard();
                dialog3.dismiss();
                loginDialog();
            }

            @Override
            public void onError(FirebaseError firebaseError) {
                toast(firebaseError.getMessage());
                dialog3.show();
            }
        });
    }

    /**
     * These is method helps to change New Password    **/
    public void doChangePassword() {
        // Uses the email captured at sign-in as the account and the two values copied from
        // dialog4.
        Firebase ref = new Firebase("https://quickchat-db.example/");
        ref.changePassword(mCurrentUserEmail, currentPassword, newPassword, new Firebase.ResultHandler() {
            @Override
            public void onSuccess() {
                hideKeyboard();
                dialog4.dismiss();
                // password changed
            }

            @Override
            public void onError(FirebaseError firebaseError) {
                toast(firebaseError.getMessage());
                dialog4.show();
            }
        });
    }

    // Shows a long toast
    public void toast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }


    /**
     * Replaces the placeholder cusMenu with the real menu so setOptionIcon can later change the
     * addUser item directly.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        /**
         * Inflate the menu, this adds items to the action bar if it is present.
         **/
        cusMenu = menu;
        // Inflating R.menu.menu supplies the addUser item that onPrepareOptionsMenu and
        // setOptionIcon show or hide.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * Runs each time the menu is about to be shown, so addUser follows the current userClick
     * value.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem register = menu.findItem(R.id.addUser);
        if (userClick) {
            register.setVisible(true);
        } else {
            register.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * handled stays true for every listed item; unknown ids fall to the superclass and use its
     * answer.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {

            case R.id.addUser:
                addNewUser();
                break;

            case R.id.colors:
                gotoColorChooser();
                break;

            case R.id.discard_reminder:
                new MaterialDialog.Builder(this)
                        .title(R.string.title_out)
                        .content(R.string.content_out)
                        .positiveText(R.string.agree2)
                        .negativeText(R.string.disagree)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                logout();
                            }
                        })
                        .show();
                break;

            case R.id.changePass:
                changePasswordDialog();
                break;

            case R.id.invite:
                sendInvitation();
                break;


            default:
                // Items this switch does not list, such as the home button, are left to the
                // superclass.
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }


    /**
     * Changes visibility on the stored menu at once, for callers that do not wait for
     * onPrepareOptionsMenu; findItem returns null on the placeholder menu, hence the check.
     */
    public void setOptionIcon() {
        final MenuItem register = cusMenu.findItem(R.id.addUser);
        if (null != register) {
            if (userClick) {
                register.setVisible(true);
            } else {
                register.setVisible(false);
            }
        }
    }


    /**
     * Confirmation dialog that saves the open chat's user as a phone contact; usersDataModel1,
     * clickFirstName and clickPhone must have been set by chatData first.
     */
    public void addNewUser() {
        Log.d("TAG123", clickFirstName + " name - " + clickPhone + " phone");
        new MaterialDialog.Builder(this)
                .title(R.string.w_title)
                .content(R.string.w_content)
                .positiveText(R.string.agree2)
                .negativeText(R.string.disagree)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        WritePhoneContact(clickFirstName, clickPhone);
                        // After the contact is written, the recipient's newContact flag in the
                        // current user's chat list is set back to 0.
                        Firebase myUpdateContact = new Firebase("https://quickchat-db.example/")
                                .child(usersDataModel1.getCurrentUserUid())
                                .child(usersDataModel1.getRecipientUid())
                                .child("newContact");

                        myUpdateContact.setValue(0);

                    }
                })
                .show();

    }


    /**
     * Two independent single reads: the user's first name builds the time-of-day greeting, and the
     * root "0000WISH" value, when present, is appended below it.
     */
    public void addGreetings() {
        Firebase firstNameRef = mCurrentUserRef.child("firstName");
        firstNameRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    greetingText = (String) dataSnapshot.getValue();
                    Calendar c = Calendar.getInstance();
                    // "HH" gives the hour in 24-hour form, 00 to 23.
                    SimpleDateFormat sdf = new SimpleDateFormat("HH");
                    String stringDate = sdf.format(c.getTime());
                    int hour = Integer.parseInt(stringDate);
                    // Hours 0 to 11 give the morning greeting, 12 to 15 the afternoon one, and 16
                    // onwards the evening one; for example 15 gives afternoon and 16 evening.
                    if (hour < 12) {
                        Log.d("TAG1234", " Good Morning ");
                        greetingText = " Hi,  Good Morning  " + greetingText;
                    } else {
                        if (hour < 16) {
                            Log.d("TAG1234", " Good AfterNoon ");
                            greetingText = " Hi,  Good AfterNoon  " + greetingText;
                        } else {
                            Log.d("TAG1234", " Good Evening ");
                            greetingText = " Hi,  Good Evening  " + greetingText;
                        }
                    }
                    greetings.setText(greetingText);
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

        // Its value is added after two line breaks to whatever greetingText holds when this read
        // returns.
        Firebase wish = mFirebaseChatRef.child("0000WISH");
        wish.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    greetingText = greetingText + " \n \n " + dataSnapshot.getValue();
                    Log.d("TAG1234", " Good " + greetingText);
                    greetings.setText(greetingText);
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });


    }


    /**
     * Use this if you want to write directly to the Contact API instead of inserting an Intent.
     */
    public void WritePhoneContact(String displayName, String number) {

        // Three inserts go to the contacts provider in one batch: the raw contact with no account,
        // its display name and its mobile number.
        ArrayList<ContentProviderOperation> cntProOper = new ArrayList<>();
        // The list is still empty, so this is 0; the back references below take the new raw
        // contact's id from the first operation's result.
        int contactIndex = cntProOper.size();//ContactSize

        //Newly Inserted contact
        // A raw contact will be inserted ContactsContract.RawContacts
        cntProOper.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null).build());

        //Display name will be inserted in ContactsContract.Data
        cntProOper.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, contactIndex)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        // Name of the contact
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName)
                .build());

        //Mobile number will be inserted in ContactsContract.Data
        cntProOper.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, contactIndex)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        // Number of the contact
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());

        // Asking the Contact provider to create a new contact
        try {
            final ContentResolver contentResolver = mContext.getContentResolver();
            // A failed batch shows a toast with the provider's message and leaves contentProresult
            // as it was.
            contentProresult = contentResolver.applyBatch(ContactsContract.AUTHORITY, cntProOper);
        } catch (RemoteException | OperationApplicationException e) {
            toast("The contact was not saved: " + e.getMessage());

        }
    }

    /**
     * Opens the app's store listing through the market: URI, falling back to the store's https
     * page when no app handles that scheme.
     */
    public void rateMyApp() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * When the package checked by appInstalledOrNot is installed, opens an SMSTO intent for
     * clickPhone in that package; otherwise offers its store page with the same market-then-https
     * fallback.
     */
    public void gotoWhatsapp() {
        boolean installed = appInstalledOrNot("com.whatsapp");
        if (installed) {

            Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + clickPhone));
            i.setPackage("com.whatsapp");
            startActivity(i);

        } else {
            new MaterialDialog.Builder(this)
                    .title(R.string.w_title)
                    .content(R.string.w_content)
                    .positiveText(R.string.w_agree)
                    .negativeText(R.string.disagree)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            String appPackageName = "com.whatsapp";
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Kept in a field so onColorClicked can dismiss it after applying a colour.
     */
    public void gotoColorChooser() {
        dialog5 = new MaterialDialog.Builder(this)
                .title(R.string.input5)
                .customView(R.layout.dialog_customview5, true)
                .build();
        dialog5.show();

    }

    /**
     * Each colour view carries its colour as a tag string that Color.parseColor reads, for example
     * "#336699"; both the colour and the view id are saved so onCreate can restore them.
     */
    public void onColorClicked(View v) {
        // Apply the color
        int color = Color.parseColor(v.getTag().toString());
        // The colour and the view id are committed together, and onCreate and the draft watcher
        // later reapply both.
        editor.putInt("color", Color.parseColor(v.getTag().toString()));
        editor.putInt("button", v.getId());
        editor.commit();
        changeColor(color, v.getId());
        dialog5.dismiss();
    }


    /**
     * The button id picks the accent colour and send icon, while newColor fills the action bar; an
     * id matching no case leaves altColor and the icon as they were.
     */
    private void changeColor(int newColor, int id) {
        // Change appbar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            // For example, button3 gives the accent "#999900" and icon send_03.
            switch (id) {
                case R.id.button1:
                    altColor = "#FF8000";
                    send.setImageResource(R.drawable.send_01);
                    break;
                case R.id.button2:
                    altColor = "#FF3333";
                    send.setImageResource(R.drawable.send_02);
                    break;
                case R.id.button3:
                    altColor = "#999900";
                    send.setImageResource(R.drawable.send_03);
                    break;
                case R.id.button4:
                    altColor = "#009999";
                    send.setImageResource(R.drawable.send_04);
                    break;
                case R.id.button5:
                    altColor = "#9933CC";
                    send.setImageResource(R.drawable.send_05);
                    break;
                case R.id.button9:
                    altColor = "#7A5252";
                    send.setImageResource(R.drawable.send_06);
                    break;
                case R.id.button7:
                    altColor = "#FF0040";
                    send.setImageResource(R.drawable.send_07);
                    break;
                case R.id.button8:
                    altColor = "#336699";
                    send.setImageResource(R.drawable.send_08);
                    break;
                case R.id.button6:
                    altColor = "#FF4000";
                    send.setImageResource(R.drawable.send_09);
                    break;
                case R.id.button10:
                    altColor = "#26734d";
                    send.setImageResource(R.drawable.send_10);
                    break;
            }

            // The new action bar background is the chosen colour with the actionbar_bottom
            // drawable layered on top.
            Drawable colorDrawable = new ColorDrawable(newColor);
            Drawable bottomDrawable = getResources().getDrawable(R.drawable.actionbar_bottom);
            LayerDrawable ld = new LayerDrawable(new Drawable[]{colorDrawable, bottomDrawable});

            // The first colour is applied without animation, since there is no earlier background
            // to fade from.
            if (oldBackground == null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    ld.setCallback(drawableCallback);
                    mUsersFireChatRecyclerView.setBackgroundColor(Color.parseColor(altColor));
                } else {
                    getSupportActionBar().setBackgroundDrawable(ld);
                    mUsersFireChatRecyclerView.setBackgroundColor(Color.parseColor(altColor));
                    // From Lollipop onwards the window needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                    // before setStatusBarColor takes effect.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setStatusBarColor(Color.parseColor(altColor));
                    }
                }
            } else {
                TransitionDrawable td = new TransitionDrawable(new Drawable[]{oldBackground, ld});
                // Before API 17 the drawable is driven through the callback
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    td.setCallback(drawableCallback);
                    mUsersFireChatRecyclerView.setBackgroundColor(Color.parseColor(altColor));
                } else {
                    getSupportActionBar().setBackgroundDrawable(td);
                    mUsersFireChatRecyclerView.setBackgroundColor(Color.parseColor(altColor));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setStatusBarColor(Color.parseColor(altColor));
                    }
                }

                // Cross-fades from the previous layered background to the new one over 200 ms.
                td.startTransition(200);
            }

            // Saved so the next call fades from this background.
            oldBackground = ld;
            // Toggle the title to refresh the action bar
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
    }

    /**
     * Acts only while a user is signed in: marks the connection offline, signs out, empties both
     * lists and detaches the session listeners, so the next sign-in refills them without
     * duplicates.
     */
    public void logout() {

        if (this.mAuthData != null /* user is logged in */) {
            // Written before unauth, while this client may still write as the signed-in user.
            myConnectionsStatusRef.setValue("offline");
            // unauth makes the auth listener call setAuthenticatedUser with null, which opens the
            // login dialog.
            mFirebaseChatRef.unauth();
            List<UsersChatModel> emptyListChat = new ArrayList<>();
            mUsersChatAdapter = new UsersChatAdapter(this, emptyListChat);
            mUsersFireChatRecyclerView.setAdapter(mUsersChatAdapter);
            mMessageChatAdapter.cleanUp();
            removeSessionListeners();
            mUsersKeyList.clear();
            // mFireChatUsers is refilled by queryFireChatUsers after the next sign-in.
            mFireChatUsers.clear();
        }
    }


    /*   Opens the chat with the selected user and loads its messages */

    public void chatData(UsersChatModel user, final String name) {
        // Resetting k lets the chat listener accept the first message of the new chat whatever its
        // previous key.
        k = 0;
        setOptionIcon();
        currentChatUser = name;
        greetings.setVisibility(View.GONE);

        // The previous chat's counter listener and draft watcher are removed, like its message
        // listener below.
        if (mChatUpdatesListener != null)
            mChatUpdatesRef.removeEventListener(mChatUpdatesListener);
        mUserMessageChatText.removeTextChangedListener(mDraftWatcher);
        // The open chat's counter is the "updates" field of the recipient's entry in the current
        // user's chat list.
        mChatUpdatesRef =
                new Firebase("https://quickchat-db.example/")
                        .child(user.getCurrentUserUid())
                        .child(user.getRecipientUid())
                        .child("updates");


        // When the "clicked" preference is set, this moves the chat's unread count out of the
        // user's total and clears the chat counter. Example: total 7, chat 3 makes it write 4 to
        // the total and 0 to the chat; the 0 fires this listener again, but "clicked" is now
        // false, so nothing more happens.
        mChatUpdatesListener = mChatUpdatesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing counter counts as 0, and the stored value arrives as a Long.
                getValueBeforeZero = dataSnapshot.exists() ? (Long) dataSnapshot.getValue() : 0;
                Log.d("Tag1234", getValueBeforeZero + " getValueBeforeZero ");
                if (pref.getBoolean("clicked", false)) {
                    mCurrentUserUpdatesRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (pref.getBoolean("clicked", false)) {
                                // "clicked" is checked again because another pass of the outer
                                // listener may already have handled and cleared it before this
                                // read returns.
                                getNotificationCountValue = dataSnapshot.exists() ? (Long) dataSnapshot.getValue() : 0;
                                Log.d("Tag1234", getNotificationCountValue + " getNotificationCountValue ");
                                // New total = total minus this chat's count, e.g. 7 - 3 = 4; a
                                // value below 0 is later set back to 0 by the notification
                                // listener.
                                getNotificationCountValue = getNotificationCountValue - getValueBeforeZero;
                                notificationUpdate = false;
                                Firebase myUpdateStatusRef2 =
                                        new Firebase("https://quickchat-db.example/")
                                                .child(mCurrentUserUid)
                                                .child(mCurrentUserUid)
                                                .child("updates");
                                // Written while notificationUpdate is false; local writes raise
                                // listener events on this client, so the onChildChanged count
                                // listener sees the decrease with notifications turned off.
                                myUpdateStatusRef2.setValue(getNotificationCountValue);
                                Log.d("Tag1234", getNotificationCountValue + " getNotificationCountValue updated ");
                                editor.putBoolean("clicked", false);
                                editor.commit();
                                // The chat's own counter goes to 0 only after the total has been
                                // lowered.
                                mChatUpdatesRef.setValue(0);
                                notificationUpdate = true;

                            }
                        }

                        @Override
                        public void onCancelled(FirebaseError firebaseError) {

                        }
                    });

                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
        // This runs at once, before the async callback above, which turns notifications off for
        // its decrease and on again after it.
        notificationUpdate = true;
        mUserMessageChatText.setHint(" Type your message  ");
        // Each chat gets a new list and adapter so messages from the previous chat are not kept.
        emptyMessageChat = new ArrayList<>();
        mMessageChatAdapter = new MessageChatAdapter(mContext, emptyMessageChat);
        mChatRecyclerView.setAdapter(mMessageChatAdapter);
        // addNewUser and sendMessageToFireChat read this model, so it must be set before either
        // runs.
        usersDataModel1 = user;
        mRecipientUid = usersDataModel1.getRecipientUid();
        clickFirstName = usersDataModel1.getFirstName();
        clickPhone = usersDataModel1.getPhone();
        clickCreatedAt = usersDataModel1.getCreatedAt();
        mSenderUid = usersDataModel1.getCurrentUserUid();
        setTitle(currentChatUser);
        // The draft is restored while no draft watcher is attached, so restoring it neither saves
        // it again nor recolours the send button.
        if (pref.getString(mRecipientUid, null) != null) {
            mUserMessageChatText.setText(pref.getString(mRecipientUid, null));
            if (mUserMessageChatText.getText().length() != 0) {
                send.setVisibility(View.VISIBLE);
                record.setVisibility(View.GONE);
            } else {
                record.setVisibility(View.VISIBLE);
                send.setVisibility(View.GONE);
            }

        } else {
            mUserMessageChatText.setText("");
            record.setVisibility(View.VISIBLE);
            send.setVisibility(View.GONE);
        }
        /**
         * Captures Edit Text data and stores its Preferences
         **/
        mDraftWatcher = new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Every keystroke commits the draft under the current recipient's uid; commit
                // writes synchronously.
                editor.putString(mRecipientUid, s.toString());
                editor.commit();
                if (s.length() != 0) {
                    send.setVisibility(View.VISIBLE);
                    record.setVisibility(View.GONE);
                } else {
                    record.setVisibility(View.VISIBLE);
                    send.setVisibility(View.GONE);
                }

                // Restore the button color
                if (pref.getInt("color", 0) != 0) {
                    // With a saved colour, changeColor runs on every keystroke, which also sets a
                    // new action bar fade; otherwise the default send icon is used.
                    changeColor(pref.getInt("color", 0), pref.getInt("button", 0));
                } else {
                    send.setImageResource(R.drawable.send_01);
                }

            }

            public void afterTextChanged(Editable s) {
            }
        };
        // Attached after the draft is restored, for the reason given above.
        mUserMessageChatText.addTextChangedListener(mDraftWatcher);


        // The previous chat's message listener is removed, as in onStop.
        if (mMessageChatListener != null)
            mFirebaseMessagesChat.removeEventListener(mMessageChatListener);
        // Both copies use the same chatRef key, one under the sender's uid and one under the
        // recipient's, so each side reads only its own copy.
        mFirebaseMessagesChat =
                new Firebase("https://quickchat-db.example/")
                        .child("chat")
                        .child(mSenderUid)
                        .child(usersDataModel1.getChatRef());
        mFirebaseMessagesChat.keepSynced(true);

        // The recipient's copy is only written by sendMessageToFireChat and deleted by nothing
        // here.
        mFirebaseMessagesChat2 =
                new Firebase("https://quickchat-db.example/")
                        .child("chat")
                        .child(mRecipientUid)
                        .child(usersDataModel1.getChatRef());

        Log.e(TAG, " Chat Data ");
        // Firebase delivers every stored message once through onChildAdded, then each new one, so
        // the adapter is built from the first callbacks.
        mMessageChatListener = mFirebaseMessagesChat.addChildEventListener(new ChildEventListener() {


            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
                /**
                 * similar to mListenerUser- deals with fetching the data and inflating the UI.
                 * Return type is MessageChatModel.class because fetching and instantiating the
                 * individual messages.
                 **/
                Log.d("TAG323", " chatData refillAdapter 1" + previousChildKey);
                if (dataSnapshot.exists()) {
                    // The first message after chatData is always accepted through k == 0; later
                    // ones pass when their previous key differs, by !=, from the one stored last.
                    if (previousChild != previousChildKey || k == 0) {
                        k++;
                        previousChild = previousChildKey;
                        Log.d("TAG323", " chatData refillAdapter 2");
                        MessageChatModel newMessage = dataSnapshot.getValue(MessageChatModel.class);
                        // Messages sent by the current user get SENDER_STATUS and all others
                        // RECIPIENT_STATUS, which the adapter receives with the message.
                        if (newMessage.getSender().equals(mSenderUid)) {
                            // If the current user is the sender
                            newMessage.setRecipientOrSenderStatus(SENDER_STATUS);
                        } else {
                            // If the current user is the recipient
                            newMessage.setRecipientOrSenderStatus(RECIPIENT_STATUS);

                        }
                        Log.d("TAG323", " chatData refillAdapter 3");
                        // Scrolls to the new last item after each add, so the newest message stays
                        // in view.
                        mMessageChatAdapter.refillAdapter(newMessage);
                        mChatRecyclerView.scrollToPosition(mMessageChatAdapter.getItemCount() - 1);


                    }
                    Log.d("TAG323", " chatData refillAdapter 4");
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                Log.d("TAG323", " chatData refillAdapter ");
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

                toast(firebaseError.getMessage());
            }
        });


    }


    /**
     * After confirmation, detaches the open chat's listener, clears the message view and deletes
     * the current user's copy of this conversation; the recipient's copy is left untouched.
     */
    public void removeChatData(final UsersChatModel user) {

        new MaterialDialog.Builder(this)
                .title(R.string.chat_title_out)
                .content("are you sure, you want to Delete Chat with  \" " + user.getFirstName() + " \" ")
                .positiveText(R.string.agree3)
                .negativeText(R.string.disagree)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Clears the view before deleting, so the removed messages do not stay on
                        // screen.
                        emptyMessageChat = new ArrayList<>();
                        mMessageChatAdapter = new MessageChatAdapter(mContext, emptyMessageChat);
                        mChatRecyclerView.setAdapter(mMessageChatAdapter);
                        usersDataModel2 = user;
                        mRecipientUid = usersDataModel2.getRecipientUid();
                        mSenderUid = usersDataModel2.getCurrentUserUid();

                        // The open chat's message listener is removed before the reference moves.
                        if (mMessageChatListener != null)
                            mFirebaseMessagesChat.removeEventListener(mMessageChatListener);
                        mFirebaseMessagesChat =
                                new Firebase("https://quickchat-db.example/")
                                        .child("chat")
                                        .child(mSenderUid)
                                        .child(usersDataModel2.getChatRef());
                        // Deletes chat/{sender}/{chatRef} with all its messages.
                        mFirebaseMessagesChat.removeValue();
                        Log.e(TAG, " Remove Chat Data ");
                    }
                })
                .show();

    }

    /**
     * Free-form recognition in the default locale; the result returns to onActivityResult under
     * REQ_CODE_SPEECH_INPUT.
     */
    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());

        try {
            // Devices with no recognizer activity get a short toast instead of a crash.
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Two results are handled: the invite count is only logged, and speech text is added to the
     * message field.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_INVITE:
                if (resultCode == RESULT_OK) {
                    // Get the invitation IDs of all sent messages
                    String[] ids = AppInviteInvitation.getInvitationIds(
                            resultCode, data);
                    // getInvitationIds returns the ids of the invitations sent in this flow.
                    Log.d(TAG, "Invitations sent: " + ids.length);
                } else {
                    Log.d(TAG, "Failed to send invitation.");
                }
                break;

            case REQ_CODE_SPEECH_INPUT: {
                if (resultCode == RESULT_OK && data != null) {

                    final ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String newData = mUserMessageChatText.getText().toString();
                    // The first result is added after a space: "hi" plus "there" gives "hi there";
                    // an empty field gives " there".
                    resultData = newData + " " + result.get(0);
                    // When a chat is open, setText fires the draft watcher, which saves the new
                    // text as the draft.
                    mUserMessageChatText.setText(resultData);
                    if (mUserMessageChatText.getText().length() != 0) {
                        send.setVisibility(View.VISIBLE);
                        record.setVisibility(View.GONE);
                    } else {
                        record.setVisibility(View.VISIBLE);
                        send.setVisibility(View.GONE);
                    }

                    // Restore the button color
                    if (pref.getInt("color", 0) != 0) {
                        changeColor(pref.getInt("color", 0), pref.getInt("button", 0));
                    } else {
                        send.setImageResource(R.drawable.send_01);
                    }
                }
                break;
            }

        }
    }


    /**
     * Replaces any earlier listeners with one child listener on the user's own entry; userCid is
     * only logged. When the unread total is positive and equals the adapter's countCheck a
     * notification is posted, and otherwise the total is corrected to that count or, when
     * negative, to 0.
     */
    public void sendNotification(String userCid) {

        Log.d("TAG232", userCid + " onChildChanged Uid   " + mUsersChatAdapter.countCheck() + "   123456789 ");
        // Keeps repeated calls from queryUserChats from adding another listener each time.
        removeNotificationListeners();
        // The children of the own entry are its fields, such as firstName, phone and updates, so
        // onChildAdded fires once per existing field when attached.
        mNotificationListeners.add(mCurrentUserRef.addChildEventListener(new ChildEventListener() {

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // The previous-sibling key is compared by reference, not by equals; an earlier
                // counter listener is removed before a new one is attached.
                if (previousChild2 != s) {
                    previousChild2 = s;
                    Log.d("TAG232", " onChildChanged Uid 1st ");

                    removeNotificationCountListeners();
                    mNotificationCountListeners.add(mCurrentUserUpdatesRef.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            getNotificationCountValue = dataSnapshot.exists() ? (Long) dataSnapshot.getValue() : 0;
                            // Notifies only when the total is above 0 and equals countCheck; for
                            // example total 2 and count 2 notifies, while total 3 and count 2 goes
                            // to the correction below.
                            if (getNotificationCountValue > 0 && mUsersChatAdapter.countCheck() == getNotificationCountValue)   {
                                Log.d("notification", " Main onChildAdded ###### ");
                                NotificationCompat.Builder builder =
                                        new NotificationCompat.Builder(MainActivity.this);
                                builder.setSmallIcon(R.mipmap.quick_chat);


                                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                                // The notification reopens MainActivity with
                                // FLAG_ACTIVITY_CLEAR_TASK; request code 0 and no PendingIntent
                                // flags.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                PendingIntent pendingIntent =
                                        PendingIntent.getActivity(MainActivity.this, 0, intent, 0);

                                builder.setContentIntent(pendingIntent);
                                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.quick_chat));

                                builder.setContentTitle("You have a new message");
                                builder.setContentText(" Tap over here to Check new messages ");
                                builder.setAutoCancel(true);
                                NotificationManager notificationManager =
                                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                                // The same id 23 is used on both paths, so a new notification
                                // replaces the old one.
                                notificationManager.notify(23, builder.build());

                            } else {
                                // A negative total becomes 0; otherwise the total is set to
                                // countCheck, and that write fires this listener again, e.g. 3
                                // becomes 2, then 2 equals the count and notifies.
                                if (getNotificationCountValue < 0) {
                                    mCurrentUserUpdatesRef.setValue(0);
                                } else {
                                    mCurrentUserUpdatesRef.setValue(mUsersChatAdapter.countCheck());
                                }


                            }
                        }

                        @Override
                        public void onCancelled(FirebaseError firebaseError) {

                        }
                    }));
                }

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // The reference is rebuilt on each changed field and the count listener replaced,
                // so only the latest one stays attached.
                mCurrentUserUpdatesRef = new Firebase("https://quickchat-db.example/")
                        .child(mCurrentUserUid).child(mCurrentUserUid).child("updates");
                removeNotificationCountListeners();
                mNotificationCountListeners.add(mCurrentUserUpdatesRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        getNotificationCountValue = dataSnapshot.exists() ? (Long) dataSnapshot.getValue() : 0;
                        if (getNotificationCountValue > 0 && mUsersChatAdapter.countCheck() == getNotificationCountValue) {
                            // This path also requires notificationUpdate, which chatData turns off
                            // while it lowers the total, so that decrease posts no notification.
                            if (notificationUpdate) {
                                Log.d("notification", " Main onChildChanged ###### ");
                                NotificationCompat.Builder builder =
                                        new NotificationCompat.Builder(MainActivity.this);
                                builder.setSmallIcon(R.mipmap.quick_chat);

                                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                PendingIntent pendingIntent =
                                        PendingIntent.getActivity(MainActivity.this, 0, intent, 0);

                                builder.setContentIntent(pendingIntent);
                                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.quick_chat));

                                builder.setContentTitle("You have a new message");
                                builder.setContentText(" Tap over here to Check new messages ");
                                builder.setAutoCancel(true);
                                NotificationManager notificationManager =
                                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                notificationManager.notify(23, builder.build());
                            }
                        } else {
                            if (getNotificationCountValue < 0) {
                                mCurrentUserUpdatesRef.setValue(0);
                            } else {
                                mCurrentUserUpdatesRef.setValue(mUsersChatAdapter.countCheck());
                            }

                        }
                    }

                    @Override
                    public void onCancelled(FirebaseError firebaseError) {

                    }
                }));


            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        }));

    }


    // helps to close and end the app
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which is how false
     * is returned.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager packageManager = getPackageManager();
        boolean app_installed;
        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /* User Chats added to Firebase with sender and Recipient value, in order to
        enable to show the MessageChatModel and sender side and Left side */

    public void sendMessageToFireChat(View view) {
        // The trimmed text is what gets sent: "  hi  " sends "hi"; whitespace alone sends nothing
        // and leaves the field as it is.
        String senderMessage = mUserMessageChatText.getText().toString();
        senderMessage = senderMessage.trim();
        if (!senderMessage.isEmpty()) {
            Log.e(TAG, "send message");

            Calendar c = Calendar.getInstance();
            // Time of day in 12-hour form with an AM/PM marker, stored with the message as text.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
            String time = sdf.format(c.getTime());
            Log.d("TAG2", "Chat posted Time" + time);

            // The date string uses full month names in the default locale and is also the value
            // kept under the "date" preference.
            DateFormat df = new SimpleDateFormat("dd MMMM yyyy");
            date = df.format(new Date());
            Log.d("TAG2", date);

            // With no saved date, today's date is saved and sent unchanged.
            if (pref.getString("date", null) != null) {
                lastSendDate = pref.getString("date", null);

                try {
                    Date today = df.parse(date);
                    Date lastSendDay = df.parse(lastSendDate);
                    editor.putString("date", date);
                    editor.commit();
                    // A second message on the same day as the saved date gets the fixed string
                    // instead of today's date, so only the first message of each day carries the
                    // real date; when parsing fails, today's date is sent and the preference is
                    // left as it was.
                    if (today.compareTo(lastSendDay) == 0) {
                        Log.d("TAG2", " IF may true ");
                        date = "31 December 3016";
                    }
                    // Only logs; it changes nothing that is sent.
                    if (new Date().after(lastSendDay)) {
                        Log.d("TAG2", " else may true ");

                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                editor.putString("date", date);
                editor.commit();
            }


            // Each message stores sender, recipient, text, time and date, all as strings.
            Map<String, String> newMessage = new HashMap<>();
            newMessage.put("sender", mSenderUid);
            newMessage.put("recipient", mRecipientUid);
            newMessage.put("message", senderMessage);
            newMessage.put("time", time);
            newMessage.put("date", date);
            /**
             *  Create a new reference for a chat and return with the new chat added to the
             *  Firebase and give new unique name to a chat
             **/

            mFirebaseMessagesChat.push().setValue(newMessage);


            // push creates a new time-ordered key, so the message gets separate keys in the
            // sender's and recipient's copies.
            mFirebaseMessagesChat2.push().setValue(newMessage);

            // The recipient's own unread total, at root/{recipient}/{recipient}/updates.
            myUpdateStatusRef = mFirebaseChatRef
                    .child(mRecipientUid)
                    .child(mRecipientUid)
                    .child("updates");

            // The recipient's counter for this sender, inside the recipient's chat list.
            myUpdateStatusRef4 = mFirebaseChatRef
                    .child(mRecipientUid)
                    .child(mSenderUid)
                    .child("updates");


            // These reads set recipientUpdates and recipientChatUpdates to the recipient's counters
            // before the writes below.
            myUpdateStatusRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        recipientUpdates = (Long) dataSnapshot.getValue();
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {

                }
            });


            myUpdateStatusRef4.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        recipientChatUpdates = (Long) dataSnapshot.getValue();
                    } else {
                        recipientChatUpdates = 0;
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {

                }
            });


            // The counter is raised by reading cached recipientUpdates and then writing
            // recipientUpdates + 1, without a transaction, so two senders at the same moment can
            // lose an increment.
            myUpdateStatusRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        // Only when the total exists: a stored 4, read into recipientUpdates
                        // above, is written back as 5.
                        recipientUpdates = recipientUpdates + 1;
                        Log.d("TAG2", " recipientUpdates " + recipientUpdates + " updated value ");
                        Firebase myUpdateStatusRef2 = mFirebaseChatRef
                                .child(mRecipientUid)
                                .child(mRecipientUid)
                                .child("updates");
                        myUpdateStatusRef2.setValue(recipientUpdates);
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {

                }
            });

            myUpdateStatusRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        // If the recipient already lists the sender, that entry's counter and
                        // updatedAt are raised; otherwise a new entry is created in the
                        // recipient's chat list.
                        final Firebase recipientEntry = mFirebaseChatRef
                                .child(mRecipientUid)
                                .child(mSenderUid);

                        recipientEntry.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {

                                    Log.d("TAG123", "Can add ....********************* ");
                                    // A stored counter of 2 read earlier is written back as 3.
                                    recipientChatUpdates = recipientChatUpdates + 1;

                                    Log.d("TAG2", mFirebaseChatRef
                                            .child(mRecipientUid)
                                            .child(mSenderUid).getKey() + " OMGGGGGGGGGGGGG ");
                                    Log.d("TAG2", " recipientChatUpdates " + recipientChatUpdates + " updated value ");
                                    Firebase myUpdateStatusRef2 = mFirebaseChatRef
                                            .child(mRecipientUid)
                                            .child(mSenderUid)
                                            .child("updates");

                                    Firebase myUpdateStatusRef3 = mFirebaseChatRef
                                            .child(mRecipientUid)
                                            .child(mSenderUid)
                                            .child("updatedAt");
                                    myUpdateStatusRef2.setValue(recipientChatUpdates);
                                    long createTime = new Date().getTime();
                                    // updatedAt gets the current epoch milliseconds as a string,
                                    // the field queryUserChats orders by.
                                    myUpdateStatusRef3.setValue(String.valueOf(createTime));


                                } else {

                                    // recipientChatUpdates is 0 here as no counter existed, so the
                                    // first message from a new contact stores an updates value of 1.
                                    recipientChatUpdates = recipientChatUpdates + 1;
                                    Log.d("TAG123", " Chat can't post....********************* ");
                                    Map<String, Object> map = new HashMap<>();
                                    // The current user's name, phone and createdAt come from the
                                    // selected model's getters; newContact 1 marks the entry, and
                                    // addNewUser sets it back to 0.
                                    map.put("firstName", usersDataModel1.getCurrentUserName());
                                    map.put("phone", usersDataModel1.getmCurrentPhoneNumber());
                                    map.put("updates", recipientChatUpdates);
                                    map.put("newContact", 1);
                                    long createTime = new Date().getTime();
                                    map.put("createdAt", usersDataModel1.getCurrentUserCreatedAt());
                                    map.put("updatedAt", String.valueOf(createTime));
                                    mFirebaseChatRef
                                            .child(mRecipientUid)
                                            .child(mSenderUid)
                                            .setValue(map);

                                }
                            }

                            @Override
                            public void onCancelled(FirebaseError firebaseError) {

                            }
                        });
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {

                }
            });

            // Clearing the field fires the draft watcher, which already saves an empty draft; the
            // explicit write saves it again.
            mUserMessageChatText.setText("");
            editor.putString(mRecipientUid, "");
            editor.commit();

        }
    }


    /**
     * Reads the phone numbers of the device contacts and matches them against the
     * registered users; matched users are added to the current user's chat list.
     **/

    public class getAllContact extends AsyncTask<Void, Void, Void> {

        /**
         * AsyncTask: doInBackground scans the contacts on a worker thread, and onPostExecute
         * matches them on the main thread, where mFireChatUsers is filled.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("TAG10", " onPreExecute ");

        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.d("TAG10", " doInBackground ");
            ContentResolver cr = getContentResolver();
            // Every contact is read; for each one that has a phone number, a second query fetches
            // its phone rows by CONTACT_ID.
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    null, null, null, null);
            // Contacts are read on the background thread into the synchronized set that
            // onPostExecute copies on the main thread.
            if (cur != null && cur.getCount() > 0) {

                while (cur.moveToNext()) {
                    String id = cur.getString(
                            cur.getColumnIndex(ContactsContract.Contacts._ID));

                    String name = cur.getString(cur.getColumnIndex(
                            ContactsContract.Contacts.DISPLAY_NAME));

                    // HAS_PHONE_NUMBER comes back as a string such as "0" or "1" and is parsed
                    // before the comparison.
                    if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        // Get Phone Numbers
                        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[]{id}, null);
                        if (pCur != null) {
                            while (pCur.moveToNext()) {
                                String phoneNo = pCur.getString(pCur.getColumnIndex(
                                        ContactsContract.CommonDataKinds.Phone.NUMBER));
                                // Numbers are stored as written, so "+1 555" and "1555" become two
                                // entries; PhoneNumberUtils.compare later allows for such
                                // differences.
                                set.add(phoneNo);
                            }
                        }
                        Log.d("TAG3", set.size() + " Set size");
                        if (pCur != null) {
                            pCur.close();
                        }
                    }
                }
            }
            if (cur != null) {
                cur.close();
            }
            Log.d("TAG10", " doInBackground end ");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.d("TAG10", " onPostExecute ");
            // A snapshot copy of the set is taken on the main thread after the scan has finished.
            userPhoneNumberList = new ArrayList<>(set);
            Log.d("TAG3", " \t" + userPhoneNumberList.size() + " userPhoneNumberList size");
            Log.d("TAG3", "size of server data " + mFireChatUsers.size());
            // Compare the Phone numbers are user Registered
            for (int i = 0; i < mFireChatUsers.size(); i++) {
                fireChatUser = mFireChatUsers.get(i);
                for (int j = 0; j < userPhoneNumberList.size(); j++) {
                    // compare ignores formatting, so different spellings of the same number still
                    // match.
                    if (PhoneNumberUtils.compare(fireChatUser.getPhone(), userPhoneNumberList.get(j))) {
                        Log.d("TAG3", fireChatUser.getPhone() + "-Server  " + userPhoneNumberList.get(j) + "-User ");
                        Log.d("TAG3", " Before Adding list = " + fireChatUser.getRecipientUid() + " U < = > C " + fireChatUser.getCurrentUserUid());
                        resultSet.add(fireChatUser.getRecipientUid());
                        // The break stops at the first matching contact, so each registered user
                        // is handed to newUserList at most once per scan.
                        newUserList(fireChatUser);
                        break;
                    }

                }
                Log.d("TAG3", "New loop" + i);

            }

            Log.d("TAG4", "" + resultSet);


        }
    }

    /**
     * Called for each profile from queryFireChatUsers; no duplicate check, so logout clears the
     * list before the next sign-in.
     */
    public void userRefill(UsersChatModel users) {
        mFireChatUsers.add(users);
    }

    public void userRefill2(UsersChatModel users) {
        notificationList.add(users);
    }

    /**
     * Adds a matched user to the current user's chat list with a 0 counter and the match's own
     * createdAt and updatedAt, but only if no entry exists. The value listener stays attached, so
     * later changes reach it, and an entry that is later removed is written again.
     */
    public void newUserList(final UsersChatModel matchedUser) {
        /**
         Adds the matched user to the current user's chat list if it is not there yet
         **/
        final Firebase newMChatUser = new Firebase("https://quickchat-db.example/");
        newMChatUser.keepSynced(true);
        Log.d("TAG3", " After Adding list = " + matchedUser.getRecipientUid() + " U < = > C " + matchedUser.getCurrentUserUid());
        Firebase newMChatUser2 = newMChatUser
                .child(matchedUser.getCurrentUserUid())
                .child(matchedUser.getRecipientUid());
        // A value listener fires once at once with the current state, which is when the existence
        // check normally decides.
        newMChatUser2.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!dataSnapshot.exists()) {
                    Log.d("TAG3", " Exp success ");

                    Log.d("TAG3", " Adding data into current user \n");

                    Map<String, Object> map = new HashMap<>();
                    map.put("firstName", matchedUser.getFirstName());
                    map.put("phone", matchedUser.getPhone());
                    // A new entry starts with no unread messages; newContact is not set here.
                    map.put("updates", 0);
                    map.put("createdAt", matchedUser.getCreatedAt());
                    map.put("updatedAt", matchedUser.getUpdatedAt());
                    newMChatUser.child(matchedUser.getCurrentUserUid())
                            .child(matchedUser.getRecipientUid())
                            .setValue(map);
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

    }

    /**
     * Listens to the user's chat list, ordered by updatedAt ascending; the own entry fills the
     * adapter's header values, and every other entry becomes a row and triggers sendNotification.
     */
    protected void queryUserChats() {

        mUserChatsRef = new Firebase("https://quickchat-db.example/")
                .child(mCurrentUserUid);

        mUserChatsRef.keepSynced(true);

        // Only the first 50 children by updatedAt are listened to; entries beyond that never reach
        // the chat list or trigger notifications.
        mUserChatsListener = mUserChatsRef.orderByChild("updatedAt").limitToFirst(50).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Inflate all the items
                Log.e(TAG, "inside onChildAdded");
                if (dataSnapshot.exists()) {
                    Log.e(TAG, "A new user was inserted");
                    /** key returns every user's Uid **/
                    String userUid = dataSnapshot.getKey();
                    if (!userUid.equals(mCurrentUserUid)) {
                        // The key of a chat-list entry is the partner's uid, stored as the
                        // recipient uid together with the current user's email and uid.
                        user2 = dataSnapshot.getValue(UsersChatModel.class);
                        user2.setRecipientUid(userUid);
                        user2.setCurrentUserEmail(mCurrentUserEmail);
                        user2.setCurrentUserUid(mCurrentUserUid);
                        mUsersKeyList.add(userUid);
                        userRefill2(user2);
                        mUsersChatAdapter.refill(user2);
                        Log.d("TAG23", " onChild Added the Notification ");
                        sendNotification(userUid);
                    } else {
                        // The own entry is not shown as a row; its name, createdAt and phone go to
                        // setNameAndCreatedAt.
                        UsersChatModel currentUser = dataSnapshot.getValue(UsersChatModel.class);
                        String userName = currentUser.getFirstName();
                        String createdAt = currentUser.getCreatedAt();
                        String phoneNumber = currentUser.getPhone();
                        Log.d("TAG3", phoneNumber + "=Phone Number \n");
                        mUsersChatAdapter.setNameAndCreatedAt(userName, createdAt, phoneNumber);
                    }

                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                if (dataSnapshot.exists()) {

                    String userUid = dataSnapshot.getKey();
                    if (!userUid.equals(mCurrentUserUid)) {
                        UsersChatModel user = dataSnapshot.getValue(UsersChatModel.class);
                        user.setRecipientUid(userUid);
                        user.setCurrentUserEmail(mCurrentUserEmail);
                        user.setCurrentUserUid(mCurrentUserUid);
                        // mUsersKeyList grows in the same order as the refill calls, so indexOf
                        // gives the position of the first refill for this uid.
                        int index = mUsersKeyList.indexOf(userUid);
                        Log.e(TAG, "change index-" + index + " size-" + mUsersKeyList.size());
                        mUsersChatAdapter.changeUser(index, user);

                        Log.d("TAG23", " onChild Changed the Notification ");
                        // Each change to an entry re-runs sendNotification, which replaces the
                        // previous listeners.
                        sendNotification(userUid);
                    }
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

                toast(firebaseError.getMessage());
            }
        });
    }

    /**
     * Shows the progress view; hideProgressBarForUsers hides it only when it is currently visible.
     */
    private void showProgressBarForUsers() {
        mProgressBarForUsers.setVisibility(View.VISIBLE);
    }

    private void hideProgressBarForUsers() {
        if (mProgressBarForUsers.getVisibility() == View.VISIBLE) {
            mProgressBarForUsers.setVisibility(View.GONE);
        }
    }

    /* to check internet connection */
    public boolean isNetworkConnected() {
        // Returns true whenever there is an active network entry at all; whether that network has
        // actually connected is not checked.
        ConnectivityManager cm = (ConnectivityManager) this
                .getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, which yields false.
        return info != null;
    }

    /* to hide keyboard */
    public void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Filter Data Search view
     **/
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Both query callbacks return false, so the SearchView uses its default handling and the
        // list is not filtered.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only logs the App Invite connection failure; the invite button still starts its intent.
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    /**
     * AsyncTask that reports whether a process running under this app's package name is in the
     * foreground.
     */
    class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {


        @Override
        protected Boolean doInBackground(Context... params) {
            // Uses the application context so the check does not depend on the passed activity.
            final Context context = params[0].getApplicationContext();
            return isAppOnForeground(context);
        }

        private boolean isAppOnForeground(Context context) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // True only for a process whose importance is IMPORTANCE_FOREGROUND and whose name
                // equals the package name; a null process list or no match gives false.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
            return false;
        }


    }
}
