package it.example.db;

import static org.junit.Assert.*;

import it.velreria.database.dbconnect.ConnectionManager;
import it.velreria.database.dbconnect.NoRecordFoundException;

/**
 * Test data: compiled with the classes that the reverser writes without deleteWithCancel, and run
 * by ReverserTest.
 */
public class HardDelete {

	public static void run(ConnectionManager cm) throws Exception {
		RevItem item = new RevItem();
		item.setName("delta");
		item.insert(cm);
		assertEquals(1, item.delete(cm));
		try {
			new RevItem(cm, item.getId());
			fail();
		} catch (NoRecordFoundException e) {
			// expected
		}
	}
}
