/*
 * Starts a Weld SE CDI container, sets up logging for the "com.braritro" logger tree, and runs the
 * container-managed instance of this class on its own non-daemon thread. That thread eagerly
 * creates every bean qualified with Service, initializes the TC flow, starts the filter, fires an
 * AfterAppInitialization event, and then blocks on its own monitor so the process stays up. The
 * same singleton also produces the shared MainThreadGroup and the TC flow type. A shutdown hook
 * closes the container when the JVM exits.
 */
package com.braritro.powerpro.gateway;

import com.braritro.powerpro.agent.MainThreadGroup;
import com.braritro.powerpro.agent.Service;
import com.braritro.powerpro.gateway.lease.AfterAppInitialization;
import com.braritro.powerpro.gateway.tc.flow.TCFlow;
import com.braritro.powerpro.gateway.tc.flow.TCFlowTypeEnum;
import com.braritro.powerpro.gateway.tc.flow.TCFlowTypeParam;

import java.util.Set;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Filter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.event.Event;
import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.CDI;
import javax.enterprise.util.AnnotationLiteral;
import javax.inject.Inject;
import javax.inject.Singleton;

import org.jboss.weld.environment.se.StartMain;
import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;

@Singleton
public class PowerProGateServer implements Runnable {
    /**
     * Created lazily by getThreadGroup; because this bean is a singleton, every injection point
     * receives this one group.
     */
    private MainThreadGroup mainThreadGroup;
    @Inject
    private Event<AfterAppInitialization> afterAppInitializationEvent;

    @Produces
    public MainThreadGroup getThreadGroup(){
        if(mainThreadGroup == null){
            mainThreadGroup = new MainThreadGroup("Lan gateway threads");
        }
        return mainThreadGroup;
    }

    @Produces @TCFlowTypeParam
    public TCFlowTypeEnum getTCFlow(){
        return TCFlowTypeEnum.Flow;
    }

    /**
     * Main entry point of the gateway
     * @param args command line arguments, handed over to Weld
     */
    public static void main(String[] args) {
        // Logging is configured before Weld starts, so container start-up messages already reach
        // the new handlers; if the log file cannot be opened the process exits with status -1.
        if (!configureDebugLog())
        {
            System.exit(-1);
            return;
        }
        // Exposes the command-line arguments through Weld SE's parameter support, so beans can
        // read them during start-up.
        StartMain.PARAMETERS = args;
        final Weld weld = new Weld();
        final WeldContainer container = weld.initialize();
        // The instance is taken from the container rather than created with new, so its injected
        // event field is populated; a non-daemon thread keeps the JVM alive after main returns.
        Thread th = new Thread((Runnable) container.instance().select(PowerProGateServer.class).get());
        th.setDaemon(false);
        th.start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                weld.shutdown();
            }
        });
    }

    /**
     * This is our primary logger
     */
    private final static java.util.logging.Logger LOGGER = java.util.logging.Logger
        .getLogger("com.braritro");

    /**
     * Configures client's log
     *
     * @return true if log is defined
     */
    private static boolean configureDebugLog()
    {
        Handler debughandler, consoleHandler;
        try
        {
            // Opens gate_info.log in the working directory; an IOException here is caught below
            // and makes this method return false.
            debughandler = new FileHandler("gate_info.log");
            consoleHandler = new ConsoleHandler();
            consoleHandler.setLevel(Level.ALL);
            // Console lines take the form "day month year hh:mm:ss [class.method] message", with
            // the bracketed part only when the source method is known.
            consoleHandler.setFormatter(new SimpleFormatter() {
                private String lineSeparator = System.getProperty("line.separator");
                @Override
                public synchronized String format(LogRecord record) {
                    StringBuilder sb = new StringBuilder();
                    // Every %1$ conversion reuses the single millis argument, so one timestamp
                    // feeds every date and time field.
                    sb.append(String.format("%1$td %1$tm %1$tY %1$tH:%1$tM:%1$tS", record.getMillis()));
                    if(record.getSourceMethodName() != null){
                        sb.append(" [");
                        sb.append(record.getSourceClassName()).append(".").append(record.getSourceMethodName());
                        sb.append("]");
                    }
                    sb.append(" ");
                    sb.append(formatMessage(record));
                    sb.append(lineSeparator);
                    // A thrown exception's stack trace goes straight to standard error instead of
                    // into the formatted line.
                    if (record.getThrown() != null) {
                        record.getThrown().printStackTrace();
                    }
                    return sb.toString();
                }

            });
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        // The file only receives WARNING and above, while the console handler passes every level
        // the logger itself allows.
        debughandler.setLevel(Level.WARNING);
        // Handlers already on the root logger drop "com.braritro" records. Those records still
        // propagate to the root, so without this filter they would be printed twice: once by the
        // handlers added below and once by the root handlers.
        for(Handler h : Logger.getLogger("").getHandlers()){
            h.setFilter(new Filter() {
                @Override
                public boolean isLoggable(LogRecord record) {
                    return !record.getLoggerName().startsWith("com.braritro");
                }
            });
        }
        // Attaching the handlers to the "com.braritro" logger makes every child logger under that
        // name use them too.
        LOGGER.addHandler(debughandler);
        LOGGER.addHandler(consoleHandler);
        return true;
    }

    @Override
    public void run() {
        try {
            BeanManager beanManager = CDI.current().getBeanManager();
            // Collects every bean carrying the Service qualifier, whatever its type.
            Set<Bean<?>> managedBeans = beanManager.getBeans(Object.class, new AnnotationLiteral<Service>(){});
            for(Bean bean : managedBeans){
                CreationalContext<?> context = beanManager.createCreationalContext(bean);
                // Calling toString on the reference forces the contextual instance to be created,
                // so each service starts even though nothing injects it; services are created
                // before the flow and filter below are started.
                beanManager.getReference(bean, Object.class, context).toString();
            }
            ((TCFlow)CDI.current().select(TCFlow.class).get()).initialize();
            ((com.braritro.powerpro.gateway.filter.Filter)CDI.current()
                    .select(com.braritro.powerpro.gateway.filter.Filter.class).get()).start();
            // Observers of AfterAppInitialization run only after the services, flow and filter
            // have all been started.
            afterAppInitializationEvent.fire(new AfterAppInitialization());
            try{
                synchronized (this) {
                    // Blocks this thread until it is notified or interrupted; on interruption run
                    // simply returns.
                    this.wait();
                }
            } catch (InterruptedException e){
                // do nothing
            }
        } catch (Exception ex){
            // Any failure during start-up prints its stack trace and ends the process with status
            // -1.
            ex.printStackTrace();
            System.exit(-1);
        }
    }
}
