/*
 * Starts support-bot user chats through the Api, tagging each request with an ActionType so it
 * runs as one action and is cancelled when SHUTDOWN is emitted. The first call passes the
 * resulting UserChatRepo to the caller's subscriber. The marketing call instead reads the current
 * bot entry and the chat's source from the stores, and puts the returned message into the
 * user-chat store.
 */
package com.dordavel.channel.plugin.android.action;

import com.dordavel.channel.plugin.android.enumerate.ActionType;
import com.dordavel.channel.plugin.android.global.Api;
import com.dordavel.channel.plugin.android.model.repo.MessageRepo;
import com.dordavel.channel.plugin.android.model.repo.UserChatRepo;
import com.dordavel.channel.plugin.android.model.rest.SupportBotEntry;
import com.dordavel.channel.plugin.android.model.rest.UserChat;
import com.dordavel.channel.plugin.android.network.RestSubscriber;
import com.dordavel.channel.plugin.android.store.SupportBotStore;
import com.dordavel.channel.plugin.android.store.UserChatStore;

public class SupportBotAction {

  public static void createSupportBotUserChat(String profileId, String supportBotId, RestSubscriber<UserChatRepo> callback) {
    // Without a profile id no request is made, so the callback is never invoked.
    if (profileId != null) {
      Api.createSupportBotUserChat(profileId, supportBotId)
        .runBy(ActionType.CREATE_USER_CHAT)
        .cancelBy(ActionType.SHUTDOWN)
        .run(callback);
    }
  }

  public static void createMarketingSupportBotUserChat(String userChatId) {
    SupportBotEntry supportBotEntry = SupportBotStore.get().supportBotState.get();
    UserChat userChat = UserChatStore.get().userChats.get(userChatId);
    // If the chat is not in the store, the source type and id stay null, and the request is still
    // sent with them.
    String profileType = userChat != null ? userChat.getSourceType() : null;
    String profileId = userChat != null ? userChat.getSourceId() : null;

    // Both the chat id and a current bot entry are required; otherwise the call does nothing.
    if (userChatId != null && supportBotEntry != null) {
      Api.createMarketingSupportBotUserChat(userChatId, supportBotEntry.getId(), profileType, profileId)
        .runBy(ActionType.CREATE_SUPPORT_BOT)
        .cancelBy(ActionType.SHUTDOWN)
        .run(new RestSubscriber<MessageRepo>() {
          @Override
          public void onSuccess(MessageRepo messageRepo) {
            // The returned message is upserted into the store.
            UserChatStore.get().messages.upsert(messageRepo.getMessage());
          }
        });
    }
  }
}
