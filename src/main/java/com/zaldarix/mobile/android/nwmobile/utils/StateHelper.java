package com.zaldarix.mobile.android.nwmobile.utils;

import android.content.Context;

import com.zaldarix.mobile.android.nwmobile.R;

import java.util.Hashtable;

public class StateHelper {

    /**
     * Returns the two letter state abbreviation for the full state name passed in. If the full state name is null, an empty string is returned; if
     * it cannot be found in the Hashtable object, null is returned.
     *
     * @param String stateFullName the name to convert to a two letter abbreviation
     * @return String the two letter abbreviation for fullStateName
     */
    public static final String getStateAbbreviation(Context context, String stateFullName) {
        // Null returns an empty string, but an unmatched name returns null.
        if (stateFullName == null) {
            return "";

        }

        // The lookup is case-insensitive because the keys are lowercased. The table is rebuilt on
        // every call, and the two arrays must stay paired by index.
        Hashtable<String, String> stateHashtable = new Hashtable<String, String>();
        String[] states = context.getResources().getStringArray(R.array.state_names);
        String[] abbreviations = context.getResources().getStringArray(R.array.state_abbreviations);

        for (int i = 0; i < states.length; i++) {
            stateHashtable.put(states[i].toLowerCase(), abbreviations[i]);
        }

        return stateHashtable.get((stateFullName.toLowerCase()));
    }

    /**
     * Returns the full state name for the two letter abbreviation passed in. If the abbreviation is null, an empty string is returned; if it cannot
     * be found in the Hashtable object, null is returned.
     *
     * @param String the two letter abbreviation to convert to full state name
     * @return String the full state name for the stateAcronym
     */
    public static final String getStateFullName(Context context, String stateAcronym) {
        // Null returns an empty string, and an unmatched abbreviation returns null.
        if (stateAcronym == null) {
            return "";

        }

        Hashtable<String, String> stateHashTable = new Hashtable<String, String>();
        String[] states = context.getResources().getStringArray(R.array.state_names);
        String[] abbreviations = context.getResources().getStringArray(R.array.state_abbreviations);

        for (int i = 0; i < abbreviations.length; i++) {
            stateHashTable.put(abbreviations[i].toLowerCase(), states[i]);
        }

        return stateHashTable.get((stateAcronym.toLowerCase()));
    }

    /**
     * Returns the full state name for the array index position passed in.
     *
     * @param Context context the Context object of the Activity that initiated the method call
     * @param int index the index position of the desired state name
     * @return String the full state name for the index position
     */
    public static final String getStateFullName(Context context, int index) {
        String[] states = context.getResources().getStringArray(R.array.state_names);

        // An index outside the array throws ArrayIndexOutOfBoundsException.
        return states[index];
    }

    /**
     * Returns the two letter state abbreviation for the array index position passed in.
     *
     * @param Context context the Context object of the Activity that initiated the method call
     * @param int index the index position of the desired state abbreviation
     * @return String the two letter abbreviation for the state found at position index
     */
    public static final String getStateAbbreviation(Context context, int index) {
        String[] abbreviations = context.getResources().getStringArray(R.array.state_abbreviations);

        // An index outside the array throws ArrayIndexOutOfBoundsException.
        return abbreviations[index];
    }

}
