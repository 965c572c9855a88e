/*
 * Marks a chat read on the server and discards the empty reply.
 */
package com.dordavel.channel.plugin.android.action;

import com.dordavel.channel.plugin.android.global.Api;

public class ChatAction {
  public static void read(String chatId) {
    Api.request(s -> s.read(chatId)).call(v -> { });
  }
}
