package sa.zalravex.inroster.model;

/**
 * An event category (interest), read with Gson from get-interests and nested in events; the JSON
 * keys are the field names.
 */
public class Interest {

    /**
     * A missing id reads as 0.
     */
    private int id;
    private String name;
    private String image;
    // URL of the icon shown while the interest is selected
    private String imageActive;

    public int getId() {
        return id;
    }

    /**
     * The setters allow an interest to be built in code as well as read by Gson.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public String getImageActive() {
        return imageActive;
    }
}
