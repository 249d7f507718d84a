package com.valledex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The hex and checksum rules every sentence to and from the box rests on. */
public class DataConverterTest {

    @Test
    public void sentenceChecksumIsTheXorOfTheBodyBytes() {
        String body = "CCTXA,0245240,1,1,A4E3BAC3";
        int xor = 0;
        for (char c : body.toCharArray()) {
            xor ^= c;
        }
        assertEquals(String.format("%02X", xor), DataConverter.xorChecksum(DataConverter.textToHex(body)));
        assertEquals("2A2B000100", DataConverter.appendXorChecksum("2A2B0001"));
    }

    @Test
    public void chineseTextGoesToGb18030HexAndBack() {
        assertEquals("C4E3BAC3", DataConverter.textToHex("你好"));
        assertEquals("你好", DataConverter.hexToText("C4E3BAC3"));
        assertEquals("003DA0A1A4", DataConverter.padLeftHex("1033937316", 5));
    }
}
