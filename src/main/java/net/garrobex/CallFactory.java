/*
 * Turns an HttpRequest into an HttpCall and also hands out a ClientBuilder, whose build returns a
 * CallFactory.
 */
package net.garrobex;

public interface CallFactory {

    public HttpCall newCall(HttpRequest request);

    public ClientBuilder newClientBuilder();

}
