/*
 * Defines the callback contract for install progress reporting. beginInstallProcess opens a
 * min/max range, with or without a message. Callers then append progress values, plain messages or
 * error messages, and showProgress receives a list of runnables to present.
 */
package com.braritro.framework.installer.client;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public interface InstallerProgress {
	void beginInstallProcess(String message, int minValue, int maxValue)  throws InvocationTargetException, InterruptedException;

	void beginInstallProcess(int minValue, int maxValue)  throws InvocationTargetException, InterruptedException;

	void appendProgress(String message, int value) throws InvocationTargetException, InterruptedException;

	void appendProgress(int value) throws InvocationTargetException, InterruptedException;

	void appendMessage(String message) throws InvocationTargetException, InterruptedException;

	void appendErrorMessage(String message) throws InvocationTargetException, InterruptedException;

	void showProgress(List<? extends Runnable> runnables);
}
