/*
 * Drives MainWindow through Robolectric. It checks that the controls show and write the "Common"
 * preferences, and that each change sends DisplayBrightnessService a start or stop intent. open()
 * launches from the manifest's launcher intent, lets one second of main-looper time pass, and
 * clears the service starts made while opening. Swatch tests need native graphics so that bitmap
 * pixels are real. ProWindow changes only the package name, to reach the branch for the Pro
 * package.
 */
package org.velbetia.t8zf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import java.time.Duration;
import java.util.List;
import jp.ads.banner.BannerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private SharedPreferences prefs() {
		return app.getSharedPreferences("Common", Context.MODE_PRIVATE);
	}

	private ActivityController<MainWindow> open() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<MainWindow> controller = Robolectric.buildActivity(MainWindow.class, launch).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Opening the screen already starts the service, as the first test shows; clearing here
		// leaves lastServiceAction() with only what the test triggers.
		shadowOf(app).clearStartedServices();
		return controller;
	}

	/** The action of the last intent the screen sent to DisplayBrightnessService, or null. */
	private String lastServiceAction() {
		// getAllStartedServices keeps every start in order and removes none, so the last entry is
		// the newest. A start aimed at any other class fails the assert.
		List<Intent> started = shadowOf(app).getAllStartedServices();
		if (started.isEmpty())
			return null;
		Intent last = started.get(started.size() - 1);
		assertEquals(DisplayBrightnessService.class.getName(), last.getComponent().getClassName());
		return last.getAction();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void launcherShowsStoredSettingsWritesThemBackAndStartsService() {
		prefs().edit().putInt("Gravity", 3).putInt("Size", 30).putInt("Bar type", 1)
				.putBoolean("Auto hide", true).putInt("Horizontal offset", 7).commit();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainWindow main = Robolectric.buildActivity(MainWindow.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertEquals(3, ((Spinner) main.findViewById(R.id.SpinnerGravity)).getSelectedItemPosition());
		// A stored size of 30 shows as progress 15: the bar counts in steps of two.
		assertEquals(15, ((SeekBar) main.findViewById(R.id.SeekBarSize)).getProgress());
		assertEquals(1, ((Spinner) main.findViewById(R.id.SpinnerType)).getSelectedItemPosition());
		assertTrue(((CheckBox) main.findViewById(R.id.CheckBoxAutoHide)).isChecked());
		assertEquals("7", ((EditText) main.findViewById(R.id.EditTextXPos)).getText().toString());
		// No colours are stored, so the swatches show the defaults opaque: 0x00ffe0 for the bar
		// and black for the background.
		assertEquals(Color.rgb(0, 0xff, 0xe0), swatch(main, R.id.ImageViewColor));
		assertEquals(Color.rgb(0, 0, 0), swatch(main, R.id.ImageViewBackgroundColor));
		// Opening writes the settings back: Fullscreen, never stored before, comes back true, and
		// Size keeps 30.
		assertTrue(prefs().getBoolean("Fullscreen", false));
		assertEquals(30, prefs().getInt("Size", 0));
		assertEquals(DisplayBrightnessService.ACTION_START, lastServiceAction());
	}

	/** The colour in the middle of a colour swatch. */
	private static int swatch(MainWindow main, int id) {
		return ((BitmapDrawable) ((ImageView) main.findViewById(id)).getDrawable()).getBitmap().getPixel(40, 20);
	}

	@Test
	public void changingASettingSavesAndRestartsService() {
		MainWindow main = open().get();
		((CheckBox) main.findViewById(R.id.CheckBoxRunAfterReboot)).performClick();
		assertTrue(prefs().getBoolean("Start after reboot", false));
		assertEquals(DisplayBrightnessService.ACTION_START, lastServiceAction());

		((SeekBar) main.findViewById(R.id.SeekBarSize)).setProgress(12);
		// Progress 12 is stored as 12 * 2 = 24.
		assertEquals(24, prefs().getInt("Size", 0));

		EditText x = (EditText) main.findViewById(R.id.EditTextXPos);
		x.setText("12");
		x.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(12, prefs().getInt("Horizontal offset", 0));
		// Text that is not a number removes the horizontal offset key instead of storing a value.
		// The vertical offset key, which the test never touched, is still present.
		x.setText("left");
		x.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertFalse(prefs().contains("Horizontal offset"));
		assertTrue(prefs().contains("Vertical offset"));
	}

	@Test
	public void minimalBrightnessTableMapsBothWaysWithDefault() {
		prefs().edit().putInt("Minimal brightness value", 10).commit();
		MainWindow main = open().get();
		Spinner spinner = (Spinner) main.findViewById(R.id.spinnerMinBrightness);
		// The table maps a stored value of 10 to entry 4 and entry 6 to a stored 20, so values and
		// positions convert both ways.
		assertEquals(4, spinner.getSelectedItemPosition());
		spinner.setSelection(6);
		// Spinner selection reaches its listener through the main looper, so the looper is idled
		// before the stored value is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(20, prefs().getInt("Minimal brightness value", 0));
		main.finish();

		prefs().edit().putInt("Minimal brightness value", 7).commit();
		open();
		// A stored 7 matches no entry, so opening falls back to the default entry and stores its
		// value, 1.
		assertEquals(1, prefs().getInt("Minimal brightness value", 0));
	}

	@Test
	public void storedValuesBeyondTheControlsAreReset() {
		prefs().edit().putInt("Bar type", 2).putInt("Size", 21).commit();
		MainWindow main = open().get();
		assertEquals(0, ((Spinner) main.findViewById(R.id.SpinnerType)).getSelectedItemPosition());
		assertEquals(10, ((SeekBar) main.findViewById(R.id.SeekBarSize)).getProgress());
		// Bar type 2 shows as entry 0. Size 21 gives 21 / 2 = 10 in integer maths, and 10 * 2 = 20
		// is written back.
		assertEquals(20, prefs().getInt("Size", 0));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pickedColourRedrawsSwatchSavesAndRestarts() {
		MainWindow main = open().get();
		main.findViewById(R.id.ImageViewColor).performClick();
		RGBColorPickerDialog dialog = (RGBColorPickerDialog) ShadowDialog.getLatestDialog();
		SeekBar green = (SeekBar) dialog.findViewById(R.id.SeekBarGreen);
		// The dialog opens on the current main colour, whose green and blue are 0xff and 0xe0.
		assertEquals(0xff, green.getProgress());
		assertEquals(0xe0, ((SeekBar) dialog.findViewById(R.id.SeekBarBlue)).getProgress());
		green.setProgress(0x10);
		((SeekBar) dialog.findViewById(R.id.SeekBarRed)).setProgress(0x20);
		dialog.findViewById(R.id.ButtonApply).performClick();

		assertFalse(dialog.isShowing());
		// The dialog gives only opaque colours, yet the stored main colour carries alpha 0x64
		// while the swatch shows the opaque colour.
		assertEquals(Color.argb(0x64, 0x20, 0x10, 0xe0), prefs().getInt("Main color", 0));
		assertEquals(Color.rgb(0x20, 0x10, 0xe0), swatch(main, R.id.ImageViewColor));
		assertEquals(DisplayBrightnessService.ACTION_START, lastServiceAction());

		// Cleared so that the null at the end shows Cancel started nothing.
		shadowOf(app).clearStartedServices();
		main.findViewById(R.id.ImageViewBackgroundColor).performClick();
		dialog = (RGBColorPickerDialog) ShadowDialog.getLatestDialog();
		((SeekBar) dialog.findViewById(R.id.SeekBarRed)).setProgress(0xff);
		dialog.findViewById(R.id.ButtonCancel).performClick();
		assertFalse(dialog.isShowing());
		// Cancel leaves the stored background at its default, alpha 0x40 black, although red was
		// moved to 0xff.
		assertEquals(Color.argb(0x40, 0, 0, 0), prefs().getInt("Background color", 0));
		assertEquals(null, lastServiceAction());
	}

	@Test
	public void stopThenClosingLeavesServiceStopped() {
		ActivityController<MainWindow> controller = open();
		controller.get().findViewById(R.id.ButtonStop).performClick();
		assertEquals(DisplayBrightnessService.ACTION_STOP, lastServiceAction());
		controller.get().finish();
		controller.pause().stop().destroy();
		// Nothing was cleared after Stop, so the last action still being stop means closing sent
		// no start.
		assertEquals(DisplayBrightnessService.ACTION_STOP, lastServiceAction());

		controller = open();
		controller.get().findViewById(R.id.ButtonStop).performClick();
		controller.get().findViewById(R.id.ButtonStart).performClick();
		assertEquals(DisplayBrightnessService.ACTION_START, lastServiceAction());
		shadowOf(app).clearStartedServices();
		controller.get().finish();
		controller.pause().stop().destroy();
		// The list was cleared before closing, so this start was sent by the close itself after
		// the user pressed Start.
		assertEquals(DisplayBrightnessService.ACTION_START, lastServiceAction());
	}

	@Test
	public void donateMenuOpensDonationAndStorePagesAndBannerShows() {
		MainWindow main = open().get();
		LinearLayout layout = (LinearLayout) main.findViewById(R.id.linearLayoutMain);
		// The banner is expected as the last child of the main layout.
		assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof BannerView);

		String donate = main.getString(R.string.DonateHTTP);
		String[] pages = { donate, donate, "market://details?id=org.velbetia.t8zf" };
		for (int n = 0; n < pages.length; n++) {
			main.findViewById(R.id.ButtonDonation).performClick();
			AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(3, menu.getListView().getCount());
			shadowOf(menu.getListView()).performItemClick(n);
			// getNextStartedActivity removes what it returns, so each pass of the loop reads only
			// its own click's page.
			Intent page = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			assertEquals(pages[n], page.getDataString());
		}
	}

	/**
	 * Only getPackageName changes, so MainWindow sees the Pro package name.
	 */
	public static class ProWindow extends MainWindow {
		@Override
		public String getPackageName() {
			return "org.velbetia.t8zfPro";
		}
	}

	@Test
	public void proPackageHidesDonationAndBanner() {
		// Built without the launcher intent; only the package name matters for this check.
		MainWindow main = Robolectric.buildActivity(ProWindow.class).setup().get();
		assertEquals(View.GONE, main.findViewById(R.id.ButtonDonation).getVisibility());
		LinearLayout layout = (LinearLayout) main.findViewById(R.id.linearLayoutMain);
		assertFalse(layout.getChildAt(layout.getChildCount() - 1) instanceof BannerView);
	}
}
