/*
 * Implements the same packet protocol as BaseRunnable on a Thread, but each instance is fixed at
 * construction as either a reader or a writer. The constructor taking an InputStream leaves the
 * output null, so writeData does nothing. The one taking an OutputStream leaves the input null, so
 * readObject returns null and checkForMore returns false. A packet is a four-byte big-endian
 * length, a string flag byte, the payload and a has-more byte, and readers call readObject then
 * checkForMore for each packet. The class also holds the deserialization filter and the public
 * length codecs that BaseRunnable's reads rely on.
 */
package com.braritro.powerpro.internet.mserver.queue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;

public class BaseThread extends Thread {

    private static final Logger logger = Logger.getLogger(BaseThread.class.getName());
    private static final int ONE_MINUTE = 60 * 1000;
    /** What a packet may hold: the agents' own classes, JDK values and snmp4j variables. */
    static final ObjectInputFilter PACKET_FILTER = ObjectInputFilter.Config.createFilter(
            "java.lang.*;java.util.*;java.net.*;java.math.*;java.sql.*;org.snmp4j.smi.*;com.braritro.**;!*");
    /**
     * Each constructor sets one of these two final streams and leaves the other null, so an
     * instance only ever reads or only ever writes.
     */
    private final InputStream inputStream;
    private final OutputStream outputStream;

    protected BaseThread(String name, InputStream inputStrem) {
        super(name);
        inputStream = inputStrem;
        outputStream = null;
    }

    protected BaseThread(String name, OutputStream outputStream) {
        super(name);
        this.outputStream = outputStream;
        inputStream = null;
    }

    /**
     * Fills the whole buffer or returns false. The elapsed time is measured from the most recent
     * successful read and checked only between reads. A read reporting end of stream throws, and a
     * zero-length buffer succeeds immediately.
     */
    private boolean fillBuffer(final byte[] buffer, final long timeOut) throws IOException {
        int pos = 0;
        int len;

        long startTime = System.currentTimeMillis();
        while (pos < buffer.length && (System.currentTimeMillis() - startTime) < timeOut) {
            len = inputStream.read(buffer, pos, buffer.length - pos);
            if (len <= 0) {
                throw new IOException("Socket is closed");
            }
            pos += len;
            startTime = System.currentTimeMillis();
        }
        if (pos != buffer.length) {
            System.out.println(pos + ":" + buffer.length);
            return false;
        }
        return true;
    }

    protected boolean checkForMore() throws IOException {
        if (inputStream == null) {
            return false;
        }
        // Reads the has-more byte that ends each packet; only the value 1 means more packets
        // follow.
        int data = inputStream.read();
        if (data < 0) {
            throw new IOException("Socket is closed");
        }
        return (data == 1);
    }

    protected Object readObject() throws IOException {
        if (inputStream == null) {
            return null;
        }
        /**
         * Read packet length
         */
        byte[] buffer = new byte[4];
        if (!fillBuffer(buffer, 10 * 1000)) {
            logger.log(Level.SEVERE, "Unable to read packet length");
            return null;
        }
        // Decoded big-endian; a negative result, from a first byte of 0x80 or above, is rejected
        // before any payload array is allocated.
        final int len = byteToInt(buffer);
        if (len < 0) {
            throw new IOException("Invalid packet length: " + len);
        }
        buffer = new byte[len];
        // End of stream here yields -1, which is treated as an object packet; the following fill
        // then throws if the length is non-zero.
        final boolean isString = (inputStream.read() == 1);
        boolean readResult = fillBuffer(buffer, 10 * 1000);
        if (readResult) {
            if (isString) {
                return new String(buffer, "utf-8");
            }
            long start = System.currentTimeMillis();
            try {
                final InputStream is = new ByteArrayInputStream(buffer);
                // A zero-length object payload makes this constructor throw EOFException because
                // there is no stream header.
                final ObjectInputStream ois = new ObjectInputStream(is);
                // Classes directly in the listed java and snmp4j packages are accepted (a trailing
                // .* excludes subpackages), anything under com.braritro is accepted through .**,
                // and !* rejects the rest; a rejection surfaces as InvalidClassException.
                ois.setObjectInputFilter(PACKET_FILTER);
                Object object = null;
                try {
                    object = ois.readObject();
                } catch (ClassNotFoundException cnfe) {
                    logger.log(Level.SEVERE, cnfe.getMessage(), cnfe);
                } finally {
                    ois.close();
                }
                // A ClassNotFoundException and a serialized null both leave object null and fall
                // through to the null return below.
                if (object != null) {
                    return object;
                }
            } finally {
                // Logged in finally so the decode time is recorded even when deserialization
                // throws.
                logger.log(Level.FINE, String.format("Total time to decode %1$d bytes: %2$dms(%3$s)", buffer.length, System.currentTimeMillis() - start, Thread.currentThread().getName()));
            }
        }
        System.out.println("Invalid read");
        return null;
    }

    private String getLast16Bytes(final byte[] buffer) {
        final StringBuilder builder = new StringBuilder();
        int pos = buffer.length > 16 ? buffer.length - 16 : 0;
        for (; pos < buffer.length; pos++) {
            builder.append(String.format("%1$x", buffer[pos])).append(", ");
        }
        return builder.toString();
    }

    /**
     * Big-endian decode: {0x7F, 0xFF, 0xFF, 0xFF} gives Integer.MAX_VALUE, and {0x80, 0x00, 0x00,
     * 0x00} gives Integer.MIN_VALUE, which readObject rejects as a length.
     */
    public static int byteToInt(final byte[] value) {
        return value[3] & 0xff | (value[2] & 0xff) << 8 | (value[1] & 0xff) << 16 | (value[0] & 0xff) << 24;
    }

    /**
     * Inverse of byteToInt, high byte first; 258 encodes as {0x00, 0x00, 0x01, 0x02}.
     */
    public static byte[] intToByte(final int value) {
        final byte[] len = new byte[4];
        len[0] = (byte) ((value >> 24) & 0xff);
        len[1] = (byte) ((value >> 16) & 0xff);
        len[2] = (byte) ((value >> 8) & 0xff);
        len[3] = (byte) (value & 0xff);

        return len;
    }

    /**
     * Sends one packet in the order readObject and checkForMore consume it; the lock on the stream
     * keeps concurrent callers' packets whole. Nothing is flushed here.
     */
    protected void writeData(final byte[] buffer, final boolean isString, final boolean hasMore) throws IOException, InterruptedException {
        if ((outputStream != null) && (buffer != null)) {
            final byte[] len = intToByte(buffer.length);
            synchronized (outputStream) {
                outputStream.write(len);
                outputStream.write(isString ? 1 : 0);
                outputStream.write(buffer);
                outputStream.write(hasMore ? 1 : 0);
            }
        }
    }
    private static final long TEN_SECONDS = 10 * 1000;
}
