package com.braritro.powerpro.servicebase.client;

/**
 * Messages are grouped by source. Indexes are zero-based positions in the order sources were first
 * set and messages were posted.
 */
public interface IMessenger {

    /**
     * Informative message type
     */
    static final int MT_INFORMATIVE = 0;

    /**
     * Warning message type
     */
    static final int MT_WARNINIG = 100;

    /**
     * Fire message type
     */
    static final int MT_FIRE = 200;

    /**
     * Set message source for subsequently posted messages.
     *
     * @param sourceType - usually class name
     * @param sourceName - name of source
     */
    void setMessageSource(String sourceType, String sourceName);

    /**
     * Posts messages from this source. Must gave source before.
     *
     * @see #setMessageSource
     */
    void postMessage(int messageType, String message, Object info);

    /**
        Retrieve number of different message sources.

        @return - number of sources
    */
    int getMessageSourceCount();

    /**
        Retrieve source type

        @param sourceIndex - index of source from [0 .. getMessageSourceCount())
         @return - source type as passed to setMessageSource()
    */
    String getSourceType(int sourceIndex);

    /**
        Retrieve source name

        @param sourceIndex - index of source from [0 .. getMessageSourceCount())
        @return - source name as passed to setMessageSource()
    */
    String getSourceName(int sourceIndex);

    /**
        Retrieve number of messages per source

        @param sourceIndex - index of source from [0 .. getMessageSourceCount())
        @return - number of messages for this sources
    */
    int getSourceMessageCount(int sourceIndex);

    /**
        Message type

        @param sourceNum - index of source from [0 .. getMessageSourceCount())
        @param messageNum - index of message from [0 .. getSourceMessageCount(sourceNum))
    */
    int getMessageType(int sourceNum, int messageNum);

    /**
        Retrieve message itself

        @param sourceNum - index of source from [0 .. getMessageSourceCount())
        @param messageNum - index of message from [0 .. getSourceMessageCount(sourceNum))
        @return - message text
    */
    String getMessage(int sourceNum, int messageNum);

    /**
         Retrieve message info

         @param sourceNum - index of source from [0 .. getMessageSourceCount())
         @param messageNum - index of message from [0 .. getSourceMessageCount(sourceNum))
         @return - message info
     */
    Object getMessageInfo(int sourceNum, int messageNum);


    /**
     * Appends all sources and messages of the given messenger.
     *
     * @param messenger - messenger to copy messages from
     */
    void append(IMessenger messenger);

}
