/*
 * Covers business helpers over DTOs resolved through the in-memory loader: address text formats
 * and the full-address sort order, InetHostType bit sets and bundle texts, contract number
 * display, NetworkDeviceRowHelper's choice of main and active device rows, host bookkeeping on a
 * network device, and the filter index comparator.
 */
package com.braritro.powerpro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.braritro.examples.MemoryLoaderFactory;
import com.braritro.framework.client.DTOLoaderBase;
import com.braritro.framework.client.TimeInterval;
import com.braritro.powerpro.address.client.AddressUtils;
import com.braritro.powerpro.address.client.FullAddressComparator;
import com.braritro.powerpro.address.client.dto.AddressDTO;
import com.braritro.powerpro.billingservice.client.dto.ContractRowState;
import com.braritro.powerpro.billingservice.client.dto.ServiceUtils;
import com.braritro.powerpro.cablemodem.client.FiltersDtoComparator;
import com.braritro.powerpro.cablemodem.client.dto.FiltersDto;
import com.braritro.powerpro.crm.client.dto.ContractDTO;
import com.braritro.powerpro.internet.client.InetHostType;
import com.braritro.powerpro.internet.client.dto.IPHostDto;
import com.braritro.powerpro.internet.client.dto.IPNetworkDeviceDto;
import com.braritro.powerpro.network.client.NetworkDeviceRowHelper;
import com.braritro.powerpro.network.client.dto.NetDeviceRowsDto;

/** Job F13: address texts, host type sets, the device row helper and the comparators. */
public class BusinessUtilitiesTest {

	/**
	 * City 10 is fixed, so the addresses built here differ only in street, number and block.
	 */
	private static AddressDTO address(Integer streetId, String streetNo, String block) {
		AddressDTO address = new AddressDTO();
		address.setCityId(10);
		address.setStreetId(streetId);
		address.setStreetNo(streetNo);
		address.setBlockNumber(block);
		return address;
	}

	@Test
	public void addressesAreWrittenOutAndSortedByStreetAndNumber() throws Exception {
		MemoryLoaderFactory server = new MemoryLoaderFactory(false);
		// The loader must be set so that city 10 and street 100 resolve to the names in the
		// expected texts.
		DTOLoaderBase.setLoaderFactory(server);
		server.storeAddressBook();
		AddressDTO home = address(100, "12", "5");
		home.setFloor("3");
		// Short form separates parts with ", ", very short drops the spaces, and the full form
		// adds region and municipality and breaks lines.
		assertEquals("City Sofia blvd.Vitosha No 12, bl.5, fl. 3, ", AddressUtils.getShortAddressString(home));
		assertEquals("blvd.Vitosha No 12,bl.5,fl.3,", AddressUtils.getVeryShortAddressString(home));
		assertEquals("Region Sofia-city Municipality Stolichna City Sofia\nblvd.Vitosha No 12,\nbl. 5, fl. 3, ",
				AddressUtils.getFullAddressString(home));

		AddressDTO ten = address(100, "10", null);
		AddressDTO nine = address(100, "9", null);
		AddressDTO noStreet = address(null, null, "2");
		AddressDTO noCity = new AddressDTO();
		List<AddressDTO> sorted = new ArrayList<AddressDTO>(Arrays.asList(noCity, ten, nine, noStreet));
		Collections.sort(sorted, new FullAddressComparator());
		// Addresses without a street come first, numbers sort numerically so 9 precedes 10, and an
		// address with no city is last.
		assertEquals(Arrays.asList(noStreet, nine, ten, noCity), sorted);
	}

	@Test
	public void hostTypeSetsAndTextsFromTheBundles() {
		// Set 5 decodes to exactly two types, and encoding them gives 5 back; 0 and null both map
		// to empty or zero.
		assertArrayEquals(new InetHostType[] { InetHostType.DYNAMIC_HOST, InetHostType.PSEUDO_STATIC_HOST }, InetHostType.fromSet(5));
		assertEquals(5, InetHostType.toSet(InetHostType.fromSet(5)));
		assertEquals(0, InetHostType.fromSet(0).length);
		assertEquals(0, InetHostType.toSet(null));
		assertEquals("Pseudo-static", InetHostType.PSEUDO_STATIC_HOST.toString());
		// Every host type and every row state must have a text that does not begin with "!".
		for (InetHostType type : InetHostType.values()) {
			assertFalse(type.toString().startsWith("!"));
		}
		for (ContractRowState state : ContractRowState.values()) {
			assertFalse(ServiceUtils.getPeriodicalServiceRowStateString(state).startsWith("!"));
		}
		ContractDTO contract = new ContractDTO();
		contract.setContractNumber("C-1");
		// With no contract date the full number ends in "/no date".
		assertEquals("C-1/no date", contract.getFullContractNumber());
	}

	private static NetDeviceRowsDto row(int serviceId, boolean valid) {
		NetDeviceRowsDto row = new NetDeviceRowsDto(1, "main", serviceId);
		long now = System.currentTimeMillis();
		// A valid row covers now with 60 seconds either side; an invalid one ended 60 seconds ago.
		row.addInterval(valid ? new TimeInterval(now - 60000, now + 60000) : new TimeInterval(now - 120000, now - 60000));
		return row;
	}

	@Test
	public void theRowHelperPicksTheRowsOfLowestPriorityNumberAndAnOverridingExtension() throws Exception {
		NetDeviceRowsDto cheap = row(1, true);
		NetDeviceRowsDto preferred = row(2, true);
		NetDeviceRowsDto expired = row(3, false);
		// Service 2 maps to priority 1 and every other service to 5, so preferred wins both main
		// and active while the expired row is ignored.
		NetworkDeviceRowHelper helper = new NetworkDeviceRowHelper(null, serviceId -> serviceId == 2 ? 1 : 5)
				.processNetDeviceRows(Arrays.asList(cheap, expired, preferred));
		assertSame(preferred, helper.getMainDevRow());
		assertSame(preferred, helper.getActiveDevRow());

		NetDeviceRowsDto extension = row(4, true);
		extension.setExtension(true);
		extension.setOverrideLevel(1);
		// With the predicate true only for preferred and no priority function, the extension with
		// override level 1 is active while cheap becomes main.
		helper = new NetworkDeviceRowHelper(devRow -> devRow == preferred, null)
				.processNetDeviceRows(Arrays.asList(extension, preferred, cheap));
		assertSame(extension, helper.getActiveDevRow());
		assertSame(cheap, helper.getMainDevRow());

		NetDeviceRowsDto future = new NetDeviceRowsDto(1, "main", 5);
		future.addInterval(new TimeInterval(System.currentTimeMillis() + 60000, System.currentTimeMillis() + 120000));
		// Of a current, a future and an expired row, only the one whose interval covers now is
		// returned.
		assertSame("the row valid now is kept", cheap, NetDeviceRowsDto.requestActiveDeviceRow(Arrays.asList(cheap, future, expired)));

		IPNetworkDeviceDto device = new IPNetworkDeviceDto();
		device.setId(9);
		IPHostDto host = new IPHostDto(), same = new IPHostDto();
		host.setId(30);
		same.setId(30);
		// Host id 30 is added through two rows; removing it from one row must keep it on the
		// device, still with device id 9.
		device.addIPHost(cheap, host);
		device.addIPHost(preferred, same);
		device.removeIPHost(cheap);
		assertEquals("the host another row holds stays on the device", Integer.valueOf(9), device.getIPHost(preferred).getDeviceId());

		FiltersDto second = new FiltersDto();
		second.setIndex(2);
		FiltersDto first = new FiltersDto();
		first.setIndex(1);
		List<FiltersDto> filters = new ArrayList<FiltersDto>(Arrays.asList(second, first));
		// Filters sort by ascending index, so index 1 comes before index 2.
		Collections.sort(filters, new FiltersDtoComparator());
		assertEquals(Arrays.asList(first, second), filters);
	}
}
