/*
 * Session data from the server, holding a read timestamp.
 */
package com.dordavel.channel.plugin.android.model.rest;

public class Session {
	private Long readAt;
}
