/*
 * Runs the app once under Robolectric to look at its home screen, with no assertions. It starts
 * BackendStandIn and builds whichever activity the manifest declares as launcher. After three
 * seconds of main-looper time it builds the activity that one started. It prints the home window's
 * visible texts to standard output and draws the window into a PNG file.
 */
package com.zaldarix.mobile.android.nwmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendStandIn;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app with Robolectric as its host: starts the backend stand-in, launches the manifest's
 * launcher activity, waits out the splash, prints the texts of the home screen and draws it to
 * target/home.png.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		BackendStandIn.start();
		Context context = RuntimeEnvironment.getApplication();
		// The launcher is looked up in the package manager rather than named in code, so the run
		// follows the manifest; with no launcher declared this intent is null and the next line
		// fails.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// Assumes the splash starts its next screen within three seconds of looper time; otherwise
		// next is null and building the home activity fails.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity home = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();

		View root = home.getWindow().getDecorView();
		printTexts(root);
		// The decor view is not laid out by a real display here, so it is measured and laid out at
		// exactly 480x800 before drawing; an unmeasured view has zero size and would draw nothing
		// into the bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Home screen drawn to target/home.png");
	}

	private static void printTexts(View view) {
		// isShown also rejects texts under a hidden parent; subclasses of TextView, such as
		// buttons, are printed as well.
		if (view instanceof TextView && view.isShown()) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
