/*
 * Checks the Azioni helpers against a real database opened through DBHelper under Robolectric.
 * Each test gets a fresh writable database, which is closed afterwards. Rows are written as date,
 * time, result and game number and read back by column: 0 the id, then 1 to 4 for those four
 * values.
 */
package com.game.solitario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AzioniTest {

	private DBHelper helper;
	private SQLiteDatabase db;

	@Before
	public void open() {
		helper = new DBHelper(RuntimeEnvironment.getApplication());
		db = helper.getWritableDatabase();
	}

	@After
	public void close() {
		db.close();
	}

	private int count() {
		Cursor c = Azioni.getAllAzioni(db);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void rowsAreAddedListedReadChangedAndDeleted() {
		Azioni.insertAzione(db, "1/2/2026", "9:00:00", "1", "1");
		Azioni.insertAzione(db, "2/2/2026", "10:00:00", "0", "2");

		Cursor all = Azioni.getAllAzioni(db);
		assertTrue(all.moveToFirst());
		assertEquals("newest first", "2/2/2026", all.getString(1));
		long newest = all.getLong(0);
		all.moveToNext();
		long oldest = all.getLong(0);
		all.close();

		// The row is read without moveToFirst, so getAzioni must hand back its cursor already on
		// the row. Id 999 matches neither of the two rows.
		Cursor one = Azioni.getAzioni(db, oldest);
		assertEquals(1, one.getCount());
		assertEquals("9:00:00", one.getString(2));
		one.close();
		Cursor none = Azioni.getAzioni(db, 999);
		assertEquals(0, none.getCount());
		none.close();

		// updateAzione answers true for an existing id. Columns 3 and 4 then show the new result
		// and game.
		assertTrue(Azioni.updateAzione(db, oldest, "3/2/2026", "11:00:00", "-1", "3"));
		Cursor changed = Azioni.getAzioni(db, oldest);
		assertEquals("-1", changed.getString(3));
		assertEquals("3", changed.getString(4));
		changed.close();

		// Deletes report whether a row went: true the first time, false once that id or the whole
		// table is already gone.
		assertTrue(Azioni.deleteAzione(db, newest));
		assertFalse(Azioni.deleteAzione(db, newest));
		assertEquals(1, count());
		assertTrue(Azioni.deleteAll(db));
		assertFalse(Azioni.deleteAll(db));
		assertEquals(0, count());
	}

	@Test
	public void statsMatchBothResultAndGame() {
		// The five rows are, as (result, game), (1,3) twice, (0,3), (1,2) and (-1,3). getStat must
		// match both values, so (0,2) finds nothing even though result 0 and game 2 each appear.
		Azioni.insertAzione(db, "d", "t", "1", "3");
		Azioni.insertAzione(db, "d", "t", "1", "3");
		Azioni.insertAzione(db, "d", "t", "0", "3");
		Azioni.insertAzione(db, "d", "t", "1", "2");
		Azioni.insertAzione(db, "d", "t", "-1", "3");
		assertEquals(2, Azioni.getStat(db, 1, 3).getCount());
		assertEquals(1, Azioni.getStat(db, 0, 3).getCount());
		assertEquals(1, Azioni.getStat(db, -1, 3).getCount());
		assertEquals(0, Azioni.getStat(db, 0, 2).getCount());
	}

	@Test
	public void upgradeDropsEveryRowAndRecreatesTheTable() {
		Azioni.insertAzione(db, "d", "t", "1", "1");
		// After an upgrade the old row is gone and the recreated table takes inserts again.
		helper.onUpgrade(db, DBHelper.VERSIONE_DB, DBHelper.VERSIONE_DB + 1);
		assertEquals(0, count());
		Azioni.insertAzione(db, "d", "t", "1", "1");
		assertEquals(1, count());
	}
}
