/*
 * A RecyclerView adapter that lists chat contacts. Each row shows the contact's name and phone, a
 * round letter avatar and an update-count badge, and it follows the contact's connection value in
 * Firebase to colour the text green when that value is "online". Taps and long presses go back to
 * the hosting MainActivity. A tap passes the contact on, stamped with the current user's details
 * from setNameAndCreatedAt, which should be called first. A long press resets the contact's update
 * counter and asks the activity to drop its chat data.
 */
package a.sample.quickchat;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.List;

public class UsersChatAdapter extends RecyclerView.Adapter<UsersChatAdapter.ViewHolder> {
    private List<UsersChatModel> mFireChatUsers;
    public Firebase mFireChatUsersRef;
    Firebase myUpdateStatusRef;
    Context context;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    private String mCurrentUserName;
    private String mCurrentUserCreatedAt;
    private String mCurrentPhoneNumber;
    int lastPosition;
    MainActivity myActivity;
    long count = 0;
    UsersChatModel chatUserNotificationCount;
    UsersChatModel fireChatUser;

    /**
     * The Context is cast to MainActivity, so any other Context throws ClassCastException. The
     * list is kept by reference, so the caller's list and this adapter's rows are the same data.
     */
    public UsersChatAdapter(Context c, List<UsersChatModel> users) {
        this.context = c;
        mFireChatUsers = users;
        myActivity = (MainActivity) context;
        pref = c.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.second_adapter, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // fireChatUser is an adapter-wide field overwritten on every bind. The connection listener
        // below writes only through holder, not through this field.
        fireChatUser = mFireChatUsers.get(position);
        holder.getUserFirstName().setText(fireChatUser.getFirstName());
        holder.getUserPhoneNumber().setText(fireChatUser.getPhone());
        Log.e("TAG12", "getUpdates \n " + fireChatUser.getUpdates() + " " +
                fireChatUser.getFirstName() + " " + fireChatUser.getNewContact());
        // A count of 1 or more shows the badge. Zero or less hides it with INVISIBLE, which keeps
        // its space in the row layout.
        if (fireChatUser.getUpdates() >= 1) {
            holder.mUpdate.setVisibility(View.VISIBLE);
            Log.e("TAG12", " Updates number \n " + fireChatUser.getUpdates());
        } else {
            holder.mUpdate.setVisibility(View.INVISIBLE);
        }
        // A newContact value of 1 hides only the name text; the phone number stays visible.
        if (fireChatUser.getNewContact() == 1) {
            holder.getUserFirstName().setVisibility(View.INVISIBLE);
        } else
            holder.getUserFirstName().setVisibility(View.VISIBLE);
        // The row's listener for the contact it showed before is removed, so a recycled holder is
        // coloured only by the contact it shows now.
        if (holder.mConnectionListener != null)
            holder.mConnectionRef.removeEventListener(holder.mConnectionListener);
        // Each bind builds the path users/<recipientUid>/connection and stores it in the
        // adapter-level field, which onLongClick later overwrites.
        mFireChatUsersRef = new Firebase("https://quickchat-db.example/").child("users")
                .child(fireChatUser.getRecipientUid()).child("connection");
        holder.mConnectionRef = mFireChatUsersRef;

        // addValueEventListener returns the listener it registered, and storing it on the holder
        // is what lets the next bind of this row detach it. The listener fires once with the
        // current value and again on every change.
        holder.mConnectionListener = mFireChatUsersRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // When the node does not exist, the text colours are left unchanged.
                if (dataSnapshot.exists()) {

                    Log.d("TAG12", dataSnapshot.getValue() + " ");
                    // Only a value equal to the string "online" gives green; any other value gives
                    // white.
                    if (dataSnapshot.getValue().equals("online")) {

                        holder.mUserFirstName.setTextColor(Color.parseColor("#00FF00"));
                        holder.mUserPhoneNumber.setTextColor(Color.parseColor("#00FF00"));
                    } else {

                        holder.mUserFirstName.setTextColor(Color.parseColor("#FFFFFF"));
                        holder.mUserPhoneNumber.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                }

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
        String firstLetter = String.valueOf(fireChatUser.getFirstName().charAt(0));
        String numberOfUpdates = String.valueOf(fireChatUser.getUpdates());

        ColorGenerator generator = ColorGenerator.MATERIAL;
        // A colour is drawn at random on every bind, so a row's avatar and badge colour can differ
        // each time it is bound. Both drawables share that colour.
        int color = generator.getRandomColor();
        TextDrawable drawable = TextDrawable.builder()
                .buildRound(firstLetter.toUpperCase(), color);
        TextDrawable updateDrawable = TextDrawable.builder()
                .buildRect(numberOfUpdates, color);
        holder.getUserPhoto().setImageDrawable(drawable);
        holder.mUpdate.setImageDrawable(updateDrawable);

    }

    /**
     * Sums getUpdates over every contact; for example, contacts with 2, 0 and 3 updates give 5. An
     * empty list returns 0, and count is reset on each call.
     */
    public long countCheck() {
        count = 0;
        for (int i = 0; i < mFireChatUsers.size(); i++) {
            chatUserNotificationCount = mFireChatUsers.get(i);
            count = count + chatUserNotificationCount.getUpdates();
        }
        return count;
    }

    @Override
    public int getItemCount() {
        return mFireChatUsers.size();
    }

    /**
     * notifyDataSetChanged rebinds every visible row, and each rebind swaps that row's connection
     * listener for a new one.
     */
    public void refill(UsersChatModel users) {
        mFireChatUsers.add(users);
        notifyDataSetChanged();

    }

    /**
     * These values are copied onto the tapped contact in onClick; until this is called, they are
     * null.
     */
    public void setNameAndCreatedAt(String firstName, String createdAt, String phone) {
        this.mCurrentUserName = firstName;
        this.mCurrentUserCreatedAt = createdAt;
        this.mCurrentPhoneNumber = phone;
    }

    /**
     * The index must lie within the list, or List.set throws IndexOutOfBoundsException.
     */
    public void changeUser(int i, UsersChatModel user) {
        mFireChatUsers.set(i, user);
        notifyDataSetChanged();
    }


    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private ImageView mUserPhoto;
        private ImageView mUpdate;
        private TextView mUserFirstName;
        private TextView mUserPhoneNumber;
        /**
         * Together these hold the connection path and listener from this holder's last bind, so
         * they can be detached before it is rebound.
         */
        private Firebase mConnectionRef;
        private ValueEventListener mConnectionListener;

        public ViewHolder(View itemView) {
            super(itemView);
            mUserPhoto = (ImageView) itemView.findViewById(R.id.profilePic);
            mUpdate = (ImageView) itemView.findViewById(R.id.update);
            mUserFirstName = (TextView) itemView.findViewById(R.id.userName);
            mUserPhoneNumber = (TextView) itemView.findViewById(R.id.phoneNo);
            //work on item click
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public ImageView getUserPhoto() {
            return mUserPhoto;
        }

        public ImageView getUpdate() {
            return mUpdate;
        }

        public TextView getUserFirstName() {
            return mUserFirstName;
        }

        public TextView getUserPhoneNumber() {
            return mUserPhoneNumber;
        }

        @Override
        public void onClick(View view) {
            Log.d("TAG12", " onClick ");
            // Makes the activity's view with id imageButton clickable and enabled once a contact
            // is chosen.
            ImageButton imageButton = (ImageButton) myActivity.findViewById(R.id.imageButton);
            imageButton.setClickable(true);
            imageButton.setEnabled(true);
            // GONE removes the badge's space as well; the next bind of this row sets its
            // visibility again from the update count.
            mUpdate.setVisibility(View.GONE);
            NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels any notifications posted under these two ids.
            nMgr.cancel(23);
            nMgr.cancel(523);
            // The layout position is used to index mFireChatUsers, which relies on the list and
            // the laid-out rows matching.
            int position = getLayoutPosition(); //gets item position
            UsersChatModel user = mFireChatUsers.get(position);
            user.setCurrentUserName(mCurrentUserName);
            user.setCurrentUserCreatedAt(mCurrentUserCreatedAt);
            user.setmCurrentPhoneNumber(mCurrentPhoneNumber);
            // The activity's userClick flag mirrors whether this contact has newContact set to 1.
            if (user.getNewContact() == 1) {
                myActivity.userClick = true;
            } else
                myActivity.userClick = false;
            // commit writes the "clicked" flag synchronously, so it is already stored when
            // chatData runs.
            editor.putBoolean("clicked", true);
            editor.commit();
            myActivity.chatData(user, mFireChatUsers.get(position).getFirstName());

        }

        @Override
        public boolean onLongClick(View view) {
            Log.d("TAG12", " onLongClick ");
            int position = getLayoutPosition(); //gets item position
            // Unlike onClick, the current phone number is not stamped on the contact here.
            UsersChatModel user = mFireChatUsers.get(position);
            user.setCurrentUserName(mCurrentUserName);
            user.setCurrentUserCreatedAt(mCurrentUserCreatedAt);
            // Builds the path <currentUserUid>/<recipientUid>/updates at the database root, not
            // under users, and overwrites the adapter-level reference field.
            mFireChatUsersRef = new Firebase("https://quickchat-db.example/").child(user.getCurrentUserUid());
            myUpdateStatusRef = mFireChatUsersRef.child(user.getRecipientUid()).child("updates");
            // Writing 0 resets the stored count; the row's badge changes only when the list is
            // updated and the row is rebound.
            myUpdateStatusRef.setValue(0);
            myActivity.removeChatData(user);
            // Returning true consumes the long press, so lifting the finger opens no chat.
            return true;
        }
    }
}
