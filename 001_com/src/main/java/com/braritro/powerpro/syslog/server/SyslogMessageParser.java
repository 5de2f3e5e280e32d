/*
 * Turns a lease syslog message into a property map. The public parseMessage checks for the LEASE
 * prefix, stores the packet timestamp and strips the prefix. The private overload then splits the
 * rest on spaces into a device type and colon-ended keys with their values.
 */
package com.braritro.powerpro.syslog.server;

import java.util.HashMap;
import java.util.Map;

public class SyslogMessageParser {

    static final String MSG_IDENTIFIER = "LEASE: ";
    static final String SHUTDOWN_MESSAGE = "SHUTDOWN SERVER";

    public static Map<String, Object> parseMessage(MessagePacket messagePacket) {
        Map<String, Object> propertyMap = new HashMap<String, Object>();
        String message = messagePacket.getMessage();
        // Messages that are null or lack the prefix give an empty map.
        if(message != null && message.startsWith(MSG_IDENTIFIER)) {
            propertyMap.put("PACKET_TIMESTAMP", messagePacket.getTimestamp());
            message = message.replaceFirst(MSG_IDENTIFIER, "");
            propertyMap.putAll(parseMessage(message));
            return propertyMap;
        }
        return propertyMap;
    }

    private static Map<String, Object> parseMessage(String message) {
        Map<String, Object> propertyMap = new HashMap<String, Object>();

        String[] properties =  message.split(" ");
        String lastProperty = null;
        for(int i=0; i<properties.length -1; i++) {
            if(i == 0) {
                propertyMap.put("DEVICE_TYPE", properties[i]);
            } else {
                if(properties[i].endsWith(":")) {
                    lastProperty = properties[i];
                    propertyMap.put(properties[i], properties[++i].trim());
                } else {
                    propertyMap.put(lastProperty, propertyMap
                            .get(lastProperty) + " " + properties[i].trim());
                }
            }
        }

        return propertyMap;
    }
}
