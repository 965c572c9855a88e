/*
 * Retrofit client for the chat server: Service declares the endpoints, and setServer builds it
 * against a base URL with Gson. request wraps any call in a RestRequest backed by a cold
 * Observable that runs the call synchronously on subscription. Non-2xx replies and thrown
 * exceptions both become onError, and unsubscribing cancels the in-flight call.
 */
package com.dordavel.channel.plugin.android.global;

import com.dordavel.channel.plugin.android.model.repo.*;
import com.dordavel.channel.plugin.android.model.rest.*;
import com.dordavel.channel.plugin.android.network.*;

import okhttp3.RequestBody;
import retrofit2.*;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.*;
import rx.Observable;
import rx.subscriptions.Subscriptions;

public class Api {
	/**
	 * Null until setServer runs; request reads it when subscribed, not when built.
	 */
	private static Service service;

	public interface Service {
		@GET("boot") Call<Boot> boot();

		@POST("support-bots/{id}/chats")
		Call<UserChatRepo> createSupportBotUserChat(@Path("id") String supportBotId, @Query("profileId") String profileId);

		@POST("chats/{id}/support-bot")
		Call<MessageRepo> createMarketingSupportBotUserChat(@Path("id") String id, @Query("supportBotId") String supportBotId,
			@Query("profileType") String profileType, @Query("profileId") String profileId);

		@POST("chats/{id}/marketing")
		Call<MessageRepo> createMarketingSupportBotUserChat(@Path("id") String id, @Query("type") String type,
			@Query("marketingId") String marketingId);

		@GET("chats/{id}") Call<Chat> getChat(@Path("id") String id);

		@GET("chats/{id}/messages")
		Call<MessagesRepo> getMessages(@Path("id") String id, @Query("since") String since, @Query("limit") int limit,
			@Query("sortOrder") String sortOrder);

		@DELETE("chats/{id}/messages/{messageId}")
		Call<MessageRepo> deleteMessage(@Path("id") String id, @Path("messageId") String messageId);

		/**
		 * Form-encoded; Retrofit drops null fields, so plain text posts omit actionType and
		 * actionKey.
		 */
		@FormUrlEncoded @POST("chats/{id}/messages")
		Call<MessageRepo> sendMessage(@Path("id") String id, @Field("text") String text,
			@Field("actionType") String actionType, @Field("actionKey") String actionKey);

		/**
		 * Raw body with no multipart wrapping; the file name travels as a query parameter.
		 */
		@POST("chats/{id}/files")
		Call<MessageRepo> uploadFile(@Path("id") String id, @Query("name") String name, @Body RequestBody file);

		@PUT("chats/{id}/read") Call<Void> read(@Path("id") String id);
	}

	public static class Boot {
		public Plugin plugin;
		public SupportBotEntry supportBot;
	}

	/**
	 * Response of getChat, holding the user chat and a page of messages.
	 */
	public static class Chat {
		private UserChatRepo userChatRepo;
		private MessagesRepo messagesRepo;

		public UserChatRepo getUserChatRepo() { return userChatRepo; }
		public MessagesRepo getMessagesRepo() { return messagesRepo; }
	}

	public static void setServer(String url) {
		// Retrofit rejects a base URL without a trailing slash, which matches the rule noted on
		// ChannelPlugin.boot.
		service = new Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create()).build()
			.create(Service.class);
	}

	public interface Caller<T> {
		/**
		 * May throw, for example while reading a file body; request turns that into onError.
		 */
		Call<T> call(Service service) throws Exception;
	}

	public static <T> RestRequest<T> request(Caller<T> caller) {
		return new RestRequest<>(Observable.create(s -> {
			try {
				Call<T> c = caller.call(service);
				// Registered before execute, so unsubscribing during the blocking call cancels it.
				s.add(Subscriptions.create(c::cancel));
				// execute blocks the thread the Observable is subscribed on until the reply
				// arrives.
				Response<T> response = c.execute();
				if (!response.isSuccessful()) {
					// For example, a 404 reply throws RetrofitException with code 404, which is
					// caught below and passed to onError.
					throw new RetrofitException(response.code());
				}
				// The body may be null, as with read's Call<Void>.
				s.onNext(response.body());
				s.onCompleted();
			} catch (Exception e) {
				s.onError(e);
			}
		}));
	}

	public static RestRequest<UserChatRepo> createSupportBotUserChat(String profileId, String supportBotId) {
		return request(s -> s.createSupportBotUserChat(supportBotId, profileId));
	}

	public static RestRequest<MessageRepo> createMarketingSupportBotUserChat(
		String userChatId, String supportBotId, String profileType, String profileId) {
		return request(s -> s.createMarketingSupportBotUserChat(userChatId, supportBotId, profileType, profileId));
	}

	public static RestRequest<MessageRepo> createMarketingSupportBotUserChat(String chatId, String marketingType, String marketingId) {
		return request(s -> s.createMarketingSupportBotUserChat(chatId, marketingType, marketingId));
	}

	/**
	 * Fetches the chat with its messages through getChat, not the paged messages endpoint.
	 */
	public static RestRequest<Chat> getMessages(String chatId) { return request(s -> s.getChat(chatId)); }

	public static RestRequest<MessagesRepo> getMessages2(String chatId, String since, int limit, String sortOrder) {
		return request(s -> s.getMessages(chatId, since, limit, sortOrder));
	}

	public static RestRequest<MessageRepo> deleteMessage2(String chatId, String id) {
		return request(s -> s.deleteMessage(chatId, id));
	}
}
