/*
 * Points a file-based message queue at a messaging subdirectory of the configured database
 * directory, and creates that directory first if it does not exist.
 */
package com.braritro.powerpro.monitorserver.messaging;

import com.braritro.powerpro.agent.BaseServerProperties;
import com.braritro.powerpro.internet.mserver.queue.MessageQueueFile;

import java.io.File;

import javax.annotation.PostConstruct;

import org.picocontainer.annotations.Inject;

public class GatewayMessageQueue extends MessageQueueFile
{
    @Inject
    private BaseServerProperties properties;


    @PostConstruct
    public void start() throws Exception
    {
        // PostConstruct runs after field injection, so properties is set here. A database
        // directory named data gives data/messaging on Unix.
        String directoryName = properties.getDbDirectory() + System.getProperty("file.separator") + "messaging";
        File messageQueueDirectory = new File(directoryName);
        if (!messageQueueDirectory.exists())
            messageQueueDirectory.mkdirs();
        setDbDirectory(directoryName);
    }
}
