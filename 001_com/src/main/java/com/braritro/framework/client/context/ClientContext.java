package com.braritro.framework.client.context;

import java.io.Serializable;
import java.util.Locale;

import javax.jms.Destination;

/**
 * The caller's account, locale and report queue, sent with each EJB call.
 */
public interface ClientContext extends Serializable {

	public Locale getLocale();

	public void setLocale(Locale locale);

	public Integer getAccount();

	public void setReportQueue(Destination queue);

	/**
	 * Releases what the context holds for the call, such as the report queue.
	 */
	public void closeContext();
}
