package com.zaldarix.mobile.android.nwmobile.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.zaldarix.mobile.android.nwmobile.NationwideApplication;
import com.zaldarix.mobile.android.nwmobile.R;
import com.zaldarix.mobile.android.nwmobile.ui.HelpActivity;
import com.zaldarix.mobile.android.nwmobile.ui.LogInActivity;
import com.zaldarix.mobile.android.nwmobile.ui.LogOutActivity;
import com.zaldarix.mobile.android.nwmobile.ui.MainActivity;

/**
 * Shares options-menu setup among activities so that the login entry always matches the session
 * state.
 */
public class MenuHelper {

    /**
     * Dynamically generates menu of options in the Action Bar depending on whether a user is logged into the NW Mobile app.
     *
     * @param context the Activity instance for the screen currently being viewed
     * @param menu the menu that will be dynamically generated
     */
    public static void onPrepareOptionsMenu(Activity context, Menu menu) {
        // The login item is removed before it is re-added, so repeated prepare calls never leave
        // duplicates of R.id.menu_login.
        menu.removeItem(R.id.menu_login);

        Resources res = context.getResources();

        // This cast requires the Application to be a NationwideApplication.
        boolean isLoggedIn = ((NationwideApplication) context.getApplication()).isLoggedIn();

        Intent intent;
        MenuItem menuItem;
        if (isLoggedIn) {
            // Log Out Button
            menuItem = menu.add(0, R.id.menu_login, 1, "Log Out");
            menuItem.setIcon(res.getDrawable(R.drawable.menu_lock));
            intent = new Intent(context, LogOutActivity.class);
            // With CLEAR_TOP set, an existing instance of the target activity is brought forward
            // and the activities above it are finished.
            intent = intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            menuItem.setIntent(intent);

        }

        else {
            // Log In Button
            menuItem = menu.add(0, R.id.menu_login, 1, "Log In");
            menuItem.setIcon(res.getDrawable(R.drawable.menu_key));
            intent = new Intent(context, LogInActivity.class);
            intent = intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            menuItem.setIntent(intent);

        }
    }

    /**
     * Creates the structure of the Options Menu that the user interacts with using the Action Bar.
     *
     * @param activity the Activity instance that the menu will be displayed in
     * @param menu the menu that will be customized
     */
    public static boolean onCreateOptionsMenu(Activity activity, Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = activity.getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        MenuItem item = null;
        Intent intentItem;

        // findItem returns null if R.menu.menu lacks this id, and setIntent would then throw.
        item = menu.findItem(R.id.menu_home);
        intentItem = new Intent(activity, MainActivity.class);
        // SINGLE_TOP together with CLEAR_TOP reuses the existing MainActivity and does not
        // recreate it.
        intentItem = intentItem.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        item.setIntent(intentItem);

        item = menu.findItem(R.id.menu_help);
        intentItem = new Intent(activity, HelpActivity.class);
        intentItem = intentItem.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        item.setIntent(intentItem);

        return true;

    }

}
