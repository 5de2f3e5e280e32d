/*
 * Represents a named server event that carries a sender string, an integer marker and a varargs
 * payload. The constructor records the creation time and the creating thread's name. toString
 * builds an HTML format string with positional slots and fills them with String.format. equals and
 * hashCode use only event name, sender and marker, so two events with different payloads,
 * timestamps or threads still compare equal.
 */
package com.braritro.framework.events.client;

import java.util.Date;
import java.util.EventObject;

@lombok.Getter
public class BrariTroServerEvent extends EventObject {
	private static final String EMPTY_STR = ""; //$NON-NLS-1$
	private static final String NO_NAME = "no_name"; //$NON-NLS-1$
	private String sender;
	private String eventName;
	private int marker;
	private Date when;
	private String threadName;
	private Object[] eventObject;

	/**
	 * The sender is also passed as the EventObject source, and EventObject rejects a null source
	 * with IllegalArgumentException, so sender must be non-null.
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
	 * A single event object is returned unwrapped, otherwise the whole array.
	 */
	@SuppressWarnings({("unchecked")})
	public <Т> Т getEventObject() {
		// The type parameter is unchecked, so a mismatch only fails as a ClassCastException at the
		// caller's assignment. For example, passing "x" alone returns "x", while passing "x" and 5
		// returns the Object[] {"x", 5}.
		return (eventObject.length == 1) ? (Т) eventObject[0] : (Т) eventObject;
	}

	@Override
	public String toString() {
		// The sender and object slots are added only when present, while the arguments list always
		// supplies all six values; String.format ignores arguments that have no placeholder.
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

		int idx = (sender != null) ? sender.lastIndexOf(".") : -1;
		// substring(idx) keeps the dot, so the sender "a.b.Client" is shown as ".Client".
		String tmpSender = (sender != null) ? ((idx >= 0) ? sender.substring(idx) : sender) : null;

		return String.format(builder.toString(),
				(eventName != null) ? eventName : NO_NAME,
				tmpSender,
				(getEventObject() != null) ? getEventObject().toString() : EMPTY_STR,
				threadName,
				marker,
				when.toString());
	}

	/**
	 * Compares the same three fields that hashCode mixes, which keeps the two consistent.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof BrariTroServerEvent)) {
			return false;
		}
		BrariTroServerEvent other = (BrariTroServerEvent) o;
		// Asking the other object's canEqual lets a subclass that overrides it refuse equality
		// with a plain event.
		if (!other.canEqual(this)) {
			return false;
		}
		String thisEventName = getEventName();
		String otherEventName = other.getEventName();
		if (thisEventName == null ? otherEventName != null : !thisEventName.equals(otherEventName)) {
			return false;
		}
		String thisSender = getSender();
		String otherSender = other.getSender();
		if (thisSender == null ? otherSender != null : !thisSender.equals(otherSender)) {
			return false;
		}
		return getMarker() == other.getMarker();
	}

	protected boolean canEqual(Object other) {
		return other instanceof BrariTroServerEvent;
	}

	@Override
	public int hashCode() {
		// Uses 59 as the multiplier and 43 for a null field. For example, name "e", a null sender
		// and marker 2 give ((59 + "e".hashCode()) * 59 + 43) * 59 + 2.
		int result = 1;
		String eventNameValue = getEventName();
		result = result * 59 + (eventNameValue == null ? 43 : eventNameValue.hashCode());
		String senderValue = getSender();
		result = result * 59 + (senderValue == null ? 43 : senderValue.hashCode());
		result = result * 59 + getMarker();
		return result;
	}
}
