/*
 * Defines four integer photo type IDs and turns each into a display label read from string
 * resources, with its first character upper-cased by StringUtils.applyFirstWordCapitalization.
 */
package com.zaldarix.mobile.android.nwmobile.utils;

import android.content.Context;

import com.zaldarix.mobile.android.nwmobile.R;

/**
 * Provides the photo type constants and their display labels.
 */
public final class PhotosHelper {

    /**
     * The IDs run from 0 to 3 and are the values getPhotoLabelForType switches on.
     */
    public static final int CRASH_SCENE_PHOTO = 0;
    public static final int YOUR_CAR_PHOTO = 1;
    public static final int OTHER_CAR_PHOTO = 2;
    public static final int LICENSE_PLATE_PHOTO = 3;

    private PhotosHelper() {
    }

    public static String getPhotoLabelForType(Context context, int photoTypeId) {
        String returnString;
        switch (photoTypeId) {

        case CRASH_SCENE_PHOTO:
            returnString = StringUtils.applyFirstWordCapitalization(context.getString(R.string.photo_crash_scene));
            break;

        case YOUR_CAR_PHOTO:
            returnString = StringUtils.applyFirstWordCapitalization(context.getString(R.string.photo_your_car));
            break;

        case OTHER_CAR_PHOTO:
            returnString = StringUtils.applyFirstWordCapitalization(context.getString(R.string.photo_other_car));
            break;

        case LICENSE_PLATE_PHOTO:
            returnString = StringUtils.applyFirstWordCapitalization(context.getString(R.string.photo_license_plate));
            break;

        // Any other ID, such as -1 or 4, gets the fixed label "Unknown", which does not come from
        // resources, rather than an exception.
        default:
            returnString = "Unknown";
            break;

        }

        return returnString;

    }

}
