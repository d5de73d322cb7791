/*
 * Resolves the launcher activity from the manifest, runs it through its lifecycle with background
 * tasks made synchronous, and checks that its drawn screen yields a PNG file.
 */
package de.melravo.android.firealert2;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app as the launcher does: the activity of the manifest's MAIN/LAUNCHER entry, under
 * Robolectric, and writes a picture of its screen to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void startsFromTheLauncher() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first match is taken; with no launcher entry get(0) throws.
		ResolveInfo entry = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		Class<? extends Activity> activityClass = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
		// The database opens in the background; here it opens at once.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// setup runs create, start, resume and makes the window visible, so the decor view gets
		// laid out.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, launcher).setup();
		// Runs work posted during start-up so the screen shows the loaded state when drawn.
		ShadowLooper.idleMainLooper();
		View screen = controller.get().getWindow().getDecorView();
		// Sized from the laid-out decor view.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A non-empty file shows the draw and compression completed.
		assertTrue(file.length() > 0);
	}
}
