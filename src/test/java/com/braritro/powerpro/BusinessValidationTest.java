/*
 * Checks DTO setters that veto bad input: blank names on six DTO types are refused with their own
 * message, an IP host normalises and validates its MAC and IP, and a cable modem swaps one host
 * type for another.
 */
package com.braritro.powerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.beans.PropertyVetoException;

import org.junit.Test;

import com.braritro.framework.client.exception.InvalidIPFormatException;
import com.braritro.framework.client.exception.InvalidMacAddress;
import com.braritro.powerpro.address.client.dto.CityDTO;
import com.braritro.powerpro.address.client.dto.MunicipalityDTO;
import com.braritro.powerpro.address.client.dto.RegionDTO;
import com.braritro.powerpro.address.client.dto.StreetDTO;
import com.braritro.powerpro.cablemodem.client.dto.CableModemDto;
import com.braritro.powerpro.crm.client.dto.AreaDTO;
import com.braritro.powerpro.crm.client.dto.OfficialPersonClientDTO;
import com.braritro.powerpro.internet.client.InetHostType;
import com.braritro.powerpro.internet.client.dto.IPHostDto;

/** Job F12: business DTOs refuse bad values with the localised message and normalise good ones. */
public class BusinessValidationTest {

	/**
	 * A one-argument setter that may throw PropertyVetoException, so setName method references can
	 * be passed; java.util.function.Consumer cannot declare that checked exception.
	 */
	interface NameSetter {
		void set(String name) throws PropertyVetoException;
	}

	private static void assertRefused(String message, NameSetter setter) {
		try {
			// Two spaces, so the refusal covers blank names, not only empty ones.
			setter.set("  ");
			fail(message);
		} catch (PropertyVetoException ex) {
			assertEquals(message, ex.getMessage());
		}
	}

	@Test
	public void aBlankNameIsRefusedWithTheLocalisedTextAndTheOldNameStays() throws Exception {
		CityDTO city = new CityDTO();
		city.setName("Sofia");
		// Clearing the modified flag first lets the test see that the refused set leaves it unset.
		city.resetModified();
		assertRefused("The city name must not be empty", city::setName);
		assertEquals("Sofia", city.getName());
		assertFalse(city.isModified());
		assertRefused("The street name must not be empty", new StreetDTO()::setName);
		assertRefused("The region name must not be empty", new RegionDTO()::setName);
		assertRefused("The municipality name must not be empty", new MunicipalityDTO()::setName);
		assertRefused("The area name must not be empty", new AreaDTO()::setName);
		assertRefused("The firm name must not be empty", new OfficialPersonClientDTO()::setName);
	}

	@Test
	public void aHostNormalisesItsMacAndIpAndRefusesBadOnes() throws Exception {
		IPHostDto host = new IPHostDto();
		// Dotted groups of four hex digits come back as six colon-separated upper-case pairs; the
		// IP loses its spaces.
		host.setMac("001a.2b3c.4d5e");
		host.setIp(" 10.0.0.7 ");
		assertEquals("00:1A:2B:3C:4D:5E", host.getMac());
		assertEquals("10.0.0.7", host.getIp());
		try {
			host.setMac("00:1a:2b:3c:4d:zz");
			fail();
		} catch (InvalidMacAddress ex) {
			assertEquals("Invalid mac address 00:1a:2b:3c:4d:zz", ex.getMessage());
		}
		try {
			host.setIp("10.0.0.300");
			fail();
		} catch (InvalidIPFormatException ex) {
			assertEquals("Invalid IP 10.0.0.300", ex.getMessage());
		}
		// Both refused sets left the earlier values in place.
		assertEquals("10.0.0.7/00:1A:2B:3C:4D:5E", host.toString());
		host.setMac("   ");
		// A blank MAC is stored as the empty string rather than refused.
		assertEquals("", host.getMac());
	}

	@Test
	public void aCableModemAskedForADynamicHostGetsAPseudoDynamicOne() {
		CableModemDto modem = new CableModemDto();
		modem.setHostType(InetHostType.DYNAMIC_HOST);
		// The dynamic type is replaced on set; the static one below is kept.
		assertEquals(InetHostType.PSEUDO_DYNAMIC_HOST, modem.getHostType());
		modem.setHostType(InetHostType.STATIC_HOST);
		assertEquals(InetHostType.STATIC_HOST, modem.getHostType());
	}
}
