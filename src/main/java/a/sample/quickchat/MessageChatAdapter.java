/*
 * Feeds a RecyclerView with chat messages, picking a sender or recipient row layout from each
 * message's status and filling in its text, time and a date header. The header logic in the two
 * configure methods shares state. The sender path stores its last past-or-today date under
 * "string1" in the "MyPref" preferences and the recipient path stores its date under "string2".
 * Each path then compares its own value with the other's field, so what a row shows depends on
 * which rows were bound before it. The constructor resets both keys, and the refill methods change
 * the list and notify the view.
 */
package a.sample.quickchat;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vanniktech.emoji.EmojiTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * View type codes; getItemViewType maps every status other than 0 to RECIPIENT, so only these
     * two values reach onCreateViewHolder.
     */
    private static final int SENDER = 0;
    private static final int RECIPIENT = 1;
    Context context;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Last date strings seen by sender and recipient binding; each configure method reads the
     * other one's field, and both start null.
     */
    String string1,string2;
    /**
     * The caller's own list is kept, not a copy, so the refill and cleanUp methods change it in
     * place.
     */
    private List<MessageChatModel> mListOfFireChat;
    Typeface custom_font;
    Configuration config;


    /**
     * The font is loaded once here and shared by every view holder, which reads it through the
     * outer instance.
     */
    public MessageChatAdapter(Context context, List<MessageChatModel> listOfFireChats) {
        this.context = context;
        this.mListOfFireChat = listOfFireChats;
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();
        // With both keys cleared, the first bound row of either kind finds a null partner and
        // takes the else branch of its configure method; commit writes synchronously, so the next
        // read already sees null.
        editor.putString("string1", null);
        editor.putString("string2", null);
        editor.commit();

        custom_font = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
    }

    @Override
    public int getItemViewType(int position) {
        // A status of 0 stays SENDER; any other value, for example 2, is returned as RECIPIENT
        // (1).
        int i = mListOfFireChat.get(position).getRecipientOrSenderStatus();
        if (i == SENDER){
            Log.d("TAG32", " SENDER ");
        }
        else {
            Log.d("TAG32", " RECIPIENT ");
            i = RECIPIENT;
        }
        return i;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case SENDER:
                View viewSender = inflater.inflate(R.layout.sender_message, parent, false);
                viewHolder = new ViewHolderSender(viewSender);
                break;
            case RECIPIENT:
                View viewRecipient = inflater.inflate(R.layout.recipient_message, parent, false);
                viewHolder = new ViewHolderRecipient(viewRecipient);
                break;
            // Fallback only, since getItemViewType never returns anything but 0 or 1.
            default:
                View viewSenderDefault = inflater.inflate(R.layout.sender_message, parent, false);
                viewHolder = new ViewHolderSender(viewSenderDefault);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // The holder's view type matches the class built for it in onCreateViewHolder, so the
        // casts below hold; any other type binds nothing.
        switch (viewHolder.getItemViewType()) {
            case SENDER:
                ViewHolderSender viewHolderSender = (ViewHolderSender) viewHolder;
                configureSenderView(viewHolderSender, position);
                break;
            case RECIPIENT:
                ViewHolderRecipient viewHolderRecipient = (ViewHolderRecipient) viewHolder;
                configureRecipientView(viewHolderRecipient, position);
                break;
            default:
                break;
        }


    }

    private void configureSenderView(ViewHolderSender viewHolderSender, int position) {
        MessageChatModel senderFireMessage = mListOfFireChat.get(position);
        viewHolderSender.getSenderMessageTextView().setText(senderFireMessage.getMessage());
        viewHolderSender.getmSenderTimeTextView().setText(senderFireMessage.getTime());


        // Formatting now and parsing it back gives today at midnight, so comparing with
        // messageDate compares calendar days only.
        String date_ = new SimpleDateFormat("dd MMMM yyyy").format(new Date());
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");

        Date today = null;
        Date messageDate = null;
        // If a parse fails, the exception is printed and that Date stays null, so the block below
        // is skipped and the date view keeps the visibility it already had.
        try {
            today = sdf.parse(date_);
            messageDate = sdf.parse(senderFireMessage.getDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.d("TAG123",today+" today S");
        Log.d("TAG123",messageDate+" messageDate S");

        if (today != null && messageDate != null) {
            viewHolderSender.getmSenderDateTextView().setVisibility(View.VISIBLE);
            // Only dates up to today are recorded; a future-dated message leaves the value stored
            // by an earlier sender row.
            if (today.compareTo(messageDate) > 0 || today.compareTo(messageDate) == 0) {
                editor.putString("string1", senderFireMessage.getDate());
                editor.commit();
            }

            // Read back from preferences, so string1 is the latest past-or-today sender date
            // committed so far, not necessarily this message's date.
            string1 = pref.getString("string1", null);
            Log.d("TAG123",pref.getString("string1", null)+" S");


            // With both sides known, the header shows only when the sender and recipient dates
            // match. A message dated today then gets " Today ", an older one gets its date text,
            // and a future one is hidden. Example: string1 and string2 both hold today's date and
            // the message is from today, so the result is " Today ".
            if (string1 != null && string2 != null) {
                Log.d("TAG123",string1.equals(string2)+" Compare S");
                if (string1.equals(string2)) {
                    if (today.compareTo(messageDate) < 0) {
                        viewHolderSender.getmSenderDateTextView().setVisibility(View.GONE);

                    } else if (today.compareTo(messageDate) == 0) {
                        viewHolderSender.getmSenderDateTextView().setText(" Today ");

                    } else {
                        viewHolderSender.getmSenderDateTextView().setText(senderFireMessage.getDate());
                    }
                }else {
                    // Mismatched sender and recipient dates hide the header.
                    viewHolderSender.getmSenderDateTextView().setVisibility(View.GONE);
                }
            }else {
                // At least one side has no date yet, as for the first row bound after
                // construction. The header follows the same today, past or future rule with no
                // comparison. string1 takes the Date.toString() form, and the preference read
                // above replaces it again at the next sender bind.
                Log.d("TAG123", " Else S "+string1+string2);
                if (today.compareTo(messageDate) < 0) {
                    viewHolderSender.getmSenderDateTextView().setVisibility(View.GONE);

                } else if (today.compareTo(messageDate) == 0) {
                    viewHolderSender.getmSenderDateTextView().setText(" Today ");
                    string1 = messageDate.toString();

                } else {
                    viewHolderSender.getmSenderDateTextView().setText(senderFireMessage.getDate());
                    string1 = messageDate.toString();
                }
            }
        }

        Log.d("TAG32", " Inside usersDataModel1 ");
        Log.d("TAG32", pref.getInt("color" , 0) + " NEW");
    }


    /**
     * Mirrors configureSenderView with the roles swapped: it records past-or-today dates under
     * "string2" and compares them with the string1 field left by the last sender bind.
     */
    private void configureRecipientView(ViewHolderRecipient viewHolderRecipient, int position) {
        MessageChatModel recipientFireMessage = mListOfFireChat.get(position);
        viewHolderRecipient.getRecipientMessageTextView().setText(recipientFireMessage.getMessage());
        viewHolderRecipient.getmRecipientTimeTextView().setText(recipientFireMessage.getTime());


        String date_ = new SimpleDateFormat("dd MMMM yyyy").format(new Date());
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");

        Date today = null;
        Date messageDate = null;
        try {
            today = sdf.parse(date_);
            messageDate = sdf.parse(recipientFireMessage.getDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.d("TAG123",today+" today R");
        Log.d("TAG123",messageDate+" messageDate R");


        if (today != null && messageDate != null) {
            viewHolderRecipient.getmRecipientDateTextView().setVisibility(View.VISIBLE);
            // A future-dated recipient message keeps the "string2" value stored by an earlier row.
            if (today.compareTo(messageDate) > 0 || today.compareTo(messageDate) == 0) {
                editor.putString("string2", recipientFireMessage.getDate());
                editor.commit();
            }

            string2 = pref.getString("string2", null);
            Log.d("TAG123",pref.getString("string2", null)+" R");
            if (string1 != null && string2 != null) {
                Log.d("TAG123",string1.equals(string2)+" Compare R");
                if (string1.equals(string2)) {
                    if (today.compareTo(messageDate) < 0) {
                        viewHolderRecipient.getmRecipientDateTextView().setVisibility(View.GONE);

                    } else if (today.compareTo(messageDate) == 0) {
                        viewHolderRecipient.getmRecipientDateTextView().setText(" Today ");

                    } else {
                        viewHolderRecipient.getmRecipientDateTextView().setText(recipientFireMessage.getDate());
                    }
                }else {
                    viewHolderRecipient.getmRecipientDateTextView().setVisibility(View.GONE);
                }
            }else {

                // Unlike the sender path, this branch leaves string2 as it was read from
                // preferences.
                Log.d("TAG123", " Else R "+string1+string2);

                if (today.compareTo(messageDate) < 0) {
                    viewHolderRecipient.getmRecipientDateTextView().setVisibility(View.GONE);
                } else if (today.compareTo(messageDate) == 0) {
                    viewHolderRecipient.getmRecipientDateTextView().setText(" Today ");
                } else {
                    viewHolderRecipient.getmRecipientDateTextView().setText(recipientFireMessage.getDate());
                }
            }
        }


        Log.d("TAG32", " Inside configureRecipientView ");
        Log.d("TAG32", pref.getInt("color" , 0) + " NEW");

    }

    @Override
    public int getItemCount() {
        return mListOfFireChat.size();
    }

    public void refillAdapter(MessageChatModel newFireChatMessage) {
        Log.d("TAG32", " refillAdapter ");
        // Appending puts the new row at size minus one, for example position 5 after adding to a
        // list of 5.
        mListOfFireChat.add(newFireChatMessage);
        notifyItemInserted(getItemCount() - 1);
    }

    public void refillFirstTimeAdapter(List<MessageChatModel> newFireChatMessage) {
        // Clearing then adding replaces the contents; notifyDataSetChanged makes every visible row
        // rebind and rerun the date header logic.
        mListOfFireChat.clear();
        mListOfFireChat.addAll(newFireChatMessage);
        notifyDataSetChanged();
    }

    /*
    Clean all elements of the recycler
     */
    public void cleanUp() {
        // Only the backing list changes here; no notify call follows.
        mListOfFireChat.clear();
    }








    /**
     * Inner, not static, so the constructor can read the adapter's custom_font; the date view
     * starts hidden and only configureSenderView makes it visible, once both dates parse.
     */
    public class ViewHolderSender extends RecyclerView.ViewHolder {
        private EmojiTextView mSenderMessageTextView;
        private TextView mSenderTimeTextView;
        private TextView mSenderDateTextView;

        public ViewHolderSender(View itemView) {
            super(itemView);
            this.mSenderMessageTextView = (EmojiTextView) itemView.findViewById(R.id.senderMessage);
            this.mSenderTimeTextView = (TextView) itemView.findViewById(R.id.senderTime);
            this.mSenderDateTextView = (TextView) itemView.findViewById(R.id.textView4);
            this.mSenderDateTextView.setVisibility(View.GONE);

            mSenderMessageTextView.setTypeface(custom_font);

        }

        /**
         * Returns the EmojiTextView under its TextView supertype.
         */
        public TextView getSenderMessageTextView() {
            return mSenderMessageTextView;
        }

        /**
         * Replaces only the field reference; the new view gets no typeface and the item layout is
         * not changed.
         */
        public void setSenderMessageTextView(EmojiTextView senderMessage) {
            this.mSenderMessageTextView = senderMessage;
        }

        public TextView getmSenderTimeTextView() {
            return mSenderTimeTextView;
        }

        public void setmSenderTimeTextView(TextView mSenderTimeTextView) {
            this.mSenderTimeTextView = mSenderTimeTextView;
        }

        public TextView getmSenderDateTextView() {
            return mSenderDateTextView;
        }

        public void setmSenderDateTextView(TextView mSenderDateTextView) {
            this.mSenderDateTextView = mSenderDateTextView;
        }
    }



    /**
     * Same structure as ViewHolderSender, bound to the recipient layout's views; its date view is
     * likewise hidden until configureRecipientView shows it.
     */
    public class ViewHolderRecipient extends RecyclerView.ViewHolder {
        private EmojiTextView mRecipientMessageTextView;
        private TextView mRecipientTimeTextView;
        private TextView mRecipientDateTextView;


        public ViewHolderRecipient(View itemView) {
            super(itemView);
            this.mRecipientMessageTextView = (EmojiTextView) itemView.findViewById(R.id.recipientMessage);
            this.mRecipientTimeTextView = (TextView) itemView.findViewById(R.id.recipientTime);
            this.mRecipientDateTextView = (TextView) itemView.findViewById(R.id.textView3);
            this.mRecipientDateTextView.setVisibility(View.GONE);

            mRecipientMessageTextView.setTypeface(custom_font);
        }

        public TextView getRecipientMessageTextView() {
            return mRecipientMessageTextView;
        }

        public void setRecipientMessageTextView(EmojiTextView recipientMessage) {
            this.mRecipientMessageTextView = recipientMessage;
        }

        public TextView getmRecipientTimeTextView() {
            return mRecipientTimeTextView;
        }

        public void setmRecipientTimeTextView(TextView mRecipientTimeTextView) {
            this.mRecipientTimeTextView = mRecipientTimeTextView;
        }

        public TextView getmRecipientDateTextView() {
            return mRecipientDateTextView;
        }

        public void setmRecipientDateTextView(TextView mRecipientDateTextView) {
            this.mRecipientDateTextView = mRecipientDateTextView;
        }
    }
}
