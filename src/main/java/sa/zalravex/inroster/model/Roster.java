package sa.zalravex.inroster.model;

import java.util.List;

/**
 * An event, read with Gson from the event lists and events/{id}; the JSON keys are the field
 * names. Dates are "yyyy-MM-dd HH:mm:ss" in Beirut time and status is a {@link Status} name.
 */
public class Roster {

    private String id;
    private String title;
    private String image;
    private String startDate;
    private String endDate;
    /**
     * Interest and Location are nested JSON objects, not ids; Gson leaves them null when the key
     * is absent.
     */
    private Interest interest;
    private Location governorate;
    private String address;
    // HTML
    private String description;
    /**
     * Coordinates are kept as the strings the JSON holds; any conversion to numbers is left to the
     * reader.
     */
    private String latitude;
    private String longitude;
    private String connectingPhone;
    private String website;
    private String facebook;
    private String instagram;
    private String twitter;
    private String status;
    private String paymentLink;
    private String phone;
    // 1 when the user liked the event
    private int favorite;
    // 1 when the user attends the event
    private int attend;
    private List<RosterTicket> tickets;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public Interest getInterest() {
        return interest;
    }

    public Location getGovernorate() {
        return governorate;
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getConnectingPhone() {
        return connectingPhone;
    }

    public String getWebsite() {
        return website;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getInstagram() {
        return instagram;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getStatus() {
        return status;
    }

    public String getPaymentLink() {
        return paymentLink;
    }

    public String getPhone() {
        return phone;
    }

    public int getFavorite() {
        return favorite;
    }

    /**
     * favorite is the one flag that can be changed after reading; attend only ever holds the value
     * read.
     */
    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public int getAttend() {
        return attend;
    }

    /**
     * Null when the JSON has no tickets key; the list itself is returned, so changing it changes
     * this event.
     */
    public List<RosterTicket> getTickets() {
        return tickets;
    }

    /**
     * A ticket type on sale for an Internal event: its price and the quantity still left.
     */
    public static class RosterTicket {

        private String id;
        private String name;
        /**
         * Kept as the JSON's strings, so a price such as "30.10" keeps its two decimals.
         */
        private String price;
        private String quantity;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getQuantity() {
            return quantity;
        }
    }
}
