/*
 * On the boot-completed broadcast, starts the brightness overlay service with its start action,
 * but only if the "Start after reboot" flag in the "Common" preferences is set (default false).
 */
package org.velbetia.t8zf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class CRebootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The action is compared ignoring case, and every other action is ignored.
		if(intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
			SharedPreferences cPrefs = context.getSharedPreferences("Common", Context.MODE_PRIVATE);
			boolean bStartServiceAfterReboot = cPrefs.getBoolean("Start after reboot", false);
			if(bStartServiceAfterReboot) {
				// A failure to start the service is swallowed, so the receiver does not throw.
				try{
					Intent cIntent = new Intent(context, DisplayBrightnessService.class);
					cIntent.setAction(DisplayBrightnessService.ACTION_START);
					context.startService(cIntent);
				}
				catch(Exception e){}
			}
		}
	}

}
