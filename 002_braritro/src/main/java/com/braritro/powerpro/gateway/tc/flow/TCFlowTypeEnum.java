/*
 * Names the two traffic-control flow variants: Flow and Subscriber.
 */
package com.braritro.powerpro.gateway.tc.flow;

public enum TCFlowTypeEnum {
	Flow, Subscriber
}
