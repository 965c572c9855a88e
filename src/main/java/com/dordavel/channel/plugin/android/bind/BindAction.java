/*
 * Keys for presenter binders; adding under a key cancels the previous one.
 */
package com.dordavel.channel.plugin.android.bind;

public enum BindAction { BIND_SOCKET, FETCH_MESSAGES, CREATE_CHAT }
