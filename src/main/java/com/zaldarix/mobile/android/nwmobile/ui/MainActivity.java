/*
 * Home screen that gives five navigation items click listeners, each starting its own activity. It
 * disables the home entry of the shared options menu, since this screen is home.
 */
package com.zaldarix.mobile.android.nwmobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.zaldarix.mobile.android.nwmobile.R;
import com.zaldarix.mobile.android.nwmobile.utils.MenuHelper;

public class MainActivity extends NWActivity
{

    // Listener definitions
    View.OnClickListener accountsListener = new View.OnClickListener() {
        public void onClick(View v) {
        	Intent nextScreen = new Intent(MainActivity.this, AccountsActivity.class);
        	MainActivity.this.startActivity(nextScreen);
        }
    };

    View.OnClickListener agentInfoListener = new View.OnClickListener() {
        public void onClick(View v) {
        	Intent nextScreen = new Intent(MainActivity.this, MyAgentInfoMenuActivity.class);
        	MainActivity.this.startActivity(nextScreen);
        }
    };

    View.OnClickListener accidentHelpListener = new View.OnClickListener() {
        public void onClick(View v) {
        	Intent nextScreen = new Intent(MainActivity.this, AccidentHelpActivity.class);
        	MainActivity.this.startActivity(nextScreen);
        }
    };

    View.OnClickListener claimsListener = new View.OnClickListener() {
        public void onClick(View v) {
        	Intent nextScreen = new Intent(MainActivity.this, ClaimsActivity.class);
        	MainActivity.this.startActivity(nextScreen);
        }
    };
    
    View.OnClickListener aboutListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(MainActivity.this, AboutActivity.class);
			MainActivity.this.startActivity(i);
		}
    };

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The custom title must be requested before setContentView; the logo title layout is
        // applied after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        
        setContentView(R.layout.main);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.logo_title);
        

        // Each ID must exist in the main layout, or findViewById returns null and setting the
        // listener throws.
        findViewById(R.id.nav_item_accounts).setOnClickListener(accountsListener);
        findViewById(R.id.nav_item_agent_info).setOnClickListener(agentInfoListener);
        findViewById(R.id.nav_item_accident_help).setOnClickListener(accidentHelpListener);
        findViewById(R.id.nav_item_claims).setOnClickListener(claimsListener);
        findViewById(R.id.nav_item_about).setOnClickListener(aboutListener);
    }

    @Override
	protected void onResume() {
    	super.onResume();
	}

	/**
	 * Lets MenuHelper fill the menu, then disables the home item. It returns true whatever the
	 * helper returns, so the menu is always shown.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuHelper.onCreateOptionsMenu(this, menu);
        MenuItem homeMenuItem = menu.findItem(R.id.menu_home);
        homeMenuItem.setEnabled(false);
        return true;
    }

    /**
     * Unlike onCreateOptionsMenu, the helper runs first here, and the base class's return value
     * decides whether the menu shows.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuHelper.onPrepareOptionsMenu(this, menu);
        return super.onPrepareOptionsMenu(menu);
    }
}
