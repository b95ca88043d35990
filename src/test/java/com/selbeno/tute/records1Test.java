/*
 * Robolectric tests of the records screen, always reached through the menu's records tile. One
 * test writes every "Records_" key into the "Tute" prefs and checks each field; the other checks a
 * fresh install. Before each test the static recordutils counters are reset so that stored records
 * load again.
 */
package com.selbeno.tute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class records1Test {
    @Before
    public void reset() {
        recordutils.initcpu = 0; // records load only then
        // npar and nman are static counters, so the values of a previous test would otherwise
        // show.
        recordutils.npar = recordutils.nman = 0;
    }

    /** Opens records1 through the menu's records tile. */
    private Activity open() {
        // The menu is built and its looper idled before the tile is clicked; the intent it starts
        // is checked to name records1, then used to build that screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.RelativeLayout5).performClick();
        Intent i = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(records1.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(records1.class, i).setup().get();
    }

    private static String text(Activity a, int id) {
        TextView t = a.findViewById(id);
        assertNotNull(t);
        return t.getText().toString();
    }

    @Test
    public void storedRecordsShow() {
        SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences("Tute", 0).edit();
        String[] k = {"Npartidas", "Pganadas", "Pperdidas", "Nmanos", "Mganadas", "Mperdidas",
                "Mmanojug", "Mmanoord", "pmanojug", "pmanoord", "Mpartidajug", "Mpartidaord", "ppartidajug", "ppartidaord"};
        // Values pair with k by index. Counts show as they are, and each best or worst pair shows
        // as "x - y": Mmanojug 130 with Mmanoord 20 gives "130 - 20", and ppartidajug 2 with
        // ppartidaord 4 gives "2 - 4".
        int[] v = {12, 7, 5, 40, 22, 18, 130, 20, 10, 140, 4, 1, 2, 4};
        for (int n = 0; n < k.length; n++) e.putInt("Records_" + k[n], v[n]);
        e.commit();
        Activity r = open();
        assertEquals("12", text(r, R.id.tvnpar));
        assertEquals("7", text(r, R.id.tvpargan));
        assertEquals("5", text(r, R.id.tvparper));
        assertEquals("40", text(r, R.id.tvnman));
        assertEquals("22", text(r, R.id.tvmangan));
        assertEquals("18", text(r, R.id.tvmanper));
        assertEquals("130 - 20", text(r, R.id.tvmejman));
        assertEquals("10 - 140", text(r, R.id.tvperman));
        assertEquals("4 - 1", text(r, R.id.tvmejpar));
        assertEquals("2 - 4", text(r, R.id.tvperpar));
    }

    @Test
    public void freshInstallShowsZerosAndDashes() {
        // With no stored keys, counts read "0" and each score pair reads "-".
        Activity r = open();
        for (int id : new int[] {R.id.tvnpar, R.id.tvpargan, R.id.tvparper, R.id.tvnman, R.id.tvmangan, R.id.tvmanper})
            assertEquals("0", text(r, id));
        for (int id : new int[] {R.id.tvmejman, R.id.tvperman, R.id.tvmejpar, R.id.tvperpar})
            assertEquals("-", text(r, id));
    }
}
