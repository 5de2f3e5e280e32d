/*
 * Pins the conversion helpers: IPv4 addresses to and from longs and mask bit counts, MAC addresses
 * in colon, dot and dash forms, traffic texts in kilobytes, TimeInterval and IPNetwork set
 * arithmetic, and deep copies including a round trip through a byte array. Invalid octets must
 * raise the library's own exceptions.
 */
package com.braritro.framework.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.braritro.framework.client.TimeInterval;
import com.braritro.framework.client.exception.InvalidIPFormatException;
import com.braritro.framework.client.exception.InvalidMacAddress;
import com.braritro.powerpro.iptables.IPNetwork;

/** Job F11: the IP, MAC, traffic-text and interval utilities the programs and DTOs rely on. */
public class UtilitiesTest {

	@Test
	public void ipAddressesConvertBothWaysAndMasksCount() throws Exception {
		// Surrounding spaces are trimmed; octets fill bytes high to low: 192 is 0xC0, 168 is 0xA8,
		// 0 is 0x00 and 10 is 0x0A.
		assertEquals(0xC0A8000AL, IPUtils.ipStringToLong(" 192.168.0.10 "));
		assertEquals("192.168.0.10", IPUtils.ipLongToString(0xC0A8000AL));
		assertEquals(24, IPUtils.calculateMaskFields(IPUtils.ipStringToLong("10.1.2.0"), IPUtils.ipStringToLong("255.255.255.0")));
		// The /24 suffix is dropped and only the address part is converted.
		assertEquals(0xC0A80001L, IPUtils.ipWithPortStringToLong("192.168.0.1/24"));
		assertTrue(IPUtils.isValidNetMask("255.255.240.0"));
		assertFalse(IPUtils.isValidNetMask("255.0.255.0"));
		// An empty string passes when the flag is true; a missing first octet fails.
		assertTrue(IPUtils.checkIP("", true));
		assertFalse(IPUtils.checkIP(".1.2.3", false));
	}

	@Test(expected = InvalidIPFormatException.class)
	public void ipOctetAbove255IsRefused() throws Exception {
		IPUtils.ipStringToLong("10.0.0.256");
	}

	@Test
	public void macAddressesInEveryWrittenFormGiveTheSameNumber() throws Exception {
		// Three written forms, in mixed case, must give the same 48-bit number.
		long mac = InternetUtils.macStringToLong("00:1A:2b:3c:4d:5e");
		assertEquals(0x001A2B3C4D5EL, mac);
		assertEquals(mac, InternetUtils.macStringToLong("001a.2b3c.4d5e"));
		assertEquals(mac, InternetUtils.macStringToLong("00-1a-2b-3c-4d-5e"));
		// Output is always lowercase and colon separated; five octets fail checkMac, and fixMac
		// pads ten hex digits with a trailing 00.
		assertEquals("00:1a:2b:3c:4d:5e", InternetUtils.macLongToString(mac));
		assertFalse(InternetUtils.checkMac("00:1a:2b:3c:4d", false));
		assertEquals("00:11:22:33:44:00", InternetUtils.fixMac("0011223344"));
	}

	@Test(expected = InvalidMacAddress.class)
	public void macOctetAboveOneByteIsRefused() throws Exception {
		InternetUtils.macStringToLong("00:11:22:33:44:100");
	}

	@Test
	public void trafficTextIsKilobytes() {
		// 2 GB is 2 × 1024 × 1024 = 2097152 KB; the unit is case-insensitive and needs no space,
		// while a bare number gives null.
		assertEquals(Long.valueOf(2097152L), InternetUtils.strTrafficToLong("2 GB"));
		assertEquals(Long.valueOf(512L), InternetUtils.strTrafficToLong("512kb"));
		assertNull(InternetUtils.strTrafficToLong("512"));
		// 2048 KB is a whole 2 MB, but 1536 KB is not and stays in KB; null prints as unlimited.
		assertEquals("2MB", InternetUtils.getTrafficAsString(2048L));
		assertEquals("1536KB", InternetUtils.getTrafficAsString(1536L));
		assertEquals("unlimited", InternetUtils.getTrafficAsString(null));
	}

	@Test
	public void intervalsIntersectMergeAndSubtract() {
		TimeInterval day = new TimeInterval(0L, 100L);
		assertEquals(new TimeInterval(50L, 100L), TimeInterval.intersect(day, new TimeInterval(50L, 200L)));
		assertNull(TimeInterval.intersect(day, new TimeInterval(150L, 200L)));
		// Input order does not matter, and [0,10], [5,30] and [30,60] merge into one interval
		// because touching ends join.
		List<TimeInterval> merged = TimeInterval.mergeIntervals(Arrays.asList(
				new TimeInterval(30L, 60L), new TimeInterval(0L, 10L), new TimeInterval(5L, 30L)));
		assertEquals(Arrays.asList(new TimeInterval(0L, 60L)), merged);
		// Cutting [30,50] out of [0,100] leaves [0,30] and [50,100], sharing the cut's endpoints;
		// a covering cut leaves nothing and a disjoint one leaves the original.
		assertEquals(Arrays.asList(new TimeInterval(0L, 30L), new TimeInterval(50L, 100L)),
				TimeInterval.subtract(day, new TimeInterval(30L, 50L)));
		assertTrue(TimeInterval.subtract(new TimeInterval(30L, 50L), day).isEmpty());
		assertEquals(Arrays.asList(day), TimeInterval.subtract(day, new TimeInterval(150L, 200L)));
		IPNetwork net = new IPNetwork(100L, 199L);
		assertEquals(Arrays.asList(net), new ArrayList<IPNetwork>(IPNetwork.subtract(net, new IPNetwork(300L, 400L))));
		assertTrue(new TimeInterval(10L, 0L).contains(Long.MAX_VALUE));
	}

	@Test
	public void deepCopyIsEqualButNotShared() throws Exception {
		ArrayList<TimeInterval> original = new ArrayList<>(Arrays.asList(new TimeInterval(1L, 2L)));
		// The copy must be equal but hold new element objects, not the originals.
		ArrayList<TimeInterval> copy = CopyObjectUtil.copyObject(original);
		assertEquals(original, copy);
		assertNotSame(original.get(0), copy.get(0));
		assertEquals(original, CopyObjectUtil.byteArrayToObject(CopyObjectUtil.objectToByteArray(original)));
	}
}
