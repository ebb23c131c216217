/*
 * Response body read as a character stream or a whole string; Closeable.
 */
package net.garrobex;

import java.io.Closeable;
import java.io.Reader;

public interface ResponseBody2 extends Closeable {

    public Reader charStream();

    public String string();

}
