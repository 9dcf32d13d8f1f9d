// Stand-in for the Calnenix analytics library: the application base class, which adds nothing to Application here.
package com.calnenix.mobile.android;

import android.app.Application;

public class CalnenixApplication extends Application {
}
