/*
 * Reads the FrameworkItem annotation of a class to get its name, description, version and enabled
 * flag, and returns fixed defaults when the class has no annotation. The name can be localized by
 * reflectively calling a static getString(String) on the annotation's localization class.
 */
package com.braritro.framework.client.base;

import com.braritro.framework.client.annotation.FrameworkItem;

import java.lang.reflect.Method;

public class FrameworkItemHelper {

	public static String getItemName(Class<?> clz) {
		String name = "";
		FrameworkItem fwItemAnnotation = clz.getAnnotation(FrameworkItem.class);
		if (fwItemAnnotation != null) {
			name = fwItemAnnotation.name();
			// Object.class here means no localization class is set; any reflection failure, such
			// as a missing getString, keeps the untranslated name.
			if (fwItemAnnotation.localizationClass() != Object.class) {				
				Class<?> localeClass = fwItemAnnotation.localizationClass();
				try{
					Method getStringMethod = localeClass.getMethod("getString", String.class);
					name = (String)getStringMethod.invoke(localeClass, name);
				} catch (Exception e) {
					// localization failed, keep the untranslated name
				}
			}
		}
		return name;
	}
	
	
	public static String getItemDescription(Class<?> clz) {
		FrameworkItem fwItemAnnotation = clz.getAnnotation(FrameworkItem.class);
		if (fwItemAnnotation != null) return fwItemAnnotation.description();
		return "";
	}
	
	
	public static String getItemVersion(Class<?> clz) {
		FrameworkItem fwItemAnnotation = clz.getAnnotation(FrameworkItem.class);
		if (fwItemAnnotation != null) return fwItemAnnotation.version();
		// Unannotated classes report version 0.1 and, below, count as enabled.
		return "0.1";
	}
	
	public static boolean isEnabled(Class<?> clz) {
		FrameworkItem fwItemAnnotation = clz.getAnnotation(FrameworkItem.class);
		if (fwItemAnnotation != null) return fwItemAnnotation.enabled();
		return true;
	}
}
