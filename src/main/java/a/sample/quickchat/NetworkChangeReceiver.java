/*
 * Responds to connectivity and screen-on broadcasts by watching the current user's node in a
 * Firebase database and posting a notification while its "updates" counter is positive. onReceive
 * classifies the network, and notifyOfNewMessages reads the user id from the "MyPref" preferences.
 * It then removes the listener left by the previous broadcast and attaches a new child listener.
 * Each child event triggers a one-time read of the counter, which posts the notification or resets
 * a negative count to 0.
 */
package a.sample.quickchat;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

public class NetworkChangeReceiver extends BroadcastReceiver {
    Context context;
    SharedPreferences pref;
    String mCurrentUserUid;
    Firebase updatesRef;
    /**
     * Last counter value read, written from the Firebase callback.
     */
    public long updates = 0;
    int status ;
    // The user listener of the last broadcast, removed when the next one adds its own
    static Firebase mUserRef;
    static ChildEventListener mUserListener;

    @Override
    public void onReceive(final Context context, Intent intent) {
        this.context = context;
        status = getConnectivityStatus(context);
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        Log.d("TAG23" , " InSide onReceive 1 ");

        Log.d("TAG23" , " InSide onReceive 2 ");
        // Any wifi or mobile connection takes this path; screen-on is only checked when status is
        // 0.
        if(status == 1 || status == 2) {
            notifyOfNewMessages();
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
        {
            Log.i("Check", "Screen went ON");
            notifyOfNewMessages();
        }
    }
    public void notifyOfNewMessages(){
        mCurrentUserUid = pref.getString("currentUserId", null);
        // Without a stored user id, nothing is attached and any earlier listener stays in place.
        if(mCurrentUserUid != null) {
            Firebase currentUserRef = new Firebase("https://quickchat-db.example/").child(mCurrentUserUid).child(mCurrentUserUid);
            // Removing before replacing keeps at most one listener attached across broadcasts,
            // because the static fields outlive this receiver instance.
            if (mUserListener != null)
                mUserRef.removeEventListener(mUserListener);
            mUserRef = currentUserRef;
            mUserListener = currentUserRef.addChildEventListener(new ChildEventListener() {

                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    // Every event rebuilds the same path, so the shared updatesRef always points
                    // at this user's counter.
                    updatesRef = new Firebase("https://quickchat-db.example/").child(mCurrentUserUid).child(mCurrentUserUid).child("updates");
                    updatesRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // A missing counter counts as 0; a present one is read as a Long.
                            updates = dataSnapshot.exists() ? (Long) dataSnapshot.getValue() : 0;
                            if (updates > 0) {
                                Log.d("notification", " BroadcastReceiver onChildAdded ***** ");
                                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                                builder.setSmallIcon(R.mipmap.quick_chat);


                                Intent notificationIntent = new Intent(context, MainActivity.class);
                                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                // Request code 0 and flags 0; tapping the notification opens
                                // MainActivity.
                                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                                        notificationIntent, 0);
                                builder.setContentIntent(pendingIntent);

                                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.quick_chat));
                                builder.setContentTitle("You have a new message");
                                builder.setContentText(" Tap over here to Check new messages ");
                                builder.setAutoCancel(true);

                                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                // A fixed id means each post replaces the earlier notification
                                // instead of adding another.
                                notificationManager.notify(523, builder.build());
                            }
                            else if(updates < 0 ){
                                // Only negative counts are reset; a count of exactly 0 does
                                // nothing.
                                updatesRef.setValue(0);
                            }
                        }

                        @Override
                        public void onCancelled(FirebaseError firebaseError) {

                        }
                    });

                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {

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


            });
        }
    }

    // 1 = wifi, 2 = mobile data, 0 = no connection
    public int getConnectivityStatus(Context context) {
        Log.d("TAG23", " InSide the Connectivity Status ");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null with no active network, giving 0, and any other
        // connection type also falls through to 0.
        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return 1;
            }
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return 2;
            }
        }
        return 0;
    }

    }
