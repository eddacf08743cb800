package com.lemon.coolchat.entity;

/**
 * Body of an app message (RTM text or the chat record it becomes).
 */
public class MessageBase {

    private String messageID;
    private int type;
    private String content;
    private String image;
    private String event;
    private String request;
    private String extend;
    private long time;
    private String title;
    /**
     * This field has a setter but no getter, and toString leaves it out.
     */
    private String isRongCloud;

    /**
     * Only id, content and time are set here. type starts at 0, and the other strings stay null
     * until their setters run.
     */
    public MessageBase(String messageID, String content, long time) {
        this.messageID = messageID;
        this.content = content;
        this.time = time;
    }

    public String getMessageID() {
        return messageID;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public long getTime() {
        return time;
    }

    /**
     * title has no setter, and nothing in this class assigns it.
     */
    public String getTitle() {
        return title;
    }

    public void setIsRongCloud(String isRongCloud) {
        this.isRongCloud = isRongCloud;
    }

    @Override
    public String toString() {
        // title and isRongCloud are not part of this text.
        return "MessageBase{messageID='" + messageID + '\'' +
                ", type=" + type +
                ", content='" + content + '\'' +
                ", image='" + image + '\'' +
                ", event='" + event + '\'' +
                ", request='" + request + '\'' +
                ", extend='" + extend + '\'' +
                ", time=" + time +
                '}';
    }
}
