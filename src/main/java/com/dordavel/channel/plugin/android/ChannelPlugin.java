/*
 * Library entry point: boot keeps the app context and server address, points Api at the server,
 * fetches plugin and support-bot data, and opens the socket. shutdown closes the socket and
 * broadcasts SHUTDOWN.
 */
package com.dordavel.channel.plugin.android;

import android.content.Context;

import com.dordavel.channel.plugin.android.enumerate.ActionType;
import com.dordavel.channel.plugin.android.global.*;
import com.dordavel.channel.plugin.android.model.rest.Plugin;
import com.dordavel.channel.plugin.android.socket.SocketManager;
import com.dordavel.channel.plugin.android.store.*;

public class ChannelPlugin {
	public static final State<Plugin> plugin = new State<>();

	private static Context context;
	private static String serverUrl;

	// serverUrl ends with '/'
	public static void boot(Context context, String serverUrl) {
		// Keeps the application context, so this static field never holds on to an activity.
		ChannelPlugin.context = context.getApplicationContext();
		ChannelPlugin.serverUrl = serverUrl;
		// Must come first: the boot request reads the service built here.
		Api.setServer(serverUrl);
		Api.request(Api.Service::boot).call(boot -> {
			plugin.set(boot.plugin);
			SupportBotStore.get().supportBotState.set(boot.supportBot);
		});
		SocketManager.connect();
	}

	public static void shutdown() {
		SocketManager.disconnect();
		Action.send(ActionType.SHUTDOWN);
	}

	public static Context getContext() { return context; }
	public static String getServerUrl() { return serverUrl; }
}
