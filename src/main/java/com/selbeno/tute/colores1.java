package com.selbeno.tute;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * The colours screen that opciones1 opens for request 900: the table colour (ctapete), the card
 * back (cdorso) and whether the back carries its drawing (nofiligrana), stored in "Tute" on
 * pause for opciones1.onActivityResult to re-read.
 */
@SuppressLint("CommitPrefEdits")
public class colores1 extends Activity {

	// Index i of each array is the stored value i, in opciones1.dibcarta's order.
	static final int[] radiotapete = {R.id.radioT0, R.id.radioT1, R.id.radioT2, R.id.radioT3, R.id.radioT4, R.id.radioT5};
	static final int[] radiodorso = {R.id.radioD0, R.id.radioD1, R.id.radioD2, R.id.radioD3, R.id.radioD4, R.id.radioD5, R.id.radioD6};
	int ctapete, cdorso;
	boolean nofiligrana;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item is reported as handled; only Up does something.
		switch (item.getItemId()) {
		case android.R.id.home: {
			finish();
		}
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.colores);
		if (getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE")){
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		SharedPreferences pref1;
		pref1 = getSharedPreferences("Tute",MODE_PRIVATE);

		ctapete = pref1.getInt("ctapete", 0);
		cdorso = pref1.getInt("cdorso", 0);
		nofiligrana = pref1.getBoolean("nofiligrana",false);

		// A value outside the range checks the first button, the one dibcarta draws for it.
		((RadioGroup)findViewById(R.id.radioGroupT)).check(radiotapete[ctapete >= 0 && ctapete < radiotapete.length ? ctapete : 0]);
		((RadioGroup)findViewById(R.id.radioGroupD)).check(radiodorso[cdorso >= 0 && cdorso < radiodorso.length ? cdorso : 0]);
		// Checked means the back carries its drawing, so it shows the opposite of nofiligrana.
		((CheckBox)findViewById(R.id.cB_dibujo)).setChecked(!nofiligrana);

		// Each back is shown as a small card, two thirds as wide as it is tall.
		int alto = (int)(48*getResources().getDisplayMetrics().density);
		for (int id : radiodorso) {
			RadioButton rb = findViewById(id);
			// Index 0 is the left drawable. The bounds set here are kept because
			// setCompoundDrawables uses them as they stand.
			Drawable d = rb.getCompoundDrawables()[0];
			d.setBounds(0, 0, alto*2/3, alto);
			rb.setCompoundDrawables(d, null, null, null);
		}
	}

	/**
	 * Saved on pause, so back, Up or leaving the app all keep the choice.
	 */
	@Override
	public void onPause() {
		super.onPause();

		int t = ((RadioGroup)findViewById(R.id.radioGroupT)).getCheckedRadioButtonId();
		int d = ((RadioGroup)findViewById(R.id.radioGroupD)).getCheckedRadioButtonId();
		// If no button matches (-1 when none is checked), the value read in onCreate stays.
		for (int i = 0; i < radiotapete.length; i++) if (radiotapete[i] == t) ctapete = i;
		for (int i = 0; i < radiodorso.length; i++) if (radiodorso[i] == d) cdorso = i;
		nofiligrana = !((CheckBox)findViewById(R.id.cB_dibujo)).isChecked();

		SharedPreferences pref1;
		pref1 = getSharedPreferences("Tute",MODE_PRIVATE);
		Editor ed = pref1.edit();
		ed.putInt("ctapete", ctapete);
		ed.putInt("cdorso", cdorso);
		ed.putBoolean("nofiligrana", nofiligrana);
		// commit writes synchronously, so opciones1 reads the new values in onActivityResult.
		ed.commit();
	}
}
