package com.zaldarix.mobile.android.nwmobile.ui;

/**
 * Details screen; its content comes with the agent and map screens.
 */
public class MappableDetailActivity extends NWActivity {
}
