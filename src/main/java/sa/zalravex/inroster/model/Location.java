package sa.zalravex.inroster.model;

/**
 * A governorate, read with Gson from get-locations and nested in events; the JSON keys are the
 * field names.
 */
public class Location {

    /**
     * A missing id reads as 0, and that is the value sent as governorate_id.
     */
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
