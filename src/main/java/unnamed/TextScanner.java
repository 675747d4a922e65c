package unnamed;

/**
 * Text scanner for input strings.
 */
public final class TextScanner {

    /**
     * Find index of any character contained in {@code stopChars} from index {@code start}. If none
     * is found, the larger of {@code start} and the text length is returned.
     *
     * @param text The text input string.
     * @param start Start index.
     * @param stopChars String of characters to stop at.
     * @return The index of stop char, or the larger of {@code start} and the text length if none is found.
     */
    public static int indexOfAnyFrom(String text, int start, String stopChars) {
        // There is no bounds check on start: a negative start makes charAt throw.
        int i = start;
        for (int len = text.length(); i < len; i++) {
            char ch = text.charAt(i);
            if (stopChars.indexOf(ch) > -1) {
                return i;
            }
        }
        return i;
    }

    /**
     * Skip all spaces and tabs from index {@code start}. If all is spaces to end, the larger of
     * {@code start} and the text length is returned.
     *
     * @param text The text input string.
     * @param start Start index.
     * @return The index of the first non-space char, or the larger of {@code start} and the text length if none is found.
     */
    public static int skipSpaces(String text, int start) {
        int i = start;
        for (int len = text.length(); i < len; i++) {
            char ch = text.charAt(i);
            switch (ch) {
            case ' ':
            case '\t':
                continue;
            default:
                return i;
            }
        }
        return i;
    }

    /**
     * Parsing as a long clamps out-of-range values instead of failing: "3000000000" gives
     * 2147483647 and "-5" gives 0. Null, non-numeric text, or values beyond the long range return
     * def.
     */
    public static int parseIntClamped(String text, int def) {
        try {
            long value = Long.parseLong(text);
            if (value > Integer.MAX_VALUE) {
                return Integer.MAX_VALUE;
            } else if (value < 0) {
                return 0;
            }

            return (int) value;
        } catch (NumberFormatException ignored) {
        }
        return def;
    }
}
