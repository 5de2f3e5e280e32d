/*
 * Copies objects and converts them to and from byte arrays through two serialization formats: the
 * jb_ methods use JBoss Serialization streams, and the others use standard Java object streams.
 * Both writers create their own object stream over a ByteArrayOutputStream and hand them to
 * convertToByteArray, which writes, flushes and closes. copyObject is a deep copy made by a JBoss
 * write followed by a JBoss read. Each method maps null input to null output, and bytes should be
 * read back with the reader of the same format that wrote them.
 */
package com.braritro.framework.client.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

import org.jboss.serial.io.JBossObjectInputStream;
import org.jboss.serial.io.JBossObjectOutputStream;

/**
 * Utility class for copying objects to one another
 */
public class CopyObjectUtil {

	/**
	 * Copies object by serializing it to a byte array and reading it back
	 * 
	 * @param original
	 *            object to be copied
	 * @return copy of <code>original</code> object
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	@SuppressWarnings("unchecked")
	public static <E> E copyObject(E original) throws IOException, ClassNotFoundException {
		// A null original yields null, because both helpers pass null straight through; the
		// unchecked cast means a type mismatch surfaces only where the caller uses the result.
		return (E) jb_byteArrayToObject(jb_objectToByteArray(original));
	}

	/**
	 * Returns null for null instead of serializing a null reference, so the reader never sees a
	 * stream for it.
	 */
	public static byte[] jb_objectToByteArray(Object object) throws IOException {
		if (object == null) {
			return null;
		}
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			JBossObjectOutputStream objectOutputStream = new JBossObjectOutputStream(byteArrayOutputStream);
			return convertToByteArray(object, byteArrayOutputStream, objectOutputStream);
		} finally {
			byteArrayOutputStream.close();
		}
	}
	
	/**
	 * Takes ownership of objectOutputStream and closes it in every case. The flush must come
	 * before toByteArray, because the object stream buffers output and unflushed bytes would be
	 * missing from the returned array.
	 */
	public static byte[] convertToByteArray(Object object, ByteArrayOutputStream byteArrayOutputStream,
			ObjectOutputStream objectOutputStream) throws IOException {
		try {
			objectOutputStream.writeObject(object);

			objectOutputStream.flush();

			return byteArrayOutputStream.toByteArray();
		} finally {
			objectOutputStream.close();
		}
	}

	/**
	 * Reads with the JBoss stream's default class resolution; the overload at 157 passes a class
	 * loader to that stream instead.
	 */
	@SuppressWarnings("unchecked")
	public static <E> E jb_byteArrayToObject(byte[] byteBuffer) throws IOException, ClassNotFoundException {
		if (byteBuffer == null) {
			return null;
		}
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteBuffer);
		try {
			JBossObjectInputStream objectInputStream = new JBossObjectInputStream(byteArrayInputStream);
			try {
				return (E) objectInputStream.readObject();
			} finally {
				objectInputStream.close();
			}
		} finally {
			byteArrayInputStream.close();
		}
	}

	@SuppressWarnings("unchecked")
	public static <E> E jb_byteArrayToObject(byte[] byteBuffer, ClassLoader classLoader) throws IOException,
			ClassNotFoundException {
		if (byteBuffer == null) {
			return null;
		}
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteBuffer);
		try {
			JBossObjectInputStream objectInputStream = new JBossObjectInputStream(byteArrayInputStream, classLoader);
			try {
				return (E) objectInputStream.readObject();
			} finally {
				objectInputStream.close();
			}
		} finally {
			byteArrayInputStream.close();
		}
	}

	public static byte[] objectToByteArray(Object object) throws IOException {
		if (object == null) {
			return null;
		}
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			// ObjectOutputStream writes its stream header in this constructor, so the array always
			// begins with the header that ObjectInputStream expects.
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
			return convertToByteArray(object, byteArrayOutputStream, objectOutputStream);
		} finally {
			byteArrayOutputStream.close();
		}
	}

	public static Object byteArrayToObject(byte[] byteBuffer) throws IOException, ClassNotFoundException {
		if (byteBuffer == null) {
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

	/**
	 * Object input stream that resolves classes through the given class loader
	 */
	private static class ObjectInputStreamWithClassLoader extends ObjectInputStream {
		private ClassLoader classLoader;

		/**
		 * The superclass constructor reads and checks the stream header before classLoader is
		 * assigned; that is harmless because resolveClass only runs later, during readObject.
		 */
		ObjectInputStreamWithClassLoader(InputStream is, ClassLoader classLoader) throws IOException {
			super(is);
			this.classLoader = classLoader;
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			// Every class, including JDK and array classes, is loaded through the given loader only;
			// a null loader means the bootstrap loader.
			return Class.forName(desc.getName(), false, classLoader);
		}
	}

	public static Object byteArrayToObject(byte[] byteBuffer, ClassLoader classLoader) throws IOException,
			ClassNotFoundException {
		if (byteBuffer == null) {
			return null;
		}
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteBuffer);
		try {
			// Using the subclass makes every class in the stream resolve through classLoader
			// rather than the default lookup.
			ObjectInputStream objectInputStream = new ObjectInputStreamWithClassLoader(byteArrayInputStream, classLoader);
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
