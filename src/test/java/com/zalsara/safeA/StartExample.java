/*
 * Finds the package's launcher activity through the package manager, as a home screen does, and
 * starts it with that launch intent. It then presses yes on the first dialog and renders the whole
 * window into a PNG. Because the class is loaded by name from the intent's component, the test
 * follows whichever activity the package declares for launching.
 */
package com.zalsara.safeA;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app in its host, Robolectric, as Android's launcher does, agrees to the licence and
 * writes a picture of the categories screen to target/safeA.png. Run it with
 * mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

	@Test
	public void start() throws Exception {
		Intent launch = Main.main.getPackageManager().getLaunchIntentForPackage(Main.main.getPackageName());
		// asSubclass throws ClassCastException if the named class is not an Activity, and
		// otherwise gives buildActivity a correctly typed class.
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity act = Robolectric.buildActivity(cls, launch).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work that the click posted to the main looper, so the picture shows the screen
		// after the dialog has closed.
		shadowOf(Looper.getMainLooper()).idle();

		View screen = act.getWindow().getDecorView();
		// The bitmap matches the decor view's laid-out size, which follows the Config qualifier of
		// 360 by 640 dp at xhdpi, where one dp is two pixels.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The relative path is resolved against the working directory, and FileOutputStream throws
		// FileNotFoundException if target does not exist there.
		try (FileOutputStream out = new FileOutputStream("target/safeA.png")) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + cls.getSimpleName() + "; picture in target/safeA.png");
	}
}
