package com.drasalor.tdwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.drasalor.tdwt.entity.BoxContact;
import com.drasalor.tdwt.entity.BoxContactDao;
import com.drasalor.tdwt.util.AesUtils;
import com.drasalor.tdwt.util.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The storage rules the screens rest on: encrypted payloads, saved settings, the contact table. */
@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {

    @Test
    public void aesRoundTripsOnlyWithTheSameKey() {
        String json = "{\"addr\":\"0245240\",\"startTime\":\"2026-12-07 00:00:00\"}";
        String sealed = AesUtils.encrypt(json, "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER");
        assertNotEquals(json, sealed);
        assertEquals(json, AesUtils.decrypt(sealed, "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER"));
        assertNotEquals(json, AesUtils.decrypt(sealed, "YOUR_AES_KEY", "YOUR_AES_IV"));
    }

    @Test
    public void settingsAreKeptUntilCleared() {
        MainApp app = MainApp.getInstance();
        SpUtils.put(app, "last_connect_box_id", "0245240");
        assertEquals("0245240", SpUtils.getString("last_connect_box_id"));
        SpUtils.clear(app);
        assertEquals("", SpUtils.getString("last_connect_box_id"));
    }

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
