/*
 * Outgoing file item. Its request reads the whole content behind the Uri into memory and posts it
 * as a raw body, with the name as text. The failed flag switches its display type between sending
 * and failed file.
 */
package com.dordavel.channel.plugin.android.activity.chat.model;

import android.net.Uri;

import com.dordavel.channel.plugin.android.ChannelPlugin;
import com.dordavel.channel.plugin.android.activity.chat.type.MessageType;
import com.dordavel.channel.plugin.android.global.Api;
import com.dordavel.channel.plugin.android.model.repo.MessageRepo;
import com.dordavel.channel.plugin.android.network.RestRequest;

import okhttp3.RequestBody;
import okio.*;

public class SendFileItem extends SendItem {
	private final Uri uri;

	public SendFileItem(String chatId, int index, Uri uri, String name, long size) {
		super(chatId, name);
		this.uri = uri;
	}

	@Override public MessageType getType() { return isFailed() ? MessageType.FAILED_FILE : MessageType.SENDING_FILE; }

	@Override public RestRequest<MessageRepo> request() {
		return Api.request(s -> {
			// The stream is opened inside the caller, so a read error surfaces as a request error.
			// Try-with-resources closes the stream once the bytes are read.
			try (BufferedSource in = Okio.buffer(Okio.source(ChannelPlugin.getContext().getContentResolver().openInputStream(uri)))) {
				return s.uploadFile(chatId, getText(), RequestBody.create(null, in.readByteArray()));
			}
		});
	}
}
