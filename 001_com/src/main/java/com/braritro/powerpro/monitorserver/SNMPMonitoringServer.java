/*
 * Starts the monitoring server in two phases: logging setup, then component wiring. First it
 * attaches a warning-level log file handler and a console handler with a one-line format to the
 * com.braritro logger. Then it registers every server component in a PicoContainer, fetches five
 * device monitors and starts the container. Each registration is cached, so the container builds
 * one instance per key and hands that same instance to every dependent. Interfaces such as
 * MessageQueue, MessagingAgent and PersistenceAdapter are bound to concrete classes here, so
 * swapping an implementation only means changing its registration.
 */
package com.braritro.powerpro.monitorserver;

import com.braritro.powerpro.agent.BaseServerProperties;
import com.braritro.powerpro.agent.messaging.MessageDistributor;
import com.braritro.powerpro.agent.messaging.MessageDistributorImpl;
import com.braritro.powerpro.agent.messaging.MessagingAgent;
import com.braritro.powerpro.agent.messaging.MonitoringAgent;
import com.braritro.powerpro.agent.persistence.NoSQLDatabasePersistence;
import com.braritro.powerpro.agent.persistence.PersistenceAdapter;
import com.braritro.powerpro.internet.mserver.queue.MessageQueue;
import com.braritro.powerpro.monitorserver.devices.IPDeviceMonitoring;
import com.braritro.powerpro.monitorserver.devices.MTADeviceMonitoring;
import com.braritro.powerpro.monitorserver.devices.SNMPDeviceMonitoring;
import com.braritro.powerpro.monitorserver.devices.modem.CMDeviceMonitoring;
import com.braritro.powerpro.monitorserver.devices.modem.CMTSDeviceMonitoring;
import com.braritro.powerpro.monitorserver.icmp.PingPoolManager;
import com.braritro.powerpro.monitorserver.messaging.GatewayMessageQueue;
import com.braritro.powerpro.monitorserver.snmp.SNMPTrapServer;
import com.braritro.powerpro.monitorserver.snmp.SnmpPoolManager;
import com.braritro.powerpro.monitorserver.syslog.ProcessPacketThread;
import com.braritro.powerpro.monitorserver.util.LinuxRuntime;
import com.braritro.powerpro.syslog.server.SyslogPacketReceiver;

import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.picocontainer.Characteristics;
import org.picocontainer.DefaultPicoContainer;
import org.picocontainer.lifecycle.JavaEE5LifecycleStrategy;
import org.picocontainer.monitors.NullComponentMonitor;

public class SNMPMonitoringServer {
    public static void main(String[] args) {
        Handler debughandler;
        Handler consoleHandler;
        try {
            // FileHandler opens monitoring.log in the working directory when constructed; if that
            // or the console setup fails, the catch below prints the trace and main returns before
            // any component is built.
            debughandler = new FileHandler("monitoring.log");
            consoleHandler = new ConsoleHandler();
            consoleHandler.setLevel(Level.ALL);
            // Replaces the default two-line layout with one line: day, month, four-digit year and
            // hours:minutes:seconds separated by spaces, then the source method in brackets, then
            // the localized message from formatMessage.
            consoleHandler.setFormatter(new SimpleFormatter() {
                private String lineSeparator = System.getProperty("line.separator");

                public synchronized String format(LogRecord record) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(String.format("%1$td %1$tm %1$tY %1$tH:%1$tM:%1$tS", record.getMillis()));
                    // When the record carries no source method, the bracketed part is left out
                    // instead of printing null.
                    if (record.getSourceMethodName() != null) {
                        sb.append(" [");
                        sb.append(record.getSourceMethodName());
                        sb.append("]");
                    }
                    sb.append(" ");
                    sb.append(formatMessage(record));
                    sb.append(lineSeparator);
                    return sb.toString();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The file receives only WARNING and above while the console handler passes every level;
        // the logger's own level still filters records before either handler sees them.
        debughandler.setLevel(Level.WARNING);
        // These handlers are attached to the "com.braritro" parent logger, so every com.braritro.*
        // logger reaches them through parent handlers.
        Logger.getLogger("com.braritro").addHandler(debughandler);
        Logger.getLogger("com.braritro").addHandler(consoleHandler);

        try {

            // JavaEE5LifecycleStrategy makes start() invoke @PostConstruct methods, which
            // ServerProperties.start relies on to validate its options; the null argument gives
            // the container no parent.
            DefaultPicoContainer container = new DefaultPicoContainer(new JavaEE5LifecycleStrategy(new NullComponentMonitor()), null);
            // CACHE turns each registration into a single instance within this container, so every
            // component asking for a key receives the same object.
            java.util.Properties chars = Characteristics.CACHE;

            // Registering the container under its own class lets components take it as a
            // constructor or setter dependency.
            container.as(chars).addComponent(DefaultPicoContainer.class, container);
            container.as(chars).addComponent(LinuxRuntime.class);
            // The raw command-line array becomes injectable; ServerProperties receives it through
            // its @Inject setter.
            container.as(chars).addComponent(String[].class, args);
            // Anything asking for BaseServerProperties gets the ServerProperties instance, which
            // adds the monitoring options to the base parsing.
            container.as(chars).addComponent(BaseServerProperties.class, ServerProperties.class);
            container.as(chars).addComponent(ThreadGroup.class, new ThreadGroup("SNMP Monitoring threads"));
            container.as(chars).addComponent(MessageQueue.class, GatewayMessageQueue.class);
            container.as(chars).addComponent(MessagingAgent.class, MonitoringAgent.class);
            container.as(chars).addComponent(MessageDistributor.class, MessageDistributorImpl.class);
            container.as(chars).addComponent(SyslogPacketReceiver.class);
            container.as(chars).addComponent(SNMPTrapServer.class);
            container.as(chars).addComponent(MonitoringMessageProcessor.class);
            container.as(chars).addComponent(DeviceMonitoring.class);
            container.as(chars).addComponent(PingPoolManager.class);
            container.as(chars).addComponent(MonitoringManager.class);
            container.as(chars).addComponent(SNMPDeviceMonitoring.class);
            container.as(chars).addComponent(IPDeviceMonitoring.class);
            container.as(chars).addComponent(CMTSDeviceMonitoring.class);
            container.as(chars).addComponent(MTADeviceMonitoring.class);
            container.as(chars).addComponent(CMDeviceMonitoring.class);
            container.as(chars).addComponent(ProcessPacketThread.class);
            container.as(chars).addComponent(PersistenceAdapter.class, NoSQLDatabasePersistence.class);
            container.as(chars).addComponent(SnmpPoolManager.class);

            // Requesting these five monitors builds each one, together with every component it
            // depends on, before start() runs; the instances stay in the container cache rather
            // than in locals.
            container.getComponent(SNMPDeviceMonitoring.class);
            container.getComponent(IPDeviceMonitoring.class);
            container.getComponent(CMTSDeviceMonitoring.class);
            container.getComponent(MTADeviceMonitoring.class);
            container.getComponent(CMDeviceMonitoring.class);

            // Runs the lifecycle start step on the container's components.
            container.start();


        } catch (Exception ex) {
            // Any failure while wiring or starting the components ends the process with status -1.
            ex.printStackTrace();
            System.exit(-1);
        }
    }

}
