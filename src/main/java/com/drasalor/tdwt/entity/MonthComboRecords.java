package com.drasalor.tdwt.entity;

/**
 * One record of the month package recharge list. No field of it is read by the app so far.
 */
public class MonthComboRecords {
}
