/*
 * Drives DisplayBrightnessService through Robolectric and checks the overlay it adds to the window
 * manager. start() commits the gathered preferences, starts the service with an action and runs
 * the main looper. The helpers then read back the overlay's FrameLayout, the ZoomView inside it
 * and its layout params. Touches go straight to the bar, and the asserts read the system
 * brightness settings, the window list and the bar's state.
 */
package org.velbetia.t8zf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import java.time.Duration;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import welretro.CommonCtrl.ZoomView;

@RunWith(RobolectricTestRunner.class)
public class DisplayBrightnessServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * One editor is shared by setUp, the tests and start. Puts stay pending until start commits
	 * them, so a test's puts replace setUp's values for the same keys.
	 */
	private final SharedPreferences.Editor prefs = app.getSharedPreferences("Common", Context.MODE_PRIVATE).edit();

	@Before
	public void setUp() {
		// The service needs a system brightness to read; the tests that expect a progress of 128
		// rely on this value.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
		// Settings as MainWindow writes them: a vertical bar on the left edge, full height.
		prefs.putInt("Gravity", 0).putInt("Size", 40).putInt("Minimal brightness value", 5);
	}

	private ServiceController<DisplayBrightnessService> start(String action) {
		prefs.commit();
		Intent intent = new Intent(app, DisplayBrightnessService.class).setAction(action);
		ServiceController<DisplayBrightnessService> controller =
				Robolectric.buildService(DisplayBrightnessService.class, intent).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private List<View> windows() {
		// overlay() takes index 0 as the bar and the drag test takes index 1 as the percent label,
		// so both rely on the order in which windows were added.
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	private FrameLayout overlay() {
		return (FrameLayout) windows().get(0);
	}

	private ZoomView bar() {
		return (ZoomView) overlay().getChildAt(0);
	}

	private WindowManager.LayoutParams params() {
		return (WindowManager.LayoutParams) overlay().getLayoutParams();
	}

	private int system(String name) throws Exception {
		return Settings.System.getInt(app.getContentResolver(), name);
	}

	/** A one-finger touch on the bar at the given height, held for the given time. */
	private static void touch(View view, int action, float y, long held) {
		long now = SystemClock.uptimeMillis();
		// Setting the down time held milliseconds before now makes the event look held that long,
		// which is what the bar's long-press check reads; x is always 10.
		view.dispatchTouchEvent(MotionEvent.obtain(now - held, now, action, 10, y, 0));
	}

	@Test
	public void startShowsBarPlacedSizedAndColouredAtSystemBrightness() {
		prefs.putInt("Gravity", 2).putInt("Size", 30).putInt("Horizontal offset", 5).putInt("Vertical offset", 6)
				.putInt("Main color", 0x80ff0000).putInt("Background color", 0x400000ff).putInt("Bar type", 1);
		start(DisplayBrightnessService.ACTION_START);
		// Gravity 2 gives a vertical bar: the size of 30 becomes the width, the height fills the
		// screen, and both offsets pass straight into x and y.
		WindowManager.LayoutParams lp = params();
		assertEquals(0x75, lp.gravity);
		assertEquals(30, lp.width);
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT, lp.height);
		assertEquals(5, lp.x);
		assertEquals(6, lp.y);
		assertTrue(bar().getInverse());
		assertEquals(ZoomView.VOLUMEBAR, bar().getBarType());
		assertEquals(0x80ff0000, bar().getProceedColor());
		assertEquals(0x400000ff, bar().getRemainColor());
		// Progress is the raw system brightness, 128 from setUp, not a percentage.
		assertEquals(128, bar().getProgress());
	}

	@Test
	public void placementFollowsGravity() {
		int[][] cases = { // gravity, lp.gravity, horizontal?, full length?, inverse?
				{ 1, 0x37, 1, 1, 0 }, { 3, 0x57, 1, 1, 1 }, { 5, 0x13, 0, 0, 0 }, { 9, 0x35, 1, 0, 0 },
				{ 11, 0x15, 0, 0, 1 }, { 14, 0x51, 1, 0, 1 } };
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth(), height = wm.getDefaultDisplay().getHeight();
		int full = WindowManager.LayoutParams.MATCH_PARENT;
		for (int[] c : cases) {
			prefs.putInt("Gravity", c[0]);
			ServiceController<DisplayBrightnessService> service = start(DisplayBrightnessService.ACTION_START);
			WindowManager.LayoutParams lp = params();
			assertEquals("gravity " + c[0], c[1], lp.gravity);
			// Take gravity 5 as an example: it is neither horizontal nor full length, so the width
			// is the size of 40 from setUp and the height is a third of the display. Gravity 1 is
			// horizontal and full length, so it gets a width of MATCH_PARENT and a height of 40.
			assertEquals(c[2] == 0 ? 40 : c[3] == 1 ? full : width / 3, lp.width);
			assertEquals(c[2] == 1 ? 40 : c[3] == 1 ? full : height / 3, lp.height);
			assertEquals(c[4] == 1, bar().getInverse());
			// Each service is stopped before the next start, so only one overlay exists and
			// params() reads the new one at index 0.
			service.withIntent(new Intent(DisplayBrightnessService.ACTION_STOP)).startCommand(0, 2);
		}
	}

	@Test
	public void dragWritesBrightnessShowsPercentAndFades() throws Exception {
		prefs.putBoolean("Auto hide", true);
		start(DisplayBrightnessService.ACTION_START);
		int height = bar().getHeight();
		touch(bar(), MotionEvent.ACTION_DOWN, height / 4f, 0);
		// A touch a quarter of the way down the full-height bar means three quarters of full: 255
		// * 3 / 4 = 191 in integer maths. The label shows 191 * 100 / 255 = 74%.
		int value = 255 * 3 / 4;
		assertEquals(value, system(Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertEquals(value / 255.0f, params().screenBrightness, 0.001f);
		assertEquals((value * 100 / 255) + "%", ((TextView) windows().get(1)).getText().toString());

		// The waits add up: the label is checked 1.1 s after the touch and the fade 4.1 s after
		// it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(1, windows().size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0, Color.alpha(bar().getProceedColor()));
	}

	@Test
	public void brightnessIsClampedToTheMinimum() throws Exception {
		prefs.putInt("Minimal brightness value", 20);
		start(DisplayBrightnessService.ACTION_START);
		touch(bar(), MotionEvent.ACTION_DOWN, bar().getHeight() - 1, 0);
		// A touch on the bottom pixel asks for about 0. The minimum of 20 works as a percentage of
		// 255 here, so both the setting and the bar hold 255 * 20 / 100 = 51.
		assertEquals(51, system(Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(51, bar().getProgress());
	}

	@Test
	public void longPressTurnsOnAutomaticModeUntilNextDrag() throws Exception {
		prefs.putBoolean("Autobrightness enable", true);
		start(DisplayBrightnessService.ACTION_START);
		// No DOWN comes first; a MOVE whose down time lies 3.5 s back is enough for the bar to
		// report a long press.
		touch(bar(), MotionEvent.ACTION_MOVE, 100, 3500);
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertEquals(app.getString(R.string.ToastAutoBrightness), ShadowToast.getTextOfLatestToast());
		assertFalse(bar().isEnabled());
		touch(bar(), MotionEvent.ACTION_UP, 100, 3600);

		// The next DOWN leaves automatic mode: the bar is enabled again and the mode returns to
		// manual.
		touch(bar(), MotionEvent.ACTION_DOWN, 100, 0);
		assertTrue(bar().isEnabled());
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
	}

	@Test
	public void screenOnReappliesBrightnessAndBringsBarToFront() {
		start(DisplayBrightnessService.ACTION_START);
		// The touch adds the percent label window after the bar, so the bar is not the last window
		// until the screen-on moves it there.
		touch(bar(), MotionEvent.ACTION_DOWN, 100, 0);
		// A reference is kept here because overlay() reads index 0, and moving the bar to the
		// front changes what sits at that index.
		View bar = overlay();
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(200, ((ZoomView) ((FrameLayout) bar).getChildAt(0)).getProgress());
		assertSame(bar, windows().get(windows().size() - 1));
	}

	@Test
	public void brightnessFollowsBatteryAfterCalibration() throws Exception {
		prefs.putBoolean("Adjust brightness", true);
		start(DisplayBrightnessService.ACTION_START);
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_SCALE, 100);
		// The first battery level seen is the calibration point: at 50% the brightness stays at
		// the 128 from setUp.
		app.sendBroadcast(battery.putExtra(BatteryManager.EXTRA_LEVEL, 50));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(128, bar().getProgress());
		// min 13: (128 - 13) / 50 per percent
		app.sendBroadcast(battery.putExtra(BatteryManager.EXTRA_LEVEL, 40));
		shadowOf(Looper.getMainLooper()).idle();
		// Ten percent less battery takes 10 * 115 / 50 = 23 off, so 128 becomes 105, both on the
		// bar and in the system setting.
		assertEquals(105, bar().getProgress());
		assertEquals(105, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
	}

	@Test
	public void stopRemovesOverlayAndStopsService() {
		ServiceController<DisplayBrightnessService> service = start(DisplayBrightnessService.ACTION_START);
		touch(bar(), MotionEvent.ACTION_DOWN, 100, 0);
		assertEquals(2, windows().size());
		// The stop goes through the same controller, so it reaches the service object that added
		// the windows and registered the screen-on receiver.
		service.withIntent(new Intent(DisplayBrightnessService.ACTION_STOP)).startCommand(0, 2);
		assertTrue(windows().isEmpty());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_ON)));
	}

	@Test
	public void nullIntentStopsRestartedService() {
		// Android can hand a restarted service a null intent; given one, the service must stop
		// itself.
		DisplayBrightnessService restarted = Robolectric.buildService(DisplayBrightnessService.class).create().get();
		restarted.onStartCommand(null, 0, 1);
		assertTrue(shadowOf(restarted).isStoppedBySelf());
	}
}
