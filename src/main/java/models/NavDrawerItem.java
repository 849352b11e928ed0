package models;

/**
 * A row of the navigation drawer: an icon and a title, or a title only (the watermark).
 */
public class NavDrawerItem {
    private int icon;
    private String title;

    public NavDrawerItem(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public NavDrawerItem(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
