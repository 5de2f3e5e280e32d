/*
 * Frames payloads on a byte stream and reads them back. writeObject sends this sequence: a
 * sixteen-byte marker, the byte 1, the marker again, the byte 2, a four-byte big-endian length, a
 * flag byte saying whether the payload is text, the payload, and a trailing more-data byte.
 * readObject reverses this. catchMarker skips input up to the marker followed by 2, then the
 * length and flag are read, fillBuffer collects the payload, and a non-text payload is
 * deserialized with JBoss serialization. readObject leaves the trailing more-data byte in the
 * stream for checkForMore.
 */
package com.braritro.powerpro.internet.mserver.queue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jboss.serial.io.JBossObjectInputStream;

/**
 * Base thread class for reading and writing marker-framed packets over streams.
 *
 */
public class BaseThread  extends Thread {

    private static final Logger logger = Logger.getLogger(BaseThread.class.getName());

    /**
     * Compared against InputStream.read() results, which range from 0 to 255, so the entries are
     * unsigned ints rather than bytes; writeBuffer sends each one as its low byte.
     */
    private static final int[] MARKER = {
        0x99,0x44,0x22,0xff,
        0x33,0xa6,0x95,0x23,
        0x45,0xf2,0xab,0x95,
        0xa2,0xed,0x59,0xa1
    };

    private static final int ONE_MINUTE = 60000;

    private InputStream inputStream;

    private OutputStream outputStream;

    public void setInputStream(InputStream in) {
        this.inputStream = in;
    }


    public void setOutputStream(OutputStream o) {
        this.outputStream = o;
    }

    /**
     * Creates a new thread with the specified name.
     *
     * @param s
     *            the String to use for the thread name.
     */
    public BaseThread(String s) {
        super(s);
    }

    /**
     * Reads until the buffer is full and returns false if the timeout passes first. start is reset
     * after every chunk, so the timeout limits the gap between reads, not the whole transfer. A
     * read returning 0 or -1 ends with an IOException.
     */
    private boolean fillBuffer(byte[] buffer, long timeOut) throws IOException {
        int pos = 0;
        long start = System.currentTimeMillis();
        while (pos < buffer.length && System.currentTimeMillis() - start < timeOut) {
            int len = inputStream.read(buffer, pos, buffer.length - pos);
            if (len <= 0) {
                throw new IOException("Socket is closed");
            }
            pos += len;
            start = System.currentTimeMillis();
        }
        if (pos != buffer.length) {
            System.out.println(pos + ":" + buffer.length);
            return false;
        }
        return true;
    }

    /**
     * Reads the more-data byte that writeObject puts after the payload and returns true only for
     * the value 1. Call it right after readObject; otherwise a later catchMarker discards that
     * byte as a skipped byte.
     */
    protected boolean checkForMore() throws IOException {
        if (inputStream == null) {
            return false;
        }
        int data = inputStream.read();
        if (data < 0) {
            throw new IOException("Socket is closed");
        }
        return data == 1;
    }

    protected Object readObject() throws IOException {
        if (inputStream == null) {
            return null;
        }

        boolean readMore = false;
        if (!catchMarker()) {
            return null;
        }

        byte[] buffer = new byte[4];
        if (!fillBuffer(buffer, TEN_SECONDS)) {
            logger.log(Level.SEVERE, "Unable to read packet length");
            return null;
        }

        // Big-endian, so the bytes {0, 0, 1, 2} give 258. A first byte of 0x80 or more gives a
        // negative length, which is rejected below.
        int len = byteToInt(buffer);
        if (len < 0) {
            logger.log(Level.SEVERE, "Invalid packet length: " + len);
            return null;
        }
        buffer = new byte[len];

        // The flag byte sits between the length and the payload. A -1 at the end of the stream
        // also counts as not text.
        boolean isString = inputStream.read() == 1;

        readMore = fillBuffer(buffer, TEN_SECONDS);

        if (readMore) {
            if (!isString) {
                long start = System.currentTimeMillis();

                try {
                    InputStream is = new ByteArrayInputStream(buffer);
                    JBossObjectInputStream ois = new JBossObjectInputStream(is);
                    Object object = null;
                    try {
                        object = ois.readObject();
                    } catch (ClassNotFoundException cnfe) {
                        logger.log(Level.SEVERE, cnfe.getMessage(), cnfe);
                    } finally {
                        ois.close();
                    }

                    // If the class is missing or the stream held null, execution falls through and
                    // the payload is returned decoded as UTF-8 text.
                    if (object != null) {
                        return object;
                    }
                } finally {
                    // Placed in finally, so the decode time is logged even when deserialization
                    // throws an IOException.
                    logger.log(Level.FINE, String.format("Total time to decode %1$d bytes: %2$dms(%3$s)", buffer.length, System.currentTimeMillis()-start, Thread.currentThread().getName()));
                }
            }

            return new String(buffer, "utf-8");
        } else {
            System.out.println("Invalid read");
            return null;
        }
    }

    private String getLast16Bytes(byte[] buffer) {
        StringBuilder builder = new StringBuilder();

        // Starts 16 bytes before the end, or at 0 for shorter buffers, so at most 16 bytes are
        // formatted as hex.
        int pos = buffer.length>16?buffer.length-16:0;
        while (pos < buffer.length) {
            builder.append(String.format("%1$x", buffer[pos])).
                    append(", ");
            pos++;
        }
        return builder.toString();
    }

    /**
     * Skips input until a marker followed by the marker number 2 has been read.
     */
    private boolean catchMarker() throws IOException {
        int markerNum = 0;

        // Repeats the marker search until the byte after a marker is 2 or more. The first marker
        // of a frame is followed by 1, so the search passes both markers.
        while (markerNum<2) {
            int[] markerBuffer = new int[MARKER.length];
            int invalidBytes = 0;
            int pos = 0;

            ArrayList<String> invalidBytesAsHex = new ArrayList<String>();
            while (true) {
                while (pos < MARKER.length) {
                    markerBuffer[pos] = inputStream.read();
                    if (markerBuffer[pos] < 0) {
                        throw new IOException("Socket is closed");
                    }
                    pos++;
                }

                // Sliding window example: the bytes read are X, then the 16 marker values. The
                // first comparison fails, X is dropped, the rest shift left, and one more byte
                // fills the last slot, so the next comparison matches.
                if (Arrays.equals(MARKER, markerBuffer)) {
                    break;
                }

                // drop the first byte and read one more at the end
                invalidBytes++;
                // Drops pos to 15 so the inner loop reads exactly one byte into the freed last
                // slot.
                pos--;
                invalidBytesAsHex.add(String.format("%1$x", markerBuffer[0]));

                for (int f=0;f<MARKER.length-1;f++) {
                    markerBuffer[f] = markerBuffer[f+1];
                }
            }

            if (invalidBytes > 0) {
                System.out.println("Invalid bytes: " + invalidBytes);
                StringBuilder builder = new StringBuilder();
                for (String val : invalidBytesAsHex) {
                    builder.append(val).append(", ");
                }
                System.out.println("Invalid bytes: " + builder.toString());
                logger.log(Level.SEVERE,
                        "Invalid marker. " + invalidBytes + " has been ignored.");
            }

            markerNum = inputStream.read();
        }

        return true;
    }

    private static final long TEN_SECONDS = 10000l;

    /**
     * Inverse of intToByte. Masking each byte with 0xFF stops negative byte values from
     * sign-extending into the higher bits.
     */
    public static int byteToInt(byte[] value) {
	  return (value[3] & 0xFF) |
		     (value[2] & 0xFF) << 8 |
		     (value[1] & 0xFF) << 16 |
		     (value[0] & 0xFF) << 24;
    }

    /**
     * Splits the value big-endian, so 258 becomes {0, 0, 1, 2}.
     */
    public static byte[] intToByte(int value) {
        byte[] len = new byte[4];

        len[0] = (byte) ((value >> 24) & 0xFF);
        len[1] = (byte) ((value >> 16) & 0xFF);
        len[2] = (byte) ((value >> 8) & 0xFF);
        len[3] = (byte) (value & 0xFF);

        return len;
    }

    public void writeObject(byte[] xmlBuffer, boolean isString, boolean hasMore) throws IOException, InterruptedException {
        // With no output stream set, nothing is written.
        if (outputStream == null) {
            return;
        }

        byte[] len = intToByte(xmlBuffer.length);

        // Locking on the shared stream stops frames written by different threads from
        // interleaving.
        synchronized(outputStream) {
            writeBuffer(MARKER);
            outputStream.write(1);
            writeBuffer(MARKER);
            outputStream.write(2);
            outputStream.write(len);
            outputStream.write(isString?1:0);
            outputStream.write(xmlBuffer);
            outputStream.write(hasMore?1:0);
        }
    }

    private void writeBuffer(int[] buffer) throws IOException {
        for (int f=0;f<buffer.length;f++) {
            outputStream.write(buffer[f]);
        }
    }
}
