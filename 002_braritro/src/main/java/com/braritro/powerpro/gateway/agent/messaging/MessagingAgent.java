package com.braritro.powerpro.gateway.agent.messaging;

/**
 * Agent exchanging packets with the server. Incoming packets are read through its reader runnable.
 */
public interface MessagingAgent
{
    /**
     * Can return null while no connection exists. Callers must check for it.
     */
    ReaderRunnable getReaderRunnable();
    /**
     * Pause message processing
     */
    void pause();

    /**
     * Resume message processing
     */
    void resume();

}
