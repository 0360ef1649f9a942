/*
 * Checks the boot receiver against the "Start after reboot" flag in the "Common" preferences.
 * boot() stores the flag, then hands a boot-completed intent to every receiver registered for it.
 */
package org.velbetia.t8zf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CRebootReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private void boot(boolean bStartAfterReboot) {
		app.getSharedPreferences("Common", Context.MODE_PRIVATE).edit()
				.putBoolean("Start after reboot", bStartAfterReboot).commit();
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// onReceive is called directly rather than through sendBroadcast, so the receivers run at
		// once and no looper idle is needed.
		for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(boot))
			receiver.onReceive(app, boot);
	}

	@Test
	public void bootStartsServiceOnlyWhenStartAfterRebootIsOn() {
		boot(false);
		// getNextStartedService removes the intent it returns. The empty queue after boot(false)
		// also ensures that the intent read after boot(true) comes from that run.
		assertNull(shadowOf(app).getNextStartedService());
		boot(true);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(DisplayBrightnessService.class.getName(), started.getComponent().getClassName());
		assertEquals(DisplayBrightnessService.ACTION_START, started.getAction());
	}
}
