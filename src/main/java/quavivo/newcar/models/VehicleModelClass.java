/*
 * Holds a vehicle category name with its list of sub-category names, parcelled so it can pass
 * between screens, with no checks in any accessor. toString returns the category, so list widgets
 * show it.
 */
package quavivo.newcar.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class VehicleModelClass implements Parcelable {
    String category;
    ArrayList<String> sub_category;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public ArrayList<String> getSub_category() {
        return sub_category;
    }

    public void setSub_category(ArrayList<String> sub_category) {
        this.sub_category = sub_category;
    }

    @Override
    public String toString() {
        return category;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.category);
        // writeStringList pairs with createStringArrayList in the constructor; a null list is
        // written as a -1 length and read back as null, and an empty list stays empty.
        dest.writeStringList(this.sub_category);
    }

    public VehicleModelClass() {
    }

    protected VehicleModelClass(Parcel in) {
        this.category = in.readString();
        this.sub_category = in.createStringArrayList();
    }

    public static final Creator<VehicleModelClass> CREATOR = new Creator<VehicleModelClass>() {
        @Override
        public VehicleModelClass createFromParcel(Parcel source) {
            return new VehicleModelClass(source);
        }

        @Override
        public VehicleModelClass[] newArray(int size) {
            return new VehicleModelClass[size];
        }
    };
}
