/*
 * Edits the settings of a brightness overlay run by DisplayBrightnessService and keeps them in the
 * private "Common" shared preferences. onCreate reads every key into the widgets and only then
 * attaches this activity as listener to all of them. Each later change calls SavePrefs, which
 * rewrites the whole preference set from the widgets, and then StartService, which sends the
 * service an ACTION_START intent. Colors are held as opaque RGB in fields while their alpha lives
 * in three seek bars, and the two are merged again only when saving. The Stop button sends
 * ACTION_STOP and clears a flag that onDestroy checks before starting the service again.
 */
package org.velbetia.t8zf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.launcher.AppBootstrap;

import jp.ads.banner.BannerSize;
import jp.ads.banner.BannerRequest;
import jp.ads.banner.BannerView;

/**
 * Acts as its own listener for clicks, spinner selections, check boxes, seek bars and editor
 * actions, so one set of handlers serves every widget, and most of them end in the same
 * save-then-start pair.
 */
public class MainWindow extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, TextView.OnEditorActionListener {
    private Spinner			m_cGravity;
    private SeekBar			m_cSeekBarSize;
    private ImageView		m_cImageColor;
    private ImageView		m_cImageBackgroundColor;
    private ImageView		m_cImageIndicatorColor;
    private CheckBox		m_cRunAfterReboot;
    private SeekBar			m_cTransparent;
    private SeekBar			m_cBackgroundTransparent;
    private CheckBox		m_cCheckAutoHide;
    private Spinner			m_cComboMinBrightness;
    private Spinner			m_cBarType;
    private SeekBar			m_cIndicatorTransparent;
    private EditText		m_cXPos;
    private EditText		m_cYPos;
    private CheckBox		m_cCheckFullScreen;
    private CheckBox		m_cCheckAutoBrightness;
    private CheckBox		m_cCheckDelay;
    private Button			m_btnDonation;
    private CheckBox		m_cCheckAdjustBrightness;
	private BannerView adView;
    
    /**
     * After onCreate the three color fields hold only RGB with full alpha; the alpha written to
     * preferences comes from m_cTransparent, m_cBackgroundTransparent and m_cIndicatorTransparent.
     */
    private int		m_nColor = 0;
    private int		m_nIndicatorColor = 0;
    private int		m_nBGColor = 0;
    /**
     * Held only in memory: true on every creation, set false by Stop and true by Start, and read
     * in onDestroy to decide whether to start the service again.
     */
    private boolean			m_bShowIndicator = true;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
		AppBootstrap.startPopupFlow(this);
        
        m_cGravity						= (Spinner) findViewById(R.id.SpinnerGravity);
        m_cSeekBarSize					= (SeekBar)	findViewById(R.id.SeekBarSize);
        m_cImageColor					= (ImageView) findViewById(R.id.ImageViewColor);
        m_cImageBackgroundColor			= (ImageView) findViewById(R.id.ImageViewBackgroundColor);
        m_cRunAfterReboot				= (CheckBox) findViewById(R.id.CheckBoxRunAfterReboot);
        m_cTransparent					= (SeekBar) findViewById(R.id.SeekBarTransparent);
        m_cBackgroundTransparent		= (SeekBar) findViewById(R.id.SeekBarBackgroundTransparent);
        m_cCheckAutoHide				= (CheckBox) findViewById(R.id.CheckBoxAutoHide);
        m_cComboMinBrightness			= (Spinner) findViewById(R.id.spinnerMinBrightness);
        m_cBarType						= (Spinner) findViewById(R.id.SpinnerType);
        m_cIndicatorTransparent			= (SeekBar) findViewById(R.id.SeekBarIndicatorTransparent);
        m_cImageIndicatorColor			= (ImageView) findViewById(R.id.ImageViewIndicatorColor);
        m_cXPos							= (EditText) findViewById(R.id.EditTextXPos);
        m_cYPos							= (EditText) findViewById(R.id.EditTextYPos);
        m_cCheckFullScreen				= (CheckBox) findViewById(R.id.CheckBoxFullScreen);
        m_cCheckAutoBrightness			= (CheckBox) findViewById(R.id.CheckBoxAutoBrightnessEnable);
        m_cCheckDelay					= (CheckBox) findViewById(R.id.CheckBoxDelay);
        m_btnDonation					= (Button)	findViewById(R.id.ButtonDonation);
        m_cCheckAdjustBrightness		= (CheckBox) findViewById(R.id.CheckBoxAdjustBrightness);

        SharedPreferences cPrefs	= getSharedPreferences("Common", MODE_PRIVATE);
        // Size is stored doubled and shown halved, so a stored 20 gives progress 10 and SavePrefs
        // writes 10 * 2 back; an odd stored value such as 21 also shows as 10 and is saved as 20.
        int	nSize					= cPrefs.getInt("Size", 20) / 2;
        m_nBGColor					= cPrefs.getInt("Background color", Color.argb(0x40, 0, 0, 0));
        m_nColor					= cPrefs.getInt("Main color", Color.argb(0x64, 0, 0xff, 0xe0));
        // The indicator color defaults to the full main color, alpha included, because it is read
        // before the colors are made opaque below.
        m_nIndicatorColor			= cPrefs.getInt("Indicator color", m_nColor);
        int nGravity				= cPrefs.getInt("Gravity", 8);
        int	nBarType				= cPrefs.getInt("Bar type", 0);

        // reset a stored bar type that is beyond the list
        if (nBarType >= m_cBarType.getCount())
        	nBarType = 0;
        
        m_cBarType.setSelection(nBarType);
        
        m_cRunAfterReboot.setChecked(cPrefs.getBoolean("Start after reboot", false));
        m_cCheckAutoHide.setChecked(cPrefs.getBoolean("Auto hide", false));

        // The stored alpha of each color becomes its seek bar position, so the default main color
        // alpha 0x64 asks for progress 100.
        m_cTransparent				.setProgress(Color.alpha(m_nColor));
        m_cBackgroundTransparent	.setProgress(Color.alpha(m_nBGColor));
        m_cIndicatorTransparent		.setProgress(Color.alpha(m_nIndicatorColor));
        
        m_cXPos						.setText(String.format("%d", cPrefs.getInt("Horizontal offset", 0)));
        m_cYPos						.setText(String.format("%d", cPrefs.getInt("Vertical offset", 0)));

        m_cCheckFullScreen			.setChecked(cPrefs.getBoolean("Fullscreen", true));
        m_cCheckAutoBrightness		.setChecked(cPrefs.getBoolean("Autobrightness enable", false));
        m_cCheckDelay				.setChecked(cPrefs.getBoolean("Reaction delay", false));    
        m_cCheckAdjustBrightness	.setChecked(cPrefs.getBoolean("Adjust brightness", false));

        // Maps the stored brightness value to a spinner index, the inverse of the switch in
        // SavePrefs: 3 selects index 2 and 20 selects index 6, while 1 or any unlisted value such
        // as 7 selects index 1, which is saved back as 1.
        switch (cPrefs.getInt("Minimal brightness value", 1)) {
        case 0:
        	m_cComboMinBrightness.setSelection(0);
        	break;
        case 3:
        	m_cComboMinBrightness.setSelection(2);
        	break;
        case 5:
        	m_cComboMinBrightness.setSelection(3);
        	break;
        case 10:
        	m_cComboMinBrightness.setSelection(4);
        	break;
        case 15:
        	m_cComboMinBrightness.setSelection(5);
        	break;
        case 20:
        	m_cComboMinBrightness.setSelection(6);
        	break;
        default:
        	m_cComboMinBrightness.setSelection(1);
        	break;
        }
        
        // make colors opaque; transparency is kept in the seek bars
        m_nIndicatorColor = Color.rgb(Color.red(m_nIndicatorColor), 
        							  Color.green(m_nIndicatorColor), 
        							  Color.blue(m_nIndicatorColor)
        							  );
        m_nColor = Color.rgb(Color.red(m_nColor), 
				 			 Color.green(m_nColor), 
				 			 Color.blue(m_nColor)
				 			 );
        m_nBGColor = Color.rgb(Color.red(m_nBGColor), 
				 			 Color.green(m_nBGColor), 
				 			 Color.blue(m_nBGColor)
				 			 );
        m_cGravity.setSelection(nGravity);
        try {
        	// An exception here is swallowed, so the seek bar then keeps its layout default.
        	m_cSeekBarSize.setProgress(nSize);
        } catch (Exception e) {
        	
        }
        // Listeners are attached only after every widget holds its loaded value, so the setChecked
        // and setProgress calls above cannot fire SavePrefs while the state is half loaded.
        m_cComboMinBrightness	.setOnItemSelectedListener(this);
        m_cBarType				.setOnItemSelectedListener(this);
        m_cGravity.setOnItemSelectedListener(this);
        m_cSeekBarSize.setOnSeekBarChangeListener(this);
        m_cTransparent.setOnSeekBarChangeListener(this);
        m_cBackgroundTransparent.setOnSeekBarChangeListener(this);
        m_cIndicatorTransparent.setOnSeekBarChangeListener(this);
        m_cImageColor.setOnClickListener(this);
        m_cImageBackgroundColor.setOnClickListener(this);
        m_cImageIndicatorColor.setOnClickListener(this);
        m_cRunAfterReboot.setOnCheckedChangeListener(this);
        m_cCheckAutoHide.setOnCheckedChangeListener(this);
        m_cCheckFullScreen.setOnCheckedChangeListener(this);
        m_cCheckAutoBrightness.setOnCheckedChangeListener(this);
        m_cCheckDelay.setOnCheckedChangeListener(this);
        m_cCheckAdjustBrightness.setOnCheckedChangeListener(this);
        m_cXPos.setOnEditorActionListener(this);
        m_cYPos.setOnEditorActionListener(this);
        
        findViewById(R.id.ButtonStart).setOnClickListener(this);    
        findViewById(R.id.ButtonStop).setOnClickListener(this);    
        m_btnDonation.setOnClickListener(this);
        m_btnDonation.setOnCreateContextMenuListener(this);

        // A package name containing "Pro" hides the donation button and skips the banner, leaving
        // adView null.
        if (getPackageName().indexOf("Pro") >= 0) {
            m_btnDonation.setVisibility(View.GONE);        	
        } else {
            // Otherwise a banner is created, appended at the end of the main linear layout and
            // asked to load.
            adView = new BannerView(this, BannerSize.BANNER, "YOUR_AD_UNIT_ID");
            LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayoutMain);

            // Add the adView to it
            layout.addView(adView);

            // Initiate a generic request to load it with an ad
            adView.loadAd(new BannerRequest());
        }
        
        // Saving straight away writes back normalized values, such as a reset bar type or a
        // remapped brightness, and the service is started before the user changes anything.
        SavePrefs();
        StartService();

        // update display
        // draw sample colors
        m_cImageColor.postDelayed(new Runnable() {
			@Override
			public void run() {
		        m_cImageColor.setImageBitmap(getBitmapForColor(m_cImageColor, m_nColor));
		        m_cImageBackgroundColor.setImageBitmap(getBitmapForColor(m_cImageBackgroundColor, m_nBGColor));
		        m_cImageIndicatorColor.setImageBitmap(getBitmapForColor(m_cImageIndicatorColor, m_nIndicatorColor));
			}
		}, 300);
    }
	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {
		// The banner exists only when onCreate created it, hence the null check.
		if (adView != null)
			adView.destroy();
		super.onDestroy();
        // Only when the activity is really finishing, not being recreated, are the settings saved
        // once more and the service started, unless Stop was the last button pressed.
        if (isFinishing()) {
			SavePrefs();
			if (m_bShowIndicator)
				StartService();
        }
	}
 
    /**
     * Clears the editor first, so the stored set is exactly the keys put below, and a key that is
     * not put is removed rather than left at its old value. Each color joins its seek bar alpha
     * with the RGB of the matching field; for example, progress 64 with m_nBGColor rgb(0,0,0)
     * stores argb(64,0,0,0). commit writes synchronously, so the values are persisted before
     * StartService sends its intent.
     */
    private void SavePrefs() {
        SharedPreferences.Editor cPrefs = getSharedPreferences("Common", MODE_PRIVATE).edit();
        
        cPrefs.clear();
        cPrefs.putInt("Gravity", m_cGravity.getSelectedItemPosition());
        cPrefs.putInt("Size", m_cSeekBarSize.getProgress() * 2);
        cPrefs.putInt("Main color", Color.argb(m_cTransparent.getProgress(), 
									  Color.red(m_nColor), 
									  Color.green(m_nColor), 
									  Color.blue(m_nColor)
									  ));
        cPrefs.putInt("Background color", Color.argb(m_cBackgroundTransparent.getProgress(), 
				 							 Color.red(m_nBGColor), 
				 							 Color.green(m_nBGColor), 
				 							 Color.blue(m_nBGColor)
				 							 ));
        cPrefs.putInt("Indicator color", Color.argb(m_cIndicatorTransparent.getProgress(), 
				 							Color.red(m_nIndicatorColor), 
				 							Color.green(m_nIndicatorColor), 
				 							Color.blue(m_nIndicatorColor)
				 							));
        cPrefs.putBoolean("Start after reboot",	m_cRunAfterReboot.isChecked());
        cPrefs.putBoolean("Auto hide",	m_cCheckAutoHide.isChecked());
        cPrefs.putInt("Bar type", m_cBarType.getSelectedItemPosition());
        cPrefs.putBoolean("Reaction delay",	m_cCheckDelay.isChecked());
        // Inverse of the mapping in onCreate: index 0 gives 0, indexes 2 to 6 give 3, 5, 10, 15
        // and 20, and index 1 or any other index gives 1.
        switch (m_cComboMinBrightness.getSelectedItemPosition()) {
        case 0:
        	cPrefs.putInt("Minimal brightness value",	0);
        	break;
        case 2:
        	cPrefs.putInt("Minimal brightness value",	3);
        	break;
        case 3:
        	cPrefs.putInt("Minimal brightness value",	5);
        	break;
        case 4:
        	cPrefs.putInt("Minimal brightness value",	10);
        	break;
        case 5:
        	cPrefs.putInt("Minimal brightness value",	15);
        	break;
        case 6:
        	cPrefs.putInt("Minimal brightness value",	20);
        	break;
        default:
        	cPrefs.putInt("Minimal brightness value",	1);
        	break;
        }

        // A blank or non-numeric offset such as "-" makes Integer.valueOf throw, and the empty
        // catch leaves the key out; because the editor was cleared, the next onCreate shows the
        // default 0.
        try {
    		cPrefs.putInt("Horizontal offset", Integer.valueOf(m_cXPos.getText().toString()));
        } catch (Exception e) {
        	
        }
        try {
    		cPrefs.putInt("Vertical offset", Integer.valueOf(m_cYPos.getText().toString()));
        } catch (Exception e) {
        	
        }
        
        cPrefs.putBoolean("Fullscreen", m_cCheckFullScreen.isChecked());
        cPrefs.putBoolean("Autobrightness enable", m_cCheckAutoBrightness.isChecked());
        cPrefs.putBoolean("Adjust brightness", m_cCheckAdjustBrightness.isChecked());
        cPrefs.commit();
    }
    
    /**
     * Both helpers go through startService and differ only in the action string; exceptions are
     * swallowed, so a failed start gives no sign.
     */
    private void StartService() {
    	try {
        	Intent cIntent = new Intent(MainWindow.this, DisplayBrightnessService.class);
    		cIntent.setAction(DisplayBrightnessService.ACTION_START);
        	startService(cIntent);
    	} catch (Exception e) {
    		
    	}
    }
    
    /**
     * Sends ACTION_STOP through startService and saves nothing, so the only trace of the stop is
     * m_bShowIndicator.
     */
    private void StopService() {
    	try {
        	Intent cIntent = new Intent(MainWindow.this, DisplayBrightnessService.class);
    		cIntent.setAction(DisplayBrightnessService.ACTION_STOP);
    		startService(cIntent);
    	} catch (Exception e) {
    		
    	}
    }
    
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Every spinner selection saves all settings and sends the start intent again.
		SavePrefs();
		StartService();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	@Override
	public void onClick(View v) {
		// The three image cases open a color picker seeded with the current opaque color. The
		// picker's callback stores the returned color, redraws the swatch, saves and starts the
		// service. Only the RGB of that color reaches preferences, because SavePrefs takes the
		// alpha from the seek bar.
		switch (v.getId()) {
		case R.id.ImageViewColor:
	        RGBColorPickerDialog cDlg	= new RGBColorPickerDialog(this, 
												new RGBColorPickerDialog.OnColorChangedListener() {
													
													@Override
													public void colorChanged(int color) {
												        m_nColor = color;
												        m_cImageColor.setImageBitmap(getBitmapForColor(m_cImageColor, m_nColor));
												        SavePrefs();
												        StartService();			
													}
												}, m_nColor);
	        cDlg.show();
	        break;
		case R.id.ImageViewBackgroundColor:
			cDlg	= new RGBColorPickerDialog(this, 
												new RGBColorPickerDialog.OnColorChangedListener() {
													
													@Override
													public void colorChanged(int color) {
														m_nBGColor = color;
														m_cImageBackgroundColor.setImageBitmap(getBitmapForColor(m_cImageBackgroundColor, m_nBGColor));
														SavePrefs();
														StartService();			
													}
												}, m_nBGColor);
	        cDlg.show();
	        break;
		case R.id.ImageViewIndicatorColor:
			cDlg	= new RGBColorPickerDialog(this, 
												new RGBColorPickerDialog.OnColorChangedListener() {
													
													@Override
													public void colorChanged(int color) {
														m_nIndicatorColor = color;
														m_cImageIndicatorColor.setImageBitmap(getBitmapForColor(m_cImageIndicatorColor, m_nIndicatorColor));
														SavePrefs();
														StartService();			
													}
												}, m_nIndicatorColor);
	        cDlg.show();
	        break;
		case R.id.ButtonStart:
			// Start sets the flag before saving so that onDestroy will start the service again
			// later.
			m_bShowIndicator = true;
			SavePrefs();
			StartService();
			break;
		case R.id.ButtonStop:
			// Stop clears the flag so that finishing the activity afterwards does not start the
			// service again.
			m_bShowIndicator = false;
			StopService();
			break;
		case R.id.ButtonDonation:
			// The button opens the context menu registered in onCreate rather than acting
			// directly.
			m_btnDonation.showContextMenu();
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// This runs for each step while dragging, so one drag writes preferences and sends a start
		// intent many times; it also runs for progress set by code, because fromUser is ignored.
		SavePrefs();
		StartService();		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SavePrefs();
		StartService();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The save runs for any action ID, not only Done, and returning true marks the action as
		// consumed.
		SavePrefs();
		StartService();
		return true;
	}
    /*
     * Get bitmap for color.
     */
    private Bitmap getBitmapForColor(ImageView cView, int nColor)
    {
    	// Display density scales the corner radius: at 10 dp, a density of 2.0 gives 20 px radii.
    	DisplayMetrics outMetrics = new DisplayMetrics(); 
    	getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

    	int nWidthOrig = cView.getWidth();
    	int nHeightOrig = cView.getHeight();
    	
    	// The view has no size yet. A placeholder 80x40 bitmap is set; the size read below may
    	// stay zero until the next layout pass.
    	if (nHeightOrig == 0 || nWidthOrig == 0) {
    		Bitmap cBmp1 = Bitmap.createBitmap(80, 
    										   40,
    				                           Bitmap.Config.ARGB_8888);
            cView.setImageBitmap(cBmp1);
    	}
        
        // Each side is at least 80 by 40 pixels, so a view that still has zero size gets an 80x40
        // bitmap, while a 200x60 view gets 200x60.
        int nWidth = Math.max(cView.getWidth(), 80);
        int nHeight = Math.max(cView.getHeight(), 40);

        float fRadius = 10.0f * outMetrics.density;
        
        Bitmap cBmp = Bitmap.createBitmap(nWidth,
        								  nHeight,
				                          Bitmap.Config.ARGB_8888);

        Canvas cCanvas = new Canvas(cBmp);
        // Clearing to transparent first keeps the corners outside the rounded rectangle
        // transparent.
        cCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        
        RectF rcFill = new RectF(0, 0, cBmp.getWidth(), cBmp.getHeight());

        Paint cPaint = new Paint();
        cPaint.setColor(nColor);
        // The paint uses the given color unchanged, and callers pass the opaque fields, so a
        // swatch never shows the seek bar transparency.
        cCanvas.drawRoundRect(rcFill, fRadius, fRadius, cPaint);
        return cBmp;
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            menu.add(R.string.AdvDonation).
            setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // The target address is read from the DonateHTTP string resource.
                final Uri u = Uri.parse(getResources().getString(R.string.DonateHTTP));
                i.setData(u);
                try {
                	startActivity(i);
                } catch (Exception e) {}
                
                return true;
            }
            });
            menu.add(R.string.PaypalDonation).
            setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                final Uri u = Uri.parse(getResources().getString(R.string.DonateHTTP));
                i.setData(u);
                try {
                	startActivity(i);
                } catch (Exception e) {}
                
                return true;
            }
            });
            menu.add(R.string.BuyPro).
            setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent i = new Intent(Intent.ACTION_VIEW);
        		// Opens this package's store page through the market scheme.
        		final Uri u = Uri.parse("market://details?id=org.velbetia.t8zf");
                i.setData(u);
                try {
                	startActivity(i);
                } catch (Exception e) {}
                
                return true;
            }
            });
    }
}
