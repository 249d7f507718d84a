/*
 * Sorts contacts for the contact list: compare ranks the two sort letters and, only when those
 * ranks tie, falls back to comparing the spelling keys of name or box id.
 */
package com.drasalor.tdwt.util;

import com.drasalor.tdwt.entity.BoxContact;

import java.util.Comparator;

/**
 * Orders contacts by their sort letter ("+" rows first, then A to Z, then "#"), and within one
 * letter by the pinyin initials of the name, or of the box id when the name is empty. The sort
 * letters must have been set (BoxContact.setSortLetter) before sorting.
 */
public class PinyinComparator implements Comparator<BoxContact> {

    @Override
    public int compare(BoxContact o1, BoxContact o2) {
        // Ranks run "+" 0, "A" to "Z" 1 to 26, "#" and other text 27, missing 28, so "B" (2)
        // against "#" (27) gives a negative result.
        int r = rank(o1.getSortLetter()) - rank(o2.getSortLetter());
        if (r != 0) {
            return r;
        }
        // Plain String order of the two spellings, so it is case-sensitive.
        return key(o1).compareTo(key(o2));
    }

    /** "+" before the letters, "#" and anything unknown after them. */
    private static int rank(String letter) {
        if (letter == null || letter.length() == 0) {
            return 28;
        }
        char c = letter.charAt(0);
        if (c == '+') {
            return 0;
        }
        if (c >= 'A' && c <= 'Z') {
            return 1 + (c - 'A');
        }
        return 27;
    }

    private static String key(BoxContact contact) {
        String name = contact.getName();
        if (name == null || name.length() == 0) {
            name = contact.getBoxId();
        }
        return CharacterParser.getInstance().getSpelling(name);
    }
}
