package com.braritro.powerpro.gateway.agent.messaging;

import javax.enterprise.util.AnnotationLiteral;

/**
 * Annotation literal used for identification of queues for InfoPacket objects
 */
public class InfoPacketQueue extends AnnotationLiteral<QueueName> implements QueueName
{
    /**
     * The name is fixed at construction, so each queue name needs its own literal.
     */
    private String queueName;

    public InfoPacketQueue(String queueName) {
        this.queueName = queueName;
    }

    @Override
    public String value() {
        return queueName;
    }

}
