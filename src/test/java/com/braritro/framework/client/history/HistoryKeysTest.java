/*
 * Checks equality and hashing of history keys: HistoryPK with an expiring value, HistoryTSPK with
 * a date, HistoryRelationPK with two ids, plus DTO equality by id and copy constructors that give
 * the copy its own key. A key built without an expiring value must equal, and hash like, one with
 * expiring 0 or ZERO_TIME, while any other expiring value is another row.
 */
package com.braritro.framework.client.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.sql.Timestamp;
import java.util.Date;

import org.junit.Test;

import com.braritro.framework.client.base.RelationPK;
import com.braritro.powerpro.address.client.dto.AddressDTO;

/** Job F3: history keys compare and hash as current row, expiring rows and timestamped rows. */
public class HistoryKeysTest {

	@Test
	public void theCurrentRowIsExpiringZeroAndEveryOtherExpiringIsAnotherRow() {
		HistoryPK current = new HistoryPK(7);
		assertEquals(new HistoryPK(7, 0L), current);
		assertEquals(new HistoryPK(7, 0L).hashCode(), current.hashCode());
		assertNotEquals(new HistoryPK(7, 1700000000L), current);
		HistoryPK expired = new HistoryPK(7, 1700000000L);
		// hashCode is taken before the change, so the assertions below check that equality and
		// hash follow setExpiring(null) rather than a value computed earlier.
		expired.hashCode();
		expired.setExpiring(null);
		assertEquals(current, expired);
		assertEquals(current.hashCode(), expired.hashCode());

		// DTOs without ids never compare equal; two with id 4 are equal and hash alike.
		assertNotEquals("unsaved rows differ", new AddressDTO(), new AddressDTO());
		AddressDTO saved = new AddressDTO();
		saved.setId(4);
		AddressDTO same = new AddressDTO();
		same.setId(4);
		assertEquals(saved, same);
		assertEquals(saved.hashCode(), same.hashCode());

		HistoryDTO row = new HistoryDTO();
		row.setNumberId(4);
		HistoryDTO copy = new HistoryDTO(row);
		assertEquals(row, copy);
		copy.setNumberId(5);
		// Changing the copy's number id to 5 leaves the original's id at 4, so the key object is
		// not shared.
		assertEquals("the copy's key is its own", Integer.valueOf(4), row.getId());
		HistoryTSDTO tsRow = new HistoryTSDTO();
		// Setting expiring on the copy's key leaves the original at ZERO_TIME.
		new HistoryTSDTO(tsRow).getPk().setExpiring(new Date(1700000000000L));
		assertEquals(HistoryTSPK.ZERO_TIME, tsRow.getPk().getExpiring());
	}

	@Test
	public void timestampedAndRelationKeys() {
		Date at = new Date(1700000000000L);
		assertEquals(new HistoryTSPK(3, at), new HistoryTSPK(3, new Date(at.getTime())));
		// A java.sql.Timestamp of the same instant must count as the same key as a Date.
		assertEquals(new HistoryTSPK(3, at), new HistoryTSPK(3, new Timestamp(at.getTime())));
		assertEquals(new HistoryTSPK(3, at).hashCode(), new HistoryTSPK(3, new Date(at.getTime())).hashCode());
		assertEquals(new HistoryTSPK(3, HistoryTSPK.ZERO_TIME), new HistoryTSPK(3));
		assertNotEquals(new HistoryTSPK(3), new HistoryTSPK(3, at));

		assertEquals(new HistoryRelationPK(1, 2, 0L), new HistoryRelationPK(1, 2));
		assertEquals(new HistoryRelationPK(1, 2, 0L).hashCode(), new HistoryRelationPK(1, 2).hashCode());
		assertNotEquals(new HistoryRelationPK(1, 2, 5L), new HistoryRelationPK(1, 2));
		// Id order matters, and a history relation key never equals a plain RelationPK with the
		// same ids.
		assertNotEquals(new HistoryRelationPK(2, 1), new HistoryRelationPK(1, 2));
		assertNotEquals(new HistoryRelationPK(1, 2), new RelationPK(1, 2));
	}
}
