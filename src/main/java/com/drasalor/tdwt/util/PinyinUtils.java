/*
 * Process-wide singleton: the one instance is built at class load and getInstance always returns
 * it, with no other members.
 */
package com.drasalor.tdwt.util;

/**
 * Pinyin helper of the Gen B contact list (ContactsFragment). The conversion itself is done by
 * CharacterParser, which BoxContact.setSortLetter uses for the sort letters.
 */
public class PinyinUtils {

    private static final PinyinUtils instance = new PinyinUtils();

    private PinyinUtils() {
    }

    public static PinyinUtils getInstance() {
        return instance;
    }
}
