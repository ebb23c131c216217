/*
 * Holds a code, label, url, title and priority with getters and setters. The constructor turns
 * null arguments into empty strings, except a null label, which becomes "-1".
 */
package app.overlay;

public class ProfileFields
{
    public int priority;
    /**
     * Final, so it never changes after construction. The setters for the other fields store null
     * as given.
     */
    public final String code;
    public String label;
    public String url;
    public String title;

    public ProfileFields(String code, String label, String url, String title)
    {
        this.code = code == null ? "" : code;
        this.label = label == null ? "-1" : label;
        this.url = url == null ? "" : url;
        this.title = title == null ? "" : title;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getCode()
    {
        return code;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getLabel()
    {
        return label;
    }
}
