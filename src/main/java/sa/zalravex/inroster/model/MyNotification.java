package sa.zalravex.inroster.model;

import java.util.Map;

/**
 * A received push notification, kept by NotificationDao under its id.
 */
public class MyNotification {

    private String id;
    private String title;
    private String body;
    private String link;
    private String eventId;

    /**
     * Builds the notification from the data of a push message (keys id, title, body, link,
     * event_id). A message without an id gets one made from its data, so that the same message
     * keeps the same id.
     */
    public static MyNotification create(Map<String, String> data) {
        MyNotification notification = new MyNotification();
        // A map's hashCode depends only on its entries, so the same data gives the same id.
        // Different data can still collide.
        notification.id = data.containsKey("id") ? data.get("id") : String.valueOf(data.hashCode());
        // Missing keys leave these fields null.
        notification.title = data.get("title");
        notification.body = data.get("body");
        notification.link = data.get("link");
        notification.eventId = data.get("event_id");
        return notification;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getLink() {
        return link;
    }

    public String getEventId() {
        return eventId;
    }
}
