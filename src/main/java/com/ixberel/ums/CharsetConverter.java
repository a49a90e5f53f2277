package com.ixberel.ums;

import java.nio.charset.StandardCharsets;

/**
 * Re-reads a String's ISO-8859-1 chars as UTF-8 bytes (a form value sent as UTF-8 but decoded as
 * ISO-8859-1), and back. A null field stays null.
 */
public class CharsetConverter {
    public static String isoToUtf8(String s) {
        // Chars above U+00FF become '?' in the ISO-8859-1 step. Example: "Ã©" (bytes 0xC3 0xA9)
        // becomes "é".
        return s == null ? null : new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    public static String utf8ToIso(String s) {
        // Each char outside ASCII comes back as one char per UTF-8 byte, so "é" becomes two chars.
        return s == null ? null : new String(s.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
    }
}
