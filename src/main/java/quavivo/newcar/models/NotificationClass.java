/*
 * Holds one notification's title, name and creation time as strings that are read only through
 * getters.
 */
package quavivo.newcar.models;

/**
 * One notification of the signed-in user; cdate is "yyyy-MM-dd'T'HH:mm:ss".
 */
public class NotificationClass {
    String title;
    String name;
    String cdate;

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getCdate() {
        return cdate;
    }
}
