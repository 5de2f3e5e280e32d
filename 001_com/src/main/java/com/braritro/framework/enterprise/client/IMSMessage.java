/*
 * Datagram carrying an arbitrary payload object for a conversation, addressed to a set of receiver
 * names. Both constructors mark it as an object datagram, and the implicit superclass call stamps
 * the current time. The conversation id is fixed at construction.
 */
package com.braritro.framework.enterprise.client;

import java.util.Set;

public class IMSMessage extends IMSDatagram {
    static final long serialVersionUID = 1l;
    private Set<String> receivers;
    private Object message;
    private final String conversationId;

    public IMSMessage(String conversationId) {
        setDatagramType(OBJECT_DATAGRAM);
        this.conversationId = conversationId;
    }

    public IMSMessage(String conversationId, Object message, Set<String> receivers) {
        setDatagramType(OBJECT_DATAGRAM);
        this.message = message;
        this.conversationId = conversationId;
        // The set is stored by reference, so later changes the caller makes to it show through
        // here.
        this.receivers = receivers;
    }

    public void setReceivers(Set<String> receivers) {
        this.receivers = receivers;
    }

    public Set<String> getReceivers() {
        return receivers;
    }

    public void setMessage(Object message) {
        this.message = message;
    }

    public Object getMessage() {
        return message;
    }

    public String getConversationId() {
        return conversationId;
    }
}
