package com.selbeno.tute;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

/** The records screen: the records recordutils holds for games against the CPU. */
public class records1 extends recordutils {

	/**
	 * Every item returns true, so the menu counts as handled whatever was picked; only the home
	 * item finishes the screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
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
		setContentView(R.layout.records);
		// The Up arrow is shown only on devices reporting this feature.
		if (getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE")) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	/** super.onStart() loads the records (cargarecords); they are shown after it. */
	@Override
	public void onStart() {
		super.onStart();
		texto(R.id.tvnpar, Integer.toString(npar));
		texto(R.id.tvpargan, Integer.toString(pargan));
		texto(R.id.tvparper, Integer.toString(parper));
		texto(R.id.tvnman, Integer.toString(nman));
		texto(R.id.tvmangan, Integer.toString(mangan));
		texto(R.id.tvmanper, Integer.toString(manper));
		// Each default pair marks its record as unset: best hand -1/500, worst hand 500/-1, best
		// match 0/50, worst match 50/0.
		texto(R.id.tvmejman, par(mejmanjug, mejmanord, -1, 500));
		texto(R.id.tvperman, par(permanjug, permanord, 500, -1));
		texto(R.id.tvmejpar, par(mejparjug, mejparord, 0, 50));
		texto(R.id.tvperpar, par(perparjug, perparord, 50, 0));
	}

	/** "jug - ord", or "-" while the record still holds its default pair (unset). */
	static String par(int jug, int ord, int djug, int dord) {
		// Both numbers must match the default, so par(-1, 300, -1, 500) still prints "-1 - 300".
		if (jug == djug && ord == dord) return "-";
		return jug + " - " + ord;
	}

	private void texto(int id, String s) {
		((TextView) findViewById(id)).setText(s);
	}
}
