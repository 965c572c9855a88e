/*
 * Immutable pair of an HTTP status code and the response body text.
 */
package io.jalvato.internal.networking;

public class ABResponse {
    public final int status;
    public final String body;

    public ABResponse(final int status, final String body) {
        this.status = status;
        this.body = body;
    }
}
