/*
 * Gathers the create-event form through setters as it is filled in, then turns it into one flat
 * string map. Related objects contribute only their id, dates go through TimeUtils, the status
 * enum contributes its constant name, and the ticket list is flattened into indexed keys. Null
 * fields become empty strings, so every key except the ticket keys is always present. Several
 * fields have only a setter and are read solely by toMap.
 */
package sa.zalravex.inroster.model;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sa.zalravex.inroster.util.TimeUtils;

/**
 * The event being created on the create-event screen; toMap() is the user-create-event request.
 */
public class NewEvent {

    /**
     * Only sent, never read back; it has no getter.
     */
    private String token;
    // base64 JPEG
    private String file;
    private String title;
    /**
     * Only its id reaches the request, as interest_id.
     */
    private Interest interest;
    private Location governorate;
    /**
     * Kept as a Calendar until toMap formats it; nothing here compares it with endDate.
     */
    private Calendar startDate;
    private Calendar endDate;
    private String address;
    private String description;
    private String latitude;
    private String longitude;
    private String connectingPhone;
    private String website;
    private String facebook;
    private String instagram;
    private String twitter;
    /**
     * Its constant name is what goes out as the status value.
     */
    private Status status;
    // reservation phone of a Reserved event
    private String phone;
    // website of an External event
    private String paymentLink;
    // tickets of an Internal event
    private List<Ticket> tickets;

    public void setToken(String token) {
        this.token = token;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Interest getInterest() {
        return interest;
    }

    public void setInterest(Interest interest) {
        this.interest = interest;
    }

    public Location getGovernorate() {
        return governorate;
    }

    public void setGovernorate(Location governorate) {
        this.governorate = governorate;
    }

    public Calendar getStartDate() {
        return startDate;
    }

    public void setStartDate(Calendar startDate) {
        this.startDate = startDate;
    }

    public Calendar getEndDate() {
        return endDate;
    }

    public void setEndDate(Calendar endDate) {
        this.endDate = endDate;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setConnectingPhone(String connectingPhone) {
        this.connectingPhone = connectingPhone;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPaymentLink(String paymentLink) {
        this.paymentLink = paymentLink;
    }

    /**
     * Keeps the caller's list rather than a copy, so later changes to that list show up in toMap.
     */
    public void setTickets(List<Ticket> tickets) {
        this.tickets = tickets;
    }

    /**
     * The user-create-event request parameters. Dates go as "yyyy-MM-dd HH:mm:ss" in Beirut time,
     * like the dates of the events the server sends; each ticket goes as tickets[i][name],
     * tickets[i][quantity] and tickets[i][price]. A missing value is sent as "".
     */
    public Map<String, String> toMap() {
        Map<String, String> params = new HashMap<>();
        // valueOf turns a null field into "" so that no key maps to null.
        params.put("token", valueOf(token));
        params.put("file", valueOf(file));
        params.put("title", valueOf(title));
        // An interest with id 7 gives interest_id "7"; with no interest the value is "".
        params.put("interest_id", interest != null ? String.valueOf(interest.getId()) : "");
        params.put("governorate_id", governorate != null ? String.valueOf(governorate.getId()) : "");
        // A date that was never set sends "" instead of failing in the formatter.
        params.put("start_date", startDate != null ? TimeUtils.format(startDate, "yyyy-MM-dd HH:mm:ss") : "");
        params.put("end_date", endDate != null ? TimeUtils.format(endDate, "yyyy-MM-dd HH:mm:ss") : "");
        params.put("address", valueOf(address));
        params.put("description", valueOf(description));
        params.put("latitude", valueOf(latitude));
        params.put("longitude", valueOf(longitude));
        params.put("connecting_phone", valueOf(connectingPhone));
        params.put("website", valueOf(website));
        params.put("facebook", valueOf(facebook));
        params.put("instagram", valueOf(instagram));
        params.put("twitter", valueOf(twitter));
        // Uses the enum constant's name, so renaming a constant changes what the server receives.
        params.put("status", status != null ? status.name() : "");
        params.put("phone", valueOf(phone));
        params.put("payment_link", valueOf(paymentLink));
        // A null list and an empty list both add no ticket keys at all.
        if (tickets != null) {
            for (int index = 0; index < tickets.size(); index++) {
                Ticket ticket = tickets.get(index);
                // The second ticket, index 1, gives tickets[1][name], tickets[1][quantity] and
                // tickets[1][price]; %1$s formats the int index.
                params.put(String.format("tickets[%1$s][name]", index), valueOf(ticket.getName()));
                params.put(String.format("tickets[%1$s][quantity]", index), valueOf(ticket.getQuantity()));
                params.put(String.format("tickets[%1$s][price]", index), valueOf(ticket.getCost()));
            }
        }
        // Each call builds a new map, so changes to it do not affect this object.
        return params;
    }

    /**
     * null becomes ""; any other string, including an empty one, is returned unchanged.
     */
    private static String valueOf(String value) {
        return value != null ? value : "";
    }
}
