/*
 * Holds one conversation's row data: display name, thread id, picture URL, message count, a timing
 * value and a type. All are set in the constructor and only the picture URL has a setter.
 * Instances go into ArrayList extras, which is why the class is Serializable.
 */
package com.telnevex.conversationdelete.messagedelete;

import java.io.Serializable;

/**
 * One conversation. Serializable, since selected lists travel to Remover as an Intent extra.
 */
public class ListModel implements Serializable {
    String name, id, dpUrl;
    int messageCount, timing, type;

    public ListModel(String name, String id, String dpUrl, int messageCount, int timing, int type) {
        this.name = name;
        this.id = id;
        this.dpUrl = dpUrl;
        this.messageCount = messageCount;
        this.timing = timing;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getDpUrl() {
        return dpUrl;
    }

    /**
     * The only mutable field, so a picture URL can be filled in after the row is built.
     */
    public void setDpUrl(String dpUrl) {
        this.dpUrl = dpUrl;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public int getTiming() {
        return timing;
    }

    public int getType() {
        return type;
    }
}
