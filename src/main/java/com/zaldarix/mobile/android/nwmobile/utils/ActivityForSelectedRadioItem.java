package com.zaldarix.mobile.android.nwmobile.utils;

/**
 * Lets a shared component read and drive the radio selection of whichever activity implements
 * this, keyed by tag.
 */
public interface ActivityForSelectedRadioItem {
    /**
     * Gets the tag associated with the selected radio button.
     * @return The tag associated with the selected radio button.
     */
    public String getSelectedTag();

    /**
     * Selects the radio button associated with the given tag.
     * @param tag The tag associated with the radio button to select.
     */
    public void setSelectedTag(String tag);
}
