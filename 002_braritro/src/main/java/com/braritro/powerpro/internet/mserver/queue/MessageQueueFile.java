package com.braritro.powerpro.internet.mserver.queue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jboss.serial.io.JBossObjectInputStream;
import org.jboss.serial.io.JBossObjectOutputStream;

/**
 * This class implements a file-organized store for messages pulled off the
 * application server. It works like similar store with a database, only
 * uses files instead. When it starts up it loads information about the
 * files and when they expire.
 *
 */
public class MessageQueueFile extends MessageQueue {
    private static final String FILE_SEPARATOR = "file.separator";
    private static final Logger logger = Logger.getLogger(MessageQueueFile.class.getName());

    private static String separator = System.getProperty(FILE_SEPARATOR);

    private String dbDirectory;

    private List<Long> usedFiles = new ArrayList<Long>();

    private Map<Long, String> fileNameMap = new HashMap<Long, String>();

    protected MessageQueueFile() {
    }

    public static void main(String[] arg) {
        try {
            (new MessageQueueFile()).setDbDirectory("c:\\temp");

            while (true) {
                // Post a batch of messages to the queue
                for (int i = 0; i < 2000; i++) {
                    getMessageQueue().postMessage("message " + i, 0, 1000, 1, true);
                }

                QueueObject qo;
                while ((qo = getMessageQueue().popMessage(1, false)) != null) {
                    getMessageQueue().confirmMessage(qo.getId());
                    System.out.println(qo.getId());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected PersistenceTask getInsertJob(QueueObject queueObject) {
        return new InsertJob(queueObject);
    }

    /**
     * This method identifies the file stated with the queue id or
     * allocates a file. If the file doesn't exist, allocate it from the
     * pool first.
     */
    private File requestFile(Long queueId) {
        if (fileNameMap.containsKey(queueId)) {
            return new File(fileNameMap.get(queueId));
        }

        // Null entries are slots freed by releaseFile; reusing the first one keeps the file names
        // dense.
        int freeIndex = usedFiles.indexOf(null);
        if (freeIndex < 0) {
            usedFiles.add(queueId);
            freeIndex = usedFiles.size() - 1;
        } else {
            usedFiles.set(freeIndex, queueId);
        }

        // 32 files per sub-directory
        int parentIndex = freeIndex / 32;
        freeIndex &= 31;

        // Argument indices select from the list, so the order is directory, then parent index
        // padded to two digits.
        File directory = new File(String.format("%3$s%1$02d", parentIndex, separator, dbDirectory));
        if (!directory.exists()) {
            directory.mkdir();
        }
        String fileName = String.format("%4$s%1$02d%2$s%3$02d.queue", parentIndex, separator, freeIndex, dbDirectory);
        // The mapping is kept until releaseFile, so later loads for the same id reuse this path
        // without taking a slot.
        fileNameMap.put(queueId, fileName);

        return new File(fileName);
    }

    /**
     * Free the slot used by the queue id and return its file name
     */
    private String releaseFile(Long queueId) {
        int freeIndex = usedFiles.indexOf(queueId);
        if (freeIndex >= 0) {
            usedFiles.set(freeIndex, null);
        }
        return fileNameMap.remove(queueId);
    }

    /**
     * Obtain a persistence job for loading the serialized message from its file
     */
    @Override
    protected PersistenceTask getLoadJob(QueueObject result) {
        return new LoadJob(result);
    }

    @Override
    protected PersistenceTask getDeleteJob(Long messageId) {
        return new DeleteJob(messageId);
    }

    /**
     * This method goes through the queue file structure and figures out the
     * order of messages.
     */
    @Override
    protected void initializeQueue() {
        long maxId = -1;
        File dbDirectoryFile = new File(dbDirectory);
        File[] parentDirectories = dbDirectoryFile.listFiles();
        // listFiles returns null if the directory is missing or unreadable; the assert only
        // catches this when assertions are enabled.
        assert parentDirectories != null;
        List<File> messageDirectories = new ArrayList<File>( Arrays.asList(parentDirectories));
        // Sorting by name makes parent directories load in numeric order, because their names are
        // zero-padded.
        Collections.sort(messageDirectories);
        for (File parentDir : messageDirectories) {
            // Only directories whose name starts with a digit are treated as queue buckets; other
            // entries are left alone.
            if (parentDir.isDirectory() && Character.isDigit(parentDir.getName().charAt(0))) {
                File[] queueFiles = parentDir.listFiles();
                if (queueFiles == null || queueFiles.length == 0) {
                    // Empty buckets are removed during startup.
                    parentDir.delete();
                    continue;
                }
                for (File queueFile : queueFiles) {
                    if (queueFile.getName().endsWith(".queue")) {
                        try {
                            FileInputStream fis = new FileInputStream(queueFile);
                            QueueObject qobject;
                            try {
                                JBossObjectInputStream ois = new JBossObjectInputStream(fis);
                                try {
                                    qobject = (QueueObject)ois.readObject();
                                } catch (ClassNotFoundException e) {
                                    throw new RuntimeException(e);
                                } finally {
                                    ois.close();
                                }
                            } finally {
                                fis.close();
                            }

                            if (qobject.expires < System.currentTimeMillis()) {
                                // Delete this file -- it's expired
                                queueFile.delete();
                            } else {
                                // Files found at startup are registered in fileNameMap and their
                                // slots marked in usedFiles, so requestFile does not hand them
                                // out again.
                                fileNameMap.put(qobject.getId(), queueFile.getPath());
                                String slotName = queueFile.getName();
                                int slot = Integer.parseInt(parentDir.getName()) * 32
                                        + Integer.parseInt(slotName.substring(0, slotName.length() - ".queue".length()));
                                while (usedFiles.size() <= slot) {
                                    usedFiles.add(null);
                                }
                                usedFiles.set(slot, qobject.getId());
                                appendMessage(qobject.getId(), qobject.getSerializedObject(), qobject.getPriority(),
                                        qobject.getReceiverId(), qobject.expires, true);
                                if (maxId < qobject.getId()) {
                                    maxId = qobject.getId();
                                }
                            }
                        } catch (IOException ex) {
                            // Remove a file with IO issues
                            queueFile.delete();
                        }
                    }
                }
            }
        }

        // Gives 0 when no messages survive, otherwise one past the highest id. Stored ids 3 and 9
        // give 10.
        if (maxId < 0) {
            maxId = 0;
        } else {
            ++maxId;
        }

        QueueObject.idGenerator = maxId;
        try {
            super.initializeQueue();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void setDbDirectory(String dbDirectory) {
        // Adds a trailing separator so that the format strings in requestFile can append the
        // bucket name directly.
        if (!dbDirectory.endsWith(separator)) {
            dbDirectory += separator;
        }
        this.dbDirectory = dbDirectory;
        // Setting the directory triggers loading the queue, so it must be set only once and only
        // after the directory exists.
        initializeQueue();
    }

    abstract class FilePersistenceJob implements PersistenceTask {
        /**
         * Get the actual work done here
         */
        protected abstract void runTask() throws IOException;

        /**
         * Run the task, retrying up to five times on IO errors
         */
        public void run() throws IOException, InterruptedException {
            int exceptions = 0;
            while (true) {
                try {
                    runTask();
                } catch (IOException ex) {
                    // After five IO failures the last error goes to the caller.
                    if (++exceptions >= 5) {
                        throw ex;
                    }
                    Thread.sleep(100);
                    continue;
                }
                return;
            }
        }
    }

    /**
     * A class that deletes a persisted message's file
     *
     */
    class DeleteJob extends FilePersistenceJob {
        private Long messageId;

        DeleteJob(Long messageId) {
            this.messageId = messageId;
        }

        public void runTask() throws IOException {
            // Releases the slot before deleting, so the slot is freed even if the file cannot be
            // removed.
            String fileName = releaseFile(messageId);
            if (fileName != null) {
                File queueFile = new File(fileName);
                queueFile.delete();
            }
        }
    }

    /**
     * A class that retrieves dependent message from its file and
     * returns the object with the serialized data embedded
     *
     */
    class LoadJob extends FilePersistenceJob {
        private QueueObject queueObject;

        LoadJob(QueueObject queueObject) {
            this.queueObject = queueObject;
        }

        /**
         * Reads the stored message and copies its serialized data into the
         * queue object
         */
        public void runTask() throws IOException {
            // Get a file this message is stored in
            FileInputStream fis = new FileInputStream(requestFile(queueObject.getId()));
            try {
                JBossObjectInputStream ois = new JBossObjectInputStream(fis);
                try {
                    QueueObject qo;
                    try {
                        qo = (QueueObject) ois.readObject();
                        // Only the payload is copied; priority, receiver and expiry stay as they
                        // were in the queue object.
                        queueObject.serializedObject = qo.getSerializedObject();
                    } catch (ClassNotFoundException ex) {
                        logger.log(Level.SEVERE, ex.getMessage(), ex);
                    }
                } finally {
                    ois.close();
                }
            } finally {
                fis.close();
            }
        }
    }

    /**
     * An implementation of {@link PersistenceTask} that writes messages
     * to files
     */
    class InsertJob extends FilePersistenceJob {
        private QueueObject queueObject;

        InsertJob(QueueObject queueObject) {
            this.queueObject = queueObject;
        }

        /**
         * Persists the message into its file
         */
        public void runTask() throws IOException {
            // Get a file this message is stored in
            FileOutputStream fos = new FileOutputStream(requestFile(queueObject.getId()));
            try {
                JBossObjectOutputStream oos = new JBossObjectOutputStream(fos);
                try {
                    // The whole queue object, including expiry and payload, is written;
                    // initializeQueue relies on this to rebuild the queue from files alone.
                    oos.writeObject(queueObject);
                } finally {
                    oos.close();
                }
            } finally {
                fos.close();
            }
        }
    }
}
