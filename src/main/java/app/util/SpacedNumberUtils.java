/*
 * Formats and checks digit strings grouped as 3, 4 and the rest, separated by single spaces.
 */
package app.util;

public class SpacedNumberUtils {

    // 去掉空格后，在第3位和第7位字符后各插入一个空格
    public static String formatWithSpaces(String num) {
        if (StringUtils.isNotBlankString(num)) {
            StringBuilder strb = new StringBuilder();
            // Existing spaces are stripped first, so "138 1234 5678" and "13812345678" both give
            // "138 1234 5678".
            num = num.replaceAll(" ", "");
            for (int i = 0, len = num.length(); i < len; i++) {
                strb.append(num.charAt(i));
                if (i == 2 || i ==6) {
                    strb.append(" ");
                }
            }
            num = strb.toString();
        }

        return num;
    }

    /**
     * Blank input passes. Only indexes 3 and 8 are checked, so a string shorter than 4 characters
     * passes and extra spaces elsewhere are not detected.
     */
    public static boolean isValidSpacing(String num) {
        if (!StringUtils.isNotBlankString(num)) {
            return true;
        }

        int len = num.length();
        for (int i = 0; i < len; i++) {
            if (i == 3 || i ==8) {
                String mid = String.valueOf(num.charAt(i));
                if (!mid.equals(" ")) {
                    return false;
                }
            }
        }

        return true;
    }
}
