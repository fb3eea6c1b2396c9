package sa.zalravex.inroster.model;

/**
 * A ticket. It is both a ticket row of a new event (id, name, quantity, cost) and a bought ticket
 * read with Gson from user-tickets-events, which also carries its event; the JSON keys are the
 * field names.
 */
public class Ticket {

    /**
     * An int while every other id in these models is a string.
     */
    private int id;
    private String name;
    private String quantity;
    private String cost;
    /**
     * cost has a setter for a new ticket row; price, type, image and eventApplyId have none and
     * are only filled from the JSON.
     */
    private String price;
    private String type;
    private String image;
    /**
     * The order's booking id: the tests compare it with the server's order ids.
     */
    private String eventApplyId;
    private Roster event;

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

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getPrice() {
        return price;
    }

    public String getType() {
        return type;
    }

    public String getImage() {
        return image;
    }

    public String getEventApplyId() {
        return eventApplyId;
    }

    public Roster getEvent() {
        return event;
    }
}
