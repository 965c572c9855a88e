/*
 * Plain text message with no action fields set.
 */
package com.dordavel.channel.plugin.android.activity.chat.model;

public class SendTextItem extends SendItem {
	public SendTextItem(String chatId, String text) { super(chatId, text); }
}
