/*
 * Progress of a fetch; the chat screen hides its status line on COMPLETE.
 */
package com.dordavel.channel.plugin.android.enumerate;

public enum FetchState { LOADING, FAILED, COMPLETE }
