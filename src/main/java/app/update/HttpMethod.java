/*
 * Request methods passed to HttpRequest.execute2; ConnexionTask uses GET.
 */
package app.update;

public enum HttpMethod {
    GET,
    POST;
}
