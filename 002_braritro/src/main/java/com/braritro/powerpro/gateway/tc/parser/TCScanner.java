/*
 * Reads the current traffic-control setup by running listing commands through the inherited
 * executeTc, turns queues, classes and filters into linked model objects, and reports the
 * hash-table entries that match an IP. scanTC calls parseTCData, which must run in a fixed order:
 * queues first (this also collects the interface names), then classes per interface (each needs
 * its parent queue or class), then filters per queue (each needs the class map). Parent-to-child
 * links are gathered in a shared map keyed by handle string while queues are parsed, and attached
 * when classes are built. The raw output of every listing is written to /tmp/tc.log, which the
 * queue step overwrites and the class and filter steps append to.
 */
package com.braritro.powerpro.gateway.tc.parser;

import com.braritro.framework.client.exception.InvalidIPFormatException;
import com.braritro.framework.client.util.IPUtils;
import com.braritro.powerpro.gateway.tc.TCException;
import com.braritro.powerpro.gateway.tc.TCQueueHandleUtil;
import com.braritro.powerpro.gateway.tc.TCUtil;
import com.braritro.powerpro.gateway.tc.model.HFSCClassDescriptor;
import com.braritro.powerpro.gateway.tc.model.TCCBQClass;
import com.braritro.powerpro.gateway.tc.model.TCCBQQueue;
import com.braritro.powerpro.gateway.tc.model.TCClass;
import com.braritro.powerpro.gateway.tc.model.TCDivisor;
import com.braritro.powerpro.gateway.tc.model.TCFilter;
import com.braritro.powerpro.gateway.tc.model.TCHFSCClass;
import com.braritro.powerpro.gateway.tc.model.TCHFSCQueue;
import com.braritro.powerpro.gateway.tc.model.TCHashTable;
import com.braritro.powerpro.gateway.tc.model.TCHashTableElement;
import com.braritro.powerpro.gateway.tc.model.TCIngressQueue;
import com.braritro.powerpro.gateway.tc.model.TCObject;
import com.braritro.powerpro.gateway.tc.model.TCQueue;
import com.braritro.powerpro.gateway.tc.model.TCRouteFilter;
import com.braritro.powerpro.gateway.tc.model.TCU32Filter;
import com.braritro.powerpro.gateway.tc.model.TCU32Match;
import com.braritro.powerpro.gateway.util.LinuxRuntime;
import com.braritro.powerpro.iptables.IPNetwork;
import com.braritro.powerpro.lan.mserver.CBQFlowProperties;
import com.braritro.powerpro.lan.mserver.HFSCServiceCurve;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Singleton;

/**
 * javax.inject gives one shared instance per injector, and scanTC is synchronized, so concurrent
 * scans run one after another and their log writes do not interleave.
 */
@Singleton
public class TCScanner extends TCUtil {

	/**
	 * Used only by mergeLines, and only at FINER, to trace each merged line.
	 */
	private static final Logger LOGGER = Logger.getLogger(TCScanner.class.getName());
	/**
	 * Delimiter for every StringTokenizer here and the separator used when merged lines and action
	 * strings are rebuilt.
	 */
	private static final String SPACE = " ";

	/**
	 * Builds a scanner by hand and sets the inherited runtime field itself, since no injector
	 * supplies it here, then prints each result line or the stack trace.
	 */
	public static void main(String[] args) {
		TCScanner scanner = new TCScanner();
		scanner.runtime = new LinuxRuntime();
		try {
			List<String> result = scanner.scanTC("192.168.241.3");
            for (String str : result) {
                System.out.println(str);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the result in this order: for every TCDivisor, its hash table returns the elements
	 * for the IP. An element with a flow class gives optional source and destination lines, then
	 * the chain from that class up through getParentObject, in reverse. An element without a flow
	 * gives only its own command line. A blank line follows each element. If no divisor matches,
	 * the list is empty.
	 */
	public synchronized List<String> scanTC(String ip) throws Exception {
        // Fresh maps on every call, filled in place by parseTCData, so no parse state carries over
        // between scans.
        Map<String, List<TCObject>> parentChildrenMap = new HashMap<String, List<TCObject>>();
        Set<String> interfaces = new HashSet<String>();
        Map<String, Map<String, TCClass>> classesMap = new HashMap<String, Map<String, TCClass>>();
        Map<String, TCFilter> filtersMap = new HashMap<String, TCFilter>();
        parseTCData(parentChildrenMap, interfaces, classesMap, filtersMap);
        // Indexes filters by the handle string of their flow class, so the chain walk below can
        // pick up every filter pointing at each object. Filters with no flow are left out of the
        // index.
        Map<String, List<TCFilter>> flowToFilterMap = new HashMap<String, List<TCFilter>>();
        for (TCFilter filter : filtersMap.values()) {
            if (filter.getFlow() != null) {
                List<TCFilter> filterList = flowToFilterMap.get(filter.getFlow().getHandleAsString());
                if (filterList == null) {
                    filterList = new ArrayList<TCFilter>();
                    flowToFilterMap.put(filter.getFlow().getHandleAsString(), filterList);
                }
                
                filterList.add(filter);
            }
        }

        List<String> result = new ArrayList<String>();
        for (TCFilter filter : filtersMap.values()) {
            if (filter instanceof TCDivisor) {
                TCHashTable hashTable = ((TCDivisor) filter).getHashTable();
                List<TCHashTableElement> elements = hashTable.getTableElements(ip);
                if (elements != null) {
                    for (TCHashTableElement element : elements) {
                        if (element.getFlow() != null) {
                            if (element.getSourceIp() != null) {
                                result.add("source IP: " + element.getSourceIp());
                            }
                            
                            if (element.getDestIp() != null) {
                                result.add("destination IP: " + element.getDestIp());
                            }
                            
                            // Each object is followed by its own filters, and the list is printed
                            // backwards. For a flow class 1:10 under queue 1:, the list is [class
                            // 1:10, filters to 1:10, queue 1:], which prints as queue 1:, filters
                            // to 1:10, class 1:10.
                            List<TCObject> flowObjects = new ArrayList<TCObject>();
                            for (TCObject obj = element.getFlow(); obj != null; obj = obj.getParentObject()) {
                                flowObjects.add(obj);
                                List<TCFilter> filterList = flowToFilterMap.get(obj.getHandleAsString());
                                if (filterList != null) {
                                    flowObjects.addAll(filterList);
                                }
                            }
                            
                            for (int i = flowObjects.size() - 1; i >= 0; i--) {
                                result.add(flowObjects.get(i).getTcCommandLine());
                            }
                            
                        } else {
                            result.add(element.getTcCommandLine());
                        }
                        
                        result.add("");
                    }
                }
            }
        }
        
		return result;
	}
	
	/**
	 * Fills the given maps and interface set in place and returns the queues keyed by handle
	 * string. TCQueueHandleUtil.giveHandle is set to FALSE for the whole parse, and the finally
	 * block sets it to TRUE even when a step throws.
	 */
	public Map<String, TCQueue> parseTCData(Map<String, List<TCObject>> parentChildrenMap, Set<String> interfaces, Map<String, Map<String, TCClass>> classesMap, Map<String, TCFilter> filtersMap) throws Exception {
		TCParser paraser = new TCParser();
        TCQueueHandleUtil.giveHandle.set(Boolean.FALSE);
        try {
    		Map<String, TCQueue> queuesMap = paraser.extractQueues(parentChildrenMap, interfaces);
    		// Each interface gets its own class map keyed by class handle string, so the same
    		// class handle on two interfaces does not collide.
    		for (String intfName : interfaces) {
    			classesMap.put(intfName, paraser.extractClasses(parentChildrenMap, intfName, queuesMap));
    		}
    		
    		// Every queue of every interface has its filters read. filtersMap is shared across
    		// interfaces and keyed only by filter handle string, so a later filter with the same
    		// handle replaces an earlier one.
    		for (String intfName : interfaces) {
    			for (TCQueue queue : queuesMap.values()) {
    				if (queue.getIntfName().equals(intfName)) {
    					paraser.extractFilters(intfName, queue, classesMap.get(intfName), filtersMap);
    				}
    			}
    		}
    		
    		return queuesMap;
        } finally {
            TCQueueHandleUtil.giveHandle.set(Boolean.TRUE);
        }
	}

	/**
	 * Inner, non-static class, so it reaches executeTc through the enclosing TCScanner. It keeps
	 * no state of its own, and all results pass through the maps handed to its methods.
	 */
	class TCParser {
		/**
		 * Reads the filters attached to one queue handle on one interface, merges wrapped output
		 * into one line per filter, and appends it to the log. Each line is handed to the u32 or
		 * route parser, and the result is stored by handle string.
		 */
		private void extractFilters(String intfName, TCQueue queue, Map<String, TCClass> classesMap, Map<String, TCFilter> filtersMap) throws Exception {
			String queueHandle = queue.getHandleAsString();
			List<String> result = executeTc(String.format("f s dev %1$s parent %2$s", intfName, queueHandle), 1000L);
			result = mergeLines("filter", result);
			saveResultToFile(result, true, "/tmp/tc.log");
	
			for (String filterLine : result) {
				// Only whole merged lines that begin with "filter" are parsed. A leading fragment
				// that mergeLines kept separately is skipped.
				if (!filterLine.startsWith("filter")) {
					continue;
				}
				
				StringTokenizer tokenizer = new StringTokenizer(filterLine, SPACE);
				while (tokenizer.hasMoreTokens()) {
					String token = tokenizer.nextToken();
					if (!token.equals("filter")) {
						break;
					}
					
					TCFilter filter = null;
					String pref = null;
					// Header scan: skips the protocol value and keeps the pref value, then stops
					// at the filter kind. The chosen parser consumes the rest of the line, so the
					// outer while then ends.
					while (tokenizer.hasMoreTokens()) {
						token = tokenizer.nextToken();
						if (token.equals("protocol")) {
							tokenizer.nextToken();
							continue;
						}
						
						if (token.equals("pref")) {
							pref = tokenizer.nextToken();
							continue;
						}
						
						if (token.equals("route") || token.equals("u32")) {
							break;
						}
					}
					
					// If no pref token was seen, Integer.parseInt(null) throws
					// NumberFormatException. Like any parser failure, it is caught here.
					try {
						if (token.equals("route")) {
							filter = parseRouteFilter(tokenizer, queue, classesMap, Integer.parseInt(pref));
						}
						
						if (token.equals("u32")) {
							filter = parseU32Filter(tokenizer, queue, classesMap, Integer.parseInt(pref), filtersMap);
						}
					} catch (Exception ex) {
						// Prints the line that failed before rethrowing, so the exception that
						// leaves scanTC can be tied to the exact tc output.
						System.out.println(filterLine);
						
						throw ex;
					}
					
					// A filter with no handle string keeps its command line but is not stored, so
					// scanTC never sees it.
					if (filter != null) {
						filter.setTcCommandLine(filterLine);
						if (filter.getHandleAsString() != null) {
							filtersMap.put(filter.getHandleAsString(), filter);
						}
					}
				}
			}
		}
	
		/**
		 * Reads key and value tokens until the line ends. A divisor line returns a TCDivisor at
		 * once, and a divisor of 1 returns null. Other lines become a hash element, a linked hash
		 * table, or a plain u32 filter, depending on the ht and link ids. Lines without fh also
		 * return null.
		 */
		private TCFilter parseU32Filter(StringTokenizer tokenizer, TCQueue queue, Map<String, TCClass> classesMap, int pref
				, Map<String, TCFilter> filterMap) throws TCException, InvalidIPFormatException, IOException {
			String filterHandle = null;
			String flowId = null;
			String bucketIndex = null;
			String hashMask = null;
			String maskAt = null;
			String hashTableId = null;
			String linkTableId = null;
			String police = null;
			List<String> actions = new ArrayList<String>();
			List<TCU32Match> matches = new ArrayList<TCU32Match>();
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				if (token.equals("fh")) {
					filterHandle = tokenizer.nextToken();
					continue;
				}
				
				// When "ht" is followed straight by "divisor", the token is left as "divisor" and
				// falls through to the check below instead of being stored as a table id.
				if (token.equals("ht")) {
					token = tokenizer.nextToken();
					if (!token.equals("divisor")) {
						hashTableId = token;
						continue;
					}
				}
				
				if (token.equals("divisor")) {
					String divisorSize = tokenizer.nextToken();
					if (divisorSize.equals("1")) {
						return null;
					}
					
					int size = Integer.parseInt(divisorSize);
					TCDivisor divisor = new TCDivisor(queue, pref, size);
					// The handle is read as hex once its last character is dropped: fh "800:"
					// becomes "800", which is 2048.
					filterHandle = filterHandle.substring(0, filterHandle.length() - 1);
					divisor.setHandle(Integer.parseInt(filterHandle, 16));
					return divisor;
				}
				
				// The order value and the bare key token carry nothing this parser keeps.
				if (token.equals("order")) {
					tokenizer.nextToken();
					continue;
				}
				
				if (token.equals("key")) {
					continue;
				}
				
				if (token.equals("bkt")) {
					bucketIndex = tokenizer.nextToken();
					continue;
				}
				
				if (token.equals("flowid")) {
					flowId = tokenizer.nextToken();
					continue;
				}
				
				// Reads consecutive "match V/M at N" groups. For example, "match 00060000/00ff0000
				// at 8" becomes a match with value 0x00060000, mask 0x00ff0000 and offset 8. When
				// the loop ends, token holds the first non-match word, which falls through to the
				// link and hash checks below so it is not lost.
				if (token.equals("match")) {
					while (tokenizer.hasMoreTokens() && token.equals("match")) {
						String matchValue = tokenizer.nextToken();
						String matchIndex = null;
						token = tokenizer.nextToken();
						if (token.equals("at")) {
							matchIndex = tokenizer.nextToken();
						}
						
						String[] matchKeys = matchValue.split("/");
						TCU32Match match = new TCU32Match("u32", "0x" + matchKeys[0], "0x" + matchKeys[1], Integer.parseInt(matchIndex));
						matches.add(match);
						if (tokenizer.hasMoreTokens()) {
							token = tokenizer.nextToken();
						}
					}
					
					// If the matches used up the line, continue ends the outer loop. Otherwise the
					// pending token is checked by the branches below.
					if (!tokenizer.hasMoreTokens()) {
						continue;
					}
				}
				
				if (token.equals("link")) {
				    linkTableId = tokenizer.nextToken();
				    continue;
				}
				
				// Consumes the fixed shape "hash mask M at N", keeping M as the key mask and N as
				// its position. Both are applied only when this line also names a link table.
				if (token.equals("hash")) {
				    /**
				     * "mask" token. 
				     */
				    tokenizer.nextElement();
				    hashMask = tokenizer.nextToken();
				    /**
				     * "at" token. 
				     */
				    tokenizer.nextElement();
				    maskAt = tokenizer.nextToken();
				}
				
				// Collects the policing settings as key and value token pairs into one string,
				// stopping after the overhead pair or at the end of the line.
				if (token.equals("police")) {
					/**
					 * Skips the token that follows 'police'. 
					 */
					tokenizer.nextToken();
					StringBuilder policeBuilder = new StringBuilder();
					while (tokenizer.hasMoreTokens()) {
						token = tokenizer.nextToken();
						if (token.equals("overhead")) {
							policeBuilder.append(SPACE).append(token).append(tokenizer.nextToken());
							break;
						}
						
						policeBuilder.append(SPACE).append(token).append(tokenizer.nextToken());
					}
					
					police = policeBuilder.toString().trim();
				}
				
				// Consumes the rest of the line. actionOrder tracks the latest "order" value. A
				// gact verb is added with its prefix unless it is a reclassify at order "1:".
				if (token.equals("action")) {
					String actionOrder = null;
					while (tokenizer.hasMoreTokens()) {
						token = tokenizer.nextToken();
						
						if (token.equals("order")) {
							actionOrder = tokenizer.nextToken();
							continue;
						}
						
						if (token.equals("gact")) {
							tokenizer.nextElement();
							token = tokenizer.nextToken();
							if (token.equals("reclassify") && actionOrder.equals("1:")) {
								/**
								 * Skip a reclassify action at order '1:'.
								 */
								continue;
							}
							
							actions.add("gacct " + token);
						}
						
						// Rebuilds a mirred action from the words up to the token that closes the
						// parenthesis, dropping the parentheses and "to". "(egress redirect to
						// device eth1)" becomes "egress redirect device eth1".
						if (token.equals("mirred")) {
							StringBuilder mirred = new StringBuilder();
							while (tokenizer.hasMoreTokens()) {
								token = tokenizer.nextToken();
								token = token.toLowerCase();
								if (token.startsWith("(")) {
									token = token.substring(1);
								}
								
								if (token.equals("to")) {
									continue;
								}
								
								if (token.endsWith(")")) {
									token = token.substring(0, token.length() - 1);
									mirred.append(SPACE).append(token);
									break;
								}
								
								mirred.append(SPACE).append(token);
							}
							
							actions.add(mirred.toString().trim());
						}
					}
				}
			}
			
			if (filterHandle == null) {
				return null;
			}
			
			// Adds the trailing colon so the id matches the divisor keys stored in filterMap. This
			// relies on the divisor line having been parsed earlier in the same output.
			if (hashTableId != null && !hashTableId.endsWith(":")) {
				hashTableId = hashTableId + ":";
			}
			
			// A flowid of "???" is treated as having no class, and so is an unknown flowid, since
			// the lookup returns null.
			TCClass flowClass = (flowId != null && !flowId.equals("???"))? classesMap.get(flowId): null;
			TCFilter parent = null;
			if (hashTableId != null) {
			    parent = filterMap.get(hashTableId);
			}
			
			TCU32Filter u32Filter;
			// If ht names a divisor, the filter becomes an element of that divisor's hash table,
			// in the bucket parsed as hex ("1f" is bucket 31). If ht names any other filter, it
			// becomes a plain u32 filter.
			if (parent != null) {
			    if (parent instanceof TCDivisor) {
    			    TCDivisor divisor = (TCDivisor) parent;
                    TCHashTableElement hashElement = new TCHashTableElement(divisor.getHashTable(), flowClass);
                    hashElement.setTableIndex(Integer.parseInt(bucketIndex, 16));
                    u32Filter = hashElement;
                    divisor.getHashTable().addHashElement(hashElement);
			    } else {
			        u32Filter = new TCU32Filter(queue, flowClass, pref);
			    }
			} else if (linkTableId != null) {
			    parent = filterMap.get(linkTableId);
			    TCDivisor divisor = (TCDivisor) parent;
			    divisor.getHashTable().setHashKeyMask(hashMask);
			    divisor.getHashTable().setHashPosition(Integer.parseInt(maskAt));
			    u32Filter = divisor.getHashTable();
			} else {
			    u32Filter = new TCU32Filter(queue, flowClass, pref);
			}
				
			// Offsets 12 and 16 are the IPv4 source and destination address fields. These are
			// stored as "address/bits" instead of raw matches, and for a link line they also set
			// the divisor's network. Any other offset is kept as a raw match value.
			for (TCU32Match match : matches) {
				switch (match.getAt()) {
				case 12:
					IPNetwork network = calcualteNetwork(match);
					u32Filter.setSourceIp(IPUtils.ipLongToString(network.getBegin()) + "/" + network.getMaskBits());
                    if (linkTableId != null) {
                        TCDivisor divisor = (TCDivisor) parent;
                        divisor.setNetwork(network);
                    }
					break;
	
				case 16:
					network = calcualteNetwork(match);
					u32Filter.setDestIp(IPUtils.ipLongToString(network.getBegin()) + "/" + network.getMaskBits());
                    if (linkTableId != null) {
                        TCDivisor divisor = (TCDivisor) parent;
                        divisor.setNetwork(network);
                    }
					break;
	
				default:
					u32Filter.addMatchValue(match);
					break;
				}
			}
			
			// The police string is added even when the line had none, in which case null is added.
			u32Filter.getPolicies().add(police);
			u32Filter.getActions().addAll(actions);
	
			return u32Filter;
		}
	
		/**
		 * Strips "0x" from the value and the mask, reads each as a hex long, and turns it into
		 * dotted form through IPUtils before building the IPNetwork. A mask of ffffff00 becomes
		 * 255.255.255.0.
		 */
		public IPNetwork calcualteNetwork(TCU32Match match) throws InvalidIPFormatException {
			String ip = match.getValue();
			if (ip.startsWith("0x")) {
				ip = ip.substring(2);
			}
			
			String mask = match.getMask();
			if (mask.startsWith("0x")) {
				mask = mask.substring(2);
			}
	
			ip = IPUtils.ipLongToString(Long.parseLong(ip, 16));
			mask = IPUtils.ipLongToString(Long.parseLong(mask, 16));
			
			return new IPNetwork(ip + "/" + mask);
		}
	
		/**
		 * Reads flowid, to and from in any order. Returns null only when all three are absent. The
		 * realms are parsed as decimal, and a missing flowid looks up null in the class map, which
		 * gives no class.
		 */
		private TCFilter parseRouteFilter(StringTokenizer tokenizer, TCQueue queue, Map<String, TCClass> classesMap, int pref) {
			String flowId = null;
			String to = null;
			String from = null;
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				if (token.equals("flowid")) {
					flowId = tokenizer.nextToken();
					continue;
				}
				
				if (token.equals("to")) {
					to = tokenizer.nextToken();
					continue;
				}
				
				if (token.equals("from")) {
					from = tokenizer.nextToken();
					continue;
				}
			}
			
			if (flowId == null && from == null && to == null) {
				return null;
			}
	
			Integer fromRealm = (from != null)? Integer.valueOf(Integer.parseInt(from)): null;
			Integer toRealm = (to != null)? Integer.valueOf(Integer.parseInt(to)): null;
			return new TCRouteFilter(queue, classesMap.get(flowId), fromRealm, toRealm, pref);
		}
	
		/**
		 * Lines are held in a HashSet, so identical lines collapse into one. A root cbq line (root
		 * anywhere on the line) or a root hfsc line (ending in root) is removed without building a
		 * class.
		 */
		private Map<String, TCClass> extractClasses(Map<String, List<TCObject>> parentChildsMap, String intfName, Map<String, TCQueue> queusMap) throws Exception {
			Map<String, TCClass> classesMap = new HashMap<String, TCClass>();
			List<String> result = executeTc(String.format("c s dev %1$s", intfName), 1000L);
	
			Set<String> classLines = new HashSet<String>(mergeLines("class", result));
			saveResultToFile(classLines, true, "/tmp/tc.log");
			// Repeats until every line is consumed, because a child class can only be built once
			// its parent class is in classesMap. The loop stops once a pass consumes no line, so
			// lines whose parent never resolves are left out.
			while (!classLines.isEmpty()) {
				int pendingCount = classLines.size();
				// The pass iterates over a copy because built lines are removed from classLines
				// while it runs.
				for (String classLine : new ArrayList<String>(classLines)) {
					if (!classLine.startsWith("class")) {
						continue;
					}
					
					StringTokenizer tokenizer = new StringTokenizer(classLine, SPACE);
					while (tokenizer.hasMoreTokens()) {
						String token = tokenizer.nextToken();
						if (!token.equals("class")) {
							break;
						}
						
						TCClass classObj = null;
						token = tokenizer.nextToken();
						if (token.equals("cbq")) {
							if (classLine.contains("root")) {
								classLines.remove(classLine);
								break;
							}
							
							classObj = pareseCbqClass(tokenizer, parentChildsMap, queusMap, classesMap);
						}
						
						if (token.equals("hfsc")) {
							if (classLine.endsWith("root")) {
								classLines.remove(classLine);
								break;
							}
							
							classObj = pareseHfscClass(tokenizer, parentChildsMap, queusMap, classesMap);
						}
						
						// Null means the parent is not built yet, or the line named no parent. The
						// line stays in the set for the next pass.
						if (classObj == null) {
							continue;
						}
						
						classLines.remove(classLine);
						
						classObj.setTcCommandLine(classLine);
						classesMap.put(classObj.getHandleAsString(), classObj);
					}
				}
				
				if (classLines.size() == pendingCount) {
					break;
				}
			}
			
			return classesMap;
		}
		
		/**
		 * The first token is the class handle. A parent ending in ":" is a queue and is looked up
		 * in queuesMap, otherwise in classesMap. Returns null until that parent exists. The part
		 * after the colon is parsed as decimal, so "1:10" gives handle 10.
		 */
		private TCClass pareseHfscClass(StringTokenizer tokenizer, Map<String, List<TCObject>> parentChildrenMap,	Map<String, TCQueue> queuesMap, Map<String, TCClass> classesMap) {
			String handle = null;
			String parentHandle = null;
			HFSCServiceCurve rt = null;
			HFSCServiceCurve ul = null;
			HFSCServiceCurve sc = null;
			HFSCServiceCurve ls = null;
			
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				if (handle == null) {
					handle = token;
					continue;
				}
				
				if (token.equals("root")) {
					continue;
				}
				
				if (token.equals("parent")) {
					parentHandle = tokenizer.nextToken();
					continue;
				}
				
				if (token.equals("sc")) {
					sc = parseServiceCurve(tokenizer);
					continue;
				} 
				
				if (token.equals("ul")) {
					ul = parseServiceCurve(tokenizer);
					continue;
				}
				
				if (token.equals("rt")) {
					rt = parseServiceCurve(tokenizer);
					continue;
				}
				
				if (token.equals("ls")) {
					ls = parseServiceCurve(tokenizer);
					continue;
				}
			}
			
			if (parentHandle == null) {
				return null;
			}
	
			TCObject parentObject;
			if (parentHandle.endsWith(":")) {
				parentObject = queuesMap.get(parentHandle);
			} else {
				parentObject = classesMap.get(parentHandle);
			}
			
			if (parentObject == null) {
				return null;
			}
			
			TCHFSCClass result = new TCHFSCClass(parentObject, null);
			
			result.setHandle(Integer.parseInt(handle.substring(handle.indexOf(":") + 1)));
			
			// An sc curve sets the descriptor from sc and ul. Otherwise it is built from rt, ls
			// and ul, any of which may be null.
			HFSCClassDescriptor hfscClassDesc;
			if (sc != null) {
				hfscClassDesc = new HFSCClassDescriptor(sc, ul);
			} else {
				hfscClassDesc = new HFSCClassDescriptor(rt, ls, ul);
			}
			
			result.setHfscParams(hfscClassDesc);
			// Attaches the queues recorded in extractQueues as children under this class's full
			// handle string.
			List<TCObject> childObjects = parentChildrenMap.get(handle);
	        if (childObjects != null) {
	            for (TCObject tcObject : childObjects) {
	                result.addChild(tcObject);
	            }
	        }
	
			return result;
		}
	
		/**
		 * Reads the m1, d and m2 values into the curve, in that order, and stops right after m2.
		 * This leaves the tokenizer on the next keyword for the calling loop.
		 */
		public HFSCServiceCurve parseServiceCurve(StringTokenizer tokenizer) {
			HFSCServiceCurve sc = new HFSCServiceCurve();
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				if (token.equals("m1")) {
					token = tokenizer.nextToken();
					sc.setUmax(token);
				}
				if (token.equals("d")) {
					token = tokenizer.nextToken();
					sc.setDmax(token);
				}
				if (token.equals("m2")) {
					token = tokenizer.nextToken();
					sc.setRate(token);
					break;
				}
			}
			
			return sc;
		}
		
		/**
		 * Built the same way as an hfsc class, with the same parent lookup and decimal minor
		 * handle. Rate goes into both of the first two CBQFlowProperties arguments. A prio of
		 * "no-transmit" leaves the priority unset.
		 */
		private TCClass pareseCbqClass(StringTokenizer tokenizer, Map<String, List<TCObject>> parentChildsMap, Map<String, TCQueue> queuesMap, Map<String, TCClass> classesMap) {
			String handle = null;
			String parentHandle = null;
			String rate = null;
			String childQueue = null;
			String prio = null;
			String classFlags = null;
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				if (handle == null) {
					handle = token;
					continue;
				}
				
				if (token.equals("root")) {
					continue;
				}
				
				if (token.equals("parent")) {
					parentHandle = tokenizer.nextToken();
					continue;
				}
				
				if (token.equals("leaf")) {
					childQueue = tokenizer.nextToken();
					continue;
				} 
				
				if (token.equals("rate")) {
					rate = tokenizer.nextToken();
					continue;
				}
				
				if (token.equals("prio")) {
					prio = tokenizer.nextToken();
					continue;
				}
				
				// The parenthesised flags token is searched for bounded and isolated. A token that
				// contains both sets both.
				if (token.startsWith("(")) {
					classFlags = token;
					continue;
				}
			}
			
			if (parentHandle == null) {
				return null;
			}
	
			TCObject parentObject;
			if (parentHandle.endsWith(":")) {
				parentObject = queuesMap.get(parentHandle);
			} else {
				parentObject = classesMap.get(parentHandle);
			}
			
			// As with hfsc, returning null leaves the line pending until its parent is built.
			if (parentObject == null) {
				return null;
			}
			
			TCCBQClass result = new TCCBQClass(parentObject, null);
			result.setHandle(Integer.parseInt(handle.substring(handle.indexOf(":") + 1)));
			CBQFlowProperties cbqFlowProp = new CBQFlowProperties(rate, rate, null);
			if (prio != null) {
				if (!prio.equals("no-transmit")) {
					cbqFlowProp.setPrio(Integer.parseInt(prio));
				}
			}
			
			if (classFlags != null) {
				if (classFlags.contains("bounded")) {
					cbqFlowProp.setBounded(true);
				}
				
				if (classFlags.contains("isolated")) {
					cbqFlowProp.setIsolated(true);
				}
			}
			
			result.setCbqFlowProperties(cbqFlowProp);
			
			// Child queues are attached only when the line names a leaf.
			if (childQueue != null) {
				List<TCObject> childObjects = parentChildsMap.get(handle);
				if (childObjects != null) {
					for (TCObject tcObject : childObjects) {
						result.addChild(tcObject);
					}
				}
			}
	
			return result;
		}
	
		/**
		 * Only cbq, hfsc and ingress queues are built, and other kinds are skipped. Each built
		 * queue adds its interface, so the interface set decides which devices later have their
		 * classes and filters read.
		 */
		private Map<String, TCQueue> extractQueues(Map<String, List<TCObject>> parentChildsMap, Set<String> interfaces) throws IOException {
			Map<String, TCQueue> queuesMap = new HashMap<String, TCQueue>();
			
			List<String> result = executeTc("q s", 1000L);
			// Written with append false, before merging, so each scan starts the log afresh with
			// the raw queue output. The class and filter steps then append to it.
			saveResultToFile(result, false, "/tmp/tc.log");
	
			result = mergeLines("qdisc", result);
			
			for (String qdisc : result) {
				if (!qdisc.startsWith("qdisc")) {
					continue;
				} 
				
				StringTokenizer tokenizer = new StringTokenizer(qdisc, SPACE);
				while (tokenizer.hasMoreTokens()) {
					String token = tokenizer.nextToken();
					if (!token.equals("qdisc")) {
						break;
					}
					
					token = tokenizer.nextToken();
	
					TCQueue queue = null;
					if (token.equals("cbq")) {
						queue = pareseCbqQueue(tokenizer, parentChildsMap);
					}
					if (token.equals("hfsc")) {
						queue = pareseHfscQueue(tokenizer, parentChildsMap);
					}
					if (token.equals("ingress")) {
						queue = pareseIngressQueue(tokenizer, parentChildsMap);
					}
					
					if (queue == null) {
						continue;
					}
					
					queue.setTcCommandLine(qdisc);
					interfaces.add(queue.getIntfName());
					queuesMap.put(queue.getHandleAsString(), queue);
				} 
			}
	
			return queuesMap;
		}
		
		/**
		 * Writes each line followed by the platform line separator, using the platform default
		 * charset. The writer is flushed and closed before the stream, even if a write fails.
		 */
		private void saveResultToFile(Collection<String> result, boolean append, String fileName) throws IOException {
			FileOutputStream fos = new FileOutputStream(fileName, append);
			try {
				OutputStreamWriter w = new OutputStreamWriter(fos);
				try {
					for (String line : result) {
						w.write(line);
						w.write(System.getProperty("line.separator"));
					}
				} finally {
					w.flush();
					w.close();
				}
			} finally {
				fos.close();
			}
		}
		
		/**
		 * Joins wrapped output into one entry per line that starts with lineType, trimmed and
		 * lowercased. Continuation lines are appended with single spaces, blank lines are skipped,
		 * and text before the first lineType line forms its own entry. Lowercasing is why later
		 * keyword checks compare against lowercase words.
		 */
		private List<String> mergeLines(String lineType, List<String> source) {
			List<String> result = new ArrayList<String>();
			StringBuilder mergedLine = new StringBuilder();
			for (String line : source) {
				line = line.trim();
				if (line.length() == 0) {
					continue;
				}
				
				if (line.startsWith(lineType)) {
					String txt = mergedLine.toString().trim().toLowerCase();
					if (txt.length() > 0) {
						if (LOGGER.isLoggable(Level.FINER)) {
							LOGGER.log(Level.FINER, txt);
						}
						
						result.add(txt);
					}
					
					mergedLine = new StringBuilder();
					mergedLine.append(line).append(SPACE);
				} else {
					mergedLine.append(line).append(SPACE);
				}
			}
			
			// Flushes the last pending entry, which has no following lineType line to trigger it.
			String txt = mergedLine.toString().trim().toLowerCase();
			if (txt.length() > 0) {
				if (LOGGER.isLoggable(Level.FINER)) {
					LOGGER.log(Level.FINER, txt);
				}
				
				result.add(txt);
			}
			
			return result;
		}
	
		/**
		 * The handle token ends in a colon, which is dropped before reading hex: "ffff:" becomes
		 * 65535. An ingress queue with a parent is recorded as that parent's child.
		 */
		private TCIngressQueue pareseIngressQueue(StringTokenizer tokenizer, Map<String, List<TCObject>> parentChildMap) {
			String handle = null;
			String dev = null;
			String parentHandle = null;
			
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				if (handle == null) {
					handle = token;
					continue;
				}
				
				if (token.equals("dev")) {
					dev = tokenizer.nextToken();
					continue;
				} 
				
				if (token.equals("parent")) {
					parentHandle = tokenizer.nextToken();
					continue;
				}
			}
			
			TCIngressQueue result = new TCIngressQueue(dev);
	
			handle = handle.substring(0, handle.length() - 1);
			result.setHandle(Integer.parseInt(handle, 16));
			
			if (parentHandle != null) {
				putChildObject(parentChildMap, parentHandle, result);
			}
			
			return result;
		}
		
		/**
		 * Same handle rule as the other queues. The default class handle, when given, is also read
		 * as hex.
		 */
		private TCHFSCQueue pareseHfscQueue(StringTokenizer tokenizer, Map<String, List<TCObject>> parentChildMap) {
			String handle = null;
			String dev = null;
			String parentHandle = null;
			String defaultHandle = null;
			
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				if (handle == null) {
					handle = token;
					continue;
				}
				
				if (token.equals("dev")) {
					dev = tokenizer.nextToken();
					continue;
				} 
				
				if (token.equals("root")) {
					continue;
				} 
				
				if (token.equals("parent")) {
					parentHandle = tokenizer.nextToken();
					continue;
				}
				
				if (token.equals("default")) {
					defaultHandle = tokenizer.nextToken();
					continue;
				}
			}
			
			TCHFSCQueue result = new TCHFSCQueue(dev, null);
	
			handle = handle.substring(0, handle.length() - 1);
			result.setHandle(Integer.parseInt(handle, 16));
			// The default class is read as hex when the qdisc line names one.
			if (defaultHandle != null) {
				result.getDefaultClass().setHandle(Integer.parseInt(defaultHandle, 16));
			}
			
			if (parentHandle != null) {
				putChildObject(parentChildMap, parentHandle, result);
			}
			
			return result;
		}
		
		/**
		 * Keeps the device, parent and rate. The refcnt and prio values are read and discarded so
		 * they are not mistaken for the next keyword.
		 */
		private TCCBQQueue pareseCbqQueue(StringTokenizer tokenizer, Map<String, List<TCObject>> parentChildMap) {
			String handle = null;
			String dev = null;
			String parentHandle = null;
			String rate = null;
			
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				if (handle == null) {
					handle = token;
					continue;
				}
				
				if (token.equals("dev")) {
					dev = tokenizer.nextToken();
					continue;
				} 
				
				if (token.equals("root")) {
					continue;
				} 
				
				if (token.equals("parent")) {
					parentHandle = tokenizer.nextToken();
					continue;
				}
				
				if (token.equals("refcnt")) {
					tokenizer.nextToken();
					continue;
				}
				
				if (token.equals("rate")) {
					rate = tokenizer.nextToken();
					continue;
				}
				
				if (token.equals("prio")) {
					tokenizer.nextToken();
					continue;
				}
			}
			
			TCCBQQueue result = new TCCBQQueue(dev, rate);
			
			handle = handle.substring(0, handle.length() - 1);
			result.setHandle(Integer.parseInt(handle, 16));
			
			if (parentHandle != null) {
				putChildObject(parentChildMap, parentHandle, result);
			}
			
			return result;
		}
	
		/**
		 * Creates the parent's child list on first use and then appends to it. The loop runs at
		 * most twice.
		 */
		private void putChildObject(Map<String, List<TCObject>> parentChildMap,	String parentHandle, TCObject result) {
			List<TCObject> childs = null;
			while (childs == null) {
				childs = parentChildMap.get(parentHandle);
				if (childs == null) {
					parentChildMap.put(parentHandle, new ArrayList<TCObject>());
				}
			}
			
			childs.add(result);
		}
	}
}
