// Stand-in for Easemob's EMChatManager (not served by any registry): login, contacts, nick and text conversations kept in memory.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private final List<String> contacts = new ArrayList<String>();
	private final Map<String, List<EMMessage>> conversations = new HashMap<String, List<EMMessage>>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(String user, String password, EMCallBack callBack) {
		if (user == null || user.isEmpty() || password == null || password.isEmpty()) {
			callBack.onError(-1, "invalid user or password");
			return;
		}
		currentUser = user;
		callBack.onSuccess();
	}

	public void addContact(String user) {
		contacts.add(user);
	}

	public List<String> getContactUserNames() {
		return new ArrayList<String>(contacts);
	}

	public boolean updateCurrentUserNick(String nick) {
		return nick != null;
	}

	// Chat API: send a text from the current user to a user; a conversation lists its messages, oldest first.
	public void sendMessage(String toUser, String text) {
		getConversation(toUser).add(new EMMessage(currentUser, toUser, text));
	}

	public List<EMMessage> getConversation(String user) {
		List<EMMessage> messages = conversations.get(user);
		if (messages == null) {
			messages = new ArrayList<EMMessage>();
			conversations.put(user, messages);
		}
		return messages;
	}
}
