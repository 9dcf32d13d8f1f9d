/*
 * Maps numeric codes to display strings and back by pairing two parallel resource arrays by index:
 * a string array of labels and an int array of codes, one pair for phone types and one for best
 * time to call. Each call reloads both arrays from the context's resources and scans them in
 * order, with nothing cached. The two arrays in each pair must be the same length and in the same
 * order, because the label at index i is taken to belong to the code at index i.
 */
package com.zaldarix.mobile.android.nwmobile.utils;

import android.content.Context;

import com.zaldarix.mobile.android.nwmobile.R;

/**
 * Converts between phone type and best time to call codes and their display values.
 */
public final class PhoneTypeHelper {

    private PhoneTypeHelper() {
    }

    /**
     * Scans the code array and returns the label at the first matching index; for example, a code
     * found at index 2 returns the third label. An unknown code gives an empty string.
     */
    public static String getPhoneTypeValue(Context context, int phoneTypeCode) {
        String[] phoneType = context.getResources().getStringArray(R.array.phone_types_list);
        final int[] phoneTypeCodes = context.getResources().getIntArray(R.array.phone_type_codes);
        for (int listIndex = 0; listIndex < phoneTypeCodes.length; listIndex++) {
            if (phoneTypeCode == phoneTypeCodes[listIndex]) {
                return phoneType[listIndex];
            }
        }

        return "";
    }

    /**
     * Reverse lookup by exact, case-sensitive equals on the label. An unmatched label, including
     * null, gives -1.
     */
    public static int getPhoneTypeCode(Context context, String phoneTypeValue) {
        String[] phoneType = context.getResources().getStringArray(R.array.phone_types_list);
        final int[] phoneTypeCodes = context.getResources().getIntArray(R.array.phone_type_codes);
        for (int listIndex = 0; listIndex < phoneType.length; listIndex++) {
            if (phoneType[listIndex].equals(phoneTypeValue)) {
                return phoneTypeCodes[listIndex];
            }
        }

        return -1;
    }

    /**
     * Same index pairing as getPhoneTypeValue, over the best time to call arrays; an unknown code
     * gives an empty string.
     */
    public static String getBestTimeToCallValue(Context context, int bestTimeToCallCode) {
        String[] BestTimeToCall = context.getResources().getStringArray(R.array.best_time_to_call_list);
        final int[] BestTimeToCallCodes = context.getResources().getIntArray(R.array.best_time_to_call_codes);
        for (int listIndex = 0; listIndex < BestTimeToCallCodes.length; listIndex++) {
            if (bestTimeToCallCode == BestTimeToCallCodes[listIndex]) {
                return BestTimeToCall[listIndex];
            }
        }

        return "";
    }

    /**
     * Exact-match reverse lookup; with no match the result is -1, which callers must check for.
     */
    public static int getBestTimeToCallCode(Context context, String bestTimeToCallValue) {
        String[] BestTimeToCall = context.getResources().getStringArray(R.array.best_time_to_call_list);
        final int[] BestTimeToCallCodes = context.getResources().getIntArray(R.array.best_time_to_call_codes);
        for (int listIndex = 0; listIndex < BestTimeToCall.length; listIndex++) {
            if (BestTimeToCall[listIndex].equals(bestTimeToCallValue)) {
                return BestTimeToCallCodes[listIndex];
            }
        }

        return -1;
    }

}
