// Stands in for the chat plugin's server, data in memory: REST calls, the event stream (GET /socket, a JSON
// event a line), calls acting as the other side. Run: java stub.chat.ChatServer PORT
package stub.chat;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.sun.net.httpserver.*;

import java.io.IOException;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Collectors;

public class ChatServer {
	public static class Chat {
		public String id, state = "opened", sourceType = "user", sourceId;
		public transient Long readAt;
		public transient List<Msg> messages = new ArrayList<>();
	}

	public static class Msg {
		public String id, chatId, personType, text, actionType, fileName;
		public Long createdAt, fileSize;
		public Map<String, String> marketing;
		public List<Map<String, String>> buttons;
	}

	private static final Gson gson = new Gson();
	public final Map<String, Chat> chats = new HashMap<>();
	public volatile boolean outage; // REST calls answer 503
	public volatile CountDownLatch hold; // REST calls wait for it
	private final Map<String, List<String>> typings = new HashMap<>(); // who types, by chat
	private final List<HttpExchange> streams = new CopyOnWriteArrayList<>();
	private final HttpServer http;
	private long clock;

	public ChatServer(int port) throws IOException {
		Chat c = chat("c1", "u1");
		for (int i = 1; i <= 65; i++) msg(c, i % 2 == 0 ? "user" : "manager", "message " + i);
		msg(c, "bot", "Try our bot").marketing = Map.of("type", "campaign", "id", "cmp1");
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle); // one request at a time
		http.start();
	}

	public static void main(String[] args) throws IOException {
		new ChatServer(Integer.parseInt(args[0]));
	}

	public int port() { return http.getAddress().getPort(); }

	public void stop() {
		if (hold != null) hold.countDown();
		http.stop(0);
	}

	public void dropSockets() {
		streams.forEach(HttpExchange::close);
		streams.clear();
	}

	private Chat chat(String id, String sourceId) {
		Chat c = new Chat();
		c.id = id;
		c.sourceId = sourceId;
		chats.put(id, c);
		return c;
	}

	private Msg msg(Chat c, String personType, String text) {
		Msg m = new Msg();
		m.id = c.id + "-" + (c.messages.size() + 1);
		m.chatId = c.id;
		m.personType = personType;
		m.text = text;
		m.createdAt = clock = Math.max(clock + 1, System.currentTimeMillis());
		c.messages.add(m);
		return m;
	}

	private Object bot(Chat c, String text, String actionType, String... buttons) { // key, text, key, text...
		Msg m = msg(c, "bot", text);
		m.actionType = actionType;
		m.buttons = new ArrayList<>();
		for (int i = 0; i < buttons.length; i += 2) m.buttons.add(Map.of("key", buttons[i], "text", buttons[i + 1]));
		return emit("message", m);
	}

	private Object emit(String key, Object o) {
		byte[] line = (gson.toJson(Map.of(key, o)) + "\n").getBytes(UTF_8);
		for (HttpExchange s : streams) {
			try {
				s.getResponseBody().write(line);
				s.getResponseBody().flush();
			} catch (IOException e) {
				streams.remove(s);
			}
		}
		return Map.of(key, o);
	}

	private static Map<String, String> form(String s) {
		Map<String, String> q = new HashMap<>();
		for (String kv : s == null ? new String[0] : s.split("&")) {
			String[] a = kv.split("=", 2);
			q.put(a[0], URLDecoder.decode(a[1], UTF_8));
		}
		return q;
	}

	private void handle(HttpExchange ex) throws IOException {
		String[] p = ex.getRequestURI().getPath().substring(1).split("/");
		if (p[0].equals("socket")) {
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().flush();
			streams.add(ex);
			return;
		}
		try {
			if (hold != null) hold.await();
		} catch (InterruptedException e) {
			return;
		}
		Object res = outage ? 503 : route(ex.getRequestMethod() + " " + p[0] + (p.length > 2 ? "/" + p[2] : ""), p,
			form(ex.getRequestURI().getRawQuery()), ex);
		byte[] body = res instanceof Integer ? new byte[0] : gson.toJson(res).getBytes(UTF_8);
		ex.sendResponseHeaders(res instanceof Integer ? (Integer) res : 200, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private Object route(String route, String[] p, Map<String, String> q, HttpExchange ex) throws IOException {
		if (route.equals("GET boot")) return Map.of("plugin", Map.of("textColor", 0xFF000000), "supportBot", Map.of("id", "sb1"));
		Chat c = p.length > 1 ? chats.get(p[1]) : null;
		if (route.equals("POST support-bots/chats")) {
			c = chat("c" + (chats.size() + 1), q.get("profileId"));
			emit("userChat", c);
			bot(c, "Need help?", "support.bot", "sales", "Sales");
			return Map.of("userChat", c, "session", session(c));
		}
		if (c == null) return 404;
		switch (route) {
			case "GET chats":
				return Map.of("userChatRepo", Map.of("userChat", c, "session", session(c)), "messagesRepo", page(c, q));
			case "GET chats/messages":
				return page(c, q);
			case "PUT chats/read":
				c.readAt = clock;
				return session(c);
			case "POST chats/support-bot":
			case "POST chats/marketing":
				return bot(c, "Need help?", "support.bot", "sales", "Sales", "support", "Support");
			case "POST chats/messages":
			case "POST chats/files": {
				if ("closed".equals(c.state)) return 409;
				byte[] body = ex.getRequestBody().readAllBytes();
				if (p[2].equals("files")) {
					Msg m = msg(c, "user", null);
					m.fileName = q.get("name");
					m.fileSize = (long) body.length;
					return emit("message", m);
				}
				Map<String, String> f = form(new String(body, UTF_8));
				for (Msg a : c.messages) { // the pressed action's message gives its buttons up
					if (a.actionType != null && a.actionType.equals(f.get("actionType"))
						&& a.buttons.stream().anyMatch(b -> b.get("key").equals(f.get("actionKey")))) {
						a.actionType = null;
						a.buttons = null;
						emit("message", a);
					}
				}
				return emit("message", msg(c, "user", f.get("text")));
			}
			case "DELETE chats/messages": {
				Msg m = c.messages.stream().filter(x -> x.id.equals(p[3])).findFirst().get();
				m.text = "(deleted)";
				m.fileName = null;
				return emit("message", m);
			}
			case "POST chats/manager-messages":
				return emit("message", msg(c, "manager", q.get("text")));
			case "POST chats/typing": {
				List<String> t = typings.computeIfAbsent(c.id, k -> new ArrayList<>());
				t.remove(q.get("personId"));
				if ("start".equals(q.get("action"))) t.add(q.get("personId"));
				return emit("typings", typings);
			}
			case "POST chats/state":
				c.state = q.get("state");
				if (c.state.equals("solved")) bot(c, "Solved", "userChat.solve", "reopen", "Reopen");
				return emit("userChat", c);
			default:
				return 404;
		}
	}

	private Map<String, Long> session(Chat c) { return Collections.singletonMap("readAt", c.readAt); }

	// since: a createdAt; pages go from the newest to older messages (sortOrder DESC)
	private Object page(Chat c, Map<String, String> q) {
		long since = Long.parseLong(q.getOrDefault("since", "" + Long.MAX_VALUE));
		int limit = Integer.parseInt(q.getOrDefault("limit", "30"));
		List<Msg> side = c.messages.stream().filter(m -> m.createdAt < since).collect(Collectors.toList());
		Collections.reverse(side);
		List<Msg> page = side.subList(0, Math.min(limit, side.size()));
		Map<String, Object> r = new HashMap<>(Map.of("messages", page));
		if (side.size() > limit) r.put("next", "" + page.get(limit - 1).createdAt);
		if (q.containsKey("since") && !page.isEmpty()) r.put("prev", "" + page.get(0).createdAt);
		return r;
	}
}
