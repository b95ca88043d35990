/*
 * Robolectric tests of the main menu: each tile and game button is tapped, and the screen, request
 * code and extras it starts are checked. menu builds the menu and drains the main looper. started
 * polls in real time, since the game buttons start their screen only after a wait. tap answers
 * each started screen with RESULT_CANCELED, so every request gets a reply before the next tap.
 * Activity1Test reuses menu and started.
 */
package com.selbeno.tute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity menu() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return m;
    }

    /** Waits, as a user would, for the screen that a tap starts (the menu waits 5 s for an ad). */
    static IntentForResult started(Activity a, long ms) throws InterruptedException {
        // Polls every 50 ms of wall-clock time, draining the main looper each round; it returns
        // null if nothing starts within ms.
        long end = System.currentTimeMillis() + ms;
        IntentForResult r;
        while ((r = shadowOf(a).getNextStartedActivityForResult()) == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return r;
    }

    private static IntentForResult tap(MainActivity m, int id, long ms) throws InterruptedException {
        m.findViewById(id).performClick();
        IntentForResult r = started(m, ms);
        assertNotNull(r);
        // Answers the request with a cancel and no data.
        shadowOf(m).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
        return r;
    }

    @Test
    public void tilesStartTheScreensTheyName() throws Exception {
        MainActivity m = menu();
        // Rows are view id, expected screen, expected request code; two tiles open personalizar,
        // with codes 999 and 102.
        Object[][] tiles = {
            {R.id.RelativeLayout1, personalizar.class, 999},
            {R.id.RelativeLayout2, opciones1.class, 900},
            {R.id.RelativeLayout5, records1.class, 999},
            {R.id.RelativeLayout6, Ayuda.class, 101},
            {R.id.mpersonalizar, personalizar.class, 102},
        };
        for (Object[] t : tiles) {
            // A wait of 0 gives a single poll, so these tiles must start their screen at once.
            IntentForResult r = tap(m, (Integer) t[0], 0);
            assertEquals(((Class<?>) t[1]).getName(), r.intent.getComponent().getClassName());
            assertEquals(t[2], r.requestCode);
        }
        // RelativeLayout3 shows the opcs_layout panel instead of starting a screen.
        m.findViewById(R.id.RelativeLayout3).performClick();
        assertEquals(View.VISIBLE, m.findViewById(R.id.opcs_layout).getVisibility());
        m.findViewById(R.id.RelativeLayout4).performClick();
        // RelativeLayout4 shows the nograbada toast and starts nothing either.
        assertEquals(m.getString(R.string.nograbada), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(m).getNextStartedActivityForResult());
    }

    @Test
    public void gameButtonsStartTheGameAfterTheWait() throws Exception {
        MainActivity m = menu();
        // Rows are button id, expected Njugs, expected Tipotute.
        int[][] games = {{R.id.mhabanero, 2, 0}, {R.id.mclasico2, 2, 1},
            {R.id.mpersonalizado2, 2, 2}, {R.id.mclasico4, 4, 1}};
        for (int[] g : games) {
            m.findViewById(g[0]).performClick();
            // The progress layout is shown while the start is pending.
            assertEquals(View.VISIBLE, m.findViewById(R.id.progressLayout).getVisibility());
            IntentForResult r = started(m, 8000);
            shadowOf(m).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
            Intent i = r.intent;
            assertEquals(Activity1.class.getName(), i.getComponent().getClassName());
            // Every game start uses request code 100.
            assertEquals(100, r.requestCode);
            assertEquals(g[1], i.getIntExtra("Njugs", 0));
            assertEquals(g[2], i.getIntExtra("Tipotute", -1));
            assertFalse(i.getBooleanExtra("Cargar", true));
            assertFalse(i.getBooleanExtra("Demo", true));
            assertTrue(i.getIntExtra("Height", 0) > 0 && i.getIntExtra("Width", 0) > 0);
            assertTrue(i.hasExtra("StatusBar") && i.hasExtra("Anuncioi") && i.hasExtra("Anuncioex"));
        }
    }
}
