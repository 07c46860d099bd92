/*
 * Launches whichever activity the manifest's launcher intent names, without naming a class in
 * code, then runs the queued main-looper work so the startup log is complete.
 */
package com.drasato.krakoidsed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The README's run command: starts the activity that the manifest's launcher intent names, under
 * Robolectric with the stand-ins in stubs/, and prints what it and the engine log. It is not part
 * of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws ClassNotFoundException {
		// Prints every log line to standard output as it is written; without this the run shows
		// nothing.
		ShadowLog.stream = System.out;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// A manifest without a launcher makes launcher null and fails on getComponent, and a class
		// that is not an Activity fails the asSubclass cast.
		Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Robolectric.buildActivity(activity, launcher).setup();
		// Runs what the lifecycle left posted, such as the Play Games connection callback.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
