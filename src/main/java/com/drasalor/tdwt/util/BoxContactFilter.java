package com.drasalor.tdwt.util;

import com.drasalor.tdwt.entity.BoxContact;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Keyword search over box contacts, for the search boxes of the contact screens.
 */
public class BoxContactFilter {

    /**
     * The contacts whose name or box id contains the keyword, or whose name's pinyin initials
     * start with it (case-insensitive), in list order. For example "zs" finds "张三". Returns a
     * new list; the given one is not changed. A blank keyword returns all contacts.
     */
    public static List<BoxContact> filter(String keyword, List<BoxContact> contacts) {
        List<BoxContact> result = new ArrayList<BoxContact>();
        if (contacts == null) {
            return result;
        }
        String key = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ENGLISH);
        for (BoxContact contact : contacts) {
            if (key.length() == 0 || matches(contact, key)) {
                result.add(contact);
            }
        }
        return result;
    }

    /** Same as filter. */
    public static List<BoxContact> filterBoxContacts(String keyword, List<BoxContact> contacts) {
        return filter(keyword, contacts);
    }

    private static boolean matches(BoxContact contact, String key) {
        String name = contact.getName();
        if (name != null && name.length() > 0) {
            if (name.toLowerCase(Locale.ENGLISH).contains(key)) {
                return true;
            }
            if (CharacterParser.getInstance().getSpelling(name).startsWith(key)) {
                return true;
            }
        }
        String boxId = contact.getBoxId();
        return boxId != null && boxId.contains(key);
    }
}
