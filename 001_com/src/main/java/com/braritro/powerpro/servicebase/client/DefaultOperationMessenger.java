/*
 * Collects messages grouped by source, where a source is a type and name pair. setMessageSource
 * selects or creates the current source, postMessage adds to that source's list, and the index
 * getters read sources in first-seen order and messages in posting order. One counter numbers
 * every message across all sources, and clear resets it together with the sources and the current
 * source. append replays another messenger through the same two calls.
 */
package com.braritro.powerpro.servicebase.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DefaultOperationMessenger implements IMessenger, Serializable {
    public static final String MESSAGE_SOURCE_OPERATION = "@@@MESSAGE_SOURCE_OPERATION@@@";
    /**
     * Key of the message map; two sources match when both type and name are equal, so selecting
     * the same pair again reaches the same message list.
     */
    static class Source implements Serializable {
        String type;
        String name;

        @Override
        public int hashCode() {
            return type.hashCode() * 17 + name.hashCode() * 17;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Source)) {
                return false;
            }
            Source other = (Source) obj;
            return Objects.equals(type, other.type) && Objects.equals(name, other.name);
        }
    }
    static class Message  implements Serializable, Comparable<Message> {
        int type;
        String message;
        Object info;
        private int index;

        Message(int type, String message, Object info, int index) {
            this.type = type;
            this.message = message;
            this.info = info;
            this.index = index;
        }

        /**
         * Orders messages by posting sequence across all sources, since index comes from the
         * messenger-wide counter.
         */
        public int compareTo(Message o) {
            return index - o.index;
        }
    }

    private Map<Source, List<Message>> messagesMap = new HashMap<Source, List<Message>>();
    /**
     * Keeps sources in the order they were first selected; the index-based getters resolve through
     * this list, because the HashMap has no stable order.
     */
    private List<Source> sources = new ArrayList<Source>();
    private Source currentSource;
    private int messageIndex = 0;

    public void setMessageSource(String sourceType, String sourceName) {
        Source src = new Source();

        src.name = sourceName;
        src.type = sourceType;

        // Example: selecting ("A","x"), then ("B","y"), then ("A","x") again leaves two sources,
        // and later posts for ("A","x") join its existing list.
        List<Message> messages = messagesMap.get(src);
        if (messages == null) {
            messages = new ArrayList<Message>();
            messagesMap.put(src, messages);
            sources.add(src);
        }

        currentSource = src;
    }

    public void postMessage(int messageType, String message, Object info) {
        // Needs setMessageSource first; with assertions off and no source set, the map lookup
        // yields null and the add throws NullPointerException.
        assert currentSource != null;
        Message msg = new Message(messageType, message, info, messageIndex++);
        messagesMap.get(currentSource).add(msg);
    }

    public int getMessageSourceCount() {
        return messagesMap.size();
    }

    public String getSourceType(int sourceIndex) {
        return sources.get(sourceIndex).type;
    }

    public String getSourceName(int sourceIndex) {
        return sources.get(sourceIndex).name;
    }

    public int getSourceMessageCount(int sourceIndex) {
        return messagesMap.get(sources.get(sourceIndex)).size();
    }

    public int getMessageType(int sourceIndex, int messageIndex) {
        Source s = sources.get(sourceIndex);
        return messagesMap.get(s).get(messageIndex).type;
    }

    public String getMessage(int sourceIndex, int messageIndex) {
        Source s = sources.get(sourceIndex);
        return messagesMap.get(s).get(messageIndex).message;
    }

    public Object getMessageInfo(int sourceIndex, int messageIndex) {
        Source s = sources.get(sourceIndex);
        return messagesMap.get(s).get(messageIndex).info;
    }


    public void clear() {
        sources.clear();
        messagesMap.clear();
        currentSource = null;
        messageIndex = 0;
    }

    public void append(IMessenger messenger) {
        // Each copied source becomes current here and stays current after the loop; copied
        // messages get new numbers from this messenger's counter, and a pair already present here
        // has the messages appended to its list.
        for (int i = 0; i < messenger.getMessageSourceCount(); i++) {
            setMessageSource(messenger.getSourceType(i), messenger.getSourceName(i)); 
            for (int j = 0; j < messenger.getSourceMessageCount(i); j++) {
                postMessage(messenger.getMessageType(i, j), messenger.getMessage(i, j), messenger.getMessageInfo(i, j));
            }
        }
    }

}
