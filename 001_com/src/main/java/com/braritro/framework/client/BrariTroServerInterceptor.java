/*
 * A JBoss server-side EJB interceptor that prepares the bean instance before each home or bean
 * invocation goes down the chain. It fills @Inject fields with lazy lookup proxies and creates or
 * resets @Autoincrement counters. A per-thread stack holds the declaring class names of nested
 * calls and rejects re-entry into a class already on it. The stack is cut back to its earlier
 * depth in a finally block after the call. For remote calls it may debug-log the method name and
 * the account from the client context in the payload.
 */
package com.braritro.framework.client;

import com.braritro.framework.anotation.Autoincrement;
import com.braritro.framework.anotation.Inject;
import com.braritro.framework.autonumber.Autonumber;
import com.braritro.framework.autonumber.AutonumberLong;
import com.braritro.framework.autonumber.Resetable;
import com.braritro.framework.client.base.ClientContext;
import com.braritro.framework.logger.session.LogUtil;
import com.braritro.framework.util.IdBasedEntityHelper;
import com.braritro.framework.util.client.StringUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Stack;

import javax.ejb.EJBContext;
import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.sql.DataSource;

import org.jboss.ejb.EnterpriseContext;
import org.jboss.ejb.EntityEnterpriseContext;
import org.jboss.ejb.StatefulSessionEnterpriseContext;
import org.jboss.ejb.StatelessSessionEnterpriseContext;
import org.jboss.ejb.plugins.AbstractInterceptor;
import org.jboss.invocation.Invocation;

public class BrariTroServerInterceptor extends AbstractInterceptor {

    /**
     * Method names whose remote calls are never debug-logged in invoke.
     */
    private static final HashSet<String> logMethodsToIgnore = new HashSet<String>() {
        {
            add("remove");
        }
    };
    /**
     * Session-bean methods for which preprocessInvocation skips field injection.
     */
    private static final HashSet<String> sessionBeansMethodsToIgnore = new HashSet<String>() {
        {
            add("remove");
        }
    };
    /**
     * Entity-bean methods for which preprocessInvocation skips field injection.
     */
    private static final HashSet<String> entityBeansMethodsToIgnore = new HashSet<String>() {
        {
            add("create");
            add("remove");
            add("findByPrimaryKey");
        }
    };

    /**
     * Traces bean to bean calls on the current thread and throws when a bean
     * class is entered again while it is still on the stack (circular
     * reference).
     */
    private void pushInvocation(Invocation i) throws Exception {
        if (i.getMethod() != null) {
            String className = i.getMethod().getDeclaringClass().getSimpleName();
            // Stack.search returns the 1-based distance from the top, or -1 when absent, so any
            // value of at least 1 means the class is already active on this thread. With stack [A,
            // B], entering A again gives 2 and throws with [A, B, A].
            if (invocationStack.get().search(className) >= 1) {
                invocationStack.get().push(className);
                // The pop in the caller's catch block removes the extra entry pushed just before
                // this throw, so the stack stays balanced.
                throw new Exception("Circular reference between beens " + invocationStack.get().toString());
            }
            invocationStack.get().push(className);
        }
    }

    @Override
    public Object invokeHome(Invocation i) throws Exception {
        // The depth is read before preprocessing so the finally block can drop the entry pushed by
        // anotateInstance, whether the call returns or throws.
        int depth = invocationStack.get().size();
        preprocessInvocation(i);
        try {
            return super.invokeHome(i);
        } finally {
            invocationStack.get().setSize(depth);
        }
    }

    /**
     * Pops only when a method is present, matching the condition under which pushInvocation
     * pushed.
     */
    private void popInvocation(Invocation i) {
        if (i.getMethod() != null) {
            invocationStack.get().pop();
        }
    }
    /**
     * Simple class names of beans currently executing on this thread, innermost on top. Classes
     * with equal simple names in different packages count as the same entry. Each thread starts
     * with an empty stack.
     */
    static final ThreadLocal<Stack<String>> invocationStack = new ThreadLocal<Stack<String>>() {

        protected Stack<String> initialValue() {
            return new Stack<String>();

        }
    };

    /**
     * Handler behind each injected proxy: the real target is resolved on the first proxied call
     * and cached until clearInstance.
     */
    class LazyLookupInvocationHandler implements InvocationHandler {

        private String jndi;
        private Class fieldType;
        private EJBContext context;

        LazyLookupInvocationHandler(String jndi, Class fieldType, EJBContext context) {
            this.jndi = jndi;
            this.fieldType = fieldType;
            this.context = context;
        }
        private Object instance = null;

        private void lookupInstance() throws Exception {
            if (instance != null) {
                return;
            }
            // With no JNDI name, the target depends on the field type: home interfaces come from
            // IdBasedEntityHelper, and EJB object interfaces are built by looking up a home and
            // calling its create.
            if (StringUtil.isEmpty(jndi)) {

                if (EJBLocalHome.class.isAssignableFrom(fieldType)
                        || EJBHome.class.isAssignableFrom(fieldType)) {
                    instance = IdBasedEntityHelper.getHome(fieldType, context);
                } else if (EJBLocalObject.class.isAssignableFrom(fieldType)
                        || EJBObject.class.isAssignableFrom(fieldType)) {

                    // The interface's own simple name serves as the JNDI name, so a field typed as
                    // a local interface named OrderLocal looks up "OrderLocal".
                    String jndi = fieldType.getSimpleName();

                    Object homeInstance = context.lookup(jndi);

                    // create is found and called by reflection because the home type is not known
                    // at compile time.
                    Method createMethod = homeInstance.getClass().getMethod("create");

                    instance = createMethod.invoke(homeInstance);
                }
            } else {

                Object homeInstance = context.lookup(jndi);
                // A DataSource is used exactly as bound in JNDI.
                if (DataSource.class.isAssignableFrom(fieldType)) {
                    instance = homeInstance;

                } else {

                    // A public findByPrimaryKey(Object) method marks an entity home, which is
                    // injected as the home itself. Any other home is treated as a session home,
                    // and its no-argument create supplies the bean object.
                    try {
                        homeInstance.getClass().getMethod("findByPrimaryKey", Object.class);
                        instance = homeInstance;
                    } catch (SecurityException ex) {
                        throw ex;
                    } catch (NoSuchMethodException ex) {
                        Method createMethod = homeInstance.getClass().getMethod("create");
                        try {
                            instance = createMethod.invoke(homeInstance);
                        } catch (InvocationTargetException ex1) {
                            // Unwraps the reflection wrapper so the caller sees the exception
                            // thrown by create itself.
                            throw (Exception) ex1.getTargetException();
                        }
                    }
                }

            }

        }

        /**
         * Resolves the target on every call, which does nothing after the first, then forwards the
         * call. The target's own exception is rethrown in place of the reflection wrapper.
         */
        public Object invoke(Object o, Method method, Object[] os) throws Throwable {
            lookupInstance();
            try {
                return method.invoke(instance, os);
            } catch (InvocationTargetException ex) {
                throw ex.getTargetException();
            } catch (Exception ex) {
                throw ex;
            }
        }

        /**
         * Forces a fresh lookup on the next proxied call, so a reused bean instance does not keep
         * a target from an earlier invocation.
         */
        private void clearInstance() {
            instance = null;
        }
    }

    /**
     * Pushes the bean class onto the invocation stack, then processes annotated fields of the
     * instance's class and every superclass.
     */
    private void anotateInstance(Invocation i) throws Exception {
        if (i.getEnterpriseContext() instanceof EnterpriseContext) {
            try {
                pushInvocation(i);
                EnterpriseContext ctx = (EnterpriseContext) i.getEnterpriseContext();
                Object instance = ctx.getInstance();
                Class instanceClass = instance.getClass();
                // getDeclaredFields covers one class only, so the loop climbs the hierarchy until
                // getSuperclass returns null.
                while (instanceClass != null) {
                    Field[] fields = instanceClass.getDeclaredFields();

                    for (Field field : fields) {
                        Inject beanAnotation = field.getAnnotation(Inject.class);
                        if (beanAnotation != null) {
                            field.setAccessible(true);

                            Object fieldValue = field.get(instance);
                            if (fieldValue == null) {
                                initializeFieldValue(ctx, instance, field, beanAnotation);
                            } else {
                                // A non-null @Inject value must be a java.lang.reflect.Proxy
                                // instance, because getInvocationHandler throws
                                // IllegalArgumentException otherwise and the invocation is
                                // aborted.
                                Object handler = Proxy.getInvocationHandler(fieldValue);
                                if (handler instanceof LazyLookupInvocationHandler) {
                                    LazyLookupInvocationHandler lookupHandler = (LazyLookupInvocationHandler) handler;
                                    // The existing proxy is kept, but its cached target is dropped
                                    // so it is looked up again.
                                    lookupHandler.clearInstance();
                                } else {
                                    // A proxy built on some other handler is replaced with a new
                                    // lazy lookup proxy.
                                    initializeFieldValue(ctx, instance, field, beanAnotation);
                                }
                            }
                        } else {
                            Autoincrement autoIncrementAnotation = field.getAnnotation(Autoincrement.class);
                            if (autoIncrementAnotation != null) {
                                field.setAccessible(true);
                                Object autoIncValue = field.get(instance);
                                // An existing Resetable counter is reset rather than rebuilt.
                                // Otherwise a new one is created, keyed by the simple name of the
                                // annotation's value class and starting at its initialValue.
                                if (autoIncValue != null && (autoIncValue instanceof Resetable)) {
                                    ((Resetable) autoIncValue).reset();
                                } else {
                                    if (Autonumber.class.isAssignableFrom(field.getType())) {
                                        autoIncValue = new Autonumber(ctx.getEJBContext(), autoIncrementAnotation.value().getSimpleName(), autoIncrementAnotation.initialValue());
                                    } else if (AutonumberLong.class.isAssignableFrom(field.getType())) {
                                        autoIncValue = new AutonumberLong(ctx.getEJBContext(), autoIncrementAnotation.value().getSimpleName(), autoIncrementAnotation.initialValue());
                                    }
                                    // If the field type is neither Autonumber nor AutonumberLong,
                                    // the value read from the field is written back unchanged.
                                    field.set(instance, autoIncValue);
                                }
                            }
                        }
                    }
                    instanceClass = instanceClass.getSuperclass();

                }
            } catch (Exception ex) {
                // Any failure after the push, including the circular-reference throw, pops the
                // entry so the stack stays as it was before this call.
                popInvocation(i);
                throw ex;
            }
        }
    }

    private void initializeFieldValue(EnterpriseContext ctx, Object instance, Field field, Inject beanAnotation) throws IllegalAccessException, IllegalArgumentException {
        String jndiHome = beanAnotation.value();
        // The proxy implements only the field's declared type, so that type must be an interface
        // or newProxyInstance throws IllegalArgumentException.
        Object fieldValue = Proxy.newProxyInstance(field.getType().getClassLoader(), new Class[]{field.getType()}, new LazyLookupInvocationHandler(jndiHome, field.getType(), ctx.getEJBContext()));
        field.set(instance, fieldValue);
    }

    @Override
    public Object invoke(Invocation i) throws Exception {
        // The client context is put into the payload by BrariTroSessionInterceptor on the client
        // side.
        ClientContext ctx = (ClientContext) i.getPayloadValue("POWERPRO_CLIENT_CONTEXT");

        // Only remote calls are logged. A missing client context makes getAccount throw, and that
        // is printed and swallowed, so logging never stops the call.
        if (!i.isLocal() && !logMethodsToIgnore.contains(i.getMethod().getName())) {
            if (LogUtil.isDebugEnabled(i.getMethod().getDeclaringClass())) {
                try {
                    LogUtil.debug(i.getMethod().getDeclaringClass(), String.format("Invoking method %1$s by account %2$d", i.getMethod().getName(),
                            ctx.getAccount()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // As in invokeHome, the depth is restored afterwards so stack entries never outlive this
        // invocation.
        int depth = invocationStack.get().size();
        preprocessInvocation(i);
        try {
            return super.invoke(i);
        } finally {
            invocationStack.get().setSize(depth);
        }
    }

    /**
     * Picks which invocations get their instance prepared: entity and session beans skip their
     * ignore lists. Any other context type is always passed on, and anotateInstance ignores it
     * unless it is an EnterpriseContext.
     */
    private void preprocessInvocation(Invocation i) throws Exception {
        if (i.getMethod() != null) {
            Object ec = i.getEnterpriseContext();
            if (ec instanceof EntityEnterpriseContext) {
                if (!entityBeansMethodsToIgnore.contains(i.getMethod().getName())) {
                    anotateInstance(i);
                }
            } else if ((ec instanceof StatefulSessionEnterpriseContext) || (ec instanceof StatelessSessionEnterpriseContext)) {
                if (!sessionBeansMethodsToIgnore.contains(i.getMethod().getName())) {
                    anotateInstance(i);
                }
            } else {
                anotateInstance(i);
            }
        }
    }
}
