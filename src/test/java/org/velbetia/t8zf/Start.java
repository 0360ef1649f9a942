/*
 * The brightness must be in place before the service starts, since the service reads it. The
 * service is built from the intent MainWindow queued while starting, so the launch and its
 * one-second idle must come first. Robolectric runs no service on its own, so building it here is
 * what creates the overlay window. The second idle lets that window settle before both views are
 * drawn.
 */
package org.velbetia.t8zf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The start command (see README), not a test: launches MainWindow from the manifest's launcher
 * intent, hands the service intent it sends to DisplayBrightnessService, and saves a picture of
 * the settings screen and one of the overlay window to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A phone always has a system brightness; Robolectric's host starts without one.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 160);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainWindow main = Robolectric.buildActivity(MainWindow.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Robolectric.buildService(DisplayBrightnessService.class, shadowOf(app).getNextStartedService())
				.create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
		save(main.getWindow().getDecorView(), "settings.png");
		// The overlay is taken as the last view the window manager holds once the service has
		// started.
		save(windows.get(windows.size() - 1), "overlay.png");
	}

	private static void save(View view, String name) throws Exception {
		// Both views must already be laid out, because createBitmap throws on a width or height of
		// 0.
		Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bmp));
		// FileOutputStream creates no folders, so target must already exist or the write throws.
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file.getAbsolutePath());
	}
}
