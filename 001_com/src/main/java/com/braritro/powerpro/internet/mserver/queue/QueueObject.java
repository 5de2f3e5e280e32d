/*
 * Holds one queued message: an id, the payload as bytes, a priority, an optional receiver and an
 * expiry time in milliseconds. Ordering puts higher priority first and, within equal priority,
 * lower id first. Ids come from a shared static counter unless one is given. writeExternal and
 * readExternal define the stored format field by field; the persisted flag is not part of it.
 */
package com.braritro.powerpro.internet.mserver.queue;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class QueueObject implements Comparable<QueueObject>, Externalizable {
    /**
     * The next id handed out by the constructor that takes no id; MessageQueueFile sets it past
     * the highest stored id at startup.
     */
    public static long idGenerator=0;

    byte[] serializedObject;

    public void setSerializedObject(byte[] serializedObject) {
        this.serializedObject = serializedObject;
    }

    private Long id;
    private int priority=0;
    long expires;
    private int receiverId;
    private boolean persisted;

    /**
     * Externalizable deserialisation needs this public no-argument constructor; the fields are
     * then filled by readExternal.
     */
    public QueueObject(){}

    QueueObject(byte[] serializedObject, int priority, long expires, Integer receiverId, boolean persisted){
        this(idGenerator++, serializedObject, priority, expires, receiverId, persisted);
    }

    public byte[] getSerializedObject(){
        return serializedObject;
    }

    public Long getId(){
        return id;
    }

    public int getPriority(){
        return priority;
    }

    public Integer getReceiverId(){
        // A negative receiverId becomes null, which mirrors the -1 that the constructor stores for
        // a null receiver.
        return receiverId>=0?Integer.valueOf(receiverId):null;
    }

    QueueObject(long id,byte[] serializedObject, int priority, long expires, Integer receiverId, boolean persisted) {
        this.id = id;
        this.serializedObject = serializedObject;
        this.priority = priority;
        this.expires=expires;
        // -1 stands for "no receiver"
        this.receiverId=receiverId!=null?receiverId.intValue():-1;
        this.persisted=persisted;
    }

    public boolean isValid(){
        return expires>=System.currentTimeMillis();
    }

    @Override
    public int compareTo(QueueObject o) {
        // higher priority first, then by id
        int result=o.priority < priority ? -1 : o.priority == priority ? 0 : 1;
        if(result==0){
            result=id.compareTo(o.id);
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        QueueObject that=(QueueObject)obj;
        return that.id.equals(this.id);
    }

    @Override
    public int hashCode() {
        return 37+id.hashCode()*17+priority*17;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeLong(id);
        // The length prefix lets readExternal allocate an array of exactly that size before
        // readFully.
        out.writeInt(serializedObject.length);
        out.write(serializedObject);
        out.writeInt(priority);
        out.writeInt(receiverId);
        out.writeLong(expires);
    }

    @Override
    public void readExternal(ObjectInput in) throws ClassNotFoundException, IOException {
        // The fields must be read in exactly the order writeExternal wrote them; persisted is not
        // stored, so an object read back has it false.
        id=in.readLong();
        int len=in.readInt();
        serializedObject=new byte[len];
        in.readFully(serializedObject);
        priority=in.readInt();
        receiverId=in.readInt();
        expires=in.readLong();
    }

    public boolean isPersisted() {
        return persisted;
    }
}
