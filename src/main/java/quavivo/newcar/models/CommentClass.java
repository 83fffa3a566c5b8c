/*
 * Serializable holder for one comment's text and its author's full name, so it can travel inside
 * Serializable objects or Intent extras; with no serialVersionUID declared, changing the fields
 * changes the computed stream identifier.
 */
package quavivo.newcar.models;

import java.io.Serializable;

public class CommentClass implements Serializable {
    String comment_text;
    String comment_user_fullname;

    public String getComment_text() {
        return comment_text;
    }

    public void setComment_text(String comment_text) {
        this.comment_text = comment_text;
    }

    public String getComment_user_fullname() {
        return comment_user_fullname;
    }

    public void setComment_user_fullname(String comment_user_fullname) {
        this.comment_user_fullname = comment_user_fullname;
    }
}
