/*
 * Round-trips a sample FlowDescriptor through java.beans XML. It builds one with two networks and
 * one bandwidth each per service and per row, encodes it into a byte buffer, prints the XML, then
 * decodes it back and prints the copy.
 */
package com.braritro.powerpro.lan.mserver;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class XMLSerializationTest {
    public static void main( String[] argv) {

        FlowDescriptor packet = new FlowDescriptor(0,"test flow",11,new FlowBandwidth("100","200"),true,true);
        packet.getFlowNetworks().put(new FlowNetwork("192.168.0.0",24),"192.168.1.1");
        packet.getFlowNetworks().put(new FlowNetwork("192.168.2.0",24),"");
        packet.getServiceFlowBandwidth().put(1L,new FlowBandwidth("11","12"));
        packet.getRowFlowBandwidth().put("ROWIDENTIFIER",new FlowBandwidth("13","14"));
	  FlowDescriptor ppp = null;
	  byte[] buffer = null;
	  try {
		  ByteArrayOutputStream bos = new ByteArrayOutputStream(2048);
		  try {

			  // Serialize the descriptor's bean properties to XML
			  XMLEncoder encoder = new XMLEncoder(bos);
			  try {
				  encoder.writeObject(packet);
			  } finally {
				  // Closing the encoder flushes it and writes the closing tags, so the buffer must
				  // be read only after this point or the XML would be cut short.
				  encoder.close();
			  }

			  buffer = bos.toByteArray();

			  System.out.println(new String(buffer, "utf-8"));

		  } finally {
			  bos.close();
		  }

		  ByteArrayInputStream bis = new ByteArrayInputStream(buffer);
		  try {
			  XMLDecoder decoder = new XMLDecoder(bis);
			  try {
				   // If the first decoded object is not a FlowDescriptor, the cast throws; the
				   // outer catch prints the trace and ppp stays null.
				   ppp = (FlowDescriptor) decoder.readObject();
				  System.out.println(ppp);
			  } finally {
				  decoder.close();
			  }
		  } finally {
			  bis.close();
		  }
	  } catch (Exception ex) {
		  ex.printStackTrace();
	  }
  }
}
