/*
 * Operations a chat screen uses to queue, resend, cancel and drop outgoing items, and to read the
 * ones not yet accepted.
 */
package com.dordavel.channel.plugin.android.activity.chat.manager;

import com.dordavel.channel.plugin.android.activity.chat.model.*;

import java.util.List;

public interface ChatManagerInterface {
	List<SendItem> getUnsentItems();

	void sendMessage(SendItem item);

	void sendMessages(List<SendFileItem> items);

	void cancelRecentSendingFile();

	void resend(SendItem item);

	void remove(SendItem item);
}
