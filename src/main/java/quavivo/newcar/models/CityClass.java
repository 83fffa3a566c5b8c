/*
 * Plain holder for a city id and its display name. toString returns the name through getCity_Text,
 * so widgets that render items with toString list cities by name.
 */
package quavivo.newcar.models;

public class CityClass {
   String City_Id;
   String City_Text;

    public CityClass() {
    }

    public CityClass(String city_Id, String city_Text) {
        this.City_Id = city_Id;
        this.City_Text = city_Text;
    }

    public String getCity_Id() {
        return City_Id;
    }

    public void setCity_Id(String city_Id) {
        this.City_Id = city_Id;
    }

    public String getCity_Text() {
        return City_Text;
    }

    public void setCity_Text(String city_Text) {
        this.City_Text = city_Text;
    }

    @Override
    public String toString() {
        return getCity_Text();
    }
}
