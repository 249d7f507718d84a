package com.drasalor.tdwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.drasalor.tdwt.entity.BoxContact;
import com.drasalor.tdwt.entity.BoxContactDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The storage rules the screens rest on: the contact table. */
@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {

    @Test
    public void contactsAreFoundByBoxIdAndFriendsByType() {
        BoxContactDao dao = BoxContactDao.getInstance();
        BoxContact friend = new BoxContact();
        friend.setBoxId("0245240");
        friend.setContactType("1");
        dao.saveBoxContact(friend);
        dao.cacheFromBoxId("0300001", "你好", false);

        assertEquals("你好", dao.getBoxContactByBoxId("0300001").getLastTimeContent());
        List<BoxContact> friends = dao.getFriendContacts();
        assertEquals(1, friends.size());
        assertEquals("0245240", friends.get(0).getBoxId());
        assertNull(dao.getBoxContactByBoxId("a'b"));
        dao.deleteBoxContact(dao.getBoxContactByBoxId("0245240"));
        assertNull(dao.getBoxContactByBoxId("0245240"));
    }
}
