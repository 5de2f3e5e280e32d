/*
 * Maps a cable modem's IP address or MAC address to its modem index on a CMTS, using SNMP table
 * walks and single GETs. findModemIndexByIp finds the CMTS interface whose subnet holds the IP. It
 * reads that interface's ARP entry for the IP to get the MAC, then hands the MAC to
 * findModemIndexByMac, which reads one column indexed by the MAC bytes. Each method opens its own
 * session from the base monitor and closes it in finally. If an exception occurs, it first closes
 * the session with the true flag and then rethrows.
 */
package com.braritro.powerpro.monitorserver.devices.modem;

import com.braritro.framework.client.exception.InvalidMacAddress;
import com.braritro.framework.client.util.IPUtils;
import com.braritro.framework.client.util.InternetUtils;
import com.braritro.powerpro.monitoring.mserver.OIDParameterVariable;
import com.braritro.powerpro.monitoring.mserver.request.DeviceOIDParameterPacket;
import com.braritro.powerpro.monitorserver.snmp.SNMPBaseMonitor;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.snmp4j.Snmp;
import org.snmp4j.smi.OctetString;

public class CMTSFindMonitor extends SNMPBaseMonitor
{

    CMTSFindMonitor(DeviceOIDParameterPacket packet)
    {
        super(packet);
    }

    Integer findModemIndexByIp(String ip) throws Exception
    {
        Snmp session = getSnmpSession();
        try {
            // The first pass walks the IP-MIB ipAdEntNetMask column to build a map from interface
            // address to netmask, both held as longs.
            Map<String, OIDParameterVariable> responseMap = getOidTableVariables(session, "1.3.6.1.2.1.4.20.1.3");
            Map<Long, Long> ipAddressMap = new HashMap<Long, Long>();

            for(OIDParameterVariable var : new ArrayList<OIDParameterVariable>(responseMap.values()))
            {
                String oid = var.getVariableBinding().getOid().toString();
                if(oid.startsWith("1.3.6.1.2.1.4.20.1.3"))
                {
                    String oidPrefixKey = "1.3.6.1.2.1.4.20.1.3" + ".";
                    // The suffix after the column prefix is the interface address itself, so the
                    // column followed by .10.0.0.1 yields 10.0.0.1.
                    String ipAddr = oid.substring(oidPrefixKey.length());
                    ipAddressMap.put(IPUtils.ipStringToLong(ipAddr), IPUtils.ipStringToLong(var.getVariableBinding().getVariable().toString()));
                }
            }

            // If the older address table is empty, the ipAddressPrefix column is walked instead;
            // its row index carries address type, length and the address octets.
            if(ipAddressMap.isEmpty())
            {
                responseMap = getOidTableVariables(session, "1.3.6.1.2.1.4.34.1.5");
                for(OIDParameterVariable var : new ArrayList<OIDParameterVariable>(responseMap.values()))
                {
                    String oid = var.getVariableBinding().getOid().toString();
                    if(oid.startsWith("1.3.6.1.2.1.4.34.1.5"))
                    {
                        byte [] b = var.getVariableBinding().getOid().toByteArray();
                        // only IPv4 entries (address type 1, length 4)
                        if(b.length>12 && b[10]==1 && b[11]==4) {
                            b = Arrays.copyOfRange(b, 12, 16);
                            InetAddress a = InetAddress.getByAddress(b);
                            String ipAddr = a.getHostAddress();
                            String tmp = var.getVariableBinding().getVariable().toString();
                            // The value is an OID whose last sub-identifier is the prefix length,
                            // so a value ending in .24 gives 24.
                            String prefixLengthStr = tmp.substring(tmp.lastIndexOf(".")+1);
                            int prefixLength = Integer.parseInt(prefixLengthStr);
                            int shifts = 32-prefixLength;
                            // For prefix 24 the shift is 8, giving 0xFFFFFF00 in the low 32 bits;
                            // the bits above them are cleared by the AND with 0xFFFFFFFFL.
                            long mask = (0xFFFFFFFFL<<shifts) & 0xFFFFFFFFL;
                            ipAddressMap.put(IPUtils.ipStringToLong(ipAddr), mask);
                        }
                    }
                }
            }

            if(ipAddressMap.isEmpty()) return null;

            long ipacc = IPUtils.ipStringToLong(ip);
            long ndx = -1;
            for(Long k : ipAddressMap.keySet())
            {
                long m = ipAddressMap.get(k);
                long sacc = k;
                sacc &= m;
                m ^= 0xFFFFFFFFL;
                long eacc = k;
                eacc |= m;
                if(ipacc > sacc && ipacc < eacc)
                    ndx = k;
            }
            if(ndx==-1) return null;

            // ndx is the matching interface address. It serves as the index for reading that
            // interface's number, first from ipAdEntIfIndex and then from ipAddressIfIndex with
            // type 1 and length 4.
            String ipOid = "1.3.6.1.2.1.4.20.1.2" + "." + IPUtils.ipLongToString(ndx);
            responseMap = getOidVariables(session, -96, ipOid);
            OIDParameterVariable var = responseMap.get(ipOid);
            if (var.getVariableBinding().getSyntax() != 2)
            {
                ipOid = "1.3.6.1.2.1.4.34.1.3.1.4" + "." + IPUtils.ipLongToString(ndx);
                responseMap = getOidVariables(session, -96, ipOid);
                var = responseMap.get(ipOid);
            }
            // Only a value with integer syntax (2) is accepted as the interface index; any other
            // syntax ends the lookup with null.
            if (var.getVariableBinding().getSyntax() != 2) return null;
            int modemIndex = var.getVariableBinding().getVariable().toInt();

            // The ARP entry is indexed by interface, 1, then the queried IP, for example
            // 5.1.10.0.0.57; the ipNetToPhysical fallback also inserts the length 4.
            ipOid = "1.3.6.1.2.1.3.1.1.2" + "." + (modemIndex) + ".1." + ip;
            responseMap = getOidVariables(session, -96, ipOid);
            var = responseMap.get(ipOid);
            if (var.getVariableBinding().getSyntax() != 4) {
                ipOid = "1.3.6.1.2.1.4.35.1.4" + "." + (modemIndex) + ".1.4." + ip;
                responseMap = getOidVariables(session, -96, ipOid);
                var = responseMap.get(ipOid);
            }
            if (var.getVariableBinding().getSyntax() != 4) return null;
            // A value with octet-string syntax (4) holds the modem's MAC, which is turned into hex
            // and looked up in a separate session.
            String mac = ((OctetString) var.getVariableBinding().getVariable()).toHexString();
            return findModemIndexByMac(mac);

        }catch(Exception ex)
        {
            closeSession(session, true);
            throw ex;
        }
        finally
        {
            closeSession(session);
        }
    }

    Integer findModemIndexByMac(String mac) throws Exception
    {
        Snmp session = getSnmpSession();
        try
        {
            // A single GET is built from the MAC. The method returns null if the response lacks
            // that OID or carries syntax 129; otherwise the value is the index.
            String modemIndexOid = getMacIndexOid(mac);
            Map<String, OIDParameterVariable> result = getOidVariables(session, -96, modemIndexOid);
            if (!result.containsKey(modemIndexOid)) return null;
            OIDParameterVariable var = result.get(modemIndexOid);
            int errorSyntax = var.getVariableBinding().getSyntax();
            if(errorSyntax == 129) return null;

            return var.getVariableBinding().getVariable().toInt();
        }
        catch(Exception ex)
        {
            closeSession(session, true);
            throw ex;
        }
        finally
        {
            closeSession(session);
        }
    }
    
    private String getMacIndexOid(String mac) throws InvalidMacAddress {
        // Each element from macStringToByte is added as a decimal sub-identifier, so the values 0
        // and 26 add .0.26.
        int[] macByte = InternetUtils.macStringToByte(mac);
        StringBuilder modemIndexOid = new StringBuilder("1.3.6.1.2.1.10.127.1.3.7.1.2");

        for (int aMacByte : macByte) {
            modemIndexOid.append(".").append(aMacByte);
        }

        return modemIndexOid.toString();
    }

}
