/*
 * Animation choices passed to finish when a screen closes.
 */
package com.dordavel.channel.plugin.android.enumerate;

public enum Transition { NONE, SLIDE_FROM_RIGHT, SLIDE_FROM_BOTTOM }
