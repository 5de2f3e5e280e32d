/*
 * Callback contract through which an installer reports progress. A begin call sets the min and max
 * range, optionally with a subject. Append calls advance the value and add normal or error
 * messages, and showProgress receives the list of tasks to run.
 */
package com.braritro.framework.installer;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public interface InstallerProgress {
    public void beginInstallProcess(String subject, int min, int max) throws InvocationTargetException, InterruptedException;
    public void beginInstallProcess(int min, int max) throws InvocationTargetException, InterruptedException;
    public void appendProgress(String message, int progress) throws InvocationTargetException, InterruptedException;
    public void appendProgress(int progress) throws InvocationTargetException, InterruptedException;
    public void appendMessage(String message) throws InvocationTargetException, InterruptedException;
    public void appendErrorMessage(String message) throws InvocationTargetException, InterruptedException;
    public void showProgress(ArrayList<Runnable> taskList);
}
