/*
 * Adapter contract for the chat list: the model side accepts message pages with unsent items,
 * single inserts, updates and typing names. The view side has no methods.
 */
package com.dordavel.channel.plugin.android.activity.chat.contract;

import com.dordavel.channel.plugin.android.activity.chat.model.*;
import com.dordavel.channel.plugin.android.model.rest.*;

import java.util.List;

public interface ChatAdapterContract {
	interface View { }

	interface Model {
		void setMessages(List<Message> messages, List<SendItem> unsent, Session session, String next);

		void addMessages(List<Message> messages, Session session, String next);

		void addMessage(Message message);

		void updateItem(ChatMessageItem item);

		void setTypings(List<String> typings);
	}
}
