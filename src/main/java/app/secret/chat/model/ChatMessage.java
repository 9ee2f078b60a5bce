package app.secret.chat.model;

/** One message of a chat, as the message list shows it. */
public class ChatMessage {
    public final String message;
    public final String messageType;
    public final String thumbMediaUrl;
    public final String from;

    public ChatMessage(String chatId, String mediaUrl, String message, String messageId, String messageType,
                       long time, boolean seen, String thumbMediaUrl, String from) {
        this.message = message;
        this.messageType = messageType;
        this.thumbMediaUrl = thumbMediaUrl;
        this.from = from;
    }
}
