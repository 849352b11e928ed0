/*
 * Holds one row of the news list. The no-argument constructor leaves every field null, and only
 * the stipend can be filled in later, through setStipend. The five-argument constructor sets
 * everything except the stipend. Getters return fields as stored, so a post answers null for
 * getStipend and a stipend row answers null for the rest.
 */
package models;

import java.util.Date;

/**
 * One row of the news list: either the stipend card (only stipend set) or a Facebook post.
 */
public class News {

    private String id;
    private String title;
    private Date date;
    private String image;
    private String type;
    private String stipend;

    public News() {
    }

    public News(String id, String title, Date date, String image, String type) {
        this.id = id;
        this.title = title;
        this.date = date;
        this.image = image;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Date getDate() {
        return date;
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public String getStipend() {
        return stipend;
    }

    public void setStipend(String stipend) {
        this.stipend = stipend;
    }
}
