/*
 * Value object whose three fields are set once by the constructor and only read back through
 * getters. The image is kept as a ParseFile reference and is not fetched here.
 */
package models;

import com.parse.ParseFile;

/**
 * A sponsor's voucher: title, description and image.
 */
public class Voucher {

    private String title;
    private String description;
    private ParseFile image;

    public Voucher(String title, String description, ParseFile image) {
        this.title = title;
        this.description = description;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public ParseFile getImage() {
        return image;
    }
}
