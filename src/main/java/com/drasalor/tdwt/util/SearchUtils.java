/*
 * Thin entry point that hands the keyword and list straight to BoxContactFilter.filter and returns
 * its result unchanged.
 */
package com.drasalor.tdwt.util;

import com.drasalor.tdwt.entity.BoxContact;

import java.util.List;

/**
 * Contact search of the Gen B contact list (ContactsFragment).
 */
public class SearchUtils {

    /** Contacts matching the keyword by name, pinyin initials or box id; see BoxContactFilter. */
    public static List<BoxContact> search(String keyword, List<BoxContact> contacts) {
        return BoxContactFilter.filter(keyword, contacts);
    }
}
