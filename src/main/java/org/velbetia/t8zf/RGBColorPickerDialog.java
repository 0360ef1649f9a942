/*
 * Lets the user set a colour with three seek bars. The constructor only keeps the listener and the
 * starting colour. onCreate binds the bars, loads them with that colour's red, green and blue, and
 * attaches this object as the listener of the bars and both buttons. Every bar move repaints the
 * sample area from all three bars, and Apply passes that same colour on before the dialog closes.
 */
package org.velbetia.t8zf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

/**
 * Picks an opaque colour with three seek bars (red, green, blue). Apply hands the colour to the
 * listener, Cancel closes the dialog and hands nothing on.
 */
public class RGBColorPickerDialog extends Dialog implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private OnColorChangedListener m_iListener;
	/**
	 * Read only in onCreate; its alpha never reaches the bars, so it is lost.
	 */
	private int m_nInitialColor;
	private SeekBar m_cRed;
	private SeekBar m_cGreen;
	private SeekBar m_cBlue;

	public RGBColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		m_iListener = listener;
		m_nInitialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.color_picker);
		setTitle(R.string.PickColor);
		m_cRed = (SeekBar) findViewById(R.id.SeekBarRed);
		m_cGreen = (SeekBar) findViewById(R.id.SeekBarGreen);
		m_cBlue = (SeekBar) findViewById(R.id.SeekBarBlue);
		m_cRed.setProgress(Color.red(m_nInitialColor));
		m_cGreen.setProgress(Color.green(m_nInitialColor));
		m_cBlue.setProgress(Color.blue(m_nInitialColor));
		m_cRed.setOnSeekBarChangeListener(this);
		m_cGreen.setOnSeekBarChangeListener(this);
		m_cBlue.setOnSeekBarChangeListener(this);
		findViewById(R.id.ButtonApply).setOnClickListener(this);
		findViewById(R.id.ButtonCancel).setOnClickListener(this);
		// The setProgress calls above run before the listener is attached, so no callback has
		// painted the sample yet; this call paints the starting colour once.
		onProgressChanged(m_cRed, m_cRed.getProgress(), false);
	}

	/**
	 * Color.rgb always sets alpha to 0xff, so red 0x20, green 0x10 and blue 0xe0 give 0xff2010e0.
	 * The bars are null until onCreate, so this works only after it.
	 */
	private int getColor() {
		return Color.rgb(m_cRed.getProgress(), m_cGreen.getProgress(), m_cBlue.getProgress());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		findViewById(R.id.LinearLayoutSample).setBackgroundColor(getColor());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ButtonApply)
			m_iListener.colorChanged(getColor());
		dismiss();
	}
}
