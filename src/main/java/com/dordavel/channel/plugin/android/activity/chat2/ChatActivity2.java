/*
 * Chat screen on a plain ListView: a presenter fetches and sends, while an inner adapter keeps
 * messages by id. The adapter redraws them sorted by creation time, each followed by its buttons,
 * with unsent items last. Row taps and long presses map to presenter calls by the row's type, and
 * attachments come from the system content picker.
 */
package com.dordavel.channel.plugin.android.activity.chat2;

import static android.view.View.*;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.*;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.activity.base.BaseActivity2;
import com.dordavel.channel.plugin.android.activity.chat.binder.ChatInteractionBinder;
import com.dordavel.channel.plugin.android.activity.chat.contract.ChatAdapterContract;
import com.dordavel.channel.plugin.android.activity.chat.model.*;
import com.dordavel.channel.plugin.android.enumerate.FetchState;
import com.dordavel.channel.plugin.android.global.RxBus;
import com.dordavel.channel.plugin.android.model.rest.*;
import com.dordavel.channel.plugin.android.model.source.photopicker.PhotoItem;
import com.dordavel.channel.plugin.android.util.CompareUtils;

import java.util.*;

public class ChatActivity2 extends BaseActivity2 implements ChatContract2.View {
	private Adapter adapter;
	private ChatContract2.Presenter presenter;
	private ListView list;

	@Override protected boolean onCreate() {
		init(R.layout.ch_plugin_activity_chat);
		list = findViewById(R.id.ch_list);
		adapter = new Adapter();
		EditText text = findViewById(R.id.ch_text);
		list.setAdapter(adapter);
		// tap: press a button, resend; long tap: delete a message, cancel a file, drop a failed item
		list.setOnItemClickListener((parent, v, i, id) -> {
			Object item = adapter.getItem(i);
			if (item instanceof ActionButton) {
				// The owning message is reachable because getButtons set the back reference when
				// the adapter listed this button.
				presenter.onActionClick(((ActionButton) item).getMessage().getActionType(), (ActionButton) item);
			} else if (item instanceof SendItem && ((SendItem) item).isFailed()) {
				presenter.resend((SendItem) item);
			}
		});
		list.setOnItemLongClickListener((parent, v, i, id) -> {
			Object item = adapter.getItem(i);
			if (item instanceof Message) {
				presenter.deleteMessage(((Message) item).getId());
			} else if (item instanceof SendFileItem) {
				presenter.cancelSendingFile((SendFileItem) item);
			} else if (item instanceof SendItem && ((SendItem) item).isFailed()) {
				presenter.removeFailedItem((SendItem) item);
			}
			// Returning true consumes every long press, so it never falls through to the click
			// handler.
			return true;
		});
		// scrolled to the top: older messages load
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires on each scroll state change, idle included, while row 0 is visible, so
				// older messages can be requested repeatedly.
				if (list.getFirstVisiblePosition() == 0) {
					presenter.fetchPrevMessages();
				}
			}

			@Override public void onScroll(AbsListView view, int first, int visible, int total) { }
		});
		findViewById(R.id.ch_send).setOnClickListener(v -> {
			presenter.sendText(text.getText().toString());
			text.setText(null);
		});
		findViewById(R.id.ch_bot).setOnClickListener(v -> presenter.createMarketingSupportBotUserChat());
		// Any MIME type may be picked; the result arrives in onActivityResult.
		findViewById(R.id.ch_attach).setOnClickListener(v -> startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT)
			.setType("*/*"), 1));

		ChatPresenter2 presenter = new ChatPresenter2(this, adapter, adapter, getString("chatId"), getString("presetMessage"));
		this.presenter = presenter;
		// The subscription belongs to the presenter and ends at its release. Only SendItem posts
		// trigger a redraw; other posts are ignored here.
		RxBus.bind(o -> {
			if (o instanceof SendItem) {
				adapter.notifyDataSetChanged();
			}
		}, presenter);
		bindPresenter(presenter);
		return true;
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Uri uri = data.getData();
			// One picked file becomes one PhotoItem named by the Uri's last path segment, with
			// size 0.
			presenter.uploadFiles(Collections.singletonList(new PhotoItem(uri, uri.getLastPathSegment(), 0)));
		}
	}

	/**
	 * Sets the text either way; null also hides the view so it takes no space.
	 */
	private void show(int id, String text) {
		TextView view = findViewById(id);
		view.setText(text);
		view.setVisibility(text != null ? VISIBLE : GONE);
	}

	@Override public void onFetchStateChange(FetchState fetchState) {
		// COMPLETE hides the status line; LOADING or FAILED shows the constant's name.
		show(R.id.ch_status, fetchState == FetchState.COMPLETE ? null : fetchState.name());
	}

	@Override public void switchHeader(String banner) { show(R.id.ch_header, banner); }

	@Override public void onChatInteractionStateChange(ChatInteractionBinder.State state) {
		findViewById(R.id.ch_input).setVisibility(state != ChatInteractionBinder.State.CLOSED ? VISIBLE : GONE);
		findViewById(R.id.ch_bot).setVisibility(state == ChatInteractionBinder.State.SUPPORT_BOT ? VISIBLE : GONE);
	}

	@Override public void onChatStateChange(UserChat userChat) { }

	/**
	 * The last row is the newest unsent item if there is one, else the last button or message.
	 */
	@Override public void scrollToBottom() { list.setSelection(adapter.getCount() - 1); }

	@Override public boolean isScrollable() {
		// lays the list out with its new items first
		list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY),
			MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		return list.canScrollVertically(-1) || list.canScrollVertically(1);
	}

	@Override public boolean isScrollOnBottom() { return !list.canScrollVertically(1); }

	// each message and its action buttons, then the unsent items
	private class Adapter extends ArrayAdapter<Object> implements ChatAdapterContract.View, ChatAdapterContract.Model {
		/**
		 * Keyed by id, so a later copy of a message replaces the earlier one in place.
		 */
		private final Map<String, Message> messages = new HashMap<>();
		/**
		 * Held by reference, so later changes to the list given to setMessages appear at the next
		 * redraw.
		 */
		private List<SendItem> unsent = new ArrayList<>();

		Adapter() { super(ChatActivity2.this, android.R.layout.simple_list_item_1); }

		@Override public void setMessages(List<Message> messages, List<SendItem> unsent, Session session, String next) {
			this.messages.clear();
			this.unsent = unsent;
			addMessages(messages, session, next);
		}

		@Override public void notifyDataSetChanged() {
			List<Message> sorted = new ArrayList<>(messages.values());
			// Rebuilt from the map on each redraw, so order follows createdAt, not arrival.
			Collections.sort(sorted, (m1, m2) -> CompareUtils.compare(m1.getCreatedAt(), m2.getCreatedAt()));
			// ArrayAdapter's add and clear call notifyDataSetChanged while notify-on-change is
			// set, which here would recurse into this override. The super call below notifies once
			// and turns the flag back on.
			setNotifyOnChange(false);
			clear();
			for (Message m : sorted) {
				add(m);
				addAll(m.getButtons());
			}
			addAll(unsent);
			super.notifyDataSetChanged();
		}

		@Override public void addMessages(List<Message> messages, Session session, String next) {
			for (Message message : messages) {
				this.messages.put(message.getId(), message);
			}
			notifyDataSetChanged();
		}

		@Override public void addMessage(Message message) { addMessages(Collections.singletonList(message), null, null); }

		@Override public void updateItem(ChatMessageItem item) { addMessage(item.getMessage()); }

		@Override public void setTypings(List<String> typings) {
			// An empty list hides the line; two names give "A, B typing…".
			show(R.id.ch_typing, typings.isEmpty() ? null : TextUtils.join(", ", typings) + " typing…");
		}
	}
}
