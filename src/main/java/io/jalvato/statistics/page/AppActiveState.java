/*
 * Tells ApplicationStateManager whether the app was opened from a deep link at install or at a
 * later launch.
 */
package io.jalvato.statistics.page;

public enum AppActiveState {
    DEEPLINKINSTALL,
    DEEPLINKLAUNCH
}
