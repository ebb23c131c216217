package app.overlay;

import java.util.ArrayList;

/**
 * Holds an alignment value; a horizontal alignment combined with left or right is merged into one value.
 */
public abstract class AlignmentConfig {

    public String alignment = null;

    public String getAlignment() {

        return alignment;
    }

    /**
     * Values merge only when one was already set. "horizontal" plus "left" or "right", in either
     * order, gives "left_horizontal" or "right_horizontal". Any other pair keeps the new value.
     */
    public void setAlignment(String alignment) {

        if (this.alignment != null) {

            final ArrayList<String> values = new ArrayList<>();

            values.add(this.alignment);
            values.add(alignment);

            if (values.contains("horizontal") && values.contains("left")) {

                alignment = "left_horizontal";

            } else if (values.contains("horizontal") && values.contains("right")) {

                alignment = "right_horizontal";
            }
        }

        this.alignment = alignment;
    }
}
