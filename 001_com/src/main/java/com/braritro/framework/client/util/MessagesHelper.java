package com.braritro.framework.client.util;

import java.lang.reflect.Method;

public class MessagesHelper {
	/**
	 * Resolves names of the form "@messageClass:messageId" through the static
	 * <code>getString</code> method of the message class; other names are returned unchanged
	 */
	public static String getDisplayName(String name) {
		try {
			if (name == null || !name.startsWith("@")) {
				return name;
			}
			// A missing ":" makes nameRef[1] throw, which is rethrown as RuntimeException like any
			// lookup or invocation failure.
			String[] nameRef = name.substring(1).split(":");
			String messageClass = nameRef[0];
			String messageId = nameRef[1];
			
			Class<?> cl = Class.forName(messageClass);
			Method m = cl.getMethod("getString", new Class[]{String.class});
			// getString is invoked as a static method; a null result throws NullPointerException.
			return m.invoke(cl, new Object[]{messageId}).toString();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
}
