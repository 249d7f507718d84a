/*
 * Checks with Robolectric that a box id holding a single quote still finds its cached contact. The
 * DAO singleton caches content under the id, and a lookup by the same id must return it.
 */
package com.drasalor.tdwt;

import static org.junit.Assert.assertEquals;

import com.drasalor.tdwt.entity.BoxContact;
import com.drasalor.tdwt.entity.BoxContactDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The storage rule no screen test reaches: a box id is quoted into the contact lookup's SQL. */
@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {

    @Test
    public void aBoxIdWithAQuoteIsFoundByTheLookup() {
        BoxContactDao dao = BoxContactDao.getInstance();
        // The quote in "02'45" would end an SQL string literal early if the id were not escaped.
        dao.cacheFromBoxId("02'45", "你好", false);
        assertEquals("你好", dao.getBoxContactByBoxId("02'45").getLastTimeContent());
    }
}
