/*
 * Holds one polishing offer as strings: id, UsersNumber, title, details, image, start and end
 * dates, code and company id. ScanFragment fills it from JSON with Gson and passes it as a
 * Parcelable extra, so field names must match the JSON keys, and writeToParcel and the Parcel
 * constructor must keep the same field order. The date getters return only the part before the
 * first T, while the parcel carries the full stored value.
 */
package quavivo.newcar.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PolishOfferClass implements Parcelable {

    String offer_id;
    String UsersNumber;
    String offer_title;
    String offer_Details;
    String image;
    String FromDate;
    String ToDate;
    String code;
    String company_id;

    public String getOffer_id() {
        return offer_id;
    }

    public void setOffer_id(String offer_id) {
        this.offer_id = offer_id;
    }

    public String getUsersNumber() {
        return UsersNumber;
    }

    public void setUsersNumber(String usersNumber) {
        UsersNumber = usersNumber;
    }

    public String getOffer_title() {
        return offer_title;
    }

    public void setOffer_title(String offer_title) {
        this.offer_title = offer_title;
    }

    public String getOffer_Details() {
        return offer_Details;
    }

    public void setOffer_Details(String offer_Details) {
        this.offer_Details = offer_Details;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getFromDate() {
        // Cuts at the first T: a stored value abcTdef returns abc, a value with no T comes back
        // unchanged, and null stays null.
        String patternDate = FromDate;
        if (FromDate != null && FromDate.contains("T"))
            patternDate = FromDate.substring(0, FromDate.indexOf("T"));
        return patternDate;
    }

    /**
     * Stores the raw value; trimming happens only when reading through getFromDate.
     */
    public void setFromDate(String fromDate) {
        FromDate = fromDate;
    }

    public String getToDate() {
        // Same trimming as getFromDate, applied to the end date.
        String patternDate = ToDate;
        if (ToDate != null && ToDate.contains("T"))
            patternDate = ToDate.substring(0, ToDate.indexOf("T"));
        return patternDate;
    }

    public void setToDate(String toDate) {
        ToDate = toDate;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.offer_id);
        dest.writeString(this.UsersNumber);
        dest.writeString(this.offer_title);
        dest.writeString(this.offer_Details);
        dest.writeString(this.image);
        // The untrimmed date strings are parcelled, so the receiving side sees the same values and
        // applies the same trimming.
        dest.writeString(this.FromDate);
        dest.writeString(this.ToDate);
        dest.writeString(this.code);
        dest.writeString(this.company_id);
    }

    public PolishOfferClass() {
    }

    /**
     * Reads back in the exact order writeToParcel wrote; any field added to one side must be added
     * at the same position on the other.
     */
    protected PolishOfferClass(Parcel in) {
        this.offer_id = in.readString();
        this.UsersNumber = in.readString();
        this.offer_title = in.readString();
        this.offer_Details = in.readString();
        this.image = in.readString();
        this.FromDate = in.readString();
        this.ToDate = in.readString();
        this.code = in.readString();
        this.company_id = in.readString();
    }

    public static final Creator<PolishOfferClass> CREATOR = new Creator<PolishOfferClass>() {
        @Override
        public PolishOfferClass createFromParcel(Parcel source) {
            return new PolishOfferClass(source);
        }

        @Override
        public PolishOfferClass[] newArray(int size) {
            return new PolishOfferClass[size];
        }
    };
}
