/*
 * Outgoing item for a pressed button: it sends the button text, plus the button's key and the
 * given action type.
 */
package com.dordavel.channel.plugin.android.activity.chat.model;

import com.dordavel.channel.plugin.android.model.rest.ActionButton;

public class SendActionItem extends SendItem {
	public SendActionItem(String chatId, String type, ActionButton actionButton) {
		super(chatId, actionButton.getText());
		actionType = type;
		actionKey = actionButton.getKey();
	}
}
