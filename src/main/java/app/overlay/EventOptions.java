/*
 * Holds an event's type and direction read from a JSON object, where each value falls back to 0
 * when its key is missing or not numeric.
 */
package app.overlay;

import org.json.JSONObject;

public class EventOptions {

    public int type = 0;
    public int direction;

    public EventOptions(){

    }

    public EventOptions(JSONObject options){
        type = options.optInt("type",0);
        direction = options.optInt("direction",0);
        options.optInt("duration",300);
    }

    public int getDirection() {
        return direction;
    }


    public int getType() {
        return type;
    }

}
