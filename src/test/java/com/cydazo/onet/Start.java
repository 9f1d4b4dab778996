/*
 * Finds the app's launcher activity through the package manager, starts it with Robolectric,
 * renders its window into a PNG and prints which activity and application ended up in front.
 */
package com.cydazo.onet;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its launcher would (mvn -B test -Dtest=Start): the manifest's MAIN/LAUNCHER
 * activity, through the real App, drawn into target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Returns null when no launcher activity is declared, so the next line then fails with a
		// NullPointerException.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		// The class name makes the intent explicit; setup() drives the activity through create,
		// start, resume and becoming visible, so its views are laid out before drawing.
		Activity activity = Robolectric.buildActivity(type, main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name)).setup().get();

		View root = activity.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so this needs the decor view to have been
		// laid out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The relative path depends on the working directory, and the target folder must already
		// exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("In front: " + activity.getClass().getName() + " (application "
				+ activity.getApplication().getClass().getName() + ")");
	}
}
