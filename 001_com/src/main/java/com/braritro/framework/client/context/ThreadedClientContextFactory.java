/*
 * Gives each thread its own ClientContext slot. Activation stores a context for the current thread
 * only, and deactivation closes the current thread's context and then clears its slot.
 */
package com.braritro.framework.client.context;

import java.util.Locale;

public class ThreadedClientContextFactory extends ClientContextFactory {
	private ClientContext context;
	public ThreadedClientContextFactory(Locale locale) {
		// initialValue reads the field only when a thread first calls get, so the field assigned
		// just below is already set by then; a thread that never activates a context gets the
		// shared default built here.
		threadClientContext = new ThreadLocal<ClientContext>(){
			@Override
			protected ClientContext initialValue() {
				return context;
			}
		};
		context = new ClientContextImpl();
		context.setLocale(locale);
	}
	private ThreadLocal<ClientContext> threadClientContext;
	
	@Override
	protected ClientContext getClientContextInstance() {
		return threadClientContext.get();
	}

	@Override
	protected void activateClientContextInstance(ClientContext context) {
		threadClientContext.set(context);
	}

	@Override
	protected void deactivateClientContextInstance() {
		try {
			getClientContextInstance().closeContext();
		} catch (Exception ex) {
			// log and ignore
			ex.printStackTrace();
		}
		threadClientContext.remove();
	}

}
