/*
 * Contract for a client module: a property store, initialization hooks that may throw
 * InitializationException, and the operation and work-area classes the module contributes.
 */
package com.braritro.framework.client.base;

public interface ClientModule {
    
    public void clean();
    public void setProperty(String property,Object object);
    public Object getProperty(String property);
    public void beginInitialization()  throws InitializationException;
    public boolean initializeOperations()  throws InitializationException;
    public boolean initializeWorkAreas()  throws InitializationException;
    public void finalizeInitialization()  throws InitializationException;
    public Class<? extends Operation>[] getOperations();
    public Class<? extends ClientWorkArea>[] getWorkAreas();

}
