/*
 * Base outgoing message: it holds the chat id, text and optional action fields, tracks a failed
 * flag that picks its display type, and builds a form-post request.
 */
package com.dordavel.channel.plugin.android.activity.chat.model;

import com.dordavel.channel.plugin.android.activity.chat.type.MessageType;
import com.dordavel.channel.plugin.android.global.Api;
import com.dordavel.channel.plugin.android.model.repo.MessageRepo;
import com.dordavel.channel.plugin.android.network.RestRequest;

public class SendItem {
	final String chatId;
	private final String text;
	/**
	 * Package-private so subclasses can set them. They are null for plain text, and Retrofit then
	 * leaves them out of the form.
	 */
	String actionType;
	String actionKey;
	private boolean failed;

	SendItem(String chatId, String text) {
		this.chatId = chatId;
		this.text = text;
	}

	public String getText() { return text; }
	public boolean isFailed() { return failed; }
	public void setFailed(boolean failed) { this.failed = failed; }
	public MessageType getType() { return failed ? MessageType.FAILED : MessageType.SENDING; }

	@Override public String toString() { return getType() + ": " + text; }

	public RestRequest<MessageRepo> request() {
		return Api.request(s -> s.sendMessage(chatId, text, actionType, actionKey));
	}
}
