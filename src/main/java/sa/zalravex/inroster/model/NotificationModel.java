/*
 * A holder for one server notification's name, full description and link. It has setters only, so
 * nothing here reads the three strings back.
 */
package sa.zalravex.inroster.model;

/**
 * A notification of the server's notifications list.
 */
public class NotificationModel {

    private String name;
    private String fulldescription;
    private String link;

    public void setName(String name) {
        this.name = name;
    }

    public void setFulldescription(String fulldescription) {
        this.fulldescription = fulldescription;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
