package com.selbeno.tute;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * The help screen. Its button ends it with "demo" true in the result, which MainActivity
 * (request 101) turns into a demo game; back or up ends it with no result.
 */
public class Ayuda extends Activity {

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			// Up is handled here like back, with no result.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ayuda);
		// The Up arrow is shown only on devices reporting this feature, as on the other screens.
		if (getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE")) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		findViewById(R.id.bdemo).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// RESULT_OK with "demo" is the only result set; any other way out gives
				// RESULT_CANCELED.
				data.putExtra("demo", true);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
