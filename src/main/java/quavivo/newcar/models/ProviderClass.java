/*
 * Holds one provider's contact and location details as strings: email, full name, phone, contact
 * way, language, Details, longitude, latitude and address. It implements Parcelable so an instance
 * can travel in an Intent or Bundle. writeToParcel and the Parcel constructor handle the nine
 * fields in the same order, and CREATOR rebuilds instances.
 */
package quavivo.newcar.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ProviderClass implements Parcelable {
    String user_email;
    String user_fullname;
    String user_phone_number;
    String user_com_way;
    String lang;
    String Details;
    /**
     * Within this class the simple name Long in an expression resolves to this field, so static
     * members of the wrapper type need the full name java.lang.Long.
     */
    String Long;
    /**
     * Coordinates are stored as text, so any numeric use needs parsing, and a null or malformed
     * value fails only at that point.
     */
    String Lat;
    String Address;

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public String getUser_fullname() {
        return user_fullname;
    }

    public void setUser_fullname(String user_fullname) {
        this.user_fullname = user_fullname;
    }

    public String getUser_phone_number() {
        return user_phone_number;
    }

    public void setUser_phone_number(String user_phone_number) {
        this.user_phone_number = user_phone_number;
    }

    public String getUser_com_way() {
        return user_com_way;
    }

    public void setUser_com_way(String user_com_way) {
        this.user_com_way = user_com_way;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getDetails() {
        return Details;
    }

    public void setDetails(String details) {
        Details = details;
    }

    public String getLong() {
        return Long;
    }

    public void setLong(String aLong) {
        Long = aLong;
    }

    public String getLat() {
        return Lat;
    }

    public void setLat(String lat) {
        Lat = lat;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel format; the Parcel constructor must read the same nine
        // strings in the same sequence.
        dest.writeString(this.user_email);
        dest.writeString(this.user_fullname);
        dest.writeString(this.user_phone_number);
        dest.writeString(this.user_com_way);
        dest.writeString(this.lang);
        dest.writeString(this.Details);
        dest.writeString(this.Long);
        dest.writeString(this.Lat);
        dest.writeString(this.Address);
    }

    public ProviderClass() {
    }

    protected ProviderClass(Parcel in) {
        this.user_email = in.readString();
        this.user_fullname = in.readString();
        this.user_phone_number = in.readString();
        this.user_com_way = in.readString();
        this.lang = in.readString();
        this.Details = in.readString();
        this.Long = in.readString();
        this.Lat = in.readString();
        this.Address = in.readString();
    }

    /**
     * The platform finds this field by name when unparcelling, so it must stay public, static and
     * called CREATOR.
     */
    public static final Creator<ProviderClass> CREATOR = new Creator<ProviderClass>() {
        @Override
        public ProviderClass createFromParcel(Parcel source) {
            return new ProviderClass(source);
        }

        @Override
        public ProviderClass[] newArray(int size) {
            return new ProviderClass[size];
        }
    };
}
