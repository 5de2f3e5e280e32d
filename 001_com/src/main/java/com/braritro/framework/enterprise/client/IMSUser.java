/*
 * Serializable pairing of a JMS queue with a user name, which datagrams hold as their sender; the
 * no-argument constructor leaves both null for the setters to fill in.
 */
package com.braritro.framework.enterprise.client;

import java.io.Serializable;

import javax.jms.Queue;

public class IMSUser implements Serializable {
    private Queue queue;
    private String userName;

    public IMSUser() {
    }

    public IMSUser(Queue queue, String userName) {
        this.queue = queue;
        this.userName = userName;
    }

    public void setQueue(Queue queue) {
        this.queue = queue;
    }

    public Queue getQueue() {
        return queue;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
