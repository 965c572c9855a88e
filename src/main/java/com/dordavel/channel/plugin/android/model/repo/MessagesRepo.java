/*
 * A page of messages with prev and next cursors from the messages endpoint, filled by Gson.
 */
package com.dordavel.channel.plugin.android.model.repo;

import com.dordavel.channel.plugin.android.model.rest.Message;

import java.util.List;

public class MessagesRepo {
	private List<Message> messages;
	private String prev, next;

	public List<Message> getMessages() { return messages; }
	public String getPrev() { return prev; }
	public String getNext() { return next; }
}
