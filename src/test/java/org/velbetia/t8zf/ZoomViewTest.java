/*
 * Checks ZoomView on its own, without the service. bar() builds a bar whose listener counts long
 * clicks in m_nLongClicks and lays it out at a fixed size. touch() sends synthetic events, each
 * with all pointers at one spot, held for a given time. draw() renders the bar into a bitmap whose
 * pixels the drawing test reads. The tests cover how the two bar types fill and dim, how a
 * position maps to a 0-100 progress, and when a hold counts as a long press.
 */
package org.velbetia.t8zf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import welretro.CommonCtrl.ZoomView;

@RunWith(RobolectricTestRunner.class)
public class ZoomViewTest {
	/**
	 * Shared by every bar made in a test, so the long-press test resets it before its two-pointer
	 * part.
	 */
	private int m_nLongClicks = 0;

	private ZoomView bar(int width, int height) {
		ZoomView bar = new ZoomView(RuntimeEnvironment.getApplication());
		bar.setOnZoomViewValueChanged(new ZoomView.OnZoomViewValueChanged() {
			public void onValueChanged(boolean fromUser) {
			}

			public void onLongClicked() {
				m_nLongClicks++;
			}
		});
		// The touch and draw code read the bar's size; without this measure and layout, width and
		// height would stay 0.
		bar.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		bar.layout(0, 0, width, height);
		return bar;
	}

	private static void touch(ZoomView bar, int action, float x, float y, long held, int pointers) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int n = 0; n < pointers; n++) {
			props[n] = new MotionEvent.PointerProperties();
			props[n].id = n;
			coords[n] = new MotionEvent.PointerCoords();
			coords[n].x = x;
			coords[n].y = y;
		}
		// The down time is fixed at 1000 and the event time is 1000 + held, so held alone sets how
		// long the press seems to last.
		bar.onTouchEvent(MotionEvent.obtain(1000, 1000 + held, action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static Bitmap draw(ZoomView bar) {
		Bitmap bmp = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
		bar.draw(new Canvas(bmp));
		return bmp;
	}

	/** The pixel has the colour's red, green and blue, and at least the given alpha. */
	private static void assertColour(int colour, int minAlpha, int pixel) {
		assertEquals(colour & 0xffffff, pixel & 0xffffff);
		assertTrue(Color.alpha(pixel) >= minAlpha);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void drawsSolidAndVolumeBarsDimmedWhenDisabled() {
		ZoomView solid = bar(40, 200);
		solid.setBarType(ZoomView.SOLIDBAR);
		solid.setProceedColor(Color.RED);
		solid.setRemainColor(Color.BLUE);
		solid.setProgress(50);
		Bitmap bmp = draw(solid);
		// On a 200-high bar at progress 50, y 180 lies in the filled lower half and y 60 in the
		// remaining upper half.
		assertColour(Color.RED, 0xf0, bmp.getPixel(20, 180));
		assertColour(Color.BLUE, 0xf0, bmp.getPixel(20, 60));
		solid.setEnabled(false);
		// A disabled bar keeps the hue at about a quarter alpha; the two asserts allow 0xff / 4 -
		// 4 = 59 up to 63 for rounding.
		assertColour(Color.RED, 0xff / 4 - 4, draw(solid).getPixel(20, 180));
		assertTrue(Color.alpha(draw(solid).getPixel(20, 180)) <= 0xff / 4);

		// No setBarType call here, so this bar uses the view's default type.
		ZoomView volume = bar(200, 40);
		volume.setProceedColor(Color.RED);
		volume.setRemainColor(Color.TRANSPARENT);
		volume.setProgress(100);
		volume.setInverse(false);
		bmp = draw(volume);
		// At full progress the volume bar fills only one edge of its thickness: the top when not
		// inverse and the bottom when inverse, with the other edge transparent.
		assertColour(Color.RED, 1, bmp.getPixel(2, 5));
		assertEquals(0, Color.alpha(bmp.getPixel(2, 35)));
		volume.setInverse(true);
		bmp = draw(volume);
		assertEquals(0, Color.alpha(bmp.getPixel(2, 5)));
		assertColour(Color.RED, 1, bmp.getPixel(2, 35));
	}

	@Test
	public void touchTurnsIntoValueClampedToTheBar() {
		ZoomView vertical = bar(40, 200);
		touch(vertical, MotionEvent.ACTION_DOWN, 20, 150, 0, 1);
		// On a 200-high bar, y 150 is 50 px above the bottom, and 50 / 200 gives 25. Above the
		// top, y -30 clamps to 100; on the 200-wide bar, x 50 gives 25 and x -10 clamps to 0.
		assertEquals(25, vertical.getProgress());
		touch(vertical, MotionEvent.ACTION_MOVE, 20, -30, 0, 1);
		assertEquals(100, vertical.getProgress());

		ZoomView horizontal = bar(200, 40);
		touch(horizontal, MotionEvent.ACTION_DOWN, 50, 20, 0, 1);
		assertEquals(25, horizontal.getProgress());
		touch(horizontal, MotionEvent.ACTION_MOVE, -10, 20, 0, 1);
		assertEquals(0, horizontal.getProgress());
	}

	@Test
	public void longPressNeedsEnablingAndHoldingBeyondDelay() {
		ZoomView bar = bar(40, 200);
		bar.setReactionDelay(1000);
		touch(bar, MotionEvent.ACTION_DOWN, 20, 100, 500, 1);
		// With the delay at 1000, a DOWN held 500 ms leaves progress at 0, while the MOVE held
		// 5000 ms sets 50 from y 100. No long click is reported until EnableLongClick.
		assertEquals(0, bar.getProgress());
		touch(bar, MotionEvent.ACTION_MOVE, 20, 100, 5000, 1);
		assertEquals(50, bar.getProgress());
		assertEquals(0, m_nLongClicks);

		bar.EnableLongClick(true);
		touch(bar, MotionEvent.ACTION_MOVE, 20, 150, 4000, 1);
		assertEquals(0, m_nLongClicks);
		// With one pointer and the delay at 1000, a hold of 4000 ms is not yet a long click but
		// 4001 is.
		touch(bar, MotionEvent.ACTION_MOVE, 20, 150, 4001, 1);
		assertEquals(1, m_nLongClicks);
		touch(bar, MotionEvent.ACTION_MOVE, 20, 0, 4100, 1);
		// After the long click the value stays at 25 from y 150, even though the finger moved to
		// the top, and the UP adds no second long click.
		assertEquals(25, bar.getProgress());
		touch(bar, MotionEvent.ACTION_UP, 20, 0, 4200, 1);
		assertEquals(1, m_nLongClicks);

		m_nLongClicks = 0;
		// With two pointers the long click comes at a hold of 1000 ms, the delay itself; 999 ms is
		// not enough.
		touch(bar, MotionEvent.ACTION_POINTER_DOWN, 20, 100, 999, 2);
		assertEquals(0, m_nLongClicks);
		touch(bar, MotionEvent.ACTION_MOVE, 20, 100, 1000, 2);
		assertEquals(1, m_nLongClicks);
	}
}
