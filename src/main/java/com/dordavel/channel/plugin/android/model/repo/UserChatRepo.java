/*
 * Response pairing a user chat with its session, filled by Gson from the reply.
 */
package com.dordavel.channel.plugin.android.model.repo;

import com.dordavel.channel.plugin.android.model.rest.*;

public class UserChatRepo {
	private UserChat userChat;
	private Session session;

	public UserChat getUserChat() { return userChat; }
	public Session getSession() { return session; }
}
