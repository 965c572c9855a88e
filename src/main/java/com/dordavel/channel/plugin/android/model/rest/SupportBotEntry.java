/*
 * Support bot reference from boot, identified only by its id.
 */
package com.dordavel.channel.plugin.android.model.rest;

public class SupportBotEntry {
	private String id;

	public String getId() { return id; }
}
