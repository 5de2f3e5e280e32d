/*
 * Drives a client module through staged initialization. The subclass supplies operation and
 * work-area classes at construction, and beginInitialization keeps only those the session manager
 * allows by security. initializeOperations and initializeWorkAreas then instantiate and register
 * each pending class once its required managers and required operations are present; these are
 * declared by annotations on the class or any superclass. Classes whose requirements are not yet
 * met stay pending, so the initialize methods can be called again, and their boolean result tells
 * whether any progress was made. clean tears this state down, and setProperty and getProperty keep
 * a plain attribute map.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base class for application modules.
 */
@FrameworkItem
public abstract class ClientModuleAdapter implements ClientModule {
    

    /**
     * The two abstract fill methods run from this constructor, before the subclass's own field
     * initializers. An override that reads subclass fields therefore sees their default values.
     */
    public ClientModuleAdapter() {
        operations = fillOperationsArray();
        workAreas = fillWorkAreasArray();
    }

    /**
     * Candidate operation classes from fillOperationsArray. It may be null, which both fill steps
     * tolerate, and clean sets it back to null.
     */
    protected Class<? extends Operation>[] operations;

    protected Class<? extends ClientWorkArea>[] workAreas;

    /**
     * Backing store for setProperty and getProperty, emptied by clean.
     */
    protected Map<String, Object> attributes = new HashMap<String, Object>();

    /**
     * Operation classes allowed by security but not yet instantiated and registered;
     * initializeOperations removes each entry once its instance reports a non-zero state.
     */
    protected Set<Class<? extends Operation>> notInitializedOperations = new HashSet<Class<? extends Operation>>();
    /**
     * Registered operations whose initializeRequirements returned 1; finalizeInitializedOperations
     * moves them to fullyInitializedOperations once they report 2.
     */
    protected Set<Operation> initializedOperations = new HashSet<Operation>();
    protected Set<Operation> fullyInitializedOperations = new HashSet<Operation>();

    /**
     * Work-area instances that passed every check and were registered, kept in registration order.
     */
    protected List<ClientWorkArea> initializedWorkAreas = new ArrayList<ClientWorkArea>();
    protected Set<Class<? extends ClientWorkArea>> notInitializedWorkAreas = new HashSet<Class<? extends ClientWorkArea>>();

    @Override
    public void beginInitialization() throws InitializationException {
        // Security filtering only copies allowed classes into the pending sets; nothing is
        // instantiated here. A class refused here is never offered to the initialize methods.
        fillAllowedOperationUnits();
        fillAllowedWorkAreas();
    }

    private void fillAllowedWorkAreas() {
        if (workAreas != null) {
            for (Class<? extends ClientWorkArea> wa : workAreas) {
                if (ClientApplication.getSessionManager().isWorkAreaAllowedBySecurity(this, wa.getName())) {
                    notInitializedWorkAreas.add(wa);
                }
            }
        }
    }

    private void fillAllowedOperationUnits() {
        if (operations != null) {
            for (Class<? extends Operation> operation : operations) {
                if (ClientApplication.getSessionManager().isOperationAllowedBySecurity(this, operation.getName())) {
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
        //do nothing
    }

    /**
     * Clean all module resources
     */
    @Override
    public void clean() {
        // Every created instance is asked to clean before the collections are emptied. Pending
        // classes have no instances, so they are just cleared.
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
        // After this, getOperations and getWorkAreas return null. A later beginInitialization
        // would add nothing, because the arrays are filled only in the constructor.
        operations = null;
        workAreas = null;
    }

    /**
     * Hook called after each operation is registered and finalized in initializeOperations; empty
     * by default.
     */
    public void operationInitialized(Operation op) {
    }

    /**
     * Subclass gate tested before any annotation check. Returning false leaves the work area
     * pending for a later call.
     */
    protected abstract boolean checkWorkArea(Class<? extends ClientWorkArea> workAreaClass);

    /**
     * Uses the no-argument constructor. initializeWorkAreas wraps any failure here in
     * InitializationException, which stops the whole pass.
     */
    protected ClientWorkArea createWorkAreaInstance(Class<? extends ClientWorkArea> workAreaClass) throws Exception {
        return workAreaClass.newInstance();
    }

    /**
     * Makes one pass over the pending work areas. Each must pass checkWorkArea, then have all
     * required managers and required operations, then be instantiated and return true from
     * initializeRequirements. Only then is it registered under its class name and removed from the
     * pending set. An instance whose initializeRequirements returns false is dropped, and a new
     * one is created on the next call.
     */
    @Override
    public boolean initializeWorkAreas() throws InitializationException {
        int initialized = 0;
        Iterator<Class<? extends ClientWorkArea>> it = notInitializedWorkAreas.iterator();
        while (it.hasNext()) {
            Class<? extends ClientWorkArea> workAreaClass = it.next();
            if (checkWorkArea(workAreaClass)) {
                if (processRequiredManager(workAreaClass)) {
                    if (processRequiredOperations(workAreaClass)) {
                        ClientWorkArea workArea = null;
                        try {
                            workArea = createWorkAreaInstance(workAreaClass);
                        } catch (Exception ex) {
                            throw new InitializationException(ex);
                        }
                        if (workArea.initializeRequirements()) {
                            ClientApplication.getSessionManager().registerWorkArea(workAreaClass.getName(), workArea);
                            initializedWorkAreas.add(workArea);
                            // Removing through the iterator keeps the walk over the same set
                            // valid.
                            it.remove();
                            initialized++;
                        }
                    }
                }
            }
        }
        // True when at least one work area was registered in this pass. For example, 3 pending
        // with 1 ready returns true and leaves 2 pending.
        return (initialized > 0);
    }

    protected Operation createOperationInstance(Class<? extends Operation> operationClass) throws Exception {
        return operationClass.newInstance();
    }

    /**
     * Walks the pending operation classes and asks each instance for its state. A state of 0 keeps
     * the class pending, while any other value removes it and registers the instance. After each
     * successful registration the walk restarts from the beginning, because the new operation may
     * satisfy a RequiredOperations of a class already passed. Example: B requires A and is visited
     * first; B is skipped, A registers, the walk restarts and B now passes. The call ends with
     * finalizeInitializedOperations and returns whether anything was registered.
     */
    @Override
    public boolean initializeOperations() throws InitializationException {
        boolean hasInitialized = false;
        Iterator<Class<? extends Operation>> it = notInitializedOperations.iterator();
        // Caches instances for this call only, so a class revisited after a restart reuses its
        // first instance instead of being created again.
        Map<Class<?>, Operation> notInitializedOperationMap = new HashMap<Class<?>, Operation>();
        while (it.hasNext()) {
            Class<? extends Operation> opClass = it.next();
            if (processRequiredManager(opClass)) {
                if (processRequiredOperations(opClass)) {
                    Operation op = null;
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
                    // 0 - not initialized, 1 - initialized, 2 - fully initialized
                    int result = op.initializeRequirements();
                    // The class leaves the pending set before registration is attempted. If
                    // registerOperation returns false, the instance is not stored and no restart
                    // happens.
                    if (result != 0) {
                        it.remove();
                        if (ClientApplication.getSessionManager().registerOperation(op.getClass().getName(), op)) {
                            // Only states 1 and 2 are filed into a set; any other non-zero state
                            // is filed nowhere but still gets finalizeInitialization and
                            // operationInitialized.
                            switch (result) {
                                case 1: {
                                    initializedOperations.add(op);
                                    break;
                                }
                                case 2: {
                                    fullyInitializedOperations.add(op);
                                    break;
                                }
                            }
                            op.finalizeInitialization(result);
                            operationInitialized(op);
                            it = notInitializedOperations.iterator();
                            hasInitialized = true;
                        }
                    }
                }
            }
        }
        finalizeInitializedOperations();
        return hasInitialized;
    }

    /**
     * Asks each initialized-only operation for its state again. One that now reports 2 is removed,
     * registered again, moved to fullyInitializedOperations and finalized with state 2, and then
     * the walk restarts. State 1 leaves it in place. State 0 throws, because the code treats a
     * registered operation falling back to not initialized as an error.
     */
    private void finalizeInitializedOperations() throws RuntimeException {
        Iterator<Operation> opIt = initializedOperations.iterator();
        while (opIt.hasNext()) {
            Operation op = opIt.next();
            int result = op.initializeRequirements();
            switch (result) {
                case 0: {
                    throw new RuntimeException(String.format(
                            "Incorrect result for initialized state for operation %1$s",
                            op.getClass().getName()));
                }
                case 2: {
                    opIt.remove();
                    if (ClientApplication.getSessionManager().registerOperation(op.getClass().getName(), op)) {
                        fullyInitializedOperations.add(op);
                        op.finalizeInitialization(result);
                        opIt = initializedOperations.iterator();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Walks the class and each superclass up to Object. At each level a single RequiredManager is
     * checked if present, and otherwise every entry of a RequiredManagers container; if both sit
     * on one level, only the single one counts. The first missing manager gives false. A class
     * with no annotations at any level gives true.
     */
    private boolean processRequiredManager(Class<?> cl) {
        while (cl != null) {
            RequiredManager requiredManagerAnnotation = cl.getAnnotation(RequiredManager.class);
            if (requiredManagerAnnotation == null) {
                RequiredManagers requiredManagersAnnotation = cl.getAnnotation(RequiredManagers.class);
                if (requiredManagersAnnotation != null) {
                    for (RequiredManager manager : requiredManagersAnnotation.value()) {
                        if (!ClientApplication.getSessionManager().checkForManager(manager.value())) {
                            return false;
                        }
                    }
                }
            } else {
                if (!ClientApplication.getSessionManager().checkForManager(requiredManagerAnnotation.value())) {
                    return false;
                }
            }
            cl = cl.getSuperclass();
        }
        return true;
    }

    /**
     * Same superclass walk for RequiredOperations: every listed class must already be registered
     * with the session manager under its name. Since operations register in initializeOperations,
     * this is what orders operations and work areas after their dependencies.
     */
    private boolean processRequiredOperations(Class<?> cl) {
        while (cl != null) {
            RequiredOperations requiredOperationsAnnotation = cl.getAnnotation(RequiredOperations.class);
            if (requiredOperationsAnnotation != null) {
                for (Class<?> operationClass : requiredOperationsAnnotation.value()) {
                    Operation requiredOperation = ClientApplication.getSessionManager().getRegisterOperation(operationClass.getName());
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
        // HashMap semantics apply: a repeated name replaces the earlier value, and null names and
        // values are accepted.
        attributes.put(name, value);
    }

    @Override
    public Object getProperty(String name) {
        return attributes.get(name);
    }
}
