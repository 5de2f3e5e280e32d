/*
 * Every two and a half minutes a background thread lists tc class statistics for each internal
 * interface and the virtual interface, joins the multi-line output into one entry per class, and
 * parses cbq and hfsc entries into byte and packet counts keyed by class handle. Those counts are
 * matched first to flow classes and then to lease classes, building a LanStatsResponse of absolute
 * counters. The counters are then turned into per-interval differences against a map kept across
 * rounds, posted to the message queue and written to a text file. initialize starts the thread and
 * shutDown interrupts it.
 */
package com.braritro.powerpro.gateway.tc.monitor;

import com.braritro.powerpro.agent.MainThreadGroup;
import com.braritro.powerpro.agent.Service;
import com.braritro.powerpro.gateway.ServerProperties;
import com.braritro.powerpro.gateway.lease.Lease;
import com.braritro.powerpro.gateway.lease.LeaseManager;
import com.braritro.powerpro.gateway.tc.TCUtil;
import com.braritro.powerpro.gateway.tc.flow.LeaseProcessInterface;
import com.braritro.powerpro.gateway.tc.flow.TCFlow;
import com.braritro.powerpro.gateway.tc.model.FlowClasses;
import com.braritro.powerpro.gateway.tc.model.TCClass;
import com.braritro.powerpro.gateway.util.LinuxRuntime;
import com.braritro.powerpro.internet.mserver.queue.MessageQueue;
import com.braritro.powerpro.lan.mserver.FlowDescriptor;
import com.braritro.powerpro.lan.mserver.FlowStatsKey;
import com.braritro.powerpro.lan.mserver.LanStatsResponse;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;
import javax.inject.Singleton;

import lombok.AllArgsConstructor;
import lombok.Data;

@Service
@Singleton
public class TCClassMonitor extends TCUtil implements Runnable
{
  /**
   * These prefixes appear only in FINE log lines; the trailing space separates them from the flow
   * name.
   */
  private static final String UPLOAD = "UPLOAD ";
  private static final String DOWNLOAD = "DOWNLOAD ";
  private static final String SPACE = " ";

  /**
   * Milliseconds; used as the sleep between rounds and also passed to postMessage.
   */
  private static final int TWO_AND_HALF_MINUTES = 150000;

  private static final Logger LOGGER = Logger.getLogger(TCClassMonitor.class.getName());

  /**
   * Holds the last marker and absolute counter per flow, direction, row and MAC across rounds; it
   * is only touched in convertStatsToConsumedTraffic, under its own lock. Keys absent from a round
   * stay in the map unchanged.
   */
  private final Map<CounterKey, CounterValue> countersMap = new HashMap<>();

  @Inject
  private ServerProperties properties;

  @Inject
  private MainThreadGroup threadGroup;

  @Inject
  private TCFlow flowManager;

  @Inject
  private LeaseManager leaseManager;

  @Inject
  private MessageQueue messageQueue;

  private Thread monitorThread;

  @Data
  @AllArgsConstructor
  private class CounterKey
  {
    private Integer flowId;
    private int direction;
    private String rowidentifier;
    private String mac;
  }

  /**
   * counter is updated in place while the marker stays the same; a new marker replaces the whole
   * value.
   */
  @Data
  @AllArgsConstructor
  private class CounterValue
  {
    private long marker;
    private long counter;
  }

  /**
   * Sets only the inherited runtime field; readClasses and the parsing it calls use none of the
   * injected fields, so this runs outside the container and prints handle, bytes and packets for
   * four fixed interfaces.
   */
  public static void main(String[] args)
  {
    TCClassMonitor monitor = new TCClassMonitor();
    try
    {
      monitor.runtime = new LinuxRuntime();
      List<TCClassStatistics> statsList = new ArrayList<>();
      statsList.addAll(monitor.readClasses("ifb0").values());
      statsList.addAll(monitor.readClasses("vlan5").values());
      statsList.addAll(monitor.readClasses("vlan6").values());
      statsList.addAll(monitor.readClasses("vlan2").values());
      for (TCClassStatistics stat : statsList)
      {
        System.out.println(stat.getHandle() + " " + stat.getBytes() + " bytes " + stat.getPackets() + " packets");
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  @PostConstruct
  public void initialize()
  {
    // threadGroup is injected before @PostConstruct runs, so it is available here.
    monitorThread = new Thread(threadGroup, this, "Monitoring thread");
    monitorThread.start();
  }

  @PreDestroy
  public void shutDown()
  {
    // An interrupt during the sleep makes run return at once; during a round, the loop condition
    // sees the flag at its next check.
    monitorThread.interrupt();
  }

  private void printStats(TCClass tcClass, TCClassStatistics classStat, FlowDescriptor flowDesc)
  {
    // The direction name is written directly before the handle with no space between them.
    if (LOGGER.isLoggable(Level.FINER))
    {
      LOGGER.finer(String.format("%1$s%2$s %3$s : %4$d bytes", tcClass.getDirection().name(),
          tcClass.getHandleAsString(), flowDesc.getName(), classStat.getBytes()));
    }
  }

  /**
   * Called with the tokenizer positioned just past the cbq or hfsc keyword, so the next token is
   * the class handle.
   */
  private TCClassStatistics processCBQStatistics(StringTokenizer tokenizer)
  {
    String handle = tokenizer.nextToken();
    // A handle ending in a colon, such as 1:, has no minor number and yields no statistics.
    if (handle.endsWith(":"))
      return null;
    long bytes = -1;
    long packets = -1;
    String prevToken = null;
    // Each token is compared with the one before it, and a number is taken from the token
    // preceding bytes or pkt. For sent 4200 bytes 31 pkt this gives bytes 4200 and packets 31, and
    // scanning stops once both are set. A non-numeric token before either keyword throws
    // NumberFormatException, which reaches the catch in run.
    while (tokenizer.hasMoreTokens() && (bytes < 0 || packets < 0))
    {
      String token = tokenizer.nextToken();
      // The first token only seeds prevToken, so it is never itself tested as a keyword.
      if (prevToken == null)
      {
        prevToken = token;
        continue;
      }
      if ("bytes".equals(token))
      {
        bytes = Long.parseLong(prevToken);
      }
      else if ("pkt".equals(token))
      {
        packets = Long.parseLong(prevToken);
      }
      prevToken = token;
    }
    // If either value is missing the entry is dropped by returning null.
    if (bytes != -1 && packets != -1)
    {
      if (LOGGER.isLoggable(Level.FINER))
      {
        String message = String.format("Total traffic accounted for handle %1$s (bytes %2$d, packets %3$d)", handle,
            bytes, packets);
        LOGGER.log(Level.FINER, message);
      }
      return new TCClassStatistics(bytes, packets, handle);
    }
    return null;

  }

  /**
   * For each flow, download classes are handled before upload classes, and both append to the same
   * response using the flow's marker.
   */
  private void processGeneralFlowStats(Map<String, TCClassStatistics> statsMap,
      Map<FlowDescriptor, FlowClasses> flowClassesMap, LanStatsResponse statsResponse)
  {
    if (LOGGER.isLoggable(Level.FINE))
    {
      LOGGER.log(Level.FINE, "Processing general flow stats");
    }
    for (FlowDescriptor flowDesc : flowClassesMap.keySet())
    {
      FlowClasses flowClasses = flowClassesMap.get(flowDesc);
      if (LOGGER.isLoggable(Level.FINE))
      {
        LOGGER.fine(DOWNLOAD + flowDesc.getName());
      }
      processFlowClasses(statsMap, statsResponse, flowDesc, flowClasses.getDownloadClasses());

      if (LOGGER.isLoggable(Level.FINE))
      {
        LOGGER.fine(UPLOAD + flowDesc.getName());
      }
      processFlowClasses(statsMap, statsResponse, flowDesc, flowClasses.getUploadClasses());
    }
  }

  /**
   * Classes whose handle has no statistics this round are skipped; matched ones contribute flow
   * id, direction code, flow marker and the absolute byte count.
   */
  public void processFlowClasses(final Map<String, TCClassStatistics> statsMap, final LanStatsResponse statsResponse,
      FlowDescriptor flowDesc, List<TCClass> flowClassesList)
  {
    for (TCClass tcClass : flowClassesList)
    {
      TCClassStatistics classStat = statsMap.get(tcClass.getHandleAsString());
      if (classStat != null)
      {
        statsResponse.appendStats(flowDesc.getFlowId(), tcClass.getDirection().getDirection(), flowDesc.getMarker(),
            classStat.getBytes());
        printStats(tcClass, classStat, flowDesc);
      }
    }
  }

  /**
   * hfsc entries go through the same token scan as cbq.
   */
  private TCClassStatistics processHFSCStatistics(StringTokenizer tokenizer)
  {
    return processCBQStatistics(tokenizer);
  }

  /**
   * flowManager supplies lease id and class pairs through the callback; each matched class is
   * reported with row identifier, MAC and lease stamp.
   */
  private void processRowClasses(final Map<String, TCClassStatistics> statsMap, final LanStatsResponse statsResponse)
  {
    if (LOGGER.isLoggable(Level.FINE))
    {
      LOGGER.log(Level.FINE, "Processing row flow stats");
    }
    flowManager.processLeases(new LeaseProcessInterface()
    {
      @Override
      public void processClass(Long leaseId, TCClass tcClass)
      {
        TCClassStatistics classStat = statsMap.get(tcClass.getHandleAsString());
        if (classStat != null)
        {
          FlowDescriptor flowDesc = tcClass.getFlowDescription();
          Lease lease = leaseManager.getLeaseByLeaseId(leaseId);
          // traffic of a child lease is accounted to its parent lease
          if (lease.getParentLeaseId() != null)
            lease = leaseManager.getLeaseByLeaseId(lease.getParentLeaseId());
          // The lease stamp fills the slot that convertStatsToConsumedTraffic reads as the marker,
          // so a changed lease stamp makes the whole counter count as new traffic. For a child
          // lease, the parent's row, MAC and stamp are used.
          statsResponse.appendStats(flowDesc.getFlowId(), tcClass.getDirection().getDirection(),
              lease.getRowIdentifier(), lease.getMac(), lease.getLeaseStamp(), classStat.getBytes());
          printStats(tcClass, classStat, flowDesc);
        }
      }
    });
  }

  /**
   * Returns handle-to-statistics for one interface; a later entry with the same handle replaces an
   * earlier one.
   */
  private Map<String, TCClassStatistics> readClasses(String intfName) throws IOException
  {
    if (LOGGER.isLoggable(Level.FINE))
    {
      LOGGER.log(Level.FINE, String.format("Reading traffic accounting information for interface %1$s", intfName));
    }
    // -s adds the statistics lines to the class listing; the 1000 is passed through to executeTc.
    List<String> result = executeTc(String.format("-s c show dev %1$s", intfName), 1000);

    if (LOGGER.isLoggable(Level.FINE))
    {
      LOGGER.log(Level.FINE, String.format("tc has returned %1$d lines of statistics", result.size()));
    }

    List<String> classLines = mergeLines(result);

    Map<String, TCClassStatistics> statsMap = new HashMap<>();

    for (String line : classLines)
    {
      StringTokenizer tokenizer = new StringTokenizer(line, SPACE);
      TCClassStatistics statsElement = null;
      // Tokens are skipped until cbq or hfsc appears; the break hands the rest of the line to the
      // parser. Lines with neither keyword add nothing.
      while (tokenizer.hasMoreTokens() && statsElement == null)
      {
        String token = tokenizer.nextToken();
        if ("cbq".equals(token))
        {
          statsElement = processCBQStatistics(tokenizer);
          break;
        }
        if ("hfsc".equals(token))
        {
          statsElement = processHFSCStatistics(tokenizer);
          break;
        }
      }
      if (statsElement != null)
      {
        statsMap.put(statsElement.getHandle(), statsElement);
      }
    }
    return statsMap;
  }

  /**
   * Joins the lines of the tc output so that every resulting line holds one whole class entry.
   */
  public List<String> mergeLines(List<String> result)
  {
    // Lines before the first class line form one entry of their own. For example, class hfsc 1:10
    // parent 1:1 followed by Sent 500 bytes 3 pkt merges into class hfsc 1:10 parent 1:1 sent 500
    // bytes 3 pkt. Lowercasing here is what lets the parsers match lowercase keywords.
    List<String> classLines = new ArrayList<String>();
    StringBuilder classLine = new StringBuilder();
    for (String line : result)
    {
      line = line.trim();
      if (line.length() == 0)
      {
        continue;
      }
      if (line.startsWith("class"))
      {
        String txt = classLine.toString().trim().toLowerCase();
        if (txt.length() > 0)
        {
          if (LOGGER.isLoggable(Level.FINER))
            LOGGER.log(Level.FINER, txt);
          classLines.add(txt);
        }
        classLine = new StringBuilder();
        classLine.append(line).append(SPACE);
      }
      else
      {
        classLine.append(line).append(SPACE);
      }
    }
    // The last entry has no following class line to close it, so it is added after the loop.
    String txt = classLine.toString().trim().toLowerCase();
    if (txt.length() > 0)
    {
      if (LOGGER.isLoggable(Level.FINER))
        LOGGER.log(Level.FINER, txt);
      classLines.add(txt);
    }
    if (LOGGER.isLoggable(Level.FINE))
    {
      LOGGER.log(Level.FINE, String.format("The number of merget statistic lines is %1$d", classLines.size()));
    }
    return classLines;
  }

  /**
   * Turns absolute counters into the traffic consumed since the previous report. A changed marker
   * means the counter was restarted, so its whole value is taken.
   */
  private LanStatsResponse convertStatsToConsumedTraffic(LanStatsResponse data)
  {
    // The input keeps its absolute counters; the returned response carries only differences.
    LanStatsResponse result = new LanStatsResponse();
    synchronized (countersMap)
    {
      Map<FlowStatsKey, Long> dataMap = data.getStats();
      for (FlowStatsKey fsKey : dataMap.keySet())
      {
        long counterValue = dataMap.get(fsKey);
        CounterKey key =
            new CounterKey(fsKey.getFlowId(), fsKey.getDirection(), fsKey.getRowIdentifier(), fsKey.getMac());
              
        CounterValue value = countersMap.remove(key);
        
        long diff ;
        if (value == null)
        {          
          value = new CounterValue(fsKey.getMarker(), counterValue);
          diff = counterValue;
        }
        else
        {
          // Example: stored marker 7 with counter 1000 and a new reading of marker 7 with counter
          // 1600 gives 600 and stores 1600; a reading of marker 8 with counter 200 gives 200 and
          // replaces the entry. A key seen for the first time reports its whole counter.
          if (fsKey.getMarker() == value.getMarker())
          {
            diff = counterValue - value.getCounter();
            value.setCounter(counterValue);
          }
          else
          {
            value = new CounterValue(fsKey.getMarker(), counterValue);
            diff = counterValue;
          }
        }        
        result.appendStats(fsKey.getFlowId(), fsKey.getDirection(), fsKey.getRowIdentifier(), fsKey.getMac(), fsKey.getMarker(), diff);
        countersMap.put(key, value);
      }
    }
    return result;
  }

  @Override
  public void run()
  {
    LOGGER.log(Level.FINE, "Starting class monitoring thread");
    try
    {
      // Counts reports so that the file is truncated on the first and every tenth one.
      int appendCnt = 0 ;
      while (!(Thread.currentThread().isInterrupted()))
      {
        try
        {
          Thread.sleep(TWO_AND_HALF_MINUTES);
        }
        catch (InterruptedException e)
        {
          return;
        }
        Map<String, TCClassStatistics> statsMap = new HashMap<String, TCClassStatistics>();
        try
        {
          // Statistics from all interfaces share one map, so a handle present on several
          // interfaces keeps the values of the last one read, the virtual interface being read
          // last.
          for (String intfName : properties.getInternalInterfaces())
          {
            statsMap.putAll(readClasses(intfName));
          }
          statsMap.putAll(readClasses(properties.getVirtualInterface()));

          LanStatsResponse statsResponse = new LanStatsResponse();
          processGeneralFlowStats(statsMap, flowManager.getFlowClassesMap(), statsResponse);
          processRowClasses(statsMap, statsResponse);
          // countersMap advances here, so if posting or writing the file fails afterwards, the
          // next round reports differences from these counters.
          statsResponse = convertStatsToConsumedTraffic(statsResponse);
          // The posted report holds the per-interval differences, not absolute counters.
          messageQueue.postMessage(statsResponse, 0, TWO_AND_HALF_MINUTES, null, true);
          
          // every tenth report starts the file anew
          storeLastReportToXml(statsResponse, (appendCnt++ % 10) != 0);
        }
        catch (Exception e)
        {
          // A failure ends only this round; the loop goes back to sleep and tries again. A failed
          // tc read stops the round before any counters are updated.
          LOGGER.log(Level.SEVERE, e.getMessage(), e);
        }
      }

    }
    finally
    {
      LOGGER.log(Level.FINE, "Exiting class monitoring thread");
    }
  }

  /**
   * Writes plain text: a header with the report time stamp, then one line per key, leaving out row
   * identifier and MAC when they are null.
   */
  private void storeLastReportToXml(LanStatsResponse lanStatsReport, boolean append) throws IOException
  {
    String fileName = "/tmp/lastStatsReport.txt";
    // With append false the file is truncated, so it holds at most ten consecutive reports.
    FileOutputStream fos = new FileOutputStream(fileName, append);
    try
    {
      OutputStreamWriter w = new OutputStreamWriter(fos);
      try
      {
        w.write("Report: " + lanStatsReport.getTimeStamp());
        w.write(System.getProperty("line.separator"));
        for (FlowStatsKey key : lanStatsReport.getStats().keySet())
        {          
          w.write("flowId:" + key.getFlowId() );
          w.write(", direction: " + key.getDirection()); 
          w.write(", marker: " + key.getMarker());
          
          if (key.getRowIdentifier() != null)
            w.write(", rowIdentifier: " + key.getRowIdentifier());
          
          if (key.getMac() != null)
            w.write(", MAC: " + key.getMac().toUpperCase());
          
          w.write(", counter: " + lanStatsReport.getStats().get(key) );
          w.write(System.getProperty("line.separator"));
        }
      }
      finally
      {
        // The writer is flushed and closed before the underlying stream is closed by the outer
        // finally.
        w.flush();
        w.close();
      }
    }
    finally
    {
      fos.close();
    }
  }
}
