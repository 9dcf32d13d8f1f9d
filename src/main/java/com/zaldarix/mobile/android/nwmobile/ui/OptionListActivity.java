/*
 * Shows a single-choice list of strings taken from the array resource named by the launching
 * intent's ListResource extra, under the OptionTitle title, with an optional footer image. The row
 * equal to the SelectedValue extra starts with a checkmark. Tapping any row moves the checkmark,
 * returns that row's string as SelectedValue with RESULT_OK and finishes.
 */
package com.zaldarix.mobile.android.nwmobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldarix.mobile.android.nwmobile.R;
import com.zaldarix.mobile.android.nwmobile.utils.MenuHelper;

public class OptionListActivity extends NWActivity {
	protected String[] mOptionListArray = null;
	protected String mSelectedValue;
	/**
	 * Stays -1 when no row matches the incoming value; otherwise it holds the index of the
	 * matching row.
	 */
	protected int mPreviousSelectedIndex = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.option_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.std_title);
		
		//Get values out of the bundle
		Bundle extras = this.getIntent().getExtras();
		// Every extra is read before any row is built, and the array resource must exist for
		// populateFields to work.
		int listResourceId = extras.getInt("ListResource");
		mSelectedValue = extras.getString("SelectedValue");
		String optionTitle = extras.getString("OptionTitle");
		if(extras.getBoolean("ShowFooter")){
			ImageView footer = (ImageView) findViewById(R.id.option_list_footer_image);
			footer.setVisibility(View.VISIBLE);
		}
		
		//Populate content in the screen
		mOptionListArray = getResources().getStringArray(listResourceId);
		TextView localTitle = (TextView) findViewById(R.id.title);
		localTitle.setText(optionTitle);

		populateFields();
	}
         	
	@Override
	protected void onResume() {
		super.onResume();

	}			

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		
		MenuHelper.onPrepareOptionsMenu(this, menu);
	    return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		return MenuHelper.onCreateOptionsMenu(this, menu);
	}

	private void populateFields() {

		LinearLayout optionPlaceholder = (LinearLayout) findViewById(R.id.option_list_placeholder);

		for(int ii=0; ii<mOptionListArray.length; ii++){
			String optionName = mOptionListArray[ii];
			LinearLayout optionRow = (LinearLayout) getLayoutInflater().inflate(R.layout.option_list_row, null);
			LinearLayout optionContent = (LinearLayout) optionRow.findViewById(R.id.option_list_content);
			// The tag is the row index as an Integer; findViewWithTag compares tags with equals,
			// so the click listener can find this row again from the stored index.
			optionContent.setTag(Integer.valueOf(ii));
			optionContent.setOnClickListener(selectOptionListener); 
			
			TextView optionNameTextView = (TextView) optionRow.findViewById(R.id.option_list_name);
			optionNameTextView.setText(optionName);
			
			ImageView optionCheckmark = (ImageView) optionRow.findViewById(R.id.option_list_icon);
			// If the value appears more than once, every matching row gets a checkmark but only
			// the last index is kept.
			if(mSelectedValue != null && optionName.equals(mSelectedValue)){
				optionCheckmark.setVisibility(View.VISIBLE);
				
				mPreviousSelectedIndex = ii;
			}
			else{
				optionCheckmark.setVisibility(View.INVISIBLE);
			}
			
			optionPlaceholder.addView(optionRow);
		}
	}
	
	OnClickListener selectOptionListener = new OnClickListener() {
		public void onClick(View view) {
			
			// For example, tapping the third row gives 2, and the value returned is
			// mOptionListArray[2].
			int selected = ((Integer) view.getTag()).intValue();

			// The old checkmark is hidden only when a row matched at start; the new one is shown
			// before the screen closes.
			if(mPreviousSelectedIndex >= 0){
				LinearLayout parentView = (LinearLayout) findViewById(R.id.option_list_placeholder);
				
				LinearLayout previousSelectedRow = (LinearLayout) parentView.findViewWithTag(Integer.valueOf(mPreviousSelectedIndex));
				ImageView checkmark = (ImageView) previousSelectedRow.findViewById(R.id.option_list_icon);
				checkmark.setVisibility(View.INVISIBLE);
			}
			ImageView checkmark = (ImageView) view.findViewById(R.id.option_list_icon);
			checkmark.setVisibility(View.VISIBLE);
			Intent intent = new Intent();
			intent.putExtra("SelectedValue", mOptionListArray[selected]);
			// The result must be set before finish so the calling activity receives the chosen
			// value.
			setResult(RESULT_OK, intent);
			finish();
		}

	};
}
