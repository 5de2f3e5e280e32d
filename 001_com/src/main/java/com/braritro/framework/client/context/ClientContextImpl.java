package com.braritro.framework.client.context;

import javax.jms.Destination;

/**
 * The value map of {@link com.braritro.framework.client.base.ClientContext}, seen through the
 * factory's interface; the report queue is one more value in that map.
 */
public class ClientContextImpl extends com.braritro.framework.client.base.ClientContext implements ClientContext {

	private static final long serialVersionUID = 1L;

	/**
	 * Key of the report queue in the context value map. closeContext clears it by storing null
	 * under this key.
	 */
	private static final String REPORT_QUEUE = "REPORT_QUEUE";

	@Override
	public void setReportQueue(Destination queue) {
		setContextValue(REPORT_QUEUE, queue);
	}

	/**
	 * Drops the report queue; the other values stay.
	 */
	@Override
	public void closeContext() {
		setReportQueue(null);
	}
}
