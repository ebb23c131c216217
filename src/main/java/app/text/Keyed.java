/*
 * Contract for objects that carry an int key, which KeyedMapper uses to index them.
 */
package app.text;

public interface Keyed {

    int getKey();
}
