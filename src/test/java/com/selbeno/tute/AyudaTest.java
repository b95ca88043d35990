/*
 * Robolectric tests of the trip from the menu through the help screen and back. openHelp taps the
 * help tile, checks the request and builds Ayuda from that same intent; deliver hands Ayuda's
 * result code and data back to the menu through receiveResult. The demo button must return
 * RESULT_OK with "demo" true, after which the menu starts Activity1 as a new demo game; back must
 * return RESULT_CANCELED with no data and start nothing. openHelp sets main and request, which
 * deliver uses, so it must run first in each test.
 */
package com.selbeno.tute;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The menu's help tile opens Ayuda (101); its demo button starts a demo game. */
@RunWith(RobolectricTestRunner.class)
public class AyudaTest {

    private MainActivity main;
    private Intent request;

    /** From the menu, the help tile; returns Ayuda built from the intent it started. */
    private Ayuda openHelp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.RelativeLayout6).performClick();
        // Started activities are kept in two queues in Robolectric.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Ayuda.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(101, started.requestCode);
        request = started.intent;
        // The same intent must also be taken off the plain queue; otherwise the later
        // getNextStartedActivity calls would return it instead of the game or null.
        assertSame(request, shadowOf(main).getNextStartedActivity()); // also in the started list
        return Robolectric.buildActivity(Ayuda.class, request).setup().get();
    }

    private void deliver(Ayuda ayuda) {
        shadowOf(main).receiveResult(request, shadowOf(ayuda).getResultCode(),
                shadowOf(ayuda).getResultIntent());
        // Runs whatever the menu posts while handling the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void demoButtonStartsDemoGame() {
        Ayuda ayuda = openHelp();
        ayuda.findViewById(R.id.bdemo).performClick();
        assertTrue(ayuda.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ayuda).getResultCode());
        assertTrue(shadowOf(ayuda).getResultIntent().getBooleanExtra("demo", false));
        deliver(ayuda);
        // The game intent is the only one left in the queue after openHelp emptied it.
        Intent game = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity1.class.getName(), game.getComponent().getClassName());
        assertTrue(game.getBooleanExtra("Demo", false));
        // A demo is a new game, not a loaded one.
        assertFalse(game.getBooleanExtra("Cargar", true));
    }

    @Test
    public void backStartsNothing() {
        Ayuda ayuda = openHelp();
        ayuda.onBackPressed();
        assertTrue(ayuda.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ayuda).getResultCode());
        assertNull(shadowOf(ayuda).getResultIntent());
        deliver(ayuda);
        // A cancelled help screen must leave the menu starting nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
