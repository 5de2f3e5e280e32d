package com.braritro.framework.client.base;

import java.util.EventListener;

/**
 * Listener registered with the session manager.
 */
public interface SessionManagerListener extends EventListener {
}
