/*
 * Sets up the message queue's storage in a "messaging" subdirectory of the injected data path once
 * injection is complete.
 */
package com.braritro.powerpro.gateway.messaging;

import com.braritro.powerpro.agent.DataPath;
import com.braritro.powerpro.internet.mserver.queue.MessageQueueFile;

import java.io.File;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class GatewayMessageQueue extends MessageQueueFile {
        @Inject
        @DataPath
        private String databaseDirectory;
        
        @PostConstruct
        public void start() {
                // Uses the platform separator, so a data path of /data becomes /data/messaging on
                // Unix.
                String directoryName = databaseDirectory + System.getProperty("file.separator") + "messaging";
                File messageQueueDirectory = new File(directoryName);
                if (!messageQueueDirectory.exists()) {
                        // Creates any missing parent directories before the path is handed to
                        // setDbDirectory.
                        messageQueueDirectory.mkdirs();
                }
                setDbDirectory(directoryName);
        }
}
