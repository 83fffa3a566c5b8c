/*
 * Holds every attribute of one offer: title, images and video, the poster's contact details and
 * contact way, type and category strings, city and car status each as id plus text, price,
 * coordinates, the show_number and show_chat strings, and its comments. It is Serializable, so
 * passing an instance as a Serializable extra writes the whole graph, including the Date, the
 * image list and the nested OfferCommentsClass. Access is through plain getters and setters with
 * no checks or conversions.
 */
package quavivo.newcar.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping a field makes earlier serialized instances fail to deserialize.
 */
public class OfferClass implements Serializable {
    /**
     * The id is an int here, while PolishOfferClass keeps its offer_id as a String; an unset id
     * reads as 0.
     */
    int offer_id;
    /**
     * Fields have default access, so classes in this package can read and write them directly and
     * bypass the setters.
     */
    String offer_title;
    String offer_image;
    String offer_user_fullname;
    String offer_color;
    String offer_age;
    String offer_strain;
    /**
     * Stored as a java.util.Date rather than text, so any code filling this field has to produce a
     * Date.
     */
    Date offer_date;
    String offer_user_phone_number;
    String offer_user_Id;
    String offer_user_email;
    String offer_user_com_way;
    String offer_type;
    String offer_dates_type;
    String offer_dates_origin;
    String offer_dates_category;
    String offer_quality;
    String offer_quantity;
    String offer_details;
    String conversation_id;
    /**
     * City and car status each come as a display string plus a separate id string; the getters
     * return them independently, and nothing keeps a pair consistent.
     */
    String city;
    String city_id;
    String car_status_id;
    String car_status;
    /**
     * Serializing an offer also serializes this object when it is non-null, so OfferCommentsClass
     * must itself be Serializable or writing throws NotSerializableException.
     */
    OfferCommentsClass offer_comments;
    /**
     * Primitive flag that defaults to false; its getter is isOffer_status.
     */
    boolean offer_status;
    /**
     * The getter and setter hand over this list reference directly, so changes a caller makes to
     * the returned list alter the offer.
     */
    ArrayList<String> offer_images;
    /**
     * Price is kept as text, so no numeric formatting or arithmetic happens in this class.
     */
    String offer_price;
    /**
     * Coordinates are primitive doubles, so an offer with no position reads as 0.0, 0.0 rather
     * than null.
     */
    double offer_lat;
    double offer_lng;
    String offer_video;
    /**
     * Kept as strings rather than booleans; interpreting their values is left to the code that
     * reads them.
     */
    String show_number;
    String show_chat;
    String contact_number;

    public int getOffer_id() {
        return offer_id;
    }

    public void setOffer_id(int offer_id) {
        this.offer_id = offer_id;
    }

    public String getOffer_title() {
        return offer_title;
    }

    public void setOffer_title(String offer_title) {
        this.offer_title = offer_title;
    }

    public String getOffer_image() {
        return offer_image;
    }

    public void setOffer_image(String offer_image) {
        this.offer_image = offer_image;
    }

    public String getOffer_user_fullname() {
        return offer_user_fullname;
    }

    public void setOffer_user_fullname(String offer_user_fullname) {
        this.offer_user_fullname = offer_user_fullname;
    }

    public String getOffer_color() {
        return offer_color;
    }

    public void setOffer_color(String offer_color) {
        this.offer_color = offer_color;
    }

    public String getOffer_age() {
        return offer_age;
    }

    public void setOffer_age(String offer_age) {
        this.offer_age = offer_age;
    }

    public String getOffer_strain() {
        return offer_strain;
    }

    public void setOffer_strain(String offer_strain) {
        this.offer_strain = offer_strain;
    }

    /**
     * Returns the stored Date object itself, and Date is mutable, so a caller changing it changes
     * the offer's date.
     */
    public Date getOffer_date() {
        return offer_date;
    }

    public void setOffer_date(Date offer_date) {
        this.offer_date = offer_date;
    }

    public String getOffer_user_phone_number() {
        return offer_user_phone_number;
    }

    public void setOffer_user_phone_number(String offer_user_phone_number) {
        this.offer_user_phone_number = offer_user_phone_number;
    }

    public String getOffer_user_Id() {
        return offer_user_Id;
    }

    public void setOffer_user_Id(String offer_user_Id) {
        this.offer_user_Id = offer_user_Id;
    }

    public String getOffer_user_email() {
        return offer_user_email;
    }

    public void setOffer_user_email(String offer_user_email) {
        this.offer_user_email = offer_user_email;
    }

    public String getOffer_user_com_way() {
        return offer_user_com_way;
    }

    public void setOffer_user_com_way(String offer_user_com_way) {
        this.offer_user_com_way = offer_user_com_way;
    }

    public String getOffer_type() {
        return offer_type;
    }

    public void setOffer_type(String offer_type) {
        this.offer_type = offer_type;
    }

    public String getOffer_dates_type() {
        return offer_dates_type;
    }

    public void setOffer_dates_type(String offer_dates_type) {
        this.offer_dates_type = offer_dates_type;
    }

    public String getOffer_dates_origin() {
        return offer_dates_origin;
    }

    public void setOffer_dates_origin(String offer_dates_origin) {
        this.offer_dates_origin = offer_dates_origin;
    }

    public String getOffer_dates_category() {
        return offer_dates_category;
    }

    public void setOffer_dates_category(String offer_dates_category) {
        this.offer_dates_category = offer_dates_category;
    }

    public String getOffer_quality() {
        return offer_quality;
    }

    public void setOffer_quality(String offer_quality) {
        this.offer_quality = offer_quality;
    }

    public String getOffer_quantity() {
        return offer_quantity;
    }

    public void setOffer_quantity(String offer_quantity) {
        this.offer_quantity = offer_quantity;
    }

    public String getOffer_details() {
        return offer_details;
    }

    public void setOffer_details(String offer_details) {
        this.offer_details = offer_details;
    }

    public String getConversation_id() {
        return conversation_id;
    }

    public void setConversation_id(String conversation_id) {
        this.conversation_id = conversation_id;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getCar_status_id() {
        return car_status_id;
    }

    public void setCar_status_id(String car_status_id) {
        this.car_status_id = car_status_id;
    }

    public String getCar_status() {
        return car_status;
    }

    public void setCar_status(String car_status) {
        this.car_status = car_status;
    }

    public OfferCommentsClass getOffer_comments() {
        return offer_comments;
    }

    public void setOffer_comments(OfferCommentsClass offer_comments) {
        this.offer_comments = offer_comments;
    }

    public boolean isOffer_status() {
        return offer_status;
    }

    public void setOffer_status(boolean offer_status) {
        this.offer_status = offer_status;
    }

    public ArrayList<String> getOffer_images() {
        return offer_images;
    }

    /**
     * Stores the caller's list itself, not a copy.
     */
    public void setOffer_images(ArrayList<String> offer_images) {
        this.offer_images = offer_images;
    }

    public String getOffer_price() {
        return offer_price;
    }

    public void setOffer_price(String offer_price) {
        this.offer_price = offer_price;
    }

    public double getOffer_lat() {
        return offer_lat;
    }

    public void setOffer_lat(double offer_lat) {
        this.offer_lat = offer_lat;
    }

    public double getOffer_lng() {
        return offer_lng;
    }

    public void setOffer_lng(double offer_lng) {
        this.offer_lng = offer_lng;
    }

    public String getOffer_video() {
        return offer_video;
    }

    public void setOffer_video(String offer_video) {
        this.offer_video = offer_video;
    }

    public String getShow_number() {
        return show_number;
    }

    public void setShow_number(String show_number) {
        this.show_number = show_number;
    }

    public String getShow_chat() {
        return show_chat;
    }

    public void setShow_chat(String show_chat) {
        this.show_chat = show_chat;
    }

    public String getContact_number() {
        return contact_number;
    }

    public void setContact_number(String contact_number) {
        this.contact_number = contact_number;
    }
}
