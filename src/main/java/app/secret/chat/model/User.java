package app.secret.chat.model;

/** A friend in the friends list: the friend's user id and the chat id the two share. */
public class User {
    public final String userId;
    public final String chatId;

    public User(String userId, String chatId) {
        this.userId = userId;
        this.chatId = chatId;
    }
}
