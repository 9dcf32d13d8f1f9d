package com.zaldarix.mobile.android.nwmobile.utils;

/**
 * Class to manipulate strings used for the NW Mobile app.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Gives the first letter of every word the Capitalization
     * 
     * @param String inString the name to convert to a new string
     * @return String outString the new string
     */
    public static String applyWordCapitalization(String inString) {
        StringBuilder outString = new StringBuilder();

        // Starting with a space makes a letter at the start of the string count as the start of a
        // word.
        char previousChar = ' ';

        if (inString != null && inString.length() > 0) {
            char[] inCharArray = inString.toCharArray();

            for (char currentChar : inCharArray) {
                // Only letters after whitespace change, so "o'neil-smith" becomes "O'neil-smith".
                // Other letters keep their case.
                if (Character.isWhitespace(previousChar) && Character.isLetter(currentChar)) {
                    outString.append(Character.toUpperCase(currentChar));
                }

                else {
                    outString.append(currentChar);
                }

                previousChar = currentChar;
            }

        }

        // Null input returns an empty string.
        return outString.toString();
    }

    // Capitalizes the first character if it is a letter
    public static String applyFirstWordCapitalization(String inString) {
        StringBuilder outString = new StringBuilder();

        if (inString != null && inString.length() > 0) {
            char[] inCharArray = inString.toCharArray();
            int i = 0;

            for (char currentChar : inCharArray) {
                // If the first character is not a letter, nothing is capitalised: " abc" stays as
                // it is.
                if (i == 0 && Character.isLetter(currentChar)) {
                    outString.append(Character.toUpperCase(currentChar));
                }

                else {
                    outString.append(currentChar);
                }

                i++;
            }

        }

        return outString.toString();
    }

}
