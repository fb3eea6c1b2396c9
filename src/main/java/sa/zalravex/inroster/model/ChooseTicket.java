/*
 * Holds one ticket type during purchase. The id, name, unit price and remaining quantity are kept
 * as strings, while the chosen amount is an int.
 */
package sa.zalravex.inroster.model;

/**
 * A ticket type being bought: its unit price (cost), the quantity still left and the amount
 * chosen.
 */
public class ChooseTicket {

    private String id;
    private String name;
    private String cost;
    private String quantity;
    /**
     * Starts at 0 until setAmount is called; nothing here checks it against quantity.
     */
    private int amount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
