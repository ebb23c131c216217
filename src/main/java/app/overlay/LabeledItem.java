/*
 * Holds the display data for one labeled list entry: an element name, a title, an optional url, a
 * position and an enabled flag. The name and the flag are fixed at construction; the title, url
 * and position can change later.
 */
package app.overlay;

public class LabeledItem {

    public String url;
    public final String elementName;
    public String title;
    public int position;
    public final boolean enabled;

    public LabeledItem(String name, String title, String url, boolean enabled) {
        // A null name or title becomes an empty string. setTitle does not apply this rule later.
        this.elementName = (name == null) ? "" : name;
        this.title = (title == null) ? "" : title;
        this.url = url;
        this.enabled = enabled;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return elementName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
