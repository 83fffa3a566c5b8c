/*
 * Holds one offer's comment list. Because it is Serializable, the offer can carry it, and that
 * only works if CommentClass is serializable too.
 */
package quavivo.newcar.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An offer's comments, as the "offer_comments" object of OfferDetails. Serialized with the offer.
 */
public class OfferCommentsClass implements Serializable {
    ArrayList<CommentClass> comments;

    public ArrayList<CommentClass> getComments() {
        return comments;
    }
}
