/*
 * Models a tree of traffic-control objects in which each node knows its parent and keeps its
 * children in a list, with a lookup map keyed by handle that is built lazily from that list. Each
 * node can produce the parameter strings to add or remove itself. Passing a parent to the
 * constructor links the node into the tree, and removeObject tears down a whole subtree and then
 * tells the registered listeners.
 */
package com.braritro.powerpro.gateway.tc.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public abstract class TCObject {

    private static final Logger LOGGER = Logger.getLogger(TCObject.class.getName());

    private TCObject parentObject;

    /**
     * Lookup cache from handle to child, filled from childrenList by getChild; children whose
     * handle is null never enter it.
     */
    private Map<String, TCObject> childrenMap = new HashMap<>();
    private final List<TCObject> childrenList = new ArrayList<>();
    private List<TCObjectRemoveListener> listenersList = new ArrayList<>();

    private String tcCommandLine;

    /**
     * Registration happens before subclass fields are set, which works because addChild only
     * stores the reference and back-link and never reads the handle.
     */
    protected TCObject(TCObject parentObject) {

        if (parentObject != null) {

            parentObject.addChild(this);
        }

    }

    public String getTcCommandLine() {
        return tcCommandLine;
    }

    public void setTcCommandLine(String tcCommandLine) {
        this.tcCommandLine = tcCommandLine;
    }

    private void setParentObject(TCObject parentObject) {
        this.parentObject = parentObject;
    }

    public void addChild(TCObject child) {

        synchronized (childrenList) {
            childrenList.add(child);
            child.setParentObject(this);
        }
    }

    public void addRemoveListener(TCObjectRemoveListener listener) {

        listenersList.add(listener);
    }

    public abstract String generateTCParams();

    public abstract String generateTCRemoveParams();

    public TCObject getChild(String handle) {

        synchronized (childrenList) {

            TCObject childObj = childrenMap.get(handle);
            if (childObj != null) {
                return childObj;

            }
            // A list larger than the map means children were added since the last rebuild, so the
            // map is rebuilt from scratch; while a null-handle child is present the sizes never
            // match, and every miss rebuilds the map.
            if (childrenList.size() > childrenMap.size()) {

                childrenMap.clear();

                for (TCObject child : childrenList) {

                    String childHandle = child.getHandleAsString();
                    if (childHandle != null) {

                        childrenMap.put(childHandle, child);
                    }
                }
            }

            return childrenMap.get(handle);
        }
    }

    public abstract String getHandleAsString();

    public TCObject getParentObject() {
        return parentObject;
    }

    public boolean isLeafObject() {

        return childrenList.isEmpty();
    }

    private void removeChild(TCObject child) {

        synchronized (childrenList) {
            childrenMap.remove(child.getHandleAsString());
            childrenList.remove(child);
        }
    }

    public void removeObject() {

        LOGGER.fine(String.format("removing object of type %1$s and handle %2$s", getClass().getSimpleName(), getHandleAsString()));
        if (parentObject != null) {
            parentObject.removeChild(this);
        }

        // Iterates a copy because each child's removeObject calls removeChild on this node, which
        // shrinks childrenList during the loop.
        List<TCObject> copyList = new ArrayList<>(childrenList);

        for (TCObject child : copyList) {
            child.removeObject();
        }

        // Listeners of this node run only after the whole subtree below it has been removed and
        // notified.
        for (TCObjectRemoveListener listener : listenersList) {

            listener.objectRemoved(this);
        }
    }
}
