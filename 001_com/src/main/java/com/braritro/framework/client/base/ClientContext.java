/*
 * Holds per-thread client state as a key/value map, with typed accessors for account, workplace
 * and locale on fixed string keys. Each thread lazily gets a context with account 0 and the
 * default locale. Every constructor call makes the new instance current for the calling thread.
 * push and pop nest contexts like a stack through a reserved predecessor key, and only the map is
 * externalized.
 */
package com.braritro.framework.client.base;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Client context is a set of values attached to the current thread.
 */
@SuppressWarnings({
                          "ClassMayBeInterface"})
public class ClientContext implements Externalizable {
    // Backing store for every value. Writes through setContextValue and clear lock on it, but
    // reads and removeContextValue do not, and readExternal replaces it outright.
    private HashMap<Object, Object> contextValueMap = new HashMap<Object, Object>();

    private static final String ACCOUNT = "ACCOUNT";
    private static final String WORKPLACE = "WORKPLACE";

    private static final String LOCALE_LANGUAGE = "LOCALE.LANGUAGE";
    private static final String LOCALE_COUNTRY = "LOCALE.COUNTRY";
    private static final String LOCALE_VARIANT = "LOCALE.VARIANT";

    // Lazy per-thread default. The constructor already sets the thread-local, and ThreadLocal then
    // stores the same returned instance again.
    private static ThreadLocal<ClientContext> threadClientContext = new ThreadLocal<ClientContext>() {
        @Override
        protected ClientContext initialValue() {
            final ClientContext ctx = new ClientContext();
            ctx.setAccount(new Integer(0));
            ctx.setLocale(Locale.getDefault());
            return ctx;
        }
    };
    // Cached Locale built on demand by getLocale. setLocale nulls it so the next read rebuilds it
    // from the map, and it is not externalized.
    private transient Locale locale;
    // Reserved key under which push stores the predecessor context. It travels inside the map, so
    // it is copied, compared and serialized along with the other values.
    private static final String ORIGINAL_CONTEXT = "ORIGINAL_CONTEXT";

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof ClientContext) {
            return this.contextValueMap.equals(((ClientContext) obj).contextValueMap);
        } else {
            return false;
        }
    }

    public Set<Object> getKeysSet() {
        return new HashSet<Object>(this.contextValueMap.keySet());
    }

    @Override
    public int hashCode() {
        return this.contextValueMap.hashCode();
    }

    public static ClientContext getClientContext() {
        return threadClientContext.get();
    }

    private ClientContext(final ClientContext originalContext) {
        this();
        // Copying the map also copies the source's own ORIGINAL_CONTEXT entry, which the next line
        // overwrites with the source itself, so each pushed context points exactly one level down.
        contextValueMap.putAll(originalContext.contextValueMap);
        setContextValue(ClientContext.ORIGINAL_CONTEXT, originalContext);

        this.locale = originalContext.locale;
    }

    public ClientContext() {
        threadClientContext.set(this);
    }

    public void clear() {
        synchronized (contextValueMap) {
            contextValueMap.clear();
        }
    }

    public void setContextValue(final Object key, final Object value) {
        synchronized (contextValueMap) {
            // A null value deletes the key, so no key is ever mapped to null.
            if (value != null) {
                contextValueMap.put(key, value);
            } else {
                contextValueMap.remove(key);
            }
        }
    }

    public Object getContextValue(final Object key) {
        return this.contextValueMap.get(key);
    }

    public void removeContextValue(final Object key) {
        this.contextValueMap.remove(key);
    }

    public Locale getLocale() {
        // Example: after setLocale(new Locale("de", "CH")) the map holds "de", "CH" and "", and
        // this branch rebuilds an equal Locale once, then later calls return the cached one.
        if (this.locale == null) {
            this.locale =
                    new Locale((String) this.contextValueMap.get(LOCALE_LANGUAGE),
                               (String) this.contextValueMap.get(LOCALE_COUNTRY),
                               (String) this.contextValueMap.get(LOCALE_VARIANT));
        }
        return this.locale;
    }

    public void setLocale(final Locale locale) {
        this.locale = null;
        setContextValue(LOCALE_LANGUAGE, locale.getLanguage());
        setContextValue(LOCALE_COUNTRY, locale.getCountry());
        setContextValue(LOCALE_VARIANT, locale.getVariant());
    }

    public void setAccount(final Integer account) {
        setContextValue(ACCOUNT, account);
    }

    public void setWorkplace(final Integer workplace) {
        setContextValue(WORKPLACE, workplace);
    }

    public Integer getAccount() {
        return (Integer) this.contextValueMap.get(ACCOUNT);
    }

    public Integer getWorkplace() {
        return (Integer) this.contextValueMap.get(WORKPLACE);
    }

    public void writeExternal(final ObjectOutput out) throws IOException {
        synchronized (contextValueMap) {
            out.writeObject(contextValueMap);
        }
    }

    @SuppressWarnings({"unchecked"})
    public void readExternal(final ObjectInput in) throws ClassNotFoundException, IOException {
        this.contextValueMap = (HashMap<Object, Object>) in.readObject();
    }

    /**
     * This is a special effect function - it replace current client context
     * with another.
     *
     * @param clientContext context to be used on the current thread
     */
    public static void activateContext(final ClientContext clientContext) {
        threadClientContext.set(clientContext);
    }

    /**
     * Pushes the current context to a new context. On a pop operation, you'll
     * get again the initial context.
     */
    public static ClientContext push() {
        return new ClientContext(getClientContext());
    }

    /**
     * Pops the current context to the next possible context. If there is no
     * original context, the current context is returned.
     */
    public static ClientContext pop() {
        // Example: from base, push gives A (original base), and a second push gives B (original
        // A). pop activates A, a second pop activates base, and a third finds no entry and returns
        // base unchanged.
        final ClientContext originalContext = (ClientContext) getClientContext().
                getContextValue(ClientContext.ORIGINAL_CONTEXT);
        if (originalContext != null) {
            activateContext(originalContext);
            return originalContext;
        } else {
            return getClientContext();
        }
    }
}
