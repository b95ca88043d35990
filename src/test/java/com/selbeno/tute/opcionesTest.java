/*
 * Robolectric tests that change controls on the options screen opciones1 and the custom-rules
 * screen personalizar. Each test runs the activity through pause, stop and destroy, reads the
 * stored values from the SharedPreferences file "Tute", and opens a new instance to see them shown
 * again. dialog idles the main looper so that a dialog opened by a click exists before
 * getLatestDialog is read. press idles it again after a button click so the click's handler has
 * run. picker searches the dialog's view tree depth first and returns the first NumberPicker it
 * finds.
 */
package com.selbeno.tute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The options and custom-rules screens store what the user changed and show it again. */
@RunWith(RobolectricTestRunner.class)
public class opcionesTest {

    private static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE; the name must be the file the screens write to.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Tute", 0);
    }

    private static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NumberPicker picker(View v) {
        if (v instanceof NumberPicker) return (NumberPicker) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                NumberPicker p = picker(((ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        // Returns null when the tree holds no NumberPicker, so a caller would then fail with
        // NullPointerException.
        return null;
    }

    @Test
    public void optionsAreStoredOnPauseAndShownAgain() {
        ActivityController<opciones1> c = Robolectric.buildActivity(opciones1.class).setup();
        opciones1 o = c.get();
        // radio32 is expected to be stored as mosncartas 2, and the sound box starts checked, so
        // one click stores sonido false.
        o.findViewById(R.id.radio32).performClick();
        o.findViewById(R.id.cB_Sonido).performClick();
        ((EditText) o.findViewById(R.id.eT_n1)).setText("Ana");
        // A name over 14 characters is cut to its first 14.
        ((EditText) o.findViewById(R.id.eT_n2)).setText("Bartolomeo Garcia");
        // Cancelling the size picker puts the size back on Auto.
        o.findViewById(R.id.radio2).performClick();
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(R.id.radio0, ((RadioGroup) o.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId());
        c.pause().stop().destroy();

        assertEquals(2, prefs().getInt("mosncartas", 1));
        assertFalse(prefs().getBoolean("sonido", true));
        assertEquals("Ana", prefs().getString("opcnombres0", ""));
        assertEquals("Bartolomeo Gar", prefs().getString("opcnombres1", ""));
        // Cancelling the size picker leaves TCarta stored as "Auto".
        assertEquals("Auto", prefs().getString("TCarta", ""));

        opciones1 again = Robolectric.buildActivity(opciones1.class).setup().get();
        assertEquals(R.id.radio32, ((RadioGroup) again.findViewById(R.id.radioGroup3)).getCheckedRadioButtonId());
        assertFalse(((CheckBox) again.findViewById(R.id.cB_Sonido)).isChecked());
        assertEquals("Bartolomeo Gar", ((EditText) again.findViewById(R.id.eT_n2)).getText().toString());
    }

    @Test
    public void customRulesAreStoredOnPauseAndShownAgain() {
        ActivityController<personalizar> c = Robolectric.buildActivity(personalizar.class).setup();
        personalizar p = c.get();
        // The rounds picker is set to 6 and confirmed, so PNrondas stores 6 and the reopened label
        // contains " 6 ".
        p.findViewById(R.id.textView22).performClick();
        AlertDialog d = dialog();
        picker(d.getWindow().getDecorView()).setValue(6);
        press(d, AlertDialog.BUTTON_POSITIVE);
        // Cancelling the cards picker keeps the 8.
        p.findViewById(R.id.textView2).performClick();
        d = dialog();
        picker(d.getWindow().getDecorView()).setValue(6);
        press(d, AlertDialog.BUTTON_NEGATIVE);
        // A checked cB_pcantes2fin is stored as PCantarfin false, so the box and the key read as
        // opposites.
        p.findViewById(R.id.cB_pcantes2fin).performClick();
        p.findViewById(R.id.pradio20).performClick();
        // Besides PCantecom false, PCantesim is read as false, and its box comes back disabled on
        // reopening.
        p.findViewById(R.id.cB_pcantecom).performClick();
        c.pause().stop().destroy();

        assertEquals(6, prefs().getInt("PNrondas", 8));
        assertEquals(8, prefs().getInt("PNcartas", 0));
        assertFalse(prefs().getBoolean("PCantarfin", true));
        assertTrue(prefs().getBoolean("PGana101", false));
        assertEquals(0, prefs().getInt("PGrondas2", 1));
        assertFalse(prefs().getBoolean("PCantecom", true));
        assertFalse(prefs().getBoolean("PCantesim", true));

        personalizar again = Robolectric.buildActivity(personalizar.class).setup().get();
        assertTrue(((TextView) again.findViewById(R.id.textView22)).getText().toString().contains(" 6 "));
        assertTrue(((CheckBox) again.findViewById(R.id.cB_pcantes2fin)).isChecked());
        assertEquals(R.id.pradio20, ((RadioGroup) again.findViewById(R.id.radioGroup2)).getCheckedRadioButtonId());
        // radioGroup5 comes back with no button checked, hence -1.
        assertEquals(-1, ((RadioGroup) again.findViewById(R.id.radioGroup5)).getCheckedRadioButtonId());
        assertFalse(again.findViewById(R.id.cB_pcantesim).isEnabled());
    }
}
