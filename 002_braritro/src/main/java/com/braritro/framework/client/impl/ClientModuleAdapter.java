/*
 * Builds a client module's operations and work areas in stages, keeping each one in a pending or
 * an initialized collection. `beginInitialization` uses the session manager's security checks to
 * filter the declared classes into pending sets. `initializeWorkAreas` and `initializeOperations`
 * then move pending classes forward once their required managers and required operations are
 * present. Each call returns whether anything moved, so a caller can call again until nothing more
 * can start. All registration and lookups go through `ClientApplication.sessionManager()`. `clean`
 * releases every created instance and empties every collection.
 */
package com.braritro.framework.client.impl;

import com.braritro.framework.client.annotation.FrameworkItem;
import com.braritro.framework.client.annotation.RequiredManager;
import com.braritro.framework.client.annotation.RequiredManagers;
import com.braritro.framework.client.annotation.RequiredOperations;
import com.braritro.framework.client.base.ClientApplication;
import com.braritro.framework.client.base.ClientModule;
import com.braritro.framework.client.base.ClientWorkArea;
import com.braritro.framework.client.base.InitializationException;
import com.braritro.framework.client.base.Operation;
import com.braritro.framework.client.base.OperationStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@FrameworkItem
public abstract class ClientModuleAdapter implements ClientModule {
    
    protected Class<? extends Operation>[] operations;
    protected Class<? extends ClientWorkArea>[] workAreas;

    public ClientModuleAdapter() {
        // Both fill methods are abstract calls made from this constructor, so they run before the
        // subclass's field initializers and constructor body. Implementations must not depend on
        // subclass fields.
        operations = fillOperationsArray();
        workAreas = fillWorkAreasArray();
    }
    
    protected Map<String, Object> attributes = new HashMap<String, Object>();
    /**
     * Pending classes that passed the security filter but have no live instance yet.
     * `initializedOperations` and `fullyInitializedOperations` hold registered instances, split by
     * the status they reported.
     */
    protected Set<Class<? extends Operation>> notInitializedOperations = new HashSet<Class<? extends Operation>>();
    protected Set<Operation> initializedOperations = new HashSet<Operation>();
    protected Set<Operation> fullyInitializedOperations = new HashSet<Operation>();
    protected List<ClientWorkArea> initializedWorkAreas = new ArrayList<ClientWorkArea>();
    protected Set<Class<? extends ClientWorkArea>> notInitializedWorkAreas = new HashSet<Class<? extends ClientWorkArea>>();
    
    @Override
    public void beginInitialization() throws InitializationException {
        // Reads `operations` and `workAreas`, so the constructor must have filled them first. A
        // class that the security check rejects is never queued and never created.
        fillAllowedOperationUnits();
        fillAllowedWorkAreas();
    }
    
    private void fillAllowedWorkAreas() {
        // The array may be null because a subclass returned null or because `clean` ran; in either
        // case nothing is queued.
        if (workAreas != null) {
            for (Class<? extends ClientWorkArea> wa : workAreas) {
                if (ClientApplication.sessionManager().isWorkAreaAllowedBySecurity(this, wa.getName())) {
                    notInitializedWorkAreas.add(wa);
                }
            }
        }
    }

    private void fillAllowedOperationUnits() {
        if (operations != null) {
            for (Class<? extends Operation> operation : operations) {
                if (ClientApplication.sessionManager().isOperationAllowedBySecurity(this, operation.getName())) {
                    notInitializedOperations.add(operation);
                }
            }
        }
    }

    public abstract Class<? extends Operation>[] fillOperationsArray();

    public abstract Class<? extends ClientWorkArea>[] fillWorkAreasArray();

    @Override
    public Class<? extends Operation>[] getOperations() {
        return operations;
    }
    
    @Override
    public Class<? extends ClientWorkArea>[] getWorkAreas() {
        return workAreas;
    }
    
    @Override
    public void finalizeInitialization() throws InitializationException {
        /*NOP*/
    }

    @Override
    public void clean() {
        // Only created instances are cleaned. Pending classes were either never instantiated or
        // their instances were discarded.
        for (ClientWorkArea wa : initializedWorkAreas) {
            wa.clean();
        }
        
        for (Operation op : initializedOperations) {
            op.clean();
        }
        
        for (Operation op : fullyInitializedOperations) {
            op.clean();
        }
        
        notInitializedOperations.clear();
        initializedOperations.clear();
        fullyInitializedOperations.clear();
        notInitializedWorkAreas.clear();
        initializedWorkAreas.clear();
        attributes.clear();
        // After this the getters return null and a new `beginInitialization` queues nothing, so
        // the module cannot be reused unless the arrays are filled again.
        operations = null;
        workAreas = null;
    }
    
    /**
     * Hook that runs once for each operation right after it registers and finalizes. It is empty
     * by default.
     */
    public void operationInitialized(Operation op) {
        /*NOP*/
    }
    
    protected abstract boolean checkWorkArea(Class<? extends ClientWorkArea> workAreaClass);

    /**
     * Overridable factory that uses the no-argument constructor by default. The caller wraps any
     * exception it throws in `InitializationException`, which ends the whole pass.
     */
    protected ClientWorkArea createWorkAreaInstance(Class<? extends ClientWorkArea> workAreaClass) throws Exception {
        return workAreaClass.newInstance();
    }
    
    @Override
    public boolean initializeWorkAreas() throws InitializationException {
        int initialized = 0;
        Iterator<Class<? extends ClientWorkArea>> it = notInitializedWorkAreas.iterator();
        while (it.hasNext()) {
            Class<? extends ClientWorkArea> workAreaClass = it.next();
            // The `&&` chain stops at the first failing check, so no instance is created unless
            // the subclass check, the managers and the required operations all pass.
            if (checkWorkArea(workAreaClass) && processRequiredManager(workAreaClass) && processRequiredOperations(workAreaClass)) {
                ClientWorkArea workArea;
                try {
                    workArea = createWorkAreaInstance(workAreaClass);
                } catch (Exception ex) {
                    throw new InitializationException(ex);
                }
                // If the new instance reports false, the class stays pending and that instance is
                // dropped; the next call creates a fresh one.
                if (workArea.initializeRequirements()) {
                    ClientApplication.sessionManager().registerWorkArea(workAreaClass.getName(), workArea);
                    initializedWorkAreas.add(workArea);
                    it.remove();
                    initialized += 1;
                }
            }
        }
        return initialized > 0;
    }

    protected Operation createOperationInstance(Class<? extends Operation> operationClass) throws Exception {
        return operationClass.newInstance();
    }
    
    @Override
    public boolean initializeOperations() throws InitializationException {
        boolean hasInitialized = false;
        Iterator<Class<? extends Operation>> it = notInitializedOperations.iterator();
        
        // Reuses an instance for a class when the pass restarts within one call, so an operation
        // that reported `NOT_INITIALIZED` is asked again rather than rebuilt. The map is local, so
        // the next call creates fresh instances.
        Map<Class<?>, Operation> notInitializedOperationMap = new HashMap<Class<?>, Operation>();
        while (it.hasNext()) {
            Class<? extends Operation> opClass = it.next();
            if (processRequiredManager(opClass) && processRequiredOperations(opClass)) {
                Operation op;
                if (notInitializedOperationMap.containsKey(opClass)) {
                    op = notInitializedOperationMap.get(opClass);
                } else {
                    try {
                        op = createOperationInstance(opClass);
                        notInitializedOperationMap.put(opClass, op);
                    } catch (Exception ex) {
                        throw new InitializationException(ex);
                    }
                }
                OperationStatus result = op.initializeRequirements();
                // The class stays pending and its cached instance is asked again on each later
                // visit in this call.
                if (result == OperationStatus.NOT_INITIALIZED) {
                    continue;
                }
                // The class leaves the pending set before registration. If the session manager
                // refuses it, the instance is stored nowhere.
                it.remove();
                if (ClientApplication.sessionManager().registerOperation(op.getClass().getName(), op)) {
                    switch (result) {
                        case INITIALIZED:
                            initializedOperations.add(op);
                            break;
                        case FULLY_INITIALIZED:
                            fullyInitializedOperations.add(op);
                            break;
                    }
                    op.finalizeInitialization(result);
                    operationInitialized(op);
                    // Starts the scan again from the beginning because the newly registered
                    // operation may satisfy `@RequiredOperations` on classes skipped earlier. For
                    // example, with pending {A, B} where A requires B, a first scan rejects A,
                    // registers B and restarts, and A then passes. Every restart follows a
                    // removal, so the loop ends.
                    it = notInitializedOperations.iterator();
                    hasInitialized = true;
                }
            }
        }
        // Runs after every pass, including passes that registered nothing, so operations that were
        // only INITIALIZED get another chance to reach FULLY_INITIALIZED.
        finalizeInitializedOperations();
        return hasInitialized;
    }

    /**
     * Asks each INITIALIZED operation again and promotes the ones that now report
     * FULLY_INITIALIZED. It registers them again, calls `finalizeInitialization` a second time
     * with the new status, and restarts the scan. Operations still INITIALIZED stay where they
     * are. A drop back to NOT_INITIALIZED is treated as an error.
     */
    private void finalizeInitializedOperations() throws RuntimeException {
        Iterator<Operation> opIt = initializedOperations.iterator();
        while (opIt.hasNext()) {
            Operation op = opIt.next();
            OperationStatus result = op.initializeRequirements();
            switch (result) {
                case FULLY_INITIALIZED:
                {
                    opIt.remove();
                    if (ClientApplication.sessionManager().registerOperation(op.getClass().getName(), op)) {
                        fullyInitializedOperations.add(op);
                        op.finalizeInitialization(result);
                        // Restarting after a removal avoids iterating a changed set and ensures
                        // the loop ends, because the set shrinks on each restart.
                        opIt = initializedOperations.iterator();
                    }
                    break;
                }
                case NOT_INITIALIZED:
                    throw new RuntimeException(String.format("Incorrect result for initialized state for operation %1$s", op.getClass().getName()));
            }
        }
    }

    private boolean processRequiredManager(Class<?> cl) {
        // Walks from the class up through each superclass until `getSuperclass` returns null at
        // `Object`. This way annotations inherited from abstract bases are checked too, and one
        // missing manager at any level fails the whole class.
        while (cl != null) {
            RequiredManager requiredManagerAnnotation = cl.getAnnotation(RequiredManager.class);
            // The container `@RequiredManagers` is read only when no single `@RequiredManager` is
            // present on the same class, so if both are present only the single one counts.
            if (requiredManagerAnnotation == null) {
                RequiredManagers requiredManagersAnnotation = cl.getAnnotation(RequiredManagers.class);
                if (requiredManagersAnnotation != null) {
                    for (RequiredManager manager : requiredManagersAnnotation.value()) {
                        if (!ClientApplication.sessionManager().checkForManager(manager.value())) {
                            return false;
                        }
                    }
                }
            } else {
                if (!ClientApplication.sessionManager().checkForManager(requiredManagerAnnotation.value())) {
                    return false;
                }
            }
            cl = cl.getSuperclass();
        }
        return true;
    }

    private boolean processRequiredOperations(Class<?> cl) {
        while (cl != null) {
            RequiredOperations requiredOperationsAnnotation = cl.getAnnotation(RequiredOperations.class);
            if (requiredOperationsAnnotation != null) {
                // Each listed class must already be registered under its fully qualified name.
                // This is why operations registered earlier in `initializeOperations` can unblock
                // others.
                for (Class<?> operationClass : requiredOperationsAnnotation.value()) {
                    Operation requiredOperation = ClientApplication.sessionManager().getRegisterOperation(operationClass.getName());
                    if (requiredOperation == null) {
                        return false;                        
                    }
                }
            }
            cl = cl.getSuperclass();
        }
        return true;
    }
    
    @Override
    public void setProperty(String name, Object value) {
        // These are backed by a `HashMap`, so null keys and values are accepted, and `getProperty`
        // returns null both for a missing name and for a stored null. `clean` empties them.
        attributes.put(name, value);
    }
    
    @Override
    public Object getProperty(String name) {
        return attributes.get(name);
    }
}
