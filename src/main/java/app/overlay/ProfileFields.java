package app.overlay;

public class ProfileFields
{
    public int priority;
    public final String code;
    public String label;
    public String url;
    public String title;

    public ProfileFields(String c, String l, String u, String t)
    {
        code = c == null ? "" : c;
        label = l == null ? "-1" : l;
        url = u == null ? "" : u;
        title = t == null ? "" : t;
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
