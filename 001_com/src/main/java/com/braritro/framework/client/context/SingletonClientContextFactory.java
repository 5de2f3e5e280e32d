/*
 * Holds one ClientContext, built with the given locale, and returns it to every caller from any
 * thread; activation replaces that shared instance and deactivation does nothing.
 */
package com.braritro.framework.client.context;

import java.util.Locale;

public class SingletonClientContextFactory extends ClientContextFactory {
	private ClientContext context;
	public SingletonClientContextFactory(Locale locale) {
		context = new ClientContextImpl();
		context.setLocale(locale);
	}
	@Override
	protected synchronized ClientContext getClientContextInstance() {
		return context;
	}
	
	@Override
	protected void activateClientContextInstance(ClientContext context) {
		this.context = context;
	}

	@Override
	protected void deactivateClientContextInstance() {
	}

}
