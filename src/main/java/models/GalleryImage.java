package models;

/**
 * A picture from the page feed: the post's object id, its picture link, message and status type.
 */
public class GalleryImage {

    private String id;
    private String image;
    private String message;
    private String type;

    public GalleryImage(String id, String image, String message, String type) {
        this.id = id;
        this.image = image;
        this.message = message;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }
}
