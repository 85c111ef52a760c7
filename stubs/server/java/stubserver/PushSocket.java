/*
 * Stand-in for the company server (test/dev only, stubs/server): the push socket. A plain TCP
 * socket on 127.0.0.1 that speaks what the app's PushListener writes (RequestEncoder: stanzas one
 * after another, no separator) and what its PushParser reads (each stanza ended by a NUL):
 *   <iq type="set"><pubsub><subscribe jid="SESSION" .../></pubsub></iq>  -> <iq type="result" connect_uri="host:port"/>
 *   <message to="CONV" type="chat" id="TEMP"><body>..</body></message> -> stored as httpsMessaging stores it,
 *       <ackMessage type="H" id="TEMP" message_id="its id"/> to the sender, the message to the other members' sockets
 *       (with "count": the receiver's unread chats, which PushHandler.setCounter shows)
 *   <ackMessage type="F" conversation_id="CONV"/> (a chat read in full) -> kept as read by the user, whose sockets get
 *       <mark-as-read to="CONV" count="the user's unread chats"/>
 *   <heartbeat-message type="request"/>                                 -> <heartbeat-message type="response"/>
 *   <iq ...><pubsub><unsubscribe/></pubsub></iq>                          -> the socket is closed
 */
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PushSocket {

    /** One subscribed app: its socket and the user its session belongs to. */
    private static final class Client {
        final Socket socket;
        volatile String userId;

        Client(Socket socket) {
            this.socket = socket;
        }
    }

    private static final Pattern START = Pattern.compile("<([A-Za-z][\\w:-]*)([^>]*?)(/?)>", Pattern.DOTALL);

    private final Store store;
    private final Api api;
    private final String host;
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private ServerSocket server;

    PushSocket(Store store, Api api, String host) {
        this.store = store;
        this.api = api;
        this.host = host;
    }

    void listen() throws IOException {
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 50);
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Client client = new Client(server.accept());
                    clients.add(client);
                    Thread reader = new Thread(() -> read(client), "stub-push-client");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "stub-push-accept");
        accept.setDaemon(true);
        accept.start();
    }

    int port() {
        return server.getLocalPort();
    }

    /** The push address as the app decodes it (Utility.decodeString: host and port at ':'). */
    String connectUri() {
        return host + ":" + port();
    }

    void stop() {
        try {
            if (server != null)
                server.close();
        } catch (IOException e) {
            // already closed
        }
        for (Client client : clients)
            close(client);
    }

    private void read(Client client) {
        StringBuilder pending = new StringBuilder();
        byte[] buffer = new byte[10240];
        try (InputStream in = client.socket.getInputStream()) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                pending.append(new String(buffer, 0, read, StandardCharsets.UTF_8));
                String stanza;
                while ((stanza = nextStanza(pending)) != null)
                    handle(client, stanza);
            }
        } catch (IOException e) {
            // the app went away
        } finally {
            close(client);
        }
    }

    /** Takes the first whole top-level element off the buffer, or null while it is incomplete. */
    static String nextStanza(StringBuilder pending) {
        int begin = pending.indexOf("<");
        if (begin < 0) {
            pending.setLength(0);
            return null;
        }
        Matcher start = START.matcher(pending);
        if (!start.find(begin) || start.start() != begin)
            return null;
        int end;
        if (!start.group(3).isEmpty()) {
            end = start.end();
        } else {
            int close = pending.indexOf("</" + start.group(1) + ">", start.end());
            if (close < 0)
                return null;
            end = close + start.group(1).length() + 3;
        }
        String stanza = pending.substring(begin, end);
        pending.delete(0, end);
        return stanza;
    }

    private void handle(Client client, String stanza) throws IOException {
        if (stanza.startsWith("<iq")) {
            if (stanza.contains("<subscribe")) {
                Map<String, Object> user;
                synchronized (store) {
                    user = store.sessionUser(attribute(stanza, "jid"));
                }
                if (user == null) {
                    send(client, "<iq type=\"error\" id=\"1\"><error><code>401</code><text>Your session has expired.</text></error></iq>");
                    close(client);
                    return;
                }
                client.userId = Json.text(user.get("id"));
                send(client, "<iq type=\"result\" from=\"-1\" to=\"" + client.userId + "\" id=\"1\" connect_uri=\"" + connectUri() + "\"/>");
            } else if (stanza.contains("<unsubscribe")) {
                close(client);
            }
        } else if (stanza.startsWith("<heartbeat-message")) {
            send(client, "<heartbeat-message type=\"response\" platform=\"8\" jid=\"" + attribute(stanza, "jid")
                    + "\" userId=\"" + attribute(stanza, "userId") + "\" />");
        } else if (stanza.startsWith("<message") && client.userId != null && stanza.contains("<body>")) {
            deliver(client, stanza);
        } else if (stanza.startsWith("<ackMessage") && client.userId != null && "F".equals(attribute(stanza, "type"))) {
            // a chat read in full: kept as read by the user, whose apps are told with the count of chats left unread
            String to = attribute(stanza, "conversation_id");
            int unread;
            synchronized (store) {
                Map<String, Object> conversation = store.get("conversations", to);
                if (conversation == null)
                    conversation = store.get("teams", to);
                if (conversation == null)
                    return;
                if (!Store.ids(conversation, "read_by").contains(client.userId))
                    Store.ids(conversation, "read_by").add(client.userId);
                unread = api.unreadChats(client.userId);
            }
            sendTo(List.of(client.userId), "<mark-as-read to=\"" + to + "\" count=\"" + unread + "\"/>");
        }
    }

    /** A chat message from a member: stored, acknowledged to the sender, handed to the members online. */
    private void deliver(Client sender, String stanza) throws IOException {
        Map<String, Object> stored;
        synchronized (store) {
            stored = api.receiveMessage(sender.userId, stanza);
        }
        if (stored == null)
            return;
        send(sender, "<ackMessage toUserId=\"" + sender.userId + "\" id=\"" + attribute(stanza, "id") + "\" conversation_id=\"" + Json.text(stored.get("conversation_id"))
                + "\" type=\"H\" uniqueId=\"\" message_id=\"" + Json.text(stored.get("id")) + "\"/>");
        handOn(sender.userId, stanza, stored);
    }

    /** A stored chat message (over this socket or httpsMessaging) handed to the conversation's other members online. */
    void handOn(String senderId, String stanza, Map<String, Object> stored) {
        List<String> members;
        String name;
        synchronized (store) {
            String conversationId = Json.text(stored.get("conversation_id"));
            Map<String, Object> conversation = store.get("conversations", conversationId);
            if (conversation == null)
                conversation = store.get("teams", conversationId);
            members = new ArrayList<>(Store.ids(conversation, "members"));
            Map<String, Object> user = store.get("users", senderId);
            name = user == null ? "" : Json.text(user.get("name"));
        }
        String id = Json.text(stored.get("id"));
        String to = Json.text(stored.get("conversation_id"));
        Matcher body = Pattern.compile("<body>(.*?)</body>", Pattern.DOTALL).matcher(stanza);
        String text = body.find() ? body.group(1) : "";
        String type = attribute(stanza, "type");
        String out = "<message to=\"" + to + "\" from=\"" + senderId + "\" type=\"" + (type.isEmpty() ? "chat" : type)
                + "\" count=\"%d\" platform=\"1\" id=\"" + id + "\" msgID=\"" + id + "\" userName=\"" + name
                + "\" is_ack_required=\"" + (stored.get("ack_type") != null) + "\" ack_type=\"" + Json.text(stored.getOrDefault("ack_type", "")) + "\" anim=\"" + Json.text(stored.getOrDefault("anim", "")) + "\"><mstag userName=\"" + name
                + (stored.get("msgSubType") == null ? "" : "\" msgSubType=\"" + Json.text(stored.get("msgSubType"))) + "\" /><body>" + text + "</body></message>";
        for (Client client : clients)
            if (client.userId != null && !client.userId.equals(senderId) && members.contains(client.userId)) {
                int unread;
                synchronized (store) {
                    unread = api.unreadChats(client.userId);
                }
                try {
                    send(client, out.replaceFirst("count=\"%d\"", "count=\"" + unread + "\""));
                } catch (IOException e) {
                    close(client);
                }
            }
    }

    /** Hands a stanza to the sockets of the given users (those online). */
    void sendTo(java.util.Collection<String> userIds, String stanza) {
        for (Client client : clients)
            if (client.userId != null && userIds.contains(client.userId)) {
                try {
                    send(client, stanza);
                } catch (IOException e) {
                    close(client);
                }
            }
    }

    private static String attribute(String stanza, String name) {
        Matcher matcher = Pattern.compile("\\s" + name + "=\"([^\"]*)\"").matcher(stanza);
        return matcher.find() ? matcher.group(1) : "";
    }

    private void send(Client client, String stanza) throws IOException {
        synchronized (client) {
            OutputStream out = client.socket.getOutputStream();
            out.write((stanza + "\u0000").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    private void close(Client client) {
        clients.remove(client);
        try {
            client.socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
