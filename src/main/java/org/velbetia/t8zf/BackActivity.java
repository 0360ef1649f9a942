/*
 * Sets this activity's window brightness from the intent extra "Brightness" (0–255, so 128 gives
 * about 0.50), then finishes at once, even when the extra is missing.
 */
package org.velbetia.t8zf;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

public class BackActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			final Bundle extra = getIntent().getExtras();
			int nBrightness = extra.getInt("Brightness");
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = nBrightness / 255.0f;
			getWindow().setAttributes(lp);
		}
		catch(Exception e) {
			
		}
		finish();
	}
}
