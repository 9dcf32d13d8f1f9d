// Stand-in for the Calnenix analytics library: the screen base class, which tracks nothing here.
package com.calnenix.mobile.android;

import android.app.Activity;

public abstract class CalnenixActivity extends Activity {
}
