/*
 * Runs a single chat screen. Once the socket reports ready, it loads the chat's latest messages,
 * holding back any messages that arrive by socket during that load. It then merges and sorts both
 * sets by creation time and keeps loading older pages until the list can scroll. Socket events
 * from RxBus are filtered by chatId: chat updates go to the header and interaction binders, and
 * new messages are handled according to chatState. Outgoing text, action replies and files go
 * through the ChatManager for chatId, while disconnect and shutdown actions reset the loading
 * state.
 */
package com.dordavel.channel.plugin.android.activity.chat2;

import com.dordavel.channel.plugin.android.action.ChatAction;
import com.dordavel.channel.plugin.android.activity.chat.binder.ChatHeaderBinder;
import com.dordavel.channel.plugin.android.activity.chat.binder.ChatInteractionBinder;
import com.dordavel.channel.plugin.android.activity.chat.contract.ChatAdapterContract;
import com.dordavel.channel.plugin.android.activity.chat.enumerate.ChatState;
import com.dordavel.channel.plugin.android.activity.chat.manager.ChatManager;
import com.dordavel.channel.plugin.android.activity.chat.manager.ChatManagerInterface;
import com.dordavel.channel.plugin.android.activity.chat.model.ChatMessageItem;
import com.dordavel.channel.plugin.android.activity.chat.model.SendActionItem;
import com.dordavel.channel.plugin.android.activity.chat.model.SendFileItem;
import com.dordavel.channel.plugin.android.activity.chat.model.SendItem;
import com.dordavel.channel.plugin.android.activity.chat.model.SendTextItem;
import com.dordavel.channel.plugin.android.activity.chat.type.MessageType;
import com.dordavel.channel.plugin.android.base.AbstractAdapterPresenter;
import com.dordavel.channel.plugin.android.bind.BindAction;
import com.dordavel.channel.plugin.android.enumerate.ActionType;
import com.dordavel.channel.plugin.android.enumerate.FetchState;
import com.dordavel.channel.plugin.android.enumerate.SocketStatus;
import com.dordavel.channel.plugin.android.enumerate.Transition;
import com.dordavel.channel.plugin.android.global.Api;
import com.dordavel.channel.plugin.android.global.RxBus;
import com.dordavel.channel.plugin.android.model.repo.MessagesRepo;
import com.dordavel.channel.plugin.android.model.repo.UserChatRepo;
import com.dordavel.channel.plugin.android.model.rest.ActionButton;
import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.model.rest.Session;
import com.dordavel.channel.plugin.android.model.rest.UserChat;
import com.dordavel.channel.plugin.android.model.source.photopicker.PhotoItem;
import com.dordavel.channel.plugin.android.selector.ChatSelector;
import com.dordavel.channel.plugin.android.selector.SocketSelector;
import com.dordavel.channel.plugin.android.util.CompareUtils;
import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatPresenter2 extends AbstractAdapterPresenter<ChatContract2.View, ChatAdapterContract.View,
		ChatAdapterContract.Model> implements ChatContract2.Presenter {
	private String chatId;
	private String presetMessage;

	/**
	 * Decides what happens to incoming socket messages: NEWEST appends them to the adapter,
	 * FETCHING queues them in tempQueue, and any other state drops them.
	 */
	private ChatState chatState = ChatState.DISCONNECTED;

	private ChatHeaderBinder headerBinder;
	private ChatInteractionBinder chatInteractionBinder;

	/**
	 * Non-null only from initQueue in fetchMessages until that load succeeds or fails, so null
	 * also means no load is in progress.
	 */
	private ArrayList<Message> tempQueue;
	private Session lastReadSession;
	/**
	 * Cursor for the next older page; null stops fetchPrevMessages, and handleAction sets it to
	 * null on disconnect until a new load sets it again.
	 */
	private String prev;
	private Message lastMessage;

	public ChatPresenter2(ChatContract2.View view, ChatAdapterContract.View adapterView,
							 ChatAdapterContract.Model adapterModel,
							 String chatId, String presetMessage) {
		super(view, adapterView, adapterModel);
		this.chatId = chatId;
		this.presetMessage = presetMessage;
	}

	private ChatManagerInterface getChatManager() {
		return ChatManager.get(chatId);
	}

	@Override
	public void init() {
		view.onFetchStateChange(FetchState.LOADING);
		// With a null chatId nothing is bound, so no socket, typing or bus events ever reach this
		// presenter.
		if (chatId != null) {
			initUserChat();
		}
	}

	@Override
	public void createMarketingSupportBotUserChat() {
		if (chatInteractionBinder != null) {
			Message marketingMessage = chatInteractionBinder.getMarketingMessage();
			// The isRunning check keeps a second tap from starting another creation request while
			// one bound to CREATE_CHAT is still in flight.
			if (chatId != null &&
					marketingMessage != null && marketingMessage.getMarketing() != null &&
					!isRunning(BindAction.CREATE_CHAT)) {
				view.showProgress();
				Api.createMarketingSupportBotUserChat(
					chatId, marketingMessage.getMarketing().getType(), marketingMessage.getMarketing().getId())
					.onComplete(() -> view.hideProgress())
					.call(repo -> {
						// 새 메시지 추가
						adapterModel.addMessage(repo.getMessage());
						if (chatInteractionBinder != null) {
							// The returned message replaces the previous marketing message, so a
							// further call works from the newly created one.
							chatInteractionBinder.setMarketingMessage(repo.getMessage());
						}

					})
					.bind(this, BindAction.CREATE_CHAT);
			}
		}
	}

	/**
	 * 기존 채팅방 열기
	 */
	private void initUserChat() {
		initUserChat(null);
	}

	/**
	 * 기존 채팅방 열기
	 * @param newMessage 새 메시지
	 */
	private void initUserChat(Message newMessage) {
		//noinspection unchecked
		SocketSelector.bindSocket(status -> {
			// This runs on every READY status, not just the first, so a reconnect reloads the
			// whole message list.
			if (status == SocketStatus.READY) {
				fetchMessages();
			}
		}).bind(this, BindAction.BIND_SOCKET);
		if (chatId != null) {
			//noinspection unchecked
			ChatSelector.bindHostTyping(chatId, typingPointers -> adapterModel.setTypings(typingPointers))
				.bind(this);
		}

		// Both binders are null until initUserChat runs, which is why the other methods null-check
		// them before use.
		headerBinder = new ChatHeaderBinder(banner -> view.switchHeader(banner))
			.bind(this);

		chatInteractionBinder = new ChatInteractionBinder(newMessage,
			state -> view.onChatInteractionStateChange(state))
			.bind(this);

		// Every object posted on the bus arrives here; onSocketReceived discards anything that
		// belongs to another chat.
		RxBus.bind(o -> {
			onSocketReceived(o);
		}, this);
	}

	private void fetchMessages() {
		if (chatId != null) {
			// 대화 로드 시작
			chatState = ChatState.FETCHING;
			// The queue must exist before the request goes out, so that messages received while it
			// is in flight are kept rather than dropped.
			initQueue();
			// 대화 로드
			Api.getMessages(chatId)
				.onError(e -> {
					// 채팅 상태 연결 해제
					chatState = ChatState.DISCONNECTED;
					// A 4xx response means the chat is missing or not allowed, so the screen
					// closes; any other error leaves it open in the FAILED state so the user can
					// retry.
					if (e.is4xxClientError()) {
						// 채팅방 에러 또는 권한이 없음, 화면 닫기
						view.finish();
					} else {
						// 로드 실패; 나중에 다시 시도
						view.onFetchStateChange(FetchState.FAILED);
					}
					// 미확인 새 메시지 제거
					clearQueue();
				})
				.call(repo -> {
					chatState = ChatState.NEWEST;

					UserChatRepo userChatRepo = repo.getUserChatRepo();
					MessagesRepo messagesRepo = repo.getMessagesRepo();

					onUserChatChanged(userChatRepo.getUserChat());

					lastReadSession = userChatRepo.getSession();
					prev = messagesRepo.getNext();

					// Copied into a mutable list so the queued socket messages can be appended to
					// it.
					ArrayList<Message> messages = new ArrayList<>(messagesRepo.getMessages());
					if (tempQueue != null) {
						messages.addAll(tempQueue);
						clearQueue();
					}
					// Sorting puts queued messages in their proper place: fetched messages at
					// times 10 and 20 plus a queued one at 15 end up in the order 10, 15, 20.
					Collections.sort(messages, (m1, m2) -> {
						return CompareUtils.compare(m1.getCreatedAt(), m2.getCreatedAt());
					});

					adapterModel.setMessages(messages, getChatManager().getUnsentItems(),
						lastReadSession, messagesRepo.getNext());

					// The last message counts as the marketing candidate only when getPrev is
					// null, meaning the loaded page reaches the newest message.
					Message lastMessage = messagesRepo.getPrev() == null &&
						!messages.isEmpty() ?
						messages.get(messages.size() - 1) : null;

					if (chatInteractionBinder != null) {
						chatInteractionBinder.setMarketingMessage(lastMessage);
					}

					// 맨 아래로 스크롤
					view.scrollToBottom();
					// 로드 완료
					view.onFetchStateChange(FetchState.COMPLETE);
					// 읽음으로 표시
					ChatAction.read(chatId);

					// fetchPrevMessages refuses to run while FETCH_MESSAGES is bound, so the
					// binding is released first to let paging continue immediately.
					if (messagesRepo.getNext() != null && !view.isScrollable()) {
						unbind(BindAction.FETCH_MESSAGES);
						fetchPrevMessages();
					}
				})
				.bind(this, BindAction.FETCH_MESSAGES);
		}
	}

	@Override
	public void fetchPrevMessages() {
		if (chatId != null &&
			!isRunning(BindAction.FETCH_MESSAGES) &&
			prev != null) {

			// Asks for 30 older messages in descending order, starting from the prev cursor.
			Api.getMessages2(chatId, prev, 30, "DESC")
				.call(repo -> {
					prev = repo.getNext();

					adapterModel.addMessages(repo.getMessages(), lastReadSession, repo.getNext());

					// The chain repeats until there is no older page or the view has enough
					// content to scroll.
					if (repo.getNext() != null && !view.isScrollable()) {
						unbind(BindAction.FETCH_MESSAGES);
						fetchPrevMessages();
					}

				})
				.bind(this, BindAction.FETCH_MESSAGES);
		}
	}

	private void onSocketReceived(Object o) {
		// The two checks are separate ifs, so an object is tested as both a chat and a message.
		if (o instanceof UserChat) {
			UserChat userChat = (UserChat) o;
			if (chatId != null &&
				chatId.equals(userChat.getId())) {
				onUserChatChanged(userChat);
			}
		}
		if (o instanceof Message) {
			Message message = (Message) o;
			if (chatId != null &&
				chatId.equals(message.getChatId())) {
				onReceiveMessage(message);
			}
		}
	}

	private void onUserChatChanged(UserChat userChat) {
		// A removed chat closes the screen with no transition and skips updating the binders and
		// the view.
		if (userChat.isStateRemoved()) {
			view.finish(Transition.NONE);
			return;
		}

		if (headerBinder != null) {
			headerBinder.setUserChat(userChat);
		}
		if (chatInteractionBinder != null) {
			chatInteractionBinder.setUserChat(userChat);
		}

		view.onChatStateChange(userChat);
	}

	@Override
	protected void handleAction(ActionType actionType) {
		switch (actionType) {
			case SOCKET_DISCONNECTED:
			case SHUTDOWN:
				// An in-flight load is cancelled and reported as failed, and clearing prev blocks
				// paging until the next READY triggers a fresh load.
				if (isRunning(BindAction.FETCH_MESSAGES)) {
					view.onFetchStateChange(FetchState.FAILED);
					unbind(BindAction.FETCH_MESSAGES);
				}
				clearQueue();
				chatState = ChatState.DISCONNECTED;
				prev = null;
				break;
			default:
				break;
		}
	}

	private void onReceiveMessage(Message message) {
		switch (chatState) {
			// 최신 채팅 로드 상태
			case NEWEST: {
				// 스크롤이 맨 아래에 있는지 여부
				boolean isScrollOnBottom = view.isScrollOnBottom();
				// 메시지 추가
				adapterModel.addMessage(message);
				// 맨 아래에 있었다면 자동 스크롤
				if (isScrollOnBottom) {
					view.scrollToBottom();
				}

				if (chatInteractionBinder != null) {
					chatInteractionBinder.setMarketingMessage(message);
				}
				break;
			}
			// 채팅 메시지 로딩 상태
			case FETCHING: {
				// 큐에 추가
				if (tempQueue != null) {
					tempQueue.add(message);
				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onActionClick(String type, ActionButton actionButton) {

		// A reopen button on a solved or closed chat message is handled locally and sends nothing;
		// every other button is sent as an action reply.
		if (CompareUtils.exists(type, "userChat.solve", "userChat.close") &&
			CompareUtils.isSame(actionButton.getKey(), "reopen")) {

			reopenChat(actionButton);

		} else {
			if (chatId != null) {
				SendActionItem sendItem = new SendActionItem(chatId, type, actionButton);
				getChatManager().sendMessage(sendItem);
			}

			view.scrollToBottom();
		}
	}

	private void reopenChat(ActionButton actionButton) {
		// remove action
		Message message = actionButton.getMessage();
		// Removes the buttons from the message the button belongs to before it is given to the
		// adapter again.
		message.clearAction();

		// add res msg
		adapterModel.addMessage(message);

		if (chatInteractionBinder != null) {
			// Opens the input temporarily so the user can write a message that reopens the chat.
			chatInteractionBinder.setTemporaryInputOpened(true);
		}

		view.scrollToBottom();
	}

	@Override
	public void deleteMessage(String id) {
		if (chatId != null) {
			Api.deleteMessage2(chatId, id)
				.call(repo -> {
					if (repo.getMessage() != null) {
						// The server returns the deleted message, which replaces the existing item
						// in the list.
						adapterModel.updateItem(new ChatMessageItem(repo.getMessage()));
					}
				})
				.bind(this);
		}
	}

	@Override
	public void sendText(String text) {
		if (chatId != null) {
			SendTextItem sendItem = new SendTextItem(chatId, text);
			getChatManager().sendMessage(sendItem);
		}

		view.scrollToBottom();
	}

	@Override
	public void resend(SendItem item) {
		if (chatId != null) {
			getChatManager().resend(item);
		}

		view.scrollToBottom();
	}

	@Override
	public void removeFailedItem(SendItem item) {
		getChatManager().remove(item);
	}

	@Override
	public void uploadFiles(List<PhotoItem> photoItems) {
		if (photoItems != null) {
			// mapIndexed gives each file its position in the selection, so three picked photos get
			// indexes 0, 1 and 2.
			List<SendFileItem> sendItems = Stream.of(photoItems)
				.mapIndexed((i, photoItem) -> new SendFileItem(chatId, i,
					photoItem.getUri(), photoItem.getName(), photoItem.getSize()))
				.toList();

			if (chatId != null) {
				getChatManager().sendMessages(sendItems);
			}

			view.scrollToBottom();
		}
	}

	@Override
	public void cancelSendingFile(SendFileItem item) {
		// A failed file is just removed from the unsent items; otherwise the upload currently in
		// progress is cancelled.
		if (item.getType() == MessageType.FAILED_FILE) {
			removeFailedItem(item);
		} else {
			getChatManager().cancelRecentSendingFile();
		}
	}

	private void initQueue() {
		// Drops any old queue first, so messages from an earlier load never mix into this one.
		clearQueue();
		tempQueue = new ArrayList<>();
	}

	private void clearQueue() {
		if (tempQueue != null) {
			tempQueue.clear();
			// Setting it to null, not only clearing it, marks that no load is collecting messages.
			tempQueue = null;
		}
	}

}
