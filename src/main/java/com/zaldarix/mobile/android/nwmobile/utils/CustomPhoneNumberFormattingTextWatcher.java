package com.zaldarix.mobile.android.nwmobile.utils;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

/**
 * This custom implementation of the OTB PhoneNumberFormattingTextWatcher allows the user
 * to enter in either 10 or 11 digit phone numbers (to indicate country codes).
 */
public class CustomPhoneNumberFormattingTextWatcher implements TextWatcher {
    /** formatting flag. */
    private boolean mFormatting;

    /** This checks if a ")" is being deleted. */
    private boolean mDeletingRightParenthesis;

    /* (non-Javadoc)
     * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */
    public synchronized void afterTextChanged(Editable text) {
    	// The edits below fire this watcher again; the flag makes those nested calls return at
    	// once instead of recursing.
    	if (!mFormatting) {
    		mFormatting = true;

    		prepareNumberForFormatting(text);
    		//Need to do this so custom can handle country codes
    		if (text.length() != 0) {
    			// Caps input at 10 digits, or 11 when the first digit is 1 for a country code, by
    			// dropping every character past the cap.
    			if (text.charAt(0) != '1'
    					&& text.length() > 10) {
    				text.delete(10, text.length());
    			}
    			else if(text.charAt(0) == '1'
    					&& text.length() > 11){
    				text.delete(11, text.length());
    			}
    		}
    		//Determine the format of the phone number
    		String formattingString =  determineFormat(text.toString());
    		formatNumberForDisplay(text, formattingString);
    		mFormatting = false;
    	}
    }

    /* (non-Javadoc)
     * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
     */
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        if (!mFormatting) {
            int selStart = Selection.getSelectionStart(s);
            int selEnd = Selection.getSelectionEnd(s);

            if (s.length() > 1
                    && count == 1
                    && after == 0
                    && s.charAt(start) == ')'
                    && selStart == selEnd) {
                // Remembered so formatting does not re-add the ")" the user has just deleted,
                // which would make it impossible to erase.
                mDeletingRightParenthesis = true;
            }
            else {
                mDeletingRightParenthesis = false;
            }
        }
    }

    /* (non-Javadoc)
     * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
     */
    public void onTextChanged(CharSequence s, int start, int before,
            int count) {
        //Doing nothing
    }

    /**
     * Strip away invalid characters and empty spaces.
     * @param charList - the character List
     */
    protected void prepareNumberForFormatting(Editable charList) {
        // Removes separators the formatter itself inserts plus other common symbols so the text
        // holds only what gets laid into the pattern again.
        String strippedValue = new String(charList.toString()).
                replaceAll(" ", "").
                replaceAll("-", "").
                replaceAll("\\(", "").
                replaceAll("\\)", "").
                replaceAll("/", "").
                replaceAll("\\.", "").
                replaceAll(",", "").
                replaceAll("N", "").
                replaceAll("\\*", "").
                replaceAll("#", "").
                replaceAll("\\+", "").
                replaceAll(";", "");
        charList.clear();
        charList.append(strippedValue);
    }

    /**
     * This method determines what format should be applied to
     * the phone number.
     *
     * @param charList
     *            <params>array of chars to analyze and count</params>.
     * @return String - the value to user.
     */
    protected String determineFormat(String charList) {

    	String returnValue = null;

    	// A single character returns null, so no format is applied until a second digit is typed.
    	if (charList.length() > 1) {

            //Numbers starting with 0 get no format
    		if (charList.charAt(0) != '0') {
    			if (charList.charAt(0) == '1') {
    				//Check if the next characters is 0 or 1
    				if ((charList.length() > 1 && (charList.charAt(1) == '0' || charList.charAt(1) == '1')) || charList.length() > 11) {
                        returnValue = null;
    				}
    				else {
    					returnValue = "# (###) ###-####";
    				}
    			}
    			else if (charList.length() > 10) {
    				returnValue = null;
    			}
    			else if (charList.length() > 7) {
    				// Eight to ten digits get an area code, e.g. "6145551234" becomes "(614)
    				// 555-1234".
    				returnValue = "(###) ###-####";
    			}
    			else {
    				returnValue = "###-####";
    			}
    		}
    	}
    	return returnValue;
    }

    /**
     * Replaces the editable data with the digits laid into the given format;
     * nothing is changed when the format is null.
     * @param number - the editable data
     * @param formatString - the formatting
     */
    protected void formatNumberForDisplay(Editable number, String formatString) {

    	if (formatString != null) {
    		//Used to build formatted value
            String returnValue = "";
            int curIndex = 0;

            for (int i = 0; i < formatString.length(); i++) {
            	char currentChar = formatString.charAt(i);

            	// Output stops at the first position past the last digit, so partial input shows
            	// only the pattern prefix it reaches, e.g. "5551" gives "555-1".
            	if (curIndex < number.length()) {
            		if (currentChar == '#') {
            			currentChar = number.charAt(curIndex);
            			curIndex++;
            		}
            		char[] tempArray = {currentChar};
            		String addedCharacter = new String(tempArray, 0, 1);
            		returnValue = returnValue.concat(addedCharacter);
            	}
            	else {
            		break;
            	}
            }
            // With four digits the country-code pattern stops at "1 (234"; the closing parenthesis
            // is appended unless the user just deleted it.
            if (formatString.equals("# (###) ###-####")
            		&& number.length() == 4) {
            	if (mDeletingRightParenthesis) {
            		//do nothing
            	}
            	else {
            		//Add the right parenthesis
            		returnValue = returnValue.concat(")");
            	}
            }
            //Clear the data and append the correctly formatted data
            number.clear();
            number.append(returnValue);
    	}
    }
}
