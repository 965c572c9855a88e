/*
 * Failure kinds for a deep-link fetch: a timeout, or any other error.
 */
package io.jalvato.deeplink;

public enum DeeplinkError {
    DEEPLINK_FETCH_TIMEOUT,
    DEEPLINK_FETCH_OTHER
}
