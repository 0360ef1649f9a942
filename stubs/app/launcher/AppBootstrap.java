// Stand-in for the launcher SDK's start-up hook, which can't be had here: it shows no pop-up.
package app.launcher;

import android.app.Activity;

public class AppBootstrap {
	public static void startPopupFlow(Activity activity) {
	}
}
