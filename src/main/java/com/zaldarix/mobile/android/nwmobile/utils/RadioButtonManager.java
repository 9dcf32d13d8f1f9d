/*
 * Keeps a set of RadioButtons mutually exclusive without a RadioGroup. Every registered button
 * shares one listener, and when any button becomes checked, the manager records its tag, unchecks
 * every other registered button whose tag differs, and passes the tag's string form to the
 * callback object. Tags must be non-null and should be distinct, because buttons with equal tags
 * are never unchecked against each other.
 */
package com.zaldarix.mobile.android.nwmobile.utils;

import android.widget.CompoundButton;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

public class RadioButtonManager {
    private List<RadioButton> buttonList = new ArrayList<RadioButton>();
    private Object currentlyCheckedTag = null;
    private ActivityForSelectedRadioItem activity = null;

    /**
     * Unchecking the other buttons fires this listener again with isChecked false, which is
     * ignored, so there is no loop. All buttons report to the activity passed in the most recent
     * registration.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                currentlyCheckedTag = buttonView.getTag();
                updateOptionsForCheckedTag(buttonView.getTag());
                activity.setSelectedTag(buttonView.getTag().toString());
            }

        }

    };

    public void registerRadioButtonWithTag(RadioButton buttonToRegister, Object tag, ActivityForSelectedRadioItem activity) {
        if (tag == null) {
            throw new IllegalArgumentException("RadioButton must be registered to the Manager with a tag");
        }
        buttonToRegister.setTag(tag);

        buttonToRegister.setOnCheckedChangeListener(checkedChangeListener);
        buttonList.add(buttonToRegister);
        // A button that is already checked when registered becomes the current tag and unchecks
        // any earlier buttons, but the callback is not told.
        if (buttonToRegister.isChecked()) {
            currentlyCheckedTag = tag;
            updateOptionsForCheckedTag(tag);

        }
        this.activity = activity;
    }

    /**
     * The buttons lose their listener, so checking one later no longer reaches this manager.
     */
    public void unregisterRadioButtons() {
        for (RadioButton buttonEntry : buttonList) {
            buttonEntry.setOnCheckedChangeListener(null);
        }
        buttonList.clear();
        currentlyCheckedTag = null;
        activity = null;
    }

    /**
     * Matching uses equals on the checked tag; for example, with tags "A", "B" and "C" and "B"
     * checked, A and C are set unchecked.
     */
    private void updateOptionsForCheckedTag(Object checkedButtonTag) {
        for (RadioButton buttonEntry : buttonList) {
            if (!checkedButtonTag.equals(buttonEntry.getTag())) {
                buttonEntry.setChecked(false);
            }
        }
    }

    public Object getCurrentlyCheckedTag() {
        return this.currentlyCheckedTag;
    }

}
