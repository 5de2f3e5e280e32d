/*
 * Message with a String payload; the constructor replaces the parent's object type with the text
 * type.
 */
package com.braritro.framework.enterprise.client;

public class IMSTextMessage  extends IMSMessage{
    public IMSTextMessage(String conversationId,String message) {
        super(conversationId);
        setMessage(message);
        setDatagramType(TEXT_DATAGRAM); 
    }

    public void setTextmessage(String message) {
        setMessage(message);
    }

    public String getTextMessage() {
        // Casts, so a non-String payload put in through setMessage throws ClassCastException here.
        return (String)getMessage();
    }
}
