/*
 * Three socket connection states: connecting, ready, disconnected.
 */
package com.dordavel.channel.plugin.android.enumerate;

public enum SocketStatus { CONNECTING, READY, DISCONNECTED }
