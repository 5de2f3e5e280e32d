/*
 * Event object that carries a sender name, an event name, an integer marker and any number of
 * payload objects, and stamps the creation time and the creating thread's name. Callers read the
 * payload through getEventObject, which unwraps a single object. Equality and hashing use only the
 * event name, sender and marker, so events that differ only in payload, time or thread compare
 * equal.
 */
package com.braritro.framework.events.client;

import java.util.Date;
import java.util.EventObject;

public class BrariTroServerEvent extends EventObject {

    private static final String NO_NAME = "no_name";
    private static final String EMPTY_STR = "";

    private String threadName;
    private Object[] eventObject;
    private String eventName;
    private String sender;
    private Date when;
    private int marker;

    /**
     * The sender string is also the EventObject source. Calling with no payload stores an empty
     * array, not null.
     */
    public BrariTroServerEvent(String sender, String eventName, int marker, Object... eventObject) {
        super(sender);
        this.sender = sender;
        this.eventName = eventName;
        this.marker = marker;
        this.eventObject = eventObject;
        this.when = new Date();
        this.threadName = Thread.currentThread().getName();
    }

    /**
     * One payload object is returned as itself; zero or several come back as the whole array, so
     * the caller's type argument must match whichever case applies.
     */
    public <Т>Т getEventObject() {
        return eventObject.length == 1 ? (Т)eventObject[0] : (Т)eventObject;
    }

    public String toString() {
        // The format indices stay fixed: when sender or payload is null, its placeholder is left
        // out, and String.format ignores the surplus argument.
        StringBuilder builder = new StringBuilder("<html>Event: <b>%1$s</b>");
        if (sender != null) {
            builder.append(", Sender: <b>%2$s</b>");
        }
        if (eventObject != null) {
            builder.append(", Object: <b>%3$s</b>");
        }
        builder.append(", Thread: <b>%4$s</b>");
        builder.append(", Marker: <b>%5$s</b>");
        builder.append(", Timestamp: <b>%6$s</b>");
        builder.append("</html>");

        // Keeps the text from the last dot on, dot included: sender "a.b.Service" gives idx 3 and
        // shows ".Service".
        int idx = sender != null ? sender.lastIndexOf(".") : -1;
        String tmpSender = sender != null ? idx >= 0 ? sender.substring(idx) : sender : null;

        return String.format(
                builder.toString(),
                eventName != null ? eventName : NO_NAME,
                tmpSender,
                getEventObject() != null ? getEventObject().toString() : EMPTY_STR,
                threadName,
                marker,
                when.toString()
        );
    }

    public String asString() {
        // There is no separator between sender and marker: name "save", sender "svc" and marker 7
        // give "save,svc7".
        return eventName+","+sender+marker;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof BrariTroServerEvent)) return false;
        BrariTroServerEvent other = (BrariTroServerEvent) o;
        // A subclass that overrides canEqual can refuse equality with plain instances, which keeps
        // equals symmetric.
        if (!other.canEqual((Object)this)) return false;
        Object this$eventName = this.getEventName();
        Object other$eventName = other.getEventName();
        if (this$eventName == null ? other$eventName != null : !this$eventName.equals(other$eventName)) return false;
        Object this$sender = this.getSender();
        Object other$sender = other.getSender();
        if (this$sender == null ? other$sender != null : !this$sender.equals(other$sender)) return false;
        if (this.getMarker() != other.getMarker()) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof BrariTroServerEvent;
    }


    public int hashCode() {
        // Combines the same three fields as equals, using 43 for a null name or sender, so equal
        // events hash alike.
        int PRIME = 59;
        int result = 1;
        Object $eventName = this.getEventName();
        result = result * PRIME + ($eventName == null ? 43 : $eventName.hashCode());
        Object $sender = this.getSender();
        result = result * PRIME + ($sender == null ? 43 : $sender.hashCode());
        result = result * PRIME + this.getMarker();
        return result;
    }

    public String getEventName() {
        return this.eventName;
    }

    public String getSender() {
        return this.sender;
    }

    public int getMarker() {
        return this.marker;
    }

    public Date getWhen() {
        return this.when;
    }

    public String getThreadName() {
        return this.threadName;
    }
}
