/*
 * Turns objects into byte arrays and back with the java.io object streams, and makes copies by
 * chaining the two directions. Every writer passes through convertToByteArray, which writes one
 * object, flushes and returns the buffer. Readers either use the stream's default class resolution
 * or a private subclass that resolves each class by name through a loader the caller supplies. The
 * jb_ and plain methods produce and read the same format; the jb_ readers only add an unchecked
 * cast to the caller's type. No state is kept between calls.
 */
package com.braritro.framework.client.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

/**
 * Copies objects and converts them to and from bytes by standard Java serialization (JBoss
 * Serialization cannot read maps back on Java 17, so the jb_ methods use the java.io streams too).
 * A null input gives null.
 */
public class CopyObjectUtil {

    /**
     * A deep copy made by a serialization round trip. The whole object graph must be
     * serializable.
     */
    public static <E> E copyObject(E original) throws IOException, ClassNotFoundException
    {
	// The cast to E is unchecked because of erasure, so a type mismatch shows up only as a
	// ClassCastException where the caller uses the copy.
	return jb_byteArrayToObject(jb_objectToByteArray(original));
    }

    /**
     * Resolving classes through classLoader lets the copy be built from classes that the default
     * resolution of ObjectInputStream cannot see.
     */
    public static <E> E copyObject(E original, ClassLoader classLoader) throws IOException, ClassNotFoundException
    {
	return jb_byteArrayToObject(jb_objectToByteArray(original), classLoader);
    }

    public static byte[] jb_objectToByteArray(Object object) throws IOException
    {
	if (object == null)
	{
	    return null;
	}
	// Closing this stream in finally does not affect the result, because toByteArray has already
	// returned a copy of the buffer.
	ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	try {
	    // The constructor writes the stream header at once, so every array produced here begins
	    // with it.
	    ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
	    return convertToByteArray(object, byteArrayOutputStream, objectOutputStream);
	} finally {
	    byteArrayOutputStream.close();
	}
    }

    /**
     * The caller must pass an objectOutputStream that writes into byteArrayOutputStream, or the
     * returned bytes will not hold the object; the object stream is closed even when writeObject
     * throws.
     */
    public static byte[] convertToByteArray(Object object, ByteArrayOutputStream byteArrayOutputStream, ObjectOutputStream objectOutputStream) throws IOException {
	try {
	    objectOutputStream.writeObject(object);
	    // The flush is needed before toByteArray because ObjectOutputStream buffers block data
	    // internally, and without it the tail of the object could be missing from the array.
	    objectOutputStream.flush();

	    return byteArrayOutputStream.toByteArray();
	} finally {
	    objectOutputStream.close();
	}
    }

    public static <E> E jb_byteArrayToObject(byte[] byteBuffer) throws IOException, ClassNotFoundException
    {
	if (byteBuffer == null)
	{
	    return null;
	}
	ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteBuffer);
	try {
	    // The constructor reads and checks the header, so an empty or corrupt array fails here
	    // with an IOException before readObject runs.
	    ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
	    try {
		return (E)objectInputStream.readObject();
	    } finally {
		objectInputStream.close();
	    }
	} finally {
	    byteArrayInputStream.close();
	}
    }

    public static <E> E jb_byteArrayToObject(byte[] byteBuffer, ClassLoader classLoader) throws IOException, ClassNotFoundException
    {
	if (byteBuffer == null)
	{
	    return null;
	}
	ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteBuffer);
	try {
	    // All class lookups for this stream go through resolveClass below, which uses classLoader.
	    ObjectInputStream objectInputStream = new ObjectInputStreamWithClassLoader(byteArrayInputStream, classLoader);
	    try {
		return (E)objectInputStream.readObject();
	    } finally {
		objectInputStream.close();
	    }
	} finally {
	    byteArrayInputStream.close();
	}
    }

    /**
     * Produces the same bytes as jb_objectToByteArray.
     */
    public static byte[] objectToByteArray(Object object) throws IOException
    {
	if (object == null)
	{
	    return null;
	}
	ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	try {
	    ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
	    return convertToByteArray(object, byteArrayOutputStream, objectOutputStream);
	} finally {
	    byteArrayOutputStream.close();
	}
    }

    public static Object byteArrayToObject(byte[] byteBuffer) throws IOException, ClassNotFoundException
    {
	if (byteBuffer == null)
	{
	    return null;
	}
	ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteBuffer);
	try {
	    ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
	    try {
		return objectInputStream.readObject();
	    } finally {
		objectInputStream.close();
	    }
	} finally {
	    byteArrayInputStream.close();
	}
    }

    private static class ObjectInputStreamWithClassLoader extends ObjectInputStream
    {
	private ClassLoader classLoader;

	ObjectInputStreamWithClassLoader(InputStream inputStream, ClassLoader classLoader) throws IOException
	{
	    super(inputStream);
	    this.classLoader = classLoader;
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
	{
	    // Every class in the stream is resolved by name through the supplied loader (null: the
	    // bootstrap loader of a JDK class); Class.forName also resolves array names.
	    return Class.forName(desc.getName(), false, classLoader);
	}
    }


    /**
     * Same as the jb_ variant with a loader, but returns Object without a cast.
     */
    public static Object byteArrayToObject(byte[] byteBuffer, ClassLoader classLoader) throws IOException, ClassNotFoundException
    {
	if (byteBuffer == null)
	{
	    return null;
	}
	ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteBuffer);
	try {
	    ObjectInputStream objectInputStream = new ObjectInputStreamWithClassLoader(byteArrayInputStream,classLoader);
	    try {
		return objectInputStream.readObject();
	    } finally {
		objectInputStream.close();
	    }
	} finally {
	    byteArrayInputStream.close();
	}
    }
}
