/*
 * View and presenter interfaces for the chat screen. The view reports fetch, header, interaction
 * and scroll state, and the presenter takes the user's actions.
 */
package com.dordavel.channel.plugin.android.activity.chat2;

import com.dordavel.channel.plugin.android.activity.chat.binder.ChatInteractionBinder;
import com.dordavel.channel.plugin.android.activity.chat.model.*;
import com.dordavel.channel.plugin.android.contract.*;
import com.dordavel.channel.plugin.android.enumerate.FetchState;
import com.dordavel.channel.plugin.android.model.rest.*;
import com.dordavel.channel.plugin.android.model.source.photopicker.PhotoItem;

import java.util.List;

public interface ChatContract2 {
	interface View extends BaseView {
		void onFetchStateChange(FetchState fetchState);

		/**
		 * Null means there is no banner.
		 */
		void switchHeader(String banner);

		void onChatInteractionStateChange(ChatInteractionBinder.State state);

		void onChatStateChange(UserChat userChat);

		void scrollToBottom();

		/**
		 * Whether the content overflows the list in either direction.
		 */
		boolean isScrollable();

		/**
		 * True once no further downward scroll is possible.
		 */
		boolean isScrollOnBottom();
	}

	interface Presenter extends BasePresenter {
		void createMarketingSupportBotUserChat();

		void fetchPrevMessages();

		/**
		 * type is the action type of the message that owns the button.
		 */
		void onActionClick(String type, ActionButton actionButton);

		void deleteMessage(String id);

		void sendText(String text);

		void resend(SendItem item);

		void removeFailedItem(SendItem item);

		void uploadFiles(List<PhotoItem> photoItems);

		void cancelSendingFile(SendFileItem item);
	}
}
