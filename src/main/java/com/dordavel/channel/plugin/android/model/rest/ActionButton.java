/*
 * A button attached to a message, with a key and a label.
 */
package com.dordavel.channel.plugin.android.model.rest;

public class ActionButton {
	private String key, text;
	/**
	 * Transient, so Gson skips it; Message.getButtons sets it.
	 */
	transient Message message;

	public String getKey() { return key; }
	public String getText() { return text; }
	public Message getMessage() { return message; }
	@Override public String toString() { return "[" + text + "]"; }
}
