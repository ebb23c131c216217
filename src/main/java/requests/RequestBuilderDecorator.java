/*
 * decorate returns the builder it is given without changing it. The private constructor leaves the
 * static method as the only way in.
 */
package requests;

import okhttp3.Request;

/**
 * Last step of every request the HTTP clients build, after their own headers. The app's request
 * monitoring hooks in here; it adds nothing of its own.
 */
public final class RequestBuilderDecorator {
    private RequestBuilderDecorator() {
    }

    public static Request.Builder decorate(Request.Builder builder) {
        return builder;
    }
}
