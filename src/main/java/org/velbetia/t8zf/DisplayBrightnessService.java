/*
 * Shows a ZoomView bar as a system overlay window and turns its 0–255 value into screen
 * brightness, written both to the system brightness setting and to the overlay window's own
 * override. A start action reads layout, colours and options from the "Common" preferences in
 * Initialize, adds the window, syncs the bar to the current system brightness and registers a
 * receiver. Any other action, or a null intent, removes the overlay and stops the service. Bar
 * drags (onValueChanged) and long clicks (automatic mode) go through SetBrightness, which also
 * shows a short-lived percent label and starts the auto-hide fade. A Handler runs the fade, the
 * label removal and the re-adding of the overlay after screen-on, and battery broadcasts can scale
 * brightness with charge.
 */
package org.velbetia.t8zf;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;

import welretro.CommonCtrl.ZoomView;

public class DisplayBrightnessService extends Service implements ZoomView.OnZoomViewValueChanged {
	private WindowManager m_cWM = null;
	private FrameLayout m_cLayout = null;
	private ZoomView m_cZoomView = null;
	/**
	 * Placement code 0–15 used by UpdateSizes; any other value leaves gravity and size as the
	 * layout params already had them.
	 */
	private int m_nGravity = 0;
	/**
	 * These colour defaults are replaced from preferences in Initialize.
	 */
	private int m_nBGColor = Color.argb(0, 0, 0, 0);
	private int m_nColor = Color.argb(128, 0, 0, 255);
	private int m_nIndicatorColor = Color.argb(128, 0, 0, 255);
	private boolean m_bAutoHide = false;
	
	private CScreenOnOffReceiver m_cScreenReceiver = new CScreenOnOffReceiver();
	/**
	 * Initialize forces this to true, so the minimum is applied whenever an overlay exists.
	 */
	private boolean m_bMinBrightness = true;
	/**
	 * Minimum brightness in the same 0–255 units as the bar and the system setting.
	 */
	private int m_nMinBrightness = 5;
	private TextView m_cPercentTV = null;
	private Handler m_cHandler = new Handler();
	/**
	 * Alpha already taken away by the fade; SetBrightness resets it to 0 so the next fade step
	 * starts again from nearly full opacity.
	 */
	private int m_nAlphaMinus = 0;
	
	/**
	 * handleCommand compares actions ignoring case, and any action other than ACTION_START stops
	 * the service.
	 */
	public static String ACTION_START = "welretro.StartBrightnessService";
	public static String ACTION_STOP = "welretro.StopBrightnessService";
	
	/**
	 * Parameter lists used to look up the foreground methods by reflection; the argument arrays
	 * below are reused on every call.
	 */
	private static final Class<?>[] mSetForegroundSignature = new Class[] {boolean.class};
	private static final Class<?>[] mStartForegroundSignature = new Class[] {
	    int.class, Notification.class};
	private static final Class<?>[] mStopForegroundSignature = new Class[] {
	    boolean.class};

	private Method mSetForeground;
	private Method mStartForeground;
	private Method mStopForeground;

	private Object[] mSetForegroundArgs = new Object[1];
	private Object[] mStartForegroundArgs = new Object[2];
	private Object[] mStopForegroundArgs = new Object[1];
	
    /**
     * Any exception from the reflective call is swallowed.
     */
    void invokeMethod(Method method, Object[] args) {
        try {
            method.invoke(this, args);
        } catch (Exception e) {
            // Should not happen.
        }
    }
	
	/**
	 * Uses startForeground(id, notification) when onCreate found it, otherwise
	 * setForeground(true); onCreate throws when neither exists, so the fallback has a method to
	 * call.
	 */
	void startForegroundCompat(int id, Notification notification) {
	    // If we have the new startForeground API, then use it.
	    if (mStartForeground != null) {
	        mStartForegroundArgs[0] = Integer.valueOf(id);
	        mStartForegroundArgs[1] = notification;
	        invokeMethod(mStartForeground, mStartForegroundArgs);
	        return;
	    }

	    // Fall back on the old API.
	    mSetForegroundArgs[0] = Boolean.TRUE;
	    invokeMethod(mSetForeground, mSetForegroundArgs);
	}
	
	/**
	 * Uses stopForeground(true) when available, logging any failure, otherwise
	 * setForeground(false).
	 */
	void stopForegroundCompat(int id) {
	    // If we have the new stopForeground API, then use it.
	    if (mStopForeground != null) {
	        mStopForegroundArgs[0] = Boolean.TRUE;
	        try {
	            mStopForeground.invoke(this, mStopForegroundArgs);
	        } catch (Exception e) {
	            Log.w("ApiDemos", "Unable to invoke stopForeground", e);
	        }
	        return;
	    }

	    // Fall back on the old API.
	    mSetForegroundArgs[0] = Boolean.FALSE;
	    invokeMethod(mSetForeground, mSetForegroundArgs);
	}


	/**
	 * Looks up public methods, inherited ones included, so the result depends on what the running
	 * platform's Service class declares.
	 */
	@Override
	public void onCreate() {
	    try {
	        mStartForeground = getClass().getMethod("startForeground",
	                mStartForegroundSignature);
	        mStopForeground = getClass().getMethod("stopForeground",
	                mStopForegroundSignature);
	    } catch (Exception e) {
	        // Running on an older platform.
	        mStopForeground = null;
	        mStartForeground = null;
	    }
	    try {
	        mSetForeground = getClass().getMethod("setForeground",
                    mSetForegroundSignature);	        
        } catch (Exception e) {
            // Newer platforms only have startForeground
            if (mStartForeground == null)
                throw new IllegalStateException("OS doesn't have Service.startForeground OR Service.setForeground!");
            mSetForeground = null;
        }
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	/**
	 * Both start entry points route to handleCommand; onStartCommand is overridden without calling
	 * super, so one start request runs handleCommand once.
	 */
	@Override
	public void onStart(Intent intent, int startid)
	{
		handleCommand(intent);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleCommand(intent);		
		// If the process is killed, the system restarts the service and redelivers the last
		// intent, so a started overlay comes back through the same start path.
		return Service.START_REDELIVER_INTENT;
	}
	
	public void handleCommand(Intent intent){
		// A null intent is treated like a stop request.
		if(intent == null){
			try {
				unregisterReceiver(m_cScreenReceiver);
			} catch (Exception e) {
				
			}
			stopSelf();
		}
		else{			
			String strAction = intent.getAction();
			if(strAction.equalsIgnoreCase(ACTION_START)){
				// An overlay from an earlier start is removed first so repeated starts do not
				// stack windows; unregistering throws when not registered, which is ignored.
				if(m_cWM != null)
					m_cWM.removeView(m_cLayout);
				m_cWM = null;
				try {
					unregisterReceiver(m_cScreenReceiver);
				} catch (Exception e) {
					
				}
				Initialize();			
				// The filter is built after Initialize because Initialize loads
				// m_bAdjustBrightness.
				IntentFilter cFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
				if(m_bAdjustBrightness)
					cFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
				registerReceiver(m_cScreenReceiver, cFilter);
			}
			else{
				// Pending callbacks are cancelled before m_cWM is cleared; otherwise
				// m_cRunnablePercentOff would later call removeView on a null m_cWM.
				m_cHandler.removeCallbacks(m_cRunnableBlending);
				m_cHandler.removeCallbacks(m_cRunnablePercentOff);
				m_cHandler.removeCallbacks(m_cRunnableBringToFront);
				if(m_cWM != null)
				{
					try{
					m_cWM.removeView(m_cLayout);
					if(m_cPercentTV != null)
						m_cWM.removeView(m_cPercentTV);
					}catch(Exception e)
					{}
				}
				m_cWM = null;
				try {
					unregisterReceiver(m_cScreenReceiver);
				} catch (Exception e) {
					
				}
				stopSelf();
			}
		}
	}
	
	/**
	 * The order matters: gravity and the ZoomView must exist before UpdateSizes, and m_cWM must be
	 * set before SetBrightness, which does nothing while m_cWM is null.
	 */
	private void Initialize(){
		SharedPreferences cPrefs = getSharedPreferences("Common", MODE_PRIVATE);
		m_nGravity = cPrefs.getInt("Gravity", 0);
		int nSize = cPrefs.getInt("Size", 12);		
		m_nBGColor = cPrefs.getInt("Background color", Color.argb(64, 0, 0, 0));
		m_nColor = cPrefs.getInt("Main color", Color.argb(100, 0, 255, 224));
		m_nIndicatorColor = cPrefs.getInt("Indicator color", m_nColor);
		int nBarType = cPrefs.getInt("Bar type", 0);
		
		m_bAutoHide = cPrefs.getBoolean("Auto hide", false); 
		int nXPos = cPrefs.getInt("Horizontal offset", 0);
		int nYPos = cPrefs.getInt("Vertical offset", 0);

		boolean bFullScreen = cPrefs.getBoolean("Fullscreen", false);
		m_bMinBrightness = true;
		if(m_bMinBrightness)
			m_nMinBrightness = (int)(2.56f * cPrefs.getInt("Minimal brightness value", 5) + 0.5f);
		else
			m_nMinBrightness = 0;
		m_bAdjustBrightness = cPrefs.getBoolean("Adjust brightness", false);
		
		m_cLayout = new FrameLayout(this);
		m_cZoomView = new ZoomView(this);
		m_cZoomView.setOnZoomViewValueChanged(this);
		// A maximum of 255 keeps the bar's progress in the same units as SCREEN_BRIGHTNESS.
		m_cZoomView.setMax(255);
		
		m_cZoomView.setProceedColor(m_nColor);
		m_cZoomView.setRemainColor(m_nBGColor);
		m_cZoomView.setBarType(nBarType);
		m_cZoomView.EnableLongClick(cPrefs.getBoolean("Autobrightness enable", false));

		if(cPrefs.getBoolean("Reaction delay", false))
			m_cZoomView.setReactionDelay(1000);
		else
			m_cZoomView.setReactionDelay(0);
		
		m_cLayout.addView(m_cZoomView);
		// With not-focusable and not-touch-modal, the overlay takes no key focus and touches
		// outside it go to the windows behind.
		@SuppressWarnings("deprecation")
		int nFlags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		// In fullscreen mode the window is laid out over the whole screen, so offsets count from
		// the screen edge rather than below the status bar.
		if(bFullScreen)
		{
			nFlags |= WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
			nFlags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		}		
		m_cWM = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		// The WRAP_CONTENT sizes are placeholders that UpdateSizes overwrites before the window is
		// added.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
																	nFlags,
																	PixelFormat.TRANSLUCENT);
		lp.x = nXPos;
		lp.y = nYPos;
		// No brightness override for this window until SetBrightness sets one.
		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		
		lp.type |= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW;
		Display cDisplay = m_cWM.getDefaultDisplay();
		// Sizing before addView means the window first appears with its final gravity and size.
		UpdateSizes(cDisplay, lp, nSize);
		m_cWM.addView(m_cLayout, lp);		
		m_nAlphaMinus = 0;
		try {
			// Syncs the bar with the current system brightness; if the setting is missing, only a
			// stack trace is printed and the bar keeps its initial value.
			SetBrightness(Settings.System.getInt(getContentResolver(),
				    Settings.System.SCREEN_BRIGHTNESS),false);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		// Running in the foreground makes the overlay's process less likely to be killed while the
		// bar is shown.
		startForegroundCompat(R.string.app_name, new Notification());
		// Setting -1 makes the next battery reading count as a change.
		m_nLastPercent = -1;
	}

	/**
	 * Codes 0–3 are full-length bars on the left, top, right and bottom edges. Codes 4–6 are
	 * left-edge bars a third of the screen high (top, centre, bottom), 7–9 top-edge bars a third
	 * wide (left, centre, right), 10–12 the right-edge ones and 13–15 the bottom-edge ones. Bars
	 * on the right and bottom are inverted. Example: on a 1080×1920 display, code 5 gives an
	 * nSize-wide bar 640 high, centred on the left. Display size is read at call time, so rotation
	 * needs a rerun.
	 */
	private void UpdateSizes(Display cDisplay, WindowManager.LayoutParams lp, int nSize)
	{
		switch(m_nGravity)			
		{
		case 0:
			lp.gravity = Gravity.FILL_VERTICAL | Gravity.LEFT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			lp.width = nSize;
			m_cZoomView.setInverse(false);
			break;
		case 1:
			lp.gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = nSize;
			m_cZoomView.setInverse(false);
			break;		
		case 2:
			lp.gravity = Gravity.FILL_VERTICAL | Gravity.RIGHT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			lp.width = nSize;
			m_cZoomView.setInverse(true);
			break;
		case 3:
			lp.gravity = Gravity.BOTTOM | Gravity.FILL_HORIZONTAL;
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = nSize;
			m_cZoomView.setInverse(true);
			break;
		case 4:
			lp.gravity = Gravity.TOP | Gravity.LEFT;
			lp.width = nSize;
			lp.height = cDisplay.getHeight() / 3;
			m_cZoomView.setInverse(false);
			break;
		case 5:
			lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			lp.width = nSize;
			lp.height = cDisplay.getHeight() / 3;
			m_cZoomView.setInverse(false);
			break;
		case 6:
			lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
			lp.width = nSize;
			lp.height = cDisplay.getHeight() / 3;
			m_cZoomView.setInverse(false);
			break;
		case 7:
			lp.gravity = Gravity.TOP | Gravity.LEFT;
			lp.width = cDisplay.getWidth() / 3;
			lp.height = nSize;
			m_cZoomView.setInverse(false);
			break;
		case 8:
			lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			lp.width = cDisplay.getWidth() / 3;
			lp.height = nSize;
			m_cZoomView.setInverse(false);
			break;
		case 9:
			lp.gravity = Gravity.TOP | Gravity.RIGHT;
			lp.width = cDisplay.getWidth() / 3;
			lp.height = nSize;
			m_cZoomView.setInverse(false);
			break;
		case 10:
			lp.gravity = Gravity.TOP | Gravity.RIGHT;
			lp.width = nSize;
			lp.height = cDisplay.getHeight() / 3;
			m_cZoomView.setInverse(true);
			break;
		case 11:
			lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			lp.width = nSize;
			lp.height = cDisplay.getHeight() / 3;
			m_cZoomView.setInverse(true);
			break;
		case 12:
			lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			lp.width = nSize;
			lp.height = cDisplay.getHeight() / 3;
			m_cZoomView.setInverse(true);
			break;
		case 13:
			lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
			lp.width = cDisplay.getWidth() / 3;
			lp.height = nSize;
			m_cZoomView.setInverse(true);
			break;
		case 14:
			lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			lp.width = cDisplay.getWidth() / 3;
			lp.height = nSize;
			m_cZoomView.setInverse(true);
			break;
		case 15:
			lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			lp.width = cDisplay.getWidth() / 3;
			lp.height = nSize;
			m_cZoomView.setInverse(true);
			break;
		}
	}
	
	private void SetBrightness(int nBrightness, boolean bShowPercent)
	{
		// Nothing happens while no overlay is shown, both before Initialize and after a stop.
		if(m_cWM != null)
		{
			// Only raises values below the minimum; onValueChanged and the battery path clamp the
			// top to 255 before calling.
			if(m_bMinBrightness && nBrightness < m_nMinBrightness)
				nBrightness = m_nMinBrightness; 
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams)m_cLayout.getLayoutParams();
			
			if(m_bAutoBrightness)
			{
				// In automatic mode the window override is cleared so the system controls
				// brightness, and any percent label is removed after 1 s.
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE , Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
				lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
				m_cHandler.postDelayed(m_cRunnablePercentOff, 1000);
			}
			else
			{
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE , Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, nBrightness);
				// The window override uses 0–1, for example 128 / 255 ≈ 0.502.
				lp.screenBrightness = nBrightness / 255.0f;
			}
			lp.type |= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW;
			Display cDisplay = m_cWM.getDefaultDisplay();
			// m_nLastOrientation starts at 0, so a first call in the default rotation skips
			// resizing that Initialize already did.
			if(cDisplay.getOrientation() != m_nLastOrientation){
				m_nLastOrientation = cDisplay.getOrientation();
				// The bar size is not kept in a field, so it is re-read from preferences.
				int nSize = getSharedPreferences("Common", MODE_PRIVATE).getInt("Size", 12);
				UpdateSizes(cDisplay, lp, nSize);
			}
			// Applies the brightness override and any new size in one layout update.
			m_cWM.updateViewLayout(m_cLayout, lp);			
			m_nAlphaMinus = 0;
			if(bShowPercent)
			{
				// Cancelling the pending removal keeps the label visible until 1 s after the last
				// change.
				m_cHandler.removeCallbacks(m_cRunnablePercentOff);
				// The label window is created on first use and reused until m_cRunnablePercentOff
				// removes it and clears the field.
				if(m_cPercentTV == null){
					m_cPercentTV = new TextView(this);
					lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
							WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							 | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
							PixelFormat.TRANSLUCENT);
					lp.gravity = Gravity.CENTER;
					m_cPercentTV.setTextSize(50);
					m_cPercentTV.setTextColor(m_nIndicatorColor);
					m_cWM.addView(m_cPercentTV, lp);
				}
				// Integer percentage of 255, for example 128 * 100 / 255 = 50.
				m_cPercentTV.setText(String.format("%d%%", nBrightness * 100 / 255));
				m_cHandler.postDelayed(m_cRunnablePercentOff, 1000);
			}
			m_cZoomView.setProgress(nBrightness);
			m_cHandler.removeCallbacks(m_cRunnableBlending);
			// The fade restarts on every change when auto hide is on; with main alpha 100 it takes
			// 20 steps of 5 at 100 ms, about 2 s.
			if(m_nAlphaMinus < Color.alpha(m_nColor) && m_bAutoHide)
				m_cHandler.postDelayed(m_cRunnableBlending, 100);
		}
	}
	
	private int m_nLastOrientation = 0;	
	/**
	 * Set by onLongClicked and cleared by the next user change.
	 */
	private boolean m_bAutoBrightness = false;
	/**
	 * Each step removes 5 more alpha from both colours, clamped at 0, and stops once the main
	 * colour is fully transparent. Example: main alpha 100 and background alpha 64 leave the
	 * background invisible after 13 steps and end after 20.
	 */
	private Runnable m_cRunnableBlending = new Runnable() {		
		@Override
		public void run() {
			m_nAlphaMinus += 5;
			int nAlpha = Math.max(0, Color.alpha(m_nColor) - m_nAlphaMinus);
			m_cZoomView.setProceedColor(Color.argb(nAlpha, Color.red(m_nColor), Color.green(m_nColor), Color.blue(m_nColor)));
			m_cZoomView.setRemainColor(Color.argb(Math.max(0, Color.alpha(m_nBGColor) - m_nAlphaMinus), Color.red(m_nBGColor), Color.green(m_nBGColor), Color.blue(m_nBGColor)));
			m_cZoomView.invalidate();
			if(nAlpha == 0)
				m_cHandler.removeCallbacks(m_cRunnableBlending);
			else
				m_cHandler.postDelayed(m_cRunnableBlending, 100);
		}
	};
	
	/**
	 * Removes the label window and clears the field, so the next percent display builds a new one.
	 */
	private Runnable m_cRunnablePercentOff = new Runnable() {
		@Override
		public void run() {
			if(m_cPercentTV != null)
				m_cWM.removeView(m_cPercentTV);
			m_cPercentTV = null;
		}
	};
	
	/**
	 * Removes and re-adds the overlay with its current params, so it is stacked again as a newly
	 * added window; failures such as a detached view are ignored.
	 */
	private Runnable m_cRunnableBringToFront = new Runnable() {		
		@Override
		public void run() {
			try{
				WindowManager.LayoutParams lp = (WindowManager.LayoutParams)m_cLayout.getLayoutParams();				
				lp.type |= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW;
				m_cWM.removeView(m_cLayout);
				m_cWM.addView(m_cLayout, lp);
			}
			catch(Exception e)
			{}
		}
	};
		
	/**
	 * When true, the receiver also gets battery broadcasts; loaded by Initialize.
	 */
	private boolean m_bAdjustBrightness = false;
	private class CScreenOnOffReceiver extends BroadcastReceiver {		
		@Override
		public void onReceive(Context context, Intent intent) {
			String strAction = intent.getAction();
			// After the screen turns on, the bar is resynced with the system brightness, which may
			// have changed meanwhile, and the overlay is re-added on a later handler turn.
			if(strAction.equalsIgnoreCase(Intent.ACTION_SCREEN_ON))
			{
				try {
					SetBrightness(Settings.System.getInt(getContentResolver(),
						    Settings.System.SCREEN_BRIGHTNESS),false);
					m_cHandler.post(m_cRunnableBringToFront);
				} catch (Settings.SettingNotFoundException e) {
					e.printStackTrace();
				}
			}
			if (strAction.equals(Intent.ACTION_BATTERY_CHANGED))
			{
			    int level = intent.getIntExtra("level", 0);
			    int scale = intent.getIntExtra("scale", 100);
			    // Battery level as a rounded percentage, for example level 45 of scale 50 gives
			    // 90.
			    int nBatteryPercent = (int)(100.0f * level / scale + 0.5f);
			    // A zero coefficient means uncalibrated, so this reading fixes the slope from the
			    // current bar value. Example: brightness 200, minimum 13 and battery 80 give 187 /
			    // 80 = 2.3375. At 0 % the slope stays 0 and the next reading calibrates again.
			    if(m_fKoefBrightnessCharge == 0)
			    {
			    	int nBrightness = m_cZoomView.getProgress();
			    	if(nBatteryPercent > 0)
			    		m_fKoefBrightnessCharge = (float)(nBrightness - m_nMinBrightness) / nBatteryPercent;
			    	m_nLastPercent = nBatteryPercent;
			    }
			    else
			    {
			    	if(m_nLastPercent != nBatteryPercent)
			    	{
			    		// Brightness then follows charge linearly; with the slope above, 60 %
			    		// gives (int)(140.25 + 13 + 0.5) = 153, clamped to [minimum, 255].
			    		int nBrightness = (int)(nBatteryPercent * m_fKoefBrightnessCharge + m_nMinBrightness + 0.5f);
			    		nBrightness = Math.max(m_nMinBrightness, Math.min(255, nBrightness));
			    		// SetBrightness runs only when the value actually changes, but the last
			    		// percent is updated either way.
			    		if(m_cZoomView.getProgress() != nBrightness)
				    		SetBrightness(nBrightness, false);
			    		 m_nLastPercent = nBatteryPercent;
			    	}
			    }
			}
		}
	};
	
	/**
	 * Slope from battery percent to brightness above the minimum; 0 means not yet calibrated.
	 */
	private float m_fKoefBrightnessCharge = 0;
	private int m_nLastPercent = -1;
	/**
	 * Only user changes act: they leave automatic mode, reset the battery slope so the next
	 * reading recalibrates from the new level, restore the full colours undone by the fade, clamp
	 * to [minimum, 255], show the percent label and re-enable the bar.
	 */
	@Override
	public void onValueChanged(boolean bFromUser) {
		if(bFromUser)
		{
			m_fKoefBrightnessCharge = 0;
			m_bAutoBrightness = false;
			m_cZoomView.setProceedColor(m_nColor);
			m_cZoomView.setRemainColor(m_nBGColor);
			int nBrightness = m_cZoomView.getProgress();
			nBrightness = Math.max(m_nMinBrightness, Math.min(255, nBrightness));
			SetBrightness(nBrightness, true);
			m_cZoomView.setEnabled(true);
		}
	}
	@Override
	public void onLongClicked() {
		Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE , Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		if(!m_bAutoBrightness)
			Toast.makeText(this, R.string.ToastAutoBrightness, Toast.LENGTH_SHORT).show();
		m_bAutoBrightness = true;
		m_cZoomView.setEnabled(false);
		SetBrightness(m_cZoomView.getProgress(), false);
	}	
}
