/*
 * Robolectric tests that drive ChatActivity2 against a local ChatServer. Each test boots
 * ChannelPlugin on the server's port and waits for the socket to reach READY. It then opens a chat
 * and checks list rows, status text and server state. await polls a condition while idling the
 * main looper, which lets work posted to the main thread run. label and click count rows from the
 * bottom, so row 1 is the newest.
 */
package com.dordavel.channel.plugin.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.*;

import com.dordavel.channel.plugin.android.action.SupportBotAction;
import com.dordavel.channel.plugin.android.activity.base.BaseActivity2;
import com.dordavel.channel.plugin.android.activity.chat2.ChatActivity2;
import com.dordavel.channel.plugin.android.enumerate.*;
import com.dordavel.channel.plugin.android.model.repo.UserChatRepo;
import com.dordavel.channel.plugin.android.network.RestSubscriber;
import com.dordavel.channel.plugin.android.socket.SocketManager;
import com.dordavel.channel.plugin.android.store.*;

import java.io.*;
import java.net.*;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stub.chat.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ChatServer server;
	private ActivityController<ChatActivity2> controller;
	private ChatActivity2 act;
	private ListView list;

	/**
	 * The base URL ends in a slash because SocketManager appends "socket" to it directly.
	 */
	@Before public void boot() throws Exception {
		server = new ChatServer(0);
		ChannelPlugin.boot(app, "http://localhost:" + server.port() + "/");
		// Tests start only once the event stream is open, so live events posted later reach the
		// stores.
		await(() -> SocketManager.status.get() == SocketStatus.READY);
	}

	@After public void stop() {
		if (controller != null) controller.destroy();
		ChannelPlugin.shutdown();
		server.stop();
	}

	private void await(BooleanSupplier condition) throws InterruptedException {
		// Polls every 5 ms and idles the main looper on each pass, so main-thread callbacks run
		// before the next check. It fails with "timed out" after 10 s.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(5)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(getMainLooper()).idle();
		}
	}

	private void open(String chatId, String status) throws InterruptedException {
		if (controller != null) controller.destroy();
		// Any earlier activity is destroyed first, so each open starts a fresh ChatActivity2 for
		// chatId. It then waits for the expected status text; an empty status is what a finished
		// load leaves.
		controller = Robolectric.buildActivity(ChatActivity2.class, new Intent(app, ChatActivity2.class).putExtra("chatId", chatId)).setup();
		act = controller.get();
		list = act.findViewById(R.id.ch_list);
		await(() -> text(R.id.ch_status).equals(status));
	}

	private String text(int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	// 1: the last row
	private String label(int row) {
		// With 66 rows, label(1) is position 65 and label(66) is position 0.
		return list.getItemAtPosition(list.getCount() - row).toString();
	}

	private void click(int row, boolean longClick) {
		// Both kinds of click use the same bottom-based numbering as label. The long click calls
		// the listener directly with a null view.
		if (longClick) list.getOnItemLongClickListener().onItemLongClick(list, null, list.getCount() - row, 0);
		else list.performItemClick(null, list.getCount() - row, 0);
	}

	private void post(String path) throws IOException {
		// Posts to the stub's control paths for chat c1. Reading the status code makes the request
		// actually run.
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.port() + "/chats/c1/" + path).openConnection();
		c.setRequestMethod("POST");
		c.getResponseCode();
	}

	private void send(String message) {
		((EditText) act.findViewById(R.id.ch_text)).setText(message);
		act.findViewById(R.id.ch_send).performClick();
	}

	private void attach(Uri file) {
		act.findViewById(R.id.ch_attach).performClick();
		// Clicking attach starts an activity for a result. The test answers that request with
		// RESULT_OK and the file Uri, as if a file had been picked.
		shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(file));
	}

	/**
	 * The h4000dp qualifier gives a screen so tall that one page does not fill the list. The
	 * activity must keep loading older pages without any scrolling, up to all 66 rows of c1.
	 */
	@Test @Config(qualifiers = "h4000dp") public void pullsOlderPagesUntilTheListScrolls() throws Exception {
		open("c1", "");
		await(() -> list.getCount() == 66);
	}

	@Test public void opensPagesDeletesAndFollowsLive() throws Exception {
		open("c1", "");
		// The newest row is the bot greeting, and the first page shows 30 rows, positions 0 to 29.
		assertEquals("bot: Try our bot", label(1));
		assertEquals(29, list.getLastVisiblePosition());
		// Opening the chat marks it read on the server.
		await(() -> server.chats.get("c1").readAt != null);
		// Scrolling to the top and reporting an idle scroll state (0) asks for the older page.
		// This repeats until all 66 rows are loaded.
		await(() -> {
			list.setSelection(0);
			shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 0);
			return list.getCount() == 66;
		});
		// Rows run oldest first: label(67 - i) is position i - 1 and holds message i. For example,
		// i = 1 gives label(66), which is position 0.
		for (int i = 1; i < 66; i++) {
			assertTrue(label(67 - i).endsWith(": message " + i));
		}
		assertEquals("user: message 64", label(3));
		// A long click on a message the user sent deletes it; the row stays and reads "(deleted)".
		click(3, true);
		await(() -> label(3).equals("user: (deleted)"));
		// Each post makes the stub push a live event, and the test waits until the activity shows
		// it.
		post("manager-messages?text=hello");
		await(() -> label(1).equals("manager: hello"));
		post("typing?personId=m1&action=start");
		await(() -> text(R.id.ch_typing).equals("m1 typing…"));
		post("state?state=solved");
		View input = act.findViewById(R.id.ch_input);
		// A solved chat shows the state in the header, adds a Reopen row and hides the input.
		await(() -> text(R.id.ch_header).equals("solved") && label(1).equals("[Reopen]") && input.getVisibility() == View.GONE);
		click(1, false); // reopened here, not on the server
		// Reopening adds a bot message and brings the input back.
		await(() -> label(1).equals("bot: Solved") && input.getVisibility() == View.VISIBLE);
		// Removing the chat closes the activity.
		post("state?state=removed");
		await(act::isFinishing);
	}

	@Test public void sendsBotActionTextFileAndResends() throws Exception {
		open("c1", "");
		View bot = act.findViewById(R.id.ch_bot);
		// The second click comes while the first request's progress dialog is up. The server ends
		// with 67 messages, one more than the 66 rows, so the bot was started only once.
		bot.performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		bot.performClick();
		await(() -> !progress.isShowing());
		assertEquals("[Sales]", label(2));
		assertEquals(67, server.chats.get("c1").messages.size());
		// Picking the [Sales] option sends it as the user's message, and the bot answers.
		click(2, false);
		await(() -> label(1).equals("user: Sales") && label(2).equals("bot: Need help?"));
		send("hi there");
		await(() -> label(1).equals("user: hi there"));

		Uri file = Uri.parse("content://f/b.png");
		// The content resolver serves 42 bytes for the made-up Uri. The server records fileSize 42
		// on message index 69.
		shadowOf(app.getContentResolver()).registerInputStream(file, new ByteArrayInputStream(new byte[42]));
		attach(file);
		await(() -> label(1).equals("user: b.png"));
		assertEquals(42, (long) server.chats.get("c1").messages.get(69).fileSize);

		server.outage = true; // a failed send stays failed, and can be removed or resent
		send("one");
		send("two");
		// Failed sends keep their order, with "one" above "two".
		await(() -> label(2).equals("FAILED: one") && label(1).equals("FAILED: two"));
		// A long click removes the failed "two", so "one" becomes the newest row. Once the outage
		// ends, a plain click resends it.
		click(1, true);
		await(() -> label(1).equals("FAILED: one"));
		server.outage = false;
		click(1, false);
		await(() -> label(1).equals("user: one"));

		server.hold = new CountDownLatch(1); // an upload in progress is cancelled
		attach(file);
		await(() -> label(1).equals("SENDING_FILE: b.png"));
		// With the server held, a long click on the uploading row cancels the upload and the row
		// disappears.
		click(1, true);
		await(() -> label(1).equals("user: one"));
	}

	/**
	 * Creates a support bot chat and waits until it reaches UserChatStore. Then, with the socket
	 * disconnected, the marketing bot call must still put message chatId-2 into the store.
	 */
	@Test public void startsSupportBotChats() throws Exception {
		await(() -> SupportBotStore.get().supportBotState.get() != null);
		// A one-element array lets the anonymous subscriber hand its result back to the test.
		UserChatRepo[] created = new UserChatRepo[1];
		SupportBotAction.createSupportBotUserChat("u7", "sb1", new RestSubscriber<UserChatRepo>() {
			@Override public void onSuccess(UserChatRepo repo) {
				created[0] = repo;
			}
		});
		await(() -> created[0] != null);
		String chatId = created[0].getUserChat().getId();
		await(() -> UserChatStore.get().userChats.get(chatId) != null);
		SocketManager.disconnect();
		SupportBotAction.createMarketingSupportBotUserChat(chatId);
		await(() -> UserChatStore.get().messages.get(chatId + "-2") != null);
	}

	/**
	 * Minimal BaseActivity2 subclass used to check the status bar color, reading extras, the
	 * progress dialog and the finish transition.
	 */
	public static class Fixed extends BaseActivity2 {
		@Override protected boolean onCreate() {
			init(R.layout.ch_plugin_activity_chat, Color.RED, false);
			return true;
		}
	}

	@Test public void styleExtrasProgressShutdown() throws Exception {
		open("c1", "");
		// ChatActivity2 sets a light status bar.
		assertNotEquals(0, act.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		// Shutdown finishes open chat activities with the idle exit animation.
		ChannelPlugin.shutdown();
		await(act::isFinishing);
		assertEquals(R.anim.ch_plugin_idle, shadowOf(act).getPendingTransitionExitAnimationResourceId());

		// The extra "i" was put as 7 and is read back by key.
		Fixed fixed = Robolectric.buildActivity(Fixed.class, new Intent().putExtra("i", 7)).setup().get();
		shadowOf(getMainLooper()).idle();
		assertEquals(Color.RED, fixed.getWindow().getStatusBarColor());
		assertEquals(7, (int) fixed.getInteger("i"));
		fixed.showProgress();
		// showProgress uses the message "Changing settings…".
		assertEquals("Changing settings…", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		// Finishing with SLIDE_FROM_BOTTOM uses the slide-out-bottom exit animation.
		fixed.finish(Transition.SLIDE_FROM_BOTTOM);
		assertEquals(R.anim.ch_plugin_slide_out_bottom, shadowOf(fixed).getPendingTransitionExitAnimationResourceId());
	}

	@Test public void closesOn4xxFailsOnErrorAndDrop() throws Exception {
		// An unknown chat id gets a client error, which closes the activity.
		open("nope", "LOADING");
		await(act::isFinishing);
		// During an outage the load fails, and the status shows FAILED.
		server.outage = true;
		open("c1", "FAILED");

		server.outage = false;
		// Holding the server's reply keeps the load pending while the socket is dropped, and the
		// status turns FAILED.
		server.hold = new CountDownLatch(1);
		open("c1", "LOADING");
		server.dropSockets();
		await(() -> text(R.id.ch_status).equals("FAILED"));
		// After the hold is released, pausing and resuming the activity loads again: the status is
		// empty and the first page holds 30 rows.
		server.hold.countDown();
		server.hold = null;
		controller.pause().resume();
		await(() -> text(R.id.ch_status).isEmpty() && list.getCount() == 30);
	}
}
