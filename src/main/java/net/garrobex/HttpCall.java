/*
 * Runs a request and returns its HttpResponse, declaring no checked exceptions.
 */
package net.garrobex;

public interface HttpCall {

    HttpResponse execute();

}
