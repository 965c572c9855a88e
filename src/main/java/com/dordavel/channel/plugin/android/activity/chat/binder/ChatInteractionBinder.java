/*
 * Folds the chat state, a marketing message and a temporary-input flag into one of three input
 * modes. It recomputes on every setter and notifies the consumer only when the mode changes.
 */
package com.dordavel.channel.plugin.android.activity.chat.binder;

import com.dordavel.channel.plugin.android.bind.Binder;
import com.dordavel.channel.plugin.android.model.rest.*;
import com.dordavel.channel.plugin.android.util.CompareUtils;

import rx.functions.Action1;

public class ChatInteractionBinder extends Binder {
	public enum State { INPUT, CLOSED, SUPPORT_BOT }

	private final Action1<State> consumer;
	private State state;
	private UserChat userChat;
	private Message marketingMessage;
	private boolean temporaryInputOpened;

	public ChatInteractionBinder(Message newMessage, Action1<State> consumer) {
		this.consumer = consumer;
		// state starts null, so the consumer always receives a first mode during construction.
		setMarketingMessage(newMessage);
	}

	/**
	 * A null chat counts as open.
	 */
	static boolean isClosed(UserChat userChat) {
		return userChat != null && CompareUtils.exists(userChat.getState(), "solved", "closed");
	}

	public Message getMarketingMessage() { return marketingMessage; }

	public void setMarketingMessage(Message marketingMessage) {
		this.marketingMessage = marketingMessage;
		update();
	}

	public void setUserChat(UserChat userChat) {
		this.userChat = userChat;
		update();
	}

	public void setTemporaryInputOpened(boolean temporaryInputOpened) {
		this.temporaryInputOpened = temporaryInputOpened;
		update();
	}

	private void update() {
		// CLOSED wins unless input was temporarily opened; otherwise SUPPORT_BOT if the marketing
		// message carries marketing data, else INPUT. For example, a solved chat with the flag set
		// and a marketing message gives SUPPORT_BOT.
		State state = isClosed(userChat) && !temporaryInputOpened ? State.CLOSED
			: marketingMessage != null && marketingMessage.getMarketing() != null ? State.SUPPORT_BOT : State.INPUT;
		if (state != this.state) {
			consumer.call(this.state = state);
		}
	}
}
