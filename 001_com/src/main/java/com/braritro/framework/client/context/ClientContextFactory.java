package com.braritro.framework.client.context;

import java.util.Locale;

/**
 * Gives out the current client context. Until the application installs a factory of its own, one
 * context with the default locale serves every thread.
 */
public abstract class ClientContextFactory {

	/**
	 * Shared by every caller. getFactory creates it lazily, and a later setClientContextFactory
	 * replaces it for everyone.
	 */
	private static ClientContextFactory factory;

	public static synchronized void setClientContextFactory(ClientContextFactory contextFactory) {
		factory = contextFactory;
	}

	private static synchronized ClientContextFactory getFactory() {
		if (factory == null) {
			// The default locale is read once here, when the default factory is first needed.
			factory = new SingletonClientContextFactory(Locale.getDefault());
		}
		return factory;
	}

	public static ClientContext getClientContext() {
		return getFactory().getClientContextInstance();
	}

	public static void activateContext(ClientContext context) {
		getFactory().activateClientContextInstance(context);
	}

	public static void deactivateContext() {
		getFactory().deactivateClientContextInstance();
	}

	protected abstract ClientContext getClientContextInstance();

	protected abstract void activateClientContextInstance(ClientContext context);

	protected abstract void deactivateClientContextInstance();
}
