/*
 * Holds one chat message or conversation entry: sender and receiver ids and names, title, text,
 * unread count, date and time strings and a read flag. It implements Parcelable so it can pass
 * between screens in an Intent or Bundle. writeToParcel and the Parcel constructor must handle the
 * fields in the same order, and CREATOR is what the platform calls to rebuild an instance.
 */
package quavivo.newcar.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatMsgClass implements Parcelable {
    /**
     * conversation_id and Conversation_Id below are two separate fields that differ only in case;
     * each has its own getter and setter, and both are parcelled.
     */
    String conversation_id;
    String Fullname;
    String Title;
    String Message;
    String not_reads;
    String date;
    String chat_time;
    String Conversation_Id;
    String ToUserID;
    String FromUserID;
    String FromUserName;
    String ToUserName;
    /**
     * Defaults to false; its accessors are named isRead and setRead rather than after the field.
     */
    boolean IsRead;

    public String getConversation_id() {
        return conversation_id;
    }

    public void setConversation_id(String conversation_id) {
        this.conversation_id = conversation_id;
    }

    public String getFullname() {
        return Fullname;
    }

    public void setFullname(String fullname) {
        Fullname = fullname;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getNot_reads() {
        return not_reads;
    }

    public void setNot_reads(String not_reads) {
        this.not_reads = not_reads;
    }

    public String getChat_time() {
        return chat_time;
    }

    public void setChat_time(String chat_time) {
        this.chat_time = chat_time;
    }

    public String getConversation_Id() {
        return Conversation_Id;
    }

    public void setConversation_Id(String conversation_Id) {
        this.Conversation_Id = conversation_Id;
    }

    public String getToUserID() {
        return ToUserID;
    }

    public void setToUserID(String toUserID) {
        ToUserID = toUserID;
    }

    public String getFromUserID() {
        return FromUserID;
    }

    public void setFromUserID(String fromUserID) {
        FromUserID = fromUserID;
    }

    public String getFromUserName() {
        return FromUserName;
    }

    public void setFromUserName(String fromUserName) {
        FromUserName = fromUserName;
    }

    public String getToUserName() {
        return ToUserName;
    }

    public void setToUserName(String toUserName) {
        ToUserName = toUserName;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isRead() {
        return IsRead;
    }

    public void setRead(boolean read) {
        IsRead = read;
    }

    @Override
    public int describeContents() {
        // Zero means the parcelled content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel format: the Parcel constructor reads the strings back in
        // exactly this sequence, so adding or moving a field needs the same change in both places.
        dest.writeString(this.conversation_id);
        dest.writeString(this.Fullname);
        dest.writeString(this.Title);
        dest.writeString(this.Message);
        dest.writeString(this.not_reads);
        dest.writeString(this.date);
        dest.writeString(this.chat_time);
        dest.writeString(this.Conversation_Id);
        dest.writeString(this.ToUserID);
        dest.writeString(this.FromUserID);
        dest.writeString(this.FromUserName);
        dest.writeString(this.ToUserName);
        // The flag goes out as a single byte, 1 for true and 0 for false; reading treats any
        // non-zero byte as true.
        dest.writeByte(this.IsRead ? (byte) 1 : (byte) 0);
    }

    public ChatMsgClass() {
    }

    /**
     * Protected so outside code rebuilds instances through CREATOR; a mismatch with the write
     * order would shift every following value into the wrong field.
     */
    protected ChatMsgClass(Parcel in) {
        this.conversation_id = in.readString();
        this.Fullname = in.readString();
        this.Title = in.readString();
        this.Message = in.readString();
        this.not_reads = in.readString();
        this.date = in.readString();
        this.chat_time = in.readString();
        this.Conversation_Id = in.readString();
        this.ToUserID = in.readString();
        this.FromUserID = in.readString();
        this.FromUserName = in.readString();
        this.ToUserName = in.readString();
        this.IsRead = in.readByte() != 0;
    }

    /**
     * The platform looks up this static CREATOR field by name when unparcelling, so it must stay
     * public, static and named CREATOR.
     */
    public static final Parcelable.Creator<ChatMsgClass> CREATOR = new Parcelable.Creator<ChatMsgClass>() {
        @Override
        public ChatMsgClass createFromParcel(Parcel source) {
            return new ChatMsgClass(source);
        }

        @Override
        public ChatMsgClass[] newArray(int size) {
            return new ChatMsgClass[size];
        }
    };
}
