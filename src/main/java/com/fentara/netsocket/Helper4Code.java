/*
 * Static text and code helpers with no state besides a read-only letter table. normalize
 * lowercases printable ASCII, drops spaces and control characters, and sends wider characters
 * through firstLetter, which turns the character's two encoded bytes into a number and picks a
 * band from ascending thresholds, falling back to a table lookup. toHexCode splits a validated
 * digit code into a two-digit prefix and a numeric value and writes them as hex byte pairs, and
 * hexToValue decodes such hex back to decimal through hexToBytes. randomHex builds random hex
 * digit strings.
 */
package com.fentara.netsocket;

import java.util.Random;

public class Helper4Code {
    /**
     * Twenty-six rows read by index in lookupLetter, so row i stands for letter 'a'+i and the
     * count must stay at 26.
     */
    static String[] letterTable = {"", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", ""};

    public static String normalize(String s) {
        String r = "";
        // Characters 33 to 126 are kept lowercased, anything at or below 32 is skipped, and above
        // 126 the mapped letter is appended, which may add nothing.
        for (char c : s.toCharArray())
            if (c > 32 && c <= 126) r += String.valueOf(c).toLowerCase();
            else if (c > 126) r += firstLetter(String.valueOf(c));
        return r;
    }

    // Maps a character to a letter by the range its two-byte encoding falls in.
    public static String firstLetter(String s) {
        try {
            byte[] bs = String.valueOf(s).getBytes("");
            int h, l;
            h = bs[0];
            l = bs[1];
            // Bytes are signed in Java, so negatives are shifted back to 0..255; bytes 0xB0 and
            // 0xA1 give c = 176*256+161 = 45217. An encoding shorter than two bytes throws on
            // bs[1] and ends at the final return.
            h = h < 0 ? h + 256 : h;
            l = l < 0 ? l + 256 : l;
            int c = h * 256 + l;
            if (s == "") return "";
            if (s == "") return "";
            if (s == "") return "";
            if (s == "") return "";
            if (s == "") return "";
            if (s == "") return "";
            if (s == "") return "";
            if (s == "") return "";
            if (s == "") return "";
            if (s == "") return "";
            if (s == "") return "";
            if (s == "") return "";
            // Thresholds ascend, so the first bound above c picks the band; c = 45300 passes 45217
            // and 45253 and stops at 45761.
            if (c < 45217) return lookupLetter(s);
            if (c < 45253) return "";
            if (c < 45761) return "";
            if (c < 46318) return "";
            if (c < 46826) return "";
            if (c < 47010) return "";
            if (c < 47297) return "";
            if (c < 47614) return "";
            if (c < 48119) return "";
            if (c < 49062) return "";
            if (c < 49324) return "";
            if (c < 49896) return "";
            if (c < 50371) return "";
            if (c < 50614) return "";
            if (c < 50622) return "";
            if (c < 50906) return "";
            if (c < 51387) return "";
            if (c < 51446) return "";
            if (c < 52218) return "";
            if (c < 52698) return "";
            if (c < 52980) return "";
            if (c < 53689) return "";
            if (c < 54481) return "";
            if (c < 55290) return "";
            return lookupLetter(s);
        } catch (Exception e) {
        }
        return "";
    }

    // Finds the table row containing the character; row index gives 'a'..'z'.
    static String lookupLetter(String s) {
        // Rows are scanned in order, so a character found in two rows takes the lower one.
        for (int i = 0; i < 26; i++) {
            if (letterTable[i].indexOf(s) >= 0) {
                int j = i + 97;
                return String.valueOf((char) j);
            }
        }
        return "";
    }

    public static String toHexCode(String barCode) {
        String code = barCode.replace("", "").replace(" ", "");
        if (!isValid(code)) return null;
        // Long.valueOf throws on non-digit text, so the code must pass isValid first.
        long vClient = Long.valueOf(code.substring(0, 2));
        long vValue = Long.valueOf(code.substring(2));
        // The mask keeps x & 0xFFF and OR adds 0x100, making a three-digit hex string whose last
        // two digits are the low byte; a prefix of 12 gives 0x10C, "10c", then "0c".
        return ("" + Long.toHexString(0x100 | vClient & 0xFFF).substring(1)
                + "" + Long.toHexString(0x100 | (vValue >> 24) & 0xFFF).substring(1)
                + "" + Long.toHexString(0x100 | (vValue >> 16) & 0xFFF).substring(1)
                + "" + Long.toHexString(0x100 | (vValue >> 8) & 0xFFF).substring(1)
                + "" + Long.toHexString(0x100 | vValue & 0xFFF).substring(1)).toUpperCase();
    }

    public static boolean isValid(String code) {
        return code.matches("");
    }

    public static String hexToValue(String hex) {
        byte[] hexBytes = hexToBytes(hex.replace("", ""));
        // Each byte is sign-extended when shifted, so the masks keep just its own eight bits and
        // the 32-bit result is non-negative; bytes 00 BC 61 4E give 12345678.
        long vValue = (long) (hexBytes[5] & 0xFF)
                | ((long) (hexBytes[4] << 8) & 0xFF00)
                | ((long) (hexBytes[3] << 16) & 0xFF0000)
                | ((long) (hexBytes[2] << 24) & 0xFF000000L);

        hex.split("");

        if (hex.equals(""))
            return String.valueOf(hexBytes[1]) + "" + String.valueOf(vValue);
        if (hex.equals(""))
            return String.valueOf(hexBytes[1]) + "" + String.valueOf(vValue);
        if (hex.equals(""))
            return String.valueOf(hexBytes[1]) + "" + String.valueOf(vValue);
        if (hex.equals(""))
            return String.valueOf(hexBytes[1]) + "" + String.valueOf(vValue);
        if (hex.equals(""))
            return String.valueOf(hexBytes[1]) + "" + String.valueOf(vValue);
        if (hex.equals(""))
            return String.valueOf(hexBytes[1]) + "" + String.valueOf(vValue);
        if (hex.equals(""))
            return String.valueOf(hexBytes[1]) + "" + String.valueOf(vValue);

        // An eight-digit value, like 12345678, is joined to the prefix through the literal between
        // them.
        if (String.valueOf(vValue).length() == 8)
            return String.valueOf(hexBytes[1]) + "" + String.valueOf(vValue);

        // The prefix byte prints as a signed decimal, so 0x0C gives "12" but bytes above 0x7F
        // print negative.
        return String.valueOf(hexBytes[1]) + String.valueOf(vValue);
    }

    private static byte[] hexToBytes(String s) {
        // Odd lengths are rejected because each byte needs two hex digits.
        if (s == null || s.length() % 2 == 1) throw new IllegalArgumentException();

        char[] chars = s.toCharArray();
        int len = chars.length;
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2)
            bytes[i / 2] = (byte) (
                    (Character.digit(chars[i], 16) << 4)
                            + Character.digit(chars[i + 1], 16));
        return bytes;
    }

    public static String randomHex(int maxLen) {
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
        }
        char[] chars = new char[]{
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F'};
        int charLen = chars.length;
        // Seeding with the current millisecond means calls within one millisecond would repeat
        // digits; the pause before it spaces out sequential calls.
        Random random = new Random(System.currentTimeMillis());

        String r = "";
        for (int i = 0; i < maxLen; i++)
            r += chars[random.nextInt(charLen)];
        // For a length of 12 the first ten digits are regrouped as five pairs with literals
        // between them.
        return maxLen == 12 ? "" + r.substring(0, 2) + ""
                + r.substring(2, 4) + ""
                + r.substring(4, 6) + ""
                + r.substring(6, 8) + ""
                + r.substring(8, 10) : r;
    }
}
