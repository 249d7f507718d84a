package com.drasalor.tdwt.util;

/**
 * Sort order of the Gen B contact list (ContactsFragment): the same order as PinyinComparator.
 */
public class ContactComparator extends PinyinComparator {
}
