/*
 * Holds the user's fields under names that match the JSON keys, so a parser working by field name
 * fills them directly. Only the profile fields (name, email, phone, contact way, language), the
 * verified flag, Details and the coordinates have setters. The id, token, user name, provider flag
 * and address have no setter and change only through a fresh JSON copy or code in this package.
 * Getter names follow the field names, so getIs_provider and getVerified return booleans where a
 * bean would use is.
 */
package quavivo.newcar.models;

/**
 * The signed-in user, as the sign-in reply and api/Account/ClientProfile give it; the field names
 * are the JSON keys. The sign-in reply also carries access_token and userName. Saved as JSON by
 * PrefsUtils.saveUserJson.
 */
public class UserClass {
    /**
     * Only present in the sign-in reply. A profile reply leaves it as whatever the parser sets for
     * a missing key.
     */
    String access_token;
    String userName;
    String user_id;
    String user_fullname;
    String user_email;
    String user_phone_number;
    String user_com_way;
    String lang;
    /**
     * Used to choose the provider's landing screen, in the way AccountTest checks that a provider
     * opens on MyAdsFragment.
     */
    boolean is_provider;
    boolean verified;
    String Details;
    /**
     * Named like ProviderClass's field: inside this class it obscures java.lang.Long.
     */
    String Long;
    /**
     * Kept as text like Long, so callers parse it before using it as a number.
     */
    String Lat;
    String Address;

    public String getAccess_token() {
        return access_token;
    }

    public String getUserName() {
        return userName;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_fullname() {
        return user_fullname;
    }

    public void setUser_fullname(String user_fullname) {
        this.user_fullname = user_fullname;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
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

    public boolean getIs_provider() {
        return is_provider;
    }

    public boolean getVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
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
}
