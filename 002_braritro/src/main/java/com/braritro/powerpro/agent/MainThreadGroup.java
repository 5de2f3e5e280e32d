package com.braritro.powerpro.agent;

import javax.enterprise.inject.Vetoed;
import javax.inject.Inject;

/**
 * ThreadGroup of application. All worker threads are part of this group
 */
@Vetoed
public class MainThreadGroup extends ThreadGroup {
    @Inject
    public MainThreadGroup(String name) {
        super(name);
    }
}
