package sa.zalravex.inroster.model;

/**
 * The signed-in user as the server answers it (login, registration, social-login, get-profile,
 * edit-user-profile), read and stored with Gson; the JSON keys are the field names.
 */
public class Account {

    /**
     * Gson leaves a number missing from the answer at 0 and a missing string at null.
     */
    private int id;
    /**
     * Passed to RegisterTokenWorker after a social sign-in.
     */
    private String token;
    private String name;
    private String email;
    private String phone;
    // "yyyy-MM-dd"
    private String dateOfBirth;
    // "Male" or "Female"
    private String gender;
    private String image;
    // avatar of a social sign-in, shown when there is no image
    private String socialImage;
    // profile counters
    private int interests;
    private int tickets;
    private int attends;
    private int events;

    public int getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getGender() {
        return gender;
    }

    public String getImage() {
        return image;
    }

    /**
     * The only setter, so the image is the one field that can change after the account is read.
     */
    public void setImage(String image) {
        this.image = image;
    }

    public String getSocialImage() {
        return socialImage;
    }

    public int getInterests() {
        return interests;
    }

    public int getTickets() {
        return tickets;
    }

    public int getAttends() {
        return attends;
    }

    public int getEvents() {
        return events;
    }
}
