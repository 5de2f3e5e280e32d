package com.braritro.framework.util;

import javax.management.MBeanServer;

import org.jboss.mx.util.MBeanServerLocator;

/**
 * Helpers for reaching the JMX server of the hosting JBoss.
 */
public class MBeanUtil {

	/**
	 * The MBean server of the JBoss instance this code runs in.
	 */
	public static MBeanServer lookupJBossMBeanServer() {
		return MBeanServerLocator.locateJBoss();
	}
}
