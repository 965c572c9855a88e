/*
 * A chat message as received from the server, with optional marketing data and action buttons.
 */
package com.dordavel.channel.plugin.android.model.rest;

import java.util.*;

public class Message {
	private String id, chatId, personType, text, actionType, fileName;
	private Long createdAt;
	private Marketing marketing;
	/**
	 * Defaults to empty, so getButtons works when the reply has no buttons.
	 */
	private List<ActionButton> buttons = new ArrayList<>();

	public String getId() { return id; }
	public String getChatId() { return chatId; }
	public Long getCreatedAt() { return createdAt; }
	public Marketing getMarketing() { return marketing; }
	public String getActionType() { return actionType; }

	public List<ActionButton> getButtons() {
		// Sets each button's back reference on every call, since Gson leaves that transient field
		// null.
		for (ActionButton button : buttons) {
			button.message = this;
		}
		return buttons;
	}

	/**
	 * File messages show the file name instead of the text.
	 */
	@Override public String toString() { return personType + ": " + (fileName != null ? fileName : text); }

	public void clearAction() {
		actionType = null;
		buttons = new ArrayList<>();
	}

	public static class Marketing {
		private String type, id;

		public String getType() { return type; }
		public String getId() { return id; }
	}
}
