/*
 * Runs the operating system's ping command for one ping request as a pooled task and forwards its
 * output. pingAddress builds a Unix or Windows option string from the request's count, packet size
 * and timeout, adds the checked address as a separate argument and starts the process. run then
 * reads the output line by line and sends each non-blank line as a ping response packet until the
 * output ends, the task is stopped or its expiry passes.
 */
package com.braritro.powerpro.monitorserver.icmp;

import com.braritro.powerpro.monitoring.mserver.request.DeviceRequestPacket;
import com.braritro.powerpro.monitoring.mserver.request.ServerPingPacket;
import com.braritro.powerpro.monitoring.mserver.response.PingResponsePacket;
import com.braritro.powerpro.monitorserver.MonitoringMessageProcessor;
import com.braritro.powerpro.monitorserver.snmp.PoolTaskThread;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ICMPPingThread extends PoolTaskThread
{

    private static final Logger LOGGER = Logger.getLogger(ICMPPingThread.class.getName());
    private static final Runtime rtime = Runtime.getRuntime();
    private static final String os = System.getProperty("os.name");

    public ICMPPingThread(ServerPingPacket pingPacket)
    {
        // 7 * 60 * 1000 is 420000 ms, which run uses to set the expiry. The base constructor calls
        // getIdString, which reads the packet the base class has already stored.
        super(pingPacket,7 * 60 * 1000);

    }

    /**
     * Keys the task by device id, or by IP address when the id is null, then a colon and the queue
     * id: device 42 on queue 7 gives "42:7", and a null queue id becomes the text null.
     */
    public static String constructThreadId(DeviceRequestPacket packet)
    {
        String id = null;
        if (packet.getDeviceId() != null)
            id = "" + packet.getDeviceId();
        else
            id = "" + packet.getIpAddress();
        id += ":" + packet.getQueueId();
        return id;
    }


    /**
     * For count 4, size 64 and timeout 2500 this yields "ping -c 4 -s 64 -i 2". pingAddress adds
     * the address later. A null or empty address gives null.
     */
    private String createUnixPingCommand(ServerPingPacket packet)
    {
        StringBuffer buffer = new StringBuffer();
        if ((packet.getIpAddress() != null) && (!(packet.getIpAddress().equals(""))))
        {
            buffer.append("ping");
            if (packet.getPingCount() > 0)
            {
                buffer.append(" -c ");
                buffer.append(packet.getPingCount());
            }
            if (packet.getPacketSize() > 0)
            {
                buffer.append(" -s ");
                buffer.append(packet.getPacketSize());
            }
            // The millisecond timeout becomes a whole-second interval, so 2500 gives -i 2 and
            // anything under 1000 adds no -i option.
            if (packet.getTimeout() >= 1000)
            {
                buffer.append(" -i ");
                buffer.append(packet.getTimeout() / 1000);
            }



            return buffer.toString();

        }
        else
        {
            return null;
        }
    }


    private String createWindowsPingCommand(ServerPingPacket packet)
    {
        StringBuffer buffer = new StringBuffer();
        if ((packet.getIpAddress() != null) && (!(packet.getIpAddress().equals(""))))
        {
            // The doubled spaces do no harm because pingAddress splits on runs of whitespace. The
            // Windows -w option takes the timeout in milliseconds unchanged.
            buffer.append("ping ");
            if (packet.getPingCount() > 0)
            {
                buffer.append(" -n ");
                buffer.append(packet.getPingCount());
            }
            if (packet.getPacketSize() > 0)
            {
                buffer.append(" -l ");
                buffer.append(packet.getPacketSize());
            }
            if (packet.getTimeout() > 0)
            {
                buffer.append(" -w ");
                buffer.append(packet.getTimeout());
            }
            return buffer.toString();


        }
        else
        {
            return null;
        }
    }


    protected String getIdString()
    {
        return constructThreadId(getPacket());
    }

    public Process pingAddress(ServerPingPacket packet)
    {
        String pingCommand = null;
        // Any other operating system leaves pingCommand null, so no process is started.
        if ((os.toLowerCase().startsWith("linux")) || (os.toLowerCase().startsWith("unix")))
        {
            pingCommand = createUnixPingCommand(packet);
        }
        else if (os.toLowerCase().startsWith("windows"))
        {
            pingCommand = createWindowsPingCommand(packet);
        }
        if (pingCommand == null)
            return null;
        String address = packet.getIpAddress().trim();
        // An address that begins with a dash is refused so that ping cannot read it as an option.
        if (address.isEmpty() || address.startsWith("-"))
            return null;
        // Passing separate arguments to exec starts ping without a shell, so the address is never
        // parsed as part of the option string.
        List<String> command = new ArrayList<String>(Arrays.asList(pingCommand.trim().split("\\s+")));
        command.add(address);
        try
        {
            return rtime.exec(command.toArray(new String[0]));
        }
        catch (IOException ex)
        {
            LOGGER.log(Level.SEVERE,ex.getMessage(),ex);
            return null;
        }
    }

    public void run()
    {
        try
        {
            // The task expires its timeout (7 minutes) after the start, not at its creation.
            incrementThreadExpiring(getTimeout());
            ServerPingPacket pingPacket = (ServerPingPacket) getPacket();
            Process process = pingAddress(pingPacket);
            if (process == null)
                return;
            try
            {
                BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                try
                {
                    String line;
                    // The stop flag and expiry are checked only between lines, so the loop waits
                    // inside readLine while ping prints nothing.
                    while (!isStopped() && (line = in.readLine()) != null)
                    {
                        if (line.trim().length() > 0)
                        {
                            String response = line + "\n";
                            PingResponsePacket monPingPacket = new PingResponsePacket();
                            monPingPacket.setDeviceId(pingPacket.getDeviceId());
                            monPingPacket.setIpAddress(pingPacket.getIpAddress());
                            monPingPacket.setQueueId(pingPacket.getQueueId());
                            monPingPacket.setPingType(1);
                            monPingPacket.setPingResponse(response);
                            monPingPacket.setReceiveTime(System.currentTimeMillis());
                            // The second argument is true only when the request carried a queue
                            // id.
                            MonitoringMessageProcessor.getInstance().sendInfoPacket(monPingPacket, monPingPacket.getQueueId() != null);
                        }
                        if (isExpired())
                            break;
                    }
                }
                finally
                {

                    try
                    {
                        in.close();
                    }
                    catch (IOException ex)
                    {
                        LOGGER.log(Level.SEVERE,ex.getMessage(),ex);
                    }
                }
            }
            finally
            {
                // Destroying the process after the reader closes ends any ping still running when
                // the loop left early on stop or expiry.
                process.destroy();
            }
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.SEVERE,ex.getMessage(),ex);
        }
    }
}
