/*
 * Checks that a fresh database is seeded with five categories, five templates and the Credit card
 * fields in order, where the third field has number 3 and type "1".
 */
package com.zalsara.safeA;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

	@Test
	public void firstStartSeedsCategoriesTemplatesAndFields() {
		assertEquals("[Bank, Cards, Internet, Personal, Software]", Main.db.getCategories().toString());
		assertEquals(5, Main.db.getCountTemplates());
		Vector<DatField> fields = Main.db.getFields("Credit card");
		assertEquals("[Card number, Expiry date, Security code, PIN, Card holder]", fields.toString());
		assertEquals(3, fields.get(2).fieldNo);
		assertEquals("1", fields.get(2).type);
	}
}
