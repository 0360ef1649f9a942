/*
 * Checks that BackActivity sets its window brightness from the "Brightness" extra and finishes at
 * once, and that it also finishes when started with no extra at all.
 */
package org.velbetia.t8zf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackActivityTest {
	@Test
	public void appliesBrightnessExtraAndFinishesWithOrWithoutIt() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackActivity.class).putExtra("Brightness", 51);
		BackActivity back = Robolectric.buildActivity(BackActivity.class, intent).create().get();
		// The extra is read on a 0-255 scale: 51 / 255 = 0.2.
		assertEquals(0.2f, back.getWindow().getAttributes().screenBrightness, 0.001f);
		assertTrue(back.isFinishing());

		assertTrue(Robolectric.buildActivity(BackActivity.class).create().get().isFinishing());
	}
}
