package com.zaldarix.mobile.android.nwmobile.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Class to help calling any number in the application.
 */
public class CallHelper {
	/**
	 * Starts a phone call for a tel string, and logs instead of throwing on any failure.
	 */
	public static void attemptCall(Context context, String tel){
        try {
            // Cut the number off at the first letter after the 4-character prefix.
            int i = 4;
            // Starts at index 4 and keeps only the part before the first letter. For
            // "tel:5551234ext9" the number is "tel:5551234".
            do {
                // A string of four characters or fewer makes this throw, and the exception is
                // caught and logged.
                char telCharAti = tel.charAt(i);
                if (Character.isLetter(telCharAti)) {
                    break;
                }
                i++;
            } while(i < tel.length());

            String strippedPhoneNumber = tel.substring(0, i);
            
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse(strippedPhoneNumber));
            // ACTION_CALL dials straight away, so the app must hold the call permission, or the
            // exception is logged.
            context.startActivity(callIntent);
        } catch(Exception e) {
            Log.e("CallHelper", "Failed to invoke call for number: " + tel, e);
        }
	}
}
