/*
 * Robolectric test of the card-colour screen, launched the way the options screen launches it.
 * open clicks the preview image in opciones1, checks that a colores1 activity was started for
 * result with request code 900, and builds that activity from the same intent. The test picks a
 * table colour, a card back and the drawing box, then backs out. It hands opciones1 a cancelled
 * result with no data, yet expects the preview and fields to show the choice, so colores1 must
 * store the choice before the result arrives. Reopening then shows the stored selection.
 */
package com.selbeno.tute;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class colores1Test {

	/**
	 * Returns the controller rather than the activity so the caller can drive pause, stop and
	 * destroy itself.
	 */
	private ActivityController<colores1> open(opciones1 op) {
		op.findViewById(R.id.imagecarta).performClick();
		IntentForResult started = shadowOf(op).getNextStartedActivityForResult();
		assertEquals(900, started.requestCode);
		assertEquals(colores1.class.getName(), started.intent.getComponent().getClassName());
		// Building from started.intent gives colores1 exactly the intent opciones1 sent, extras
		// included.
		return Robolectric.buildActivity(colores1.class, started.intent).setup();
	}

	@Test
	public void chosenColoursReachTheOptionsPreview() {
		opciones1 op = Robolectric.buildActivity(opciones1.class).setup().get();
		ActivityController<colores1> c = open(op);
		colores1 col = c.get();
		// Nothing stored yet: the defaults that opciones1 reads.
		assertEquals(R.id.radioT0, ((RadioGroup) col.findViewById(R.id.radioGroupT)).getCheckedRadioButtonId());
		assertEquals(R.id.radioD0, ((RadioGroup) col.findViewById(R.id.radioGroupD)).getCheckedRadioButtonId());
		assertTrue(((CheckBox) col.findViewById(R.id.cB_dibujo)).isChecked());

		col.findViewById(R.id.radioT4).performClick();
		col.findViewById(R.id.radioD5).performClick();
		col.findViewById(R.id.cB_dibujo).performClick();
		col.onBackPressed();
		assertTrue(col.isFinishing());
		// The child goes through pause, stop and destroy before the result is delivered, so
		// anything it stores in those callbacks is in place when opciones1 reacts.
		c.pause().stop().destroy();
		// RESULT_CANCELED with null data means opciones1 can only learn the choice from what
		// colores1 stored.
		shadowOf(op).receiveResult(new Intent(op, colores1.class), Activity.RESULT_CANCELED, null);

		assertEquals(Color.rgb(90, 28, 49),
				((ColorDrawable) op.findViewById(R.id.imagecarta).getBackground()).getColor());
		assertEquals(4, op.ctapete);
		assertEquals(5, op.cdorso);
		// The drawing box started checked, so one click unchecks it, and that shows up as
		// nofiligrana being true.
		assertTrue(op.nofiligrana);

		// Reopened, it shows the stored choice.
		colores1 again = open(op).get();
		assertEquals(R.id.radioT4, ((RadioGroup) again.findViewById(R.id.radioGroupT)).getCheckedRadioButtonId());
		assertEquals(R.id.radioD5, ((RadioGroup) again.findViewById(R.id.radioGroupD)).getCheckedRadioButtonId());
		assertFalse(((CheckBox) again.findViewById(R.id.cB_dibujo)).isChecked());
	}
}
