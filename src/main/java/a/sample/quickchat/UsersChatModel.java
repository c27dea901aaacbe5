package a.sample.quickchat;

/**
 * A user as stored in the database (firstName, phone, updates, newContact, createdAt, updatedAt),
 * with the uids and the current user's details that the app sets on it for a chat.
 */
public class UsersChatModel {
    private String firstName;
    private String phone;
    /**
     * This is a long because the database returns whole numbers as Long, as the tests' 0L reads
     * show.
     */
    private long updates;
    /**
     * 1 marks a new contact, whose name the row hides; any other value counts as a known contact.
     */
    private int newContact;
    private String createdAt;
    private String updatedAt;
    private String recipientUid;
    private String currentUserUid;
    private String currentUserEmail;
    private String currentUserName;
    private String currentUserCreatedAt;
    private String mCurrentPhoneNumber;

    public UsersChatModel() {
    }

    public String getFirstName() {
        return firstName;
    }

    public String getPhone() {
        return phone;
    }

    public long getUpdates() {
        return updates;
    }

    public int getNewContact() {
        return newContact;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getRecipientUid() {
        return recipientUid;
    }

    public void setRecipientUid(String recipientUid) {
        this.recipientUid = recipientUid;
    }

    public String getCurrentUserUid() {
        return currentUserUid;
    }

    public void setCurrentUserUid(String currentUserUid) {
        this.currentUserUid = currentUserUid;
    }

    public void setCurrentUserEmail(String currentUserEmail) {
        this.currentUserEmail = currentUserEmail;
    }

    public String getCurrentUserName() {
        return currentUserName;
    }

    public void setCurrentUserName(String currentUserName) {
        this.currentUserName = currentUserName;
    }

    public String getCurrentUserCreatedAt() {
        return currentUserCreatedAt;
    }

    public void setCurrentUserCreatedAt(String currentUserCreatedAt) {
        this.currentUserCreatedAt = currentUserCreatedAt;
    }

    public String getmCurrentPhoneNumber() {
        return mCurrentPhoneNumber;
    }

    public void setmCurrentPhoneNumber(String mCurrentPhoneNumber) {
        this.mCurrentPhoneNumber = mCurrentPhoneNumber;
    }

    /**
     * The key of the chat between the current user and the recipient: the two uids in sorted
     * order, so that both users compute the same key for their copies of the chat.
     */
    public String getChatRef() {
        // compareTo orders by UTF-16 code units, so "Z" sorts before "a". For example, uids "b7"
        // and "a3" give "a3_b7" from either side. Both uids must be set, or this throws
        // NullPointerException; equal uids give the same uid twice.
        if (currentUserUid.compareTo(recipientUid) < 0) {
            return currentUserUid + "_" + recipientUid;
        }
        return recipientUid + "_" + currentUserUid;
    }
}
