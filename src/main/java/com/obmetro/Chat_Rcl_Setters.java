/*
 * Holds one chat message's sender, times, text, sender UID and receiver email, all set once by the
 * constructor.
 */
package com.obmetro;

/**
 * One chat message as stored under Chat.
 */
public class Chat_Rcl_Setters {
    /**
     * Only the sender name, sender email, sent time and message have getters; the other three
     * fields are kept but cannot be read back.
     */
    private String senderName, senderEmail, sentTime, seenTime, message, senderUID, recieverEmail;

    public Chat_Rcl_Setters(String senderName, String senderEmail, String sentTime, String seenTime, String message, String senderUID, String recieverEmail) {
        this.senderName = senderName;
        this.senderEmail = senderEmail;
        this.sentTime = sentTime;
        this.seenTime = seenTime;
        this.message = message;
        this.senderUID = senderUID;
        this.recieverEmail = recieverEmail;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderEmail() {
        return senderEmail;
    }

    public String getSentTime() {
        return sentTime;
    }

    public String getMessage() {
        return message;
    }
}
