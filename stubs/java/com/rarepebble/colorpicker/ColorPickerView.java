// Small working replacement for the rarepebble colour picker: bars for alpha, red, green and blue over a swatch of the colour.
package com.rarepebble.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPickerView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
	private final View swatch;
	private final TextView hexView;
	private final SeekBar[] bars = new SeekBar[4];

	public ColorPickerView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);

		swatch = new View(context);
		addView(swatch, LayoutParams.MATCH_PARENT, pad * 3);
		hexView = new TextView(context);
		addView(hexView);

		String[] names = { "A", "R", "G", "B" };
		for (int i = 0; i < bars.length; i++) {
			LinearLayout row = new LinearLayout(context);
			TextView label = new TextView(context);
			label.setText(names[i]);
			row.addView(label, pad * 2, LayoutParams.WRAP_CONTENT);
			bars[i] = new SeekBar(context);
			bars[i].setMax(255);
			bars[i].setOnSeekBarChangeListener(this);
			row.addView(bars[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			addView(row);
		}
		setColor(Color.BLACK);
	}

	public void setColor(int color) {
		bars[0].setProgress(Color.alpha(color));
		bars[1].setProgress(Color.red(color));
		bars[2].setProgress(Color.green(color));
		bars[3].setProgress(Color.blue(color));
		onProgressChanged(null, 0, false);
	}

	public int getColor() {
		return Color.argb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress(), bars[3].getProgress());
	}

	public String getHex() {
		return String.format("%08X", getColor());
	}

	public void showAlpha(boolean show) {
		((View) bars[0].getParent()).setVisibility(show ? VISIBLE : GONE);
	}

	public void showHex(boolean show) {
		hexView.setVisibility(show ? VISIBLE : GONE);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		swatch.setBackgroundColor(getColor());
		hexView.setText(getHex());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
