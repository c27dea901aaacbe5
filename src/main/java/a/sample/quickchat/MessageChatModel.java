package a.sample.quickchat;

/**
 * One chat message as stored under chat/<uid>/<chatRef>; recipientOrSenderStatus is set by the app
 * to draw it on the sender or the recipient side.
 */
public class MessageChatModel {
    private String sender;
    private String message;
    private String time;
    private String date;
    /**
     * 0 draws the message on the sender side; the adapter draws any other value on the recipient
     * side.
     */
    private int recipientOrSenderStatus;

    /**
     * The no-argument constructor lets the database client build instances from stored data.
     */
    public MessageChatModel() {
    }

    public String getSender() {
        return sender;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public String getDate() {
        return date;
    }

    public int getRecipientOrSenderStatus() {
        return recipientOrSenderStatus;
    }

    public void setRecipientOrSenderStatus(int recipientOrSenderStatus) {
        this.recipientOrSenderStatus = recipientOrSenderStatus;
    }
}
