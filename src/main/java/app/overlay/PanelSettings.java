/*
 * Holds the display settings for one panel as plain mutable fields, filled by the constructor and
 * setters and read through getters. Its only logic maps the color mode to a hex string and groups
 * three type codes.
 */
package app.overlay;

import android.graphics.Point;

public class PanelSettings extends AlignmentConfig {

    public String label;
    public String title;
    public boolean animated;
    public boolean fullscreen;
    public Point position;
    /**
     * Boxed, so it may be null; getPriority returns it unchanged, and a caller that unboxes it
     * must check for null first.
     */
    public Integer priority;
    /**
     * stepIndex, locked and pinned are not constructor arguments, so they start at 0 and false
     * until their setters run.
     */
    public int stepIndex;
    public boolean locked;
    public boolean pinned;
    public int colorMode;
    public int type;
    public boolean required;
    public boolean sticky;
    public boolean clickable;

    public PanelSettings(int type, String label, boolean animated, boolean fullscreen, Point position, Integer priority, int colorMode, boolean required, String title, boolean sticky, boolean clickable) {
        this.type = type;
        this.label = label;
        this.animated = animated;
        this.fullscreen = fullscreen;
        this.position = position;
        this.priority = priority;
        this.colorMode = colorMode;
        this.required = required;
        this.title= title;
        this.sticky = sticky;
        this.clickable = clickable;
    }

    public void setStepIndex(int stepIndex) {
        this.stepIndex = stepIndex;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getTitle() {
        return title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    /**
     * Only color modes 0 and 1 have a color. Any other mode returns null, so callers must handle a
     * missing color.
     */
    public String getColorHex() {
        int colorMode = this.colorMode;
        if (colorMode == 0) {
            return "#01b768";
        }
        if (colorMode == 1) {
            return "#c479a0";
        }
        return null;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public int getColorMode() {
        return this.colorMode;
    }

    public Point getPosition() {
        return this.position;
    }

    public Integer getPriority() {
        return this.priority;
    }

    public int getStepIndex() {
        return this.stepIndex;
    }

    public int getType() {
        return this.type;
    }

    public String getLabel() {
        return this.label;
    }

    public boolean isPinned() {
        return this.pinned;
    }

    public boolean isClickable() {
        return this.clickable;
    }

    public boolean isFullscreen() {
        return this.fullscreen;
    }

    /**
     * True only for type codes 0, 1 and 6. Because setType can change the type after construction,
     * the answer can change too.
     */
    public boolean isDefaultType() {
        return this.type == 6 || this.type == 0 || this.type == 1;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public boolean isSticky() {
        return this.sticky;
    }

    public boolean isAnimated() {
        return this.animated;
    }

    public boolean isRequired() {
        return this.required;
    }
}
