/*
 * Pairs a list of broadcast messages with the time they were fetched; both are set once in the
 * constructor and exposed only through getters.
 */
package com.dravivo.carrefour.models;

import java.util.List;

public class BroadcastMessagesWrap {

    private String fetchDateTime;
    private List<BroadcastMessage> messageList;

    public BroadcastMessagesWrap(String fetchDateTime, List<BroadcastMessage> messageList) {
        this.fetchDateTime = fetchDateTime;
        this.messageList = messageList;
    }

    public String getFetchDateTime() {
        return fetchDateTime;
    }

    public List<BroadcastMessage> getMessageList() {
        return messageList;
    }

}
