/*
 * Keeps queued messages as one file per message under a directory given through setDbDirectory,
 * and supplies the MessageQueue base class with insert, load and delete jobs. Each message id gets
 * a numbered slot: the subdirectory is slot / 32 and the file is slot mod 32, both as two digits.
 * The jobs share this mapping through usedFiles and fileNameMap. setDbDirectory must be called
 * before use: it scans the stored files, deletes expired or unreadable ones, registers the rest
 * with their slots, moves the id counter past the highest stored id, and then runs the base
 * initialisation.
 */
package com.braritro.powerpro.internet.mserver.queue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class MessageQueueFile extends MessageQueue{
    private static final String FILE_SEPARATOR = "file.separator";
    private static final Logger logger=Logger.getLogger(MessageQueueFile.class.getName());

    /**
     * Posts 2000 messages, then pops until popMessage returns null, confirming and printing each
     * id, and repeats this without end; any exception stops the loop with a stack trace.
     */
    public static void main(String[] arg){
        try {
            new MessageQueueFile().setDbDirectory("c:\\temp");
            for(;;) {
                for (int i = 0; i < 2000; i++) {
                    MessageQueue.getMessageQueue().postMessage("message " + i, 0, 1000L, 1, true);
                }

                QueueObject qo;
                while ((qo = MessageQueue.getMessageQueue().popMessage(1, false)) != null) {
                    MessageQueue.getMessageQueue().confirmMessage(qo.getId());
                    System.out.println(qo.getId());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each factory wraps the queue object or id in a job, and the job's run() goes through the
     * retry loop of FilePersistenceJob.
     */
    @Override
    protected PersistenceTask getLoadJob(QueueObject result) {
        return new LoadJob(result);
    }

    @Override
    protected PersistenceTask getDeleteJob(Long messageId) {
        return new DeleteJob(messageId);
    }

    @Override
    protected PersistenceTask getInsertJob(QueueObject queueObject) {
        return  new InsertJob(queueObject);
    }

    /** Runs the file operation, retrying up to 5 times on I/O errors. */
    abstract class FilePersistenceJob implements PersistenceTask {
        protected abstract void runTask() throws IOException;

        @Override
        public void run() throws IOException, InterruptedException {
            // After five failed tries the last error goes to the caller; the sleep lets a
            // transient lock or disk hiccup clear.
            int exceptions=0;
            while (true) {
                try {
                    runTask();
                    break;
                } catch (IOException ex) {
                    // The counter is checked after it is incremented, so runTask is tried five
                    // times in all: failures one to four sleep and retry, and the fifth rethrows.
                    if (++exceptions >= 5) {
                        throw ex;
                    }
                    // An InterruptedException from the sleep is not retried; run() declares it and
                    // passes it on.
                    Thread.sleep(100);
                }
            }
        }
    }

    /**
     * Read once at class load, and used both to normalise dbDirectory and to build the
     * subdirectory and file paths.
     */
    private static String separator=System.getProperty(FILE_SEPARATOR);

    /**
     * The index is the slot number and the value is the message id holding it, or null for a free
     * slot; the list only grows, and freed slots are reused lowest first through indexOf(null).
     */
    private List<Long> usedFiles=new ArrayList<Long>();
    /**
     * Maps a message id to its full file path, so once an id has a file, later loads and writes
     * reuse that same file.
     */
    private Map<Long,String> fileNameMap=new HashMap<Long, String>();


    /**
     * Returns the already mapped file if there is one; otherwise it claims a slot, creates the
     * subdirectory if needed, records the path and returns it. Example: slot 70 gives parentIndex
     * 2 and file index 6, so the path is dbDirectory + "02" + separator + "06.queue".
     */
    private File requestFile(Long queueId){
        if(fileNameMap.containsKey(queueId)){
            return new File(fileNameMap.get(queueId));
        }
        int freeIndex=usedFiles.indexOf(null);
        if(freeIndex<0) {
            usedFiles.add(queueId);
            freeIndex=usedFiles.size()-1;
        }else{
            usedFiles.set(freeIndex,queueId);
        }
        // 32 files per subdirectory
        int parentIndex=freeIndex/32;
        // For a non-negative slot, masking with 0x1f equals slot mod 32, so file names run from 00
        // to 31.
        freeIndex=freeIndex & 0x1f;
        // %3$s is dbDirectory, which setDbDirectory has already ended with the separator, so the
        // two-digit index is appended to it directly.
        File directory=new File(String.format("%3$s%1$02d",parentIndex,separator,dbDirectory));
        if(!directory.exists()){
            // File.mkdir creates only this last level, so dbDirectory itself must already exist.
            directory.mkdir();
        }
        String fileName=String.format("%4$s%1$02d%2$s%3$02d.queue",parentIndex,separator,freeIndex,dbDirectory);
        fileNameMap.put(queueId,fileName);
        return new File(fileName);
    }

    /**
     * Frees the slot held by the id so requestFile can hand it out again, and returns the removed
     * path, or null when the id had no file.
     */
    private String releaseFile(Long queueId){
        int freeIndex=usedFiles.indexOf(queueId);
        if(freeIndex>=0){
            usedFiles.set(freeIndex,null);
        }
        return fileNameMap.remove(queueId);
    }

    class DeleteJob extends FilePersistenceJob {
        private Long messageId;

        DeleteJob(Long messageId) {
           this.messageId = messageId;
        }

        @Override
        public void runTask() throws IOException {
            String fileName=releaseFile(messageId);
            // A null path means the id never had a file or was already released, so nothing is
            // deleted.
            if(fileName!=null){
                File queueFile=new File(fileName);
                queueFile.delete();
            }
        }
    }

    class LoadJob extends FilePersistenceJob {

        private QueueObject queueObject;

        LoadJob(QueueObject queueObject) {
            this.queueObject=queueObject;
        }

        @Override
        public void runTask() throws IOException {
            FileInputStream fis=new FileInputStream(requestFile(queueObject.getId()));
            try{
                ObjectInputStream ois=new ObjectInputStream(fis);
                try{
                    // A ClassNotFoundException is logged and leaves the payload unchanged; it is
                    // not an IOException, so it is not retried.
                    QueueObject qo=(QueueObject)ois.readObject();
                    // Only the payload bytes are copied into the caller's object; its id,
                    // priority, receiver and expiry stay as they were.
                    queueObject.serializedObject=qo.getSerializedObject();
                }catch (ClassNotFoundException ex){
                    logger.log(Level.SEVERE,ex.getMessage(), ex);
                }finally {
                    ois.close();
                }
            }finally {
                fis.close();
            }
        }
    }


    class InsertJob extends FilePersistenceJob {

        private QueueObject queueObject;

        InsertJob(QueueObject queueObject) {
            this.queueObject=queueObject;
        }

        @Override
        public void runTask() throws IOException {
            // FileOutputStream truncates the file, so a retry or a reused slot replaces the
            // earlier content, and writeObject goes through QueueObject.writeExternal.
            FileOutputStream fos=new FileOutputStream(requestFile(queueObject.getId()));
            try{
                ObjectOutputStream oos=new ObjectOutputStream(fos);
                try{
                    oos.writeObject(queueObject);
                }finally {
                    oos.close();
                }
            }finally {
                fos.close();
            }
        }
    }

    /**
     * Only subdirectories whose names begin with a digit are scanned, matching the numbered
     * directories that requestFile creates.
     */
    @Override
    protected void initializeQueue() {
        long maxId = -1;
        File dbDirectoryFile = new File(dbDirectory);
        File[] parentDirectories = dbDirectoryFile.listFiles();
        assert parentDirectories != null;
        for (File parentDir : parentDirectories) {
            if (parentDir.isDirectory() && Character.isDigit(parentDir.getName().charAt(0))) {
                File[] queueFiles = parentDir.listFiles();
                if (queueFiles == null || queueFiles.length == 0) {
                    // The directory is empty at this point, so File.delete can remove it.
                    parentDir.delete();
                } else {
                    for (File queueFile : queueFiles) {
                        if (queueFile.getName().endsWith(".queue")) {
                            try {
                                FileInputStream fis=new FileInputStream(queueFile);
                                QueueObject qobject=null;
                                try {
                                    ObjectInputStream ois=new ObjectInputStream(fis);
                                    try {
                                        // An unknown class stops the whole initialisation as a
                                        // RuntimeException, while an IOException deletes just that
                                        // file and the scan continues.
                                        qobject = (QueueObject) ois.readObject();
                                    } catch(ClassNotFoundException e){
                                        throw new RuntimeException(e);
                                    } finally {
                                        ois.close();
                                    }
                                } finally {
                                        fis.close();
                                }
                                // An expired message is removed from disk and never queued; the
                                // boundary matches isValid, where an expiry equal to now still
                                // counts as valid.
                                if(qobject.expires<System.currentTimeMillis()){
                                    queueFile.delete();
                                }else {
                                    appendMessage(qobject.getId(), qobject.getSerializedObject(), qobject.getPriority(),
                                            qobject.getReceiverId(), qobject.expires, true);
                                    // The file and its slot are recorded so the message's delete
                                    // removes this file and new messages do not take the slot.
                                    int slot = Integer.parseInt(parentDir.getName()) * 32 + Integer.parseInt(queueFile.getName().substring(0, 2));
                                    while (usedFiles.size() <= slot) usedFiles.add(null);
                                    // Example: file 06.queue in directory 02 gives slot 2*32+6 =
                                    // 70; the list is padded with nulls up to index 70 so that set
                                    // can succeed.
                                    usedFiles.set(slot, qobject.getId());
                                    // The stored path is built from dbDirectory, in the same form
                                    // that requestFile builds.
                                    fileNameMap.put(qobject.getId(), queueFile.getPath());
                                    if(maxId<qobject.getId()) maxId=qobject.getId();
                                }
                            } catch (IOException ex) {
                                queueFile.delete();
                            }
                        }
                    }
                }
            }
        }
        // The next id is one past the largest kept id, or 0 when nothing was kept; for example,
        // kept ids 4 and 9 give 10.
        if(maxId<0){
            maxId=0;
        }else {
            maxId++;
        }
        // This static counter supplies the ids for QueueObject's constructor that takes no id, so
        // new messages do not collide with reloaded ones.
        QueueObject.idGenerator=maxId;
        try {
            // The base initialisation runs only after all stored messages and slots are
            // registered, and any checked exception from it is wrapped.
            super.initializeQueue();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private String dbDirectory;
    protected MessageQueueFile(){}

    /**
     * For example, "c:\\temp" becomes "c:\\temp\\" when the separator is a backslash; the
     * directory is then scanned at once by initializeQueue.
     */
    public void setDbDirectory(String dbDirectory){
        if(!dbDirectory.endsWith(separator))
            dbDirectory+= separator;
        this.dbDirectory=dbDirectory;
        initializeQueue();
    }
}
