/*
 * App-wide events broadcast through Action, such as shutdown or socket loss.
 */
package com.dordavel.channel.plugin.android.enumerate;

public enum ActionType { CREATE_USER_CHAT, CREATE_SUPPORT_BOT, SHUTDOWN, SOCKET_DISCONNECTED }
