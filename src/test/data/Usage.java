/*
 * Drives the generated classes for the rev_ tables and the view through inserts, criteria selects,
 * loads, update, clone and delete, asserting each result. The counts assume rev_item holds only
 * rows written here.
 */
package it.example.db;

import static org.junit.Assert.*;

import it.example.db.criterias.RevItemCriteria;
import it.example.db.criterias.ViewRevViewCriteria;
import it.velreria.database.dbconnect.ConnectionManager;
import it.velreria.database.dbconnect.NoRecordFoundException;

import java.math.BigDecimal;

/**
 * Test data: compiled with the classes that the reverser writes from ReverserTest's tables, and
 * run by ReverserTest.
 */
public class Usage {

	/**
	 * Checks that insert returns the new auto-increment id and also sets it on the object.
	 */
	static RevItem insert(ConnectionManager cm, String name, String price) throws Exception {
		RevItem item = new RevItem();
		item.setName(name);
		item.setPrice(new BigDecimal(price));
		int id = item.insert(cm);
		assertEquals(id, item.getId().intValue());
		return item;
	}

	/**
	 * With updateRecordTimestamp, deleteWithCancel and clonable.
	 */
	public static void run(ConnectionManager cm) throws Exception {
		RevItem a = insert(cm, "alpha", "1.50");
		RevItem b = insert(cm, "beta", "2.50");
		insert(cm, "gamma", "2.50");
		assertEquals(a.getId() + 1, b.getId().intValue());

		RevItemCriteria filter = new RevItemCriteria(cm);
		filter.setPrice(new BigDecimal("2.50"));
		// Both 2.50 rows match, and name DESC puts gamma before beta.
		filter.orderBy("name DESC");
		RevItem[] found = filter.select();
		assertEquals(2, found.length);
		assertEquals("gamma", found[0].getName());
		filter = new RevItemCriteria(cm);
		// The custom clause uses the alias t and picks alpha, the lowest id. FOR UPDATE is
		// appended as an option.
		filter.addCustomWhere("t.id = (SELECT MIN(id) FROM rev_item)");
		filter.addCustomOptions("FOR UPDATE");
		assertEquals("alpha", filter.select()[0].getName());

		RevItem loaded = new RevItem(cm, b.getId());
		assertEquals("beta", loaded.getName());
		// With updateRecordTimestamp, the insert has set d_record.
		assertNotNull(loaded.getDRecord());
		try {
			new RevItem(cm, b.getId() + 100);
			fail();
		} catch (NoRecordFoundException e) {
			// expected
		}
		loaded.setName("BETA");
		assertEquals(1, loaded.update(cm));
		assertEquals("BETA", new RevItem(cm, b.getId()).getName());

		RevItem copy = loaded.clone();
		assertEquals(loaded.getDRecord(), copy.getDRecord());
		// Clone copies DRecord: the value is equal but the object is distinct.
		assertNotSame(loaded.getDRecord(), copy.getDRecord());

		// With deleteWithCancel, delete marks the row rather than removing it. The row still
		// loads, with DCancel set and FDeleted 1, and the not-deleted filter leaves beta and
		// gamma.
		assertEquals(1, a.delete(cm));
		RevItem deleted = new RevItem(cm, a.getId());
		assertNotNull(deleted.getDCancel());
		assertEquals(1, deleted.getFDeleted().intValue());
		RevItemCriteria notDeleted = new RevItemCriteria(cm);
		notDeleted.setNotDeleted(Boolean.TRUE);
		assertEquals(2, notDeleted.select().length);

		RevPair pair = new RevPair();
		pair.setA(1);
		pair.setB("x");
		pair.setQty(5);
		pair.insert(cm);
		assertEquals(5, new RevPair(cm, 1, "x").getQty().intValue());
		// The view still counts alpha, because the soft delete kept its row.
		assertEquals(3, new ViewRevViewCriteria(cm).select().length);

		// Backslashes and single quotes are checked through the insert and through the criteria's
		// WHERE text.
		String path = "C:\\temp\\new 'q'";
		RevItem c = insert(cm, path, "3.00");
		assertEquals(path, new RevItem(cm, c.getId()).getName());
		filter = new RevItemCriteria(cm);
		filter.setName(path);
		assertEquals(c.getId(), filter.select()[0].getId());

		RevSmall small = new RevSmall();
		small.setLabel("s");
		int smallId = small.insert(cm);
		assertEquals("s", new RevSmall(cm, (short) smallId).getLabel());
		RevTiny tiny = new RevTiny();
		// rev_tiny's key has no AUTO_INCREMENT, so it is set by hand.
		tiny.setId((byte) 7);
		tiny.setLabel("t");
		tiny.insert(cm);
		assertEquals("t", new RevTiny(cm, (byte) 7).getLabel());
	}
}
