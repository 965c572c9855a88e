/*
 * A user chat as sent by the server: id, state string and source.
 */
package com.dordavel.channel.plugin.android.model.rest;

public class UserChat {
	private String id, state, sourceType, sourceId;

	public String getId() { return id; }
	public String getState() { return state; }
	public String getSourceType() { return sourceType; }
	public String getSourceId() { return sourceId; }
	/**
	 * A null-safe check against the literal state removed.
	 */
	public boolean isStateRemoved() { return "removed".equals(state); }
}
