/*
 * Status code, success flag, headers and body of a response. It extends Closeable, so
 * try-with-resources can release it.
 */
package net.garrobex;

import java.io.Closeable;

import okhttp3.Headers;

public interface HttpResponse extends Closeable {

    public int code();

    public boolean isSuccessful();

    public okhttp3.Headers headers();

    public ResponseBody2 body();

}
