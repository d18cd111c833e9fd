/*
 * Regroups the digits of a phone number for display. isFormatted compares the text with its own
 * regrouping, so it is true only when the text already has the grouped form.
 */
package app.util;

/**
 * Phone numbers as the phone field shows them: digits grouped 3-4-4 with single spaces, e.g.
 * "138 1234 5678" (13 characters for a full number).
 */
public final class PhoneFormatter {
    private PhoneFormatter() {
    }

    /** The digits of the text regrouped 3-4-4; other characters are dropped. */
    public static String getFormatPhoneNum(String text) {
        StringBuilder formatted = new StringBuilder();
        int digits = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                continue;
            }
            // A space goes before the 4th and 8th digits, so "13812345678" gives "138 1234 5678";
            // any digits after the 11th are appended with no further spaces.
            if (digits == 3 || digits == 7) {
                formatted.append(' ');
            }
            formatted.append(c);
            digits++;
        }
        return formatted.toString();
    }

    public static boolean isFormatted(String text) {
        return text.equals(getFormatPhoneNum(text));
    }
}
