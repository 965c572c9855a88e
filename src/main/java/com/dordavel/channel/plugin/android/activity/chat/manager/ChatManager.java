/*
 * Per-chat send queue: text and action items go out at once, while file items upload one at a time
 * from a FIFO. Items stay unsent until the server accepts them, and every change is posted on
 * RxBus.
 */
package com.dordavel.channel.plugin.android.activity.chat.manager;

import com.dordavel.channel.plugin.android.activity.chat.model.*;
import com.dordavel.channel.plugin.android.bind.Binder;
import com.dordavel.channel.plugin.android.global.RxBus;
import com.dordavel.channel.plugin.android.store.UserChatStore;

import java.util.*;

import rx.functions.Action0;

public class ChatManager implements ChatManagerInterface {
	/**
	 * Entries are never removed, so a chat's unsent items persist for the process lifetime.
	 */
	private static final Map<String, ChatManager> managers = new HashMap<>();

	private final List<SendItem> unsent = new ArrayList<>();
	private final Queue<SendFileItem> files = new ArrayDeque<>();
	private SendFileItem uploading;
	private Binder upload;

	public static ChatManagerInterface get(String chatId) {
		if (!managers.containsKey(chatId)) {
			managers.put(chatId, new ChatManager());
		}
		return managers.get(chatId);
	}

	@Override public List<SendItem> getUnsentItems() { return unsent; }

	@Override public void sendMessage(SendItem item) { send(item, () -> { }); }

	@Override public void sendMessages(List<SendFileItem> items) {
		unsent.addAll(items);
		files.addAll(items);
		next();
	}

	@Override public void cancelRecentSendingFile() {
		if (upload != null) {
			upload.unbind();
			upload = null;
			remove(uploading);
			next();
		}
	}

	@Override public void resend(SendItem item) { sendMessage(item); }

	@Override public void remove(SendItem item) {
		unsent.remove(item);
		RxBus.send(item);
	}

	private void next() {
		// upload is non-null while a file is in flight; polling only then keeps uploads one at a
		// time.
		if (upload == null && (uploading = files.poll()) != null) {
			upload = send(uploading, () -> {
				upload = null;
				next();
			});
		}
	}

	private Binder send(SendItem item, Action0 then) {
		item.setFailed(false);
		// A resend passes the same item, so it is listed only once.
		if (!unsent.contains(item)) {
			unsent.add(item);
		}
		RxBus.send(item);
		return item.request()
			.onError(e -> item.setFailed(true))
			.onComplete(() -> {
				// Posts the item again so its new state redraws, then runs then, which for files
				// starts the next upload.
				RxBus.send(item);
				then.call();
			})
			.call(repo -> {
				unsent.remove(item);
				UserChatStore.get().messages.upsert(repo.getMessage());
				RxBus.send(repo.getMessage());
			});
	}
}
