/*
 * Resolves display names: text starting with "@" is read as a class name and key separated by a
 * colon, and the key is passed by reflection to that class's static getString(String); any other
 * text is returned unchanged.
 */
package com.braritro.framework.client.util;

import com.braritro.framework.util.client.StringUtil;

import java.lang.reflect.Method;

public class MessagesHelper  {
	public static String getDisplayName(String name) {
	    try {
    		if(StringUtil.isEmpty(name)) {
    		    return name;
    		}
    		
    		if(!name.startsWith("@")) {
    		      return name;
	        }
		
    		// A reference with no colon fails on nameRef[1], and every failure, such as a missing
    		// class or method, is rethrown wrapped in a RuntimeException.
    		String[] nameRef = name.substring(1).split(":");
    		String messageClass = nameRef[0];
    		String messageId = nameRef[1];
	        Class<?> cl = Class.forName(messageClass);
	        Method m = cl.getMethod("getString", new Class[]{String.class});
	        return m.invoke(cl, new Object[]{messageId}).toString();
	    } catch (Exception ex) {
		throw new RuntimeException(ex);
	    }
	}
}
