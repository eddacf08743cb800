package com.lemon.coolchat.entity;

/**
 * Envelope of an RTM text message: {"message": MessageBase}.
 */
public class Message {

    /**
     * The field name is the envelope's key "message", so renaming it changes the format.
     */
    private MessageBase message;

    public Message(MessageBase message) {
        this.message = message;
    }

    public MessageBase getMessage() {
        return message;
    }
}
