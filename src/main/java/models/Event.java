/*
 * Value object for the events list, fixed once constructed. The name-only constructor leaves
 * image, date and facebookId null, so readers must check before using them.
 */
package models;

import com.parse.ParseFile;

import java.util.Date;

/**
 * An event row, or a header row when only the name is set.
 */
public class Event {

    private String name;
    private ParseFile image;
    private Date date;
    private String facebookId;

    public Event(String name) {
        this.name = name;
    }

    public Event(String name, ParseFile image, Date date, String facebookId) {
        this.name = name;
        this.image = image;
        this.date = date;
        this.facebookId = facebookId;
    }

    public String getName() {
        return name;
    }

    public ParseFile getImage() {
        return image;
    }

    public Date getDate() {
        return date;
    }

    public String getFacebookId() {
        return facebookId;
    }
}
