/*
 * Parses a base-10 string into a Long, returning null instead of throwing for empty, sign-only,
 * non-digit or out-of-range input. Digits are accumulated as a negative number against a lower
 * limit and negated at the end for positive input.
 */
package unnamed;

public abstract class LongParser extends NumberParser {
    public static Long parseLong(String str) {
        kotlin.text.CharsKt.checkRadix(10);
        int length = str.length();
        if (length != 0) {
            int index = 0;
            char charAt = str.charAt(0);
            long limit = -9223372036854775807L;
            int negative;
            // A first character below '0' can only be a sign; a lone sign, or any other such
            // character, gives null.
            if (charAt < '0') {
                negative = 1;
                if (length == 1) {
                    return null;
                }
                if (charAt != '+') {
                    if (charAt != '-') {
                        return null;
                    }
                    // After a '-', the limit widens from -Long.MAX_VALUE to Long.MIN_VALUE.
                    limit = Long.MIN_VALUE;
                    index = 1;
                } else {
                    negative = 0;
                    index = 1;
                }
            } else {
                negative = 0;
            }
            // accumulated as a negative value to cover Long.MIN_VALUE
            long result = 0L;
            long limitBeforeMul = -256204778801521550L;
            for (; index < length; index++) {
                int digit = Character.digit((int) str.charAt(index), 10);
                if (digit < 0) {
                    return null;
                }
                // Once result passes the first bound, the bound is tightened to limit / 10 and
                // checked again; a later crossing of the tightened bound returns null at once.
                if (result < limitBeforeMul) {
                    if (limitBeforeMul != -256204778801521550L) {
                        return null;
                    }
                    limitBeforeMul = limit / 10L;
                    if (result < limitBeforeMul) {
                        return null;
                    }
                }
                long scaled = result * 10L;
                long digitValue = digit;
                // Checks against the limit before subtracting, so the arithmetic never overflows.
                // For "9223372036854775808", the last step has scaled -9223372036854775800 and
                // limit + 8 = -9223372036854775799, giving null. After a '-', limit + 8 equals
                // scaled, so Long.MIN_VALUE is returned.
                if (scaled < limit + digitValue) {
                    return null;
                }
                result = scaled - digitValue;
            }
            if (negative != 0) {
                return result;
            }
            // Positive input is negated back, so "+7" accumulates -7 and returns 7.
            return -result;
        }
        return null;
    }
}
