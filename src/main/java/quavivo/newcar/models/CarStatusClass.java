/*
 * Plain holder for one car status, an id and its display text. toString returns only the text, so
 * a widget that renders items through toString, such as an ArrayAdapter spinner, shows the status
 * name.
 */
package quavivo.newcar.models;

public class CarStatusClass {
    String status_Id;
    String status_Text;

    public CarStatusClass() {
    }

    public CarStatusClass(String status_Id, String status_Text) {
        this.status_Id = status_Id;
        this.status_Text = status_Text;
    }

    public String getStatus_Id() {
        return status_Id;
    }

    public void setStatus_Id(String status_Id) {
        this.status_Id = status_Id;
    }

    public String getStatus_Text() {
        return status_Text;
    }

    public void setStatus_Text(String status_Text) {
        this.status_Text = status_Text;
    }

    @Override
    public String toString() {
        return status_Text;
    }
}
