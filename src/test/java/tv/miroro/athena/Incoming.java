/*
 * Builds incoming KasImMessage objects from a peer and hands them to the ChatSessionManager
 * singleton through onMessagesReceived, with one map entry keyed by the peer on each call. login
 * stores the user info on that same singleton, which is why the tests call it first. A static
 * counter gives every message a fresh serverId and createdAt, so messages from consecutive calls
 * keep their arrival order.
 */
package tv.miroro.athena;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.TextMessageBody;
import tv.miroro.athena.model.messagebody.VideoMessageBody;
import tv.miroro.athena.model.user.IMUserInfo;

/**
 * Not a test: feeds the session manager as ChatManager does (package scope): the logged-in user,
 * and text or video messages received from a peer.
 */
public final class Incoming {
    /**
     * Shared by both receive methods and only ever incremented. The first message after class load
     * gets 1001 and the next 1002, each used as both serverId and createdAt.
     */
    private static long time = 1000;

    private Incoming() {
    }

    public static ChatSessionManager login(IMUserInfo info) {
        ChatSessionManager manager = ChatSessionManager.getInstance();
        manager.setUserInfo(info);
        return manager;
    }

    /** The texts from peer, received in one batch. */
    public static void receive(String peer, String... texts) {
        ChatSessionManager manager = ChatSessionManager.getInstance();
        ArrayList<KasImMessage> list = new ArrayList<>();
        // Each text becomes its own message in one list, so receive("43", "a", "b") delivers two
        // messages with consecutive ids in a single onMessagesReceived call.
        for (String text : texts) {
            KasImMessage message = new KasImMessage(1);
            message.peerId = peer;
            message.targetType = 1;
            message.direction = 2;
            message.isNew = true;
            message.serverId = ++time;
            message.createdAt = time;
            message.sender = new KasImContact(peer);
            message.sender.nickname = "用户" + peer;
            message.receiver = manager.getCurrentContact();
            message.body = new TextMessageBody(text);
            list.add(message);
        }
        Map<String, ArrayList<KasImMessage>> map = new HashMap<>();
        map.put(peer, list);
        manager.onMessagesReceived(map);
    }

    /** A video message from peer, at url. */
    public static void receiveVideo(String peer, String url) {
        ChatSessionManager manager = ChatSessionManager.getInstance();
        KasImMessage message = new KasImMessage(12);
        message.peerId = peer;
        message.targetType = 1;
        message.direction = 2;
        message.serverId = ++time;
        message.createdAt = time;
        message.sender = new KasImContact(peer);
        message.receiver = manager.getCurrentContact();
        message.body = new VideoMessageBody(url, url, 3, 100);
        ArrayList<KasImMessage> list = new ArrayList<>();
        list.add(message);
        Map<String, ArrayList<KasImMessage>> map = new HashMap<>();
        map.put(peer, list);
        manager.onMessagesReceived(map);
    }
}
