/*
 * Holds a map of extras, an integer id and an arbitrary tag object, all set once in the
 * constructor; only the tag is readable from outside.
 */
package net.garrobex;

import java.util.Map;

public class RequestTag {
    private Map extras;
    private int id;
    private Object tag;

    public RequestTag(final Map extras, final int id, final Object tag) {
        this.extras = extras;
        this.id = id;
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
