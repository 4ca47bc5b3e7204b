/*
 * Builds a roman numeral greedily from the largest value down, walking the paired VALUES and
 * SYMBOLS tables; 0 or a negative number matches no value and gives "".
 */
package app.core.ui;

/**
 * Writes a volume number in roman numerals, as the latest-update panel shows it (4 -> "IV").
 */
public class RomanNumerals {

    private static final int[] VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
    private static final String[] SYMBOLS = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};

    public static String toRoman(int number) {
        StringBuilder roman = new StringBuilder();
        for (int i = 0; i < VALUES.length; i++) {
            // Each symbol repeats while it still fits, so 1994 yields M, CM, XC, IV.
            while (number >= VALUES[i]) {
                roman.append(SYMBOLS[i]);
                number -= VALUES[i];
            }
        }
        return roman.toString();
    }
}
