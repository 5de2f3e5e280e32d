/*
 * Exercises the client DTO layer against an in-memory loader factory: change tracking and property
 * events on setters, lazy loading of referenced DTOs by id, deep copies, and list and set
 * collections that hold ids and load elements only when used. Every test starts from the fixture
 * built in the @Before method. Assertions on server.loads check which fetches reached the loader
 * and how many, not just the values returned.
 */
package com.braritro.framework.client.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.junit.Before;
import org.junit.Test;

import com.braritro.examples.MemoryLoaderFactory;
import com.braritro.framework.client.DTOLoaderBase;
import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.framework.enterprise.client.dto.OperationDTO;
import com.braritro.powerpro.address.client.dto.AddressDTO;
import com.braritro.powerpro.address.client.dto.CityDTO;
import com.braritro.powerpro.address.client.dto.StreetDTO;
import com.braritro.powerpro.crm.client.dto.PhysicalPersonDTO;
import com.braritro.powerpro.internet.client.dto.TrafficRowAccountDTO;

/** Jobs F1 (DTO model) and F2 (DTO collections by id), with the client's loader handed in. */
public class DtoModelTest {

	/**
	 * Fresh per test; its loads list records each fetch in order, which the tests compare against
	 * exact expected entries.
	 */
	private MemoryLoaderFactory server;
	private PhysicalPersonDTO person;
	private AddressDTO home;

	@Before
	public void handInTheLoader() throws Exception {
		server = new MemoryLoaderFactory(false);
		// Installed as the global loader factory before any reference is resolved, so the loads
		// asserted later land in this server's log.
		DTOLoaderBase.setLoaderFactory(server);
		server.storeAddressBook();
		person = new PhysicalPersonDTO();
		home = new AddressDTO();
		person.setPersonConstAddress(home);
		person.setPersonCountryId(1);
		// Reset last so the setup setters above do not leave the person marked modified when a
		// test begins.
		person.resetModified();
	}

	@Test
	public void settersMarkTheDtoAndItsOwnerReferencesLoadByIdAndCopiesAreDeep() throws Exception {
		List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
		// The same events list later also collects the address's events, so indices keep counting
		// across both DTOs.
		person.addPropertyChangeListener(events::add);
		person.setFirstName("Ivan");
		assertTrue(person.isModified());
		assertEquals("firstName", events.get(0).getPropertyName());
		assertEquals("Ivan", events.get(0).getNewValue());
		person.resetModified();
		// Setting an equal value fires no event and leaves the DTO unmodified, so the list still
		// holds only the first event.
		person.setFirstName("Ivan");
		assertFalse("the same value again is no change", person.isModified());
		assertEquals(1, events.size());

		// Index 1 is the address's first event because index 0 already holds the person's
		// firstName change.
		home.addPropertyChangeListener(events::add);
		home.setRoomNumber("7");
		assertEquals("roomNumber", events.get(1).getPropertyName());
		home.setFloor("3");
		assertTrue(home.isModified());
		assertTrue("the owner learns of its address's change", person.isModified());

		// The second call must be served without a new fetch: the log holds one entry, written as
		// type#id, for country id 1.
		assertEquals("Bulgaria", person.getPersonCountry().getName());
		assertEquals("Bulgaria", person.getPersonCountry().getName());
		assertEquals(Arrays.asList("CountryDto#1"), server.loads);

		// The copy must own its nested address: changing the copy's floor to 4 leaves the original
		// at 3.
		PhysicalPersonDTO copy = BaseDTO.createCopy(person);
		assertNotSame(home, copy.getPersonConstAddress());
		copy.getPersonConstAddress().setFloor("4");
		assertEquals("3", home.getFloor());
		assertEquals("Ivan", copy.getFirstName());

		int before = events.size();
		person.setPersonConstAddress(new AddressDTO());
		assertEquals("one event a change", before + 1, events.size());
	}

	@Test
	public void aReferenceToAnIdTheServerLacksFailsWithTheFindError() throws Exception {
		// Id 99 is not in the stored address book, so resolving it throws a RuntimeException whose
		// cause is the DTOFindException carrying type and key.
		person.setPersonCountryId(99);
		try {
			person.getPersonCountry();
			fail();
		} catch (RuntimeException ex) {
			assertTrue(ex.getCause() instanceof DTOFindException);
			assertEquals("Unable to find object with type CountryDto and primary key 99", ex.getCause().getMessage());
		}
	}

	@Test
	public void listsHoldIdsLoadOnFirstUseWithOneBatchAndFindElements() throws Exception {
		DTOList<CityDTO, Integer> cities = new DTOListImpl<CityDTO, Integer>(CityDTO.class);
		// Only ids are stored here; the empty load log proves size works without fetching.
		cities.addAllId(Arrays.asList(11, 10));
		assertEquals(2, cities.size());
		assertTrue(server.loads.isEmpty());
		assertEquals("Plovdiv", cities.get(0).getName());
		assertEquals("Sofia", cities.get(1).getName());
		Collection<CityDTO> found = cities.findElements(city -> city.getName().startsWith("S"));
		assertEquals(Arrays.asList(cities.get(1)), new ArrayList<CityDTO>(found));
		// First access to id 11 is one single load in type#id form, then id 10 arrives through one
		// entry in the bracketed form; findElements adds no fetch.
		assertEquals(Arrays.asList("CityDTO#11", "CityDTO[10]"), server.loads);
	}

	@Test
	public void listOperationsAtAnIndexPlaceEachIdOnceAndDropTheReplacedOne() throws Exception {
		StreetDTO shipka = street(201, "Shipka"), rakovski = street(202, "Rakovski");
		StreetDTO aksakov = street(203, "Aksakov"), simeon = street(204, "Tsar Simeon");
		DTOList<StreetDTO, Integer> streets = new DTOListImpl<StreetDTO, Integer>(StreetDTO.class);
		streets.addAll(Arrays.asList(shipka, rakovski));
		streets.add(0, aksakov);
		assertEquals(Arrays.asList(aksakov, shipka, rakovski), new ArrayList<StreetDTO>(streets));
		// set returns the replaced element, keeps the size at 3 and removes shipka entirely.
		assertEquals(shipka, streets.set(1, simeon));
		assertEquals(3, streets.size());
		assertFalse(streets.contains(shipka));
		assertEquals(Arrays.asList(aksakov, simeon, rakovski), new ArrayList<StreetDTO>(streets));

		// Trace: two next calls pass aksakov and simeon, previous returns simeon, set swaps it for
		// shipka, next returns shipka again, add puts simeon after it, and the final next is
		// rakovski.
		ListIterator<StreetDTO> it = streets.listIterator();
		it.next();
		it.next();
		assertEquals(simeon, it.previous());
		it.set(shipka);
		assertEquals(shipka, it.next());
		it.add(simeon);
		assertEquals(rakovski, it.next());
		assertFalse(it.hasNext());
		assertEquals(Arrays.asList(aksakov, shipka, simeon, rakovski), new ArrayList<StreetDTO>(streets));
		assertEquals(4, streets.size());

		// an id held twice: only the removed index goes, and the element stays
		streets.add(3, aksakov);
		assertEquals(aksakov, streets.remove(3));
		// Same rule through Iterator.remove: rakovski now sits at both ends, and removing the
		// first leaves the last in place.
		streets.add(0, rakovski);
		Iterator<StreetDTO> first = streets.iterator();
		first.next();
		first.remove();
		assertEquals(Arrays.asList(aksakov, shipka, simeon, rakovski), new ArrayList<StreetDTO>(streets));

		DTOList<StreetDTO, Integer> owned = new DTOListImpl<StreetDTO, Integer>(StreetDTO.class, null, true);
		StreetDTO unsaved = new StreetDTO();
		// An unsaved street has no id; updateCollection with that same element keeps it as the
		// sole member.
		owned.add(unsaved);
		owned.updateCollection(Arrays.asList(unsaved));
		assertEquals(Arrays.asList(unsaved), new ArrayList<StreetDTO>(owned));

		DTOList<TrafficRowAccountDTO, Long> accounts = new DTOListImpl<TrafficRowAccountDTO, Long>(TrafficRowAccountDTO.class);
		accounts.add(new TrafficRowAccountDTO());
		// An unsaved element still gets an id of the list's Long type, and it is negative.
		Long temporary = accounts.getId(0);
		assertTrue("an unsaved element's id has the list's id type", temporary < 0);
	}

	private static StreetDTO street(int id, String name) throws Exception {
		StreetDTO street = new StreetDTO();
		street.setId(id);
		street.setName(name);
		return street;
	}

	@Test
	public void aSetTakesEachIdOnceAndMarksItsOwner() {
		OperationDTO operation = new OperationDTO();
		operation.resetModified();
		// addId reports true and marks the owning operation modified; repeating id 5 returns false
		// and leaves one element.
		assertTrue(operation.getRoles().addId(5));
		assertTrue(operation.isModified());
		assertFalse(operation.getRoles().addId(5));
		assertEquals(1, operation.getRoles().size());
	}
}
