/*
 * Holds one row of the board list, with every field set only at construction and read back through
 * getters. The two-argument constructor builds an entry that carries just the organisation and the
 * flag. The full constructor fills a member entry. In both cases the header flag is whatever the
 * caller passes, so it is not derived from which fields are set.
 */
package models;

import com.parse.ParseFile;

/**
 * One entry of the board list: either an organisation header (only the organisation set) or a
 * member of that organisation.
 */
public class BoardMember {
    private String name;
    private String description;
    private String email;
    private String number;
    private String organisation;
    private String position;
    private ParseFile image;
    /**
     * Lets a list adapter tell organisation headers from member rows; nothing in this class checks
     * it against the other fields.
     */
    private boolean header;

    /**
     * Name, description, email, number, position and image stay null here, so code that reads a
     * header must not rely on them.
     */
    public BoardMember(String organisation, boolean header) {
        this.organisation = organisation;
        this.header = header;
    }

    public BoardMember(String name, String description, String email, String number, String organisation,
                       String position, ParseFile image, boolean header) {
        this.name = name;
        this.description = description;
        this.email = email;
        this.number = number;
        this.organisation = organisation;
        this.position = position;
        this.image = image;
        this.header = header;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getEmail() {
        return email;
    }

    public String getNumber() {
        return number;
    }

    public String getOrganisation() {
        return organisation;
    }

    public String getPosition() {
        return position;
    }

    public ParseFile getImage() {
        return image;
    }

    public boolean isHeader() {
        return header;
    }
}
