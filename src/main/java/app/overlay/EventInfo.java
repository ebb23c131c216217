/*
 * Turns three kinds of record lists (actions, modification records and screen records) into flat
 * EventInfo rows holding id, name, type label, timestamp and enabled flag. Each static factory
 * walks its list in order and builds one row per element. Any exception, such as a failed cast, is
 * logged and ends the loop, so the result keeps only the rows built before it.
 */
package app.overlay;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public class EventInfo {

    /**
     * name and type start as empty strings and id starts as null. fromActionList and
     * fromScreenList only overwrite these with non-null values, while fromEventList copies record
     * values as they are.
     */
    public String name = "", id, type = "";
    public boolean enabled;
    public long timestamp;

    public EventInfo() {
    }

    /**
     * Each row is a ProfileWrapper built from the action. Name and id are copied when present, the
     * modification timestamp is taken, and enabled is always false. The list itself is not
     * null-checked, so a null list ends in the caught exception and an empty result.
     */
    public static List fromActionList(List actionlist) {
        List events = new ArrayList();
        try {
            for (int i = 0; i < actionlist.size(); i++ ) {
                FlowItem action = (FlowItem) actionlist.get(i);
                EventInfo event = new ProfileWrapper(action);
                String name = action.getName();
                if (name != null) {
                    event.setName(name);
                }
                String id = action.getId();
                if (id != null) {
                    event.setId(id);
                }
                event.setTimestamp(action.getModificationTs());
                event.setEnabled(false);
                events.add(event);
            }
        } catch (Exception e) {
            Logger.i(e.toString());
        }
        return events;
    }

    public static List fromEventList(List eventlist){
        List events = new ArrayList();
        if (eventlist == null) {
            return events;
        }
        try {
            if (eventlist.size() == 0) {
                return events;
            }
            for (int i = 0; i < eventlist.size(); i++) {
                ModificationRecord record = (ModificationRecord) eventlist.get(i);
                EventInfo event = new EventInfo();
                event.setId(record.getId());
                event.setName(record.getLabel());
                // Only the exact type "RBG" maps to "Rule Based Event"; any other type, null
                // included, becomes "API Event".
                event.setType(record.getType() != null && record.getType().equals("RBG") ? "Rule Based Event" : "API Event");
                event.setTimestamp(record.getModificationTime());
                event.setEnabled(record.isEnabled());
                events.add(event);
            }
        } catch (Exception e) {
            Logger.i("Can't add screensObject object from JSON - " + e.getMessage());
        }
        return events;
    }

    /**
     * Missing id, label or type keep their defaults, so a screen with no label gets the name ""
     * rather than null. Enabled is always false.
     */
    public static List fromScreenList(List screenlist){
        List screens = new ArrayList();
        if (screenlist == null) {
            return screens;
        }
        try {
            if (screenlist.size() == 0) {
                return screens;
            }
            for (int i = 0; i < screenlist.size(); i++) {
                ScreenRecord record = (ScreenRecord) screenlist.get(i);
                EventInfo event = new EventInfo();
                String id = record.getId();
                if (id != null) {
                    event.setId(id);
                }
                String name = record.getLabel();
                if (name != null) {
                    event.setName(name);
                }
                String type = record.getType();
                if (type != null) {
                    event.setType(type);
                }
                event.setTimestamp(record.getModificationTime());
                event.setEnabled(false);
                screens.add(event);
            }
        } catch (Exception e) {
            Logger.i("Can't add screensObject object from JSON - " + e.getMessage());
        }
        return screens;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
