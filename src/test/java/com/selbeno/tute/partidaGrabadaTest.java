/*
 * Robolectric tests of how a game in progress is kept. They cover saving on back, recovery after
 * the app dies, surviving a screen recreation, declining both prompts, records after a won match,
 * and the ad flag handed back to the menu. Each test drives play with jugada, answers the latest
 * dialog with responde, and compares the string from j.guarda() before and after to prove the same
 * position came back. The stored prefs "ncartas" and "Rootncartas" are checked to tell a
 * deliberate save apart from a recovery copy.
 */
package com.selbeno.tute;

import static com.selbeno.tute.Activity1Test.abre;
import static com.selbeno.tute.Activity1Test.idle;
import static com.selbeno.tute.Activity1Test.partida;
import static com.selbeno.tute.Activity1Test.prefs;
import static com.selbeno.tute.Activity1Test.tapa;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** Saved and recovered games, the records and the ads hand-back. */
@RunWith(RobolectricTestRunner.class)
public class partidaGrabadaTest {

    @Before
    public void rapido() {
        // An existing user (vel stored) who has answered the menu's rombo4jug question.
        prefs().edit().putInt("vel", 0).putBoolean("rombo4jug", true).commit();
        // A static that outlives each test in the same JVM, so it is reset before every test;
        // records1Test notes that records load only when it is 0.
        recordutils.initcpu = 0;
    }

    /** A game played a few tricks in, left on the user's turn. */
    static Activity1 jugada(Activity1 a) {
        // Six taps, each followed by idle(10), move play a few cards forward before waiting for
        // the user's turn.
        for (int n = 0; n < 6; n++) {
            tapa(a);
            idle(10);
        }
        // Clicks bseguir whenever a hand has ended, and stops once seat 0 has the turn with no
        // hand ending pending. The 100-pass cap keeps a stuck game from looping forever; the
        // method then returns anyway and the caller's assertions fail.
        for (int n = 0; n < 100 && (a.j.turno != 0 || a.j.finmano); n++) {
            if (a.j.finmano) a.findViewById(R.id.bseguir).performClick();
            idle(10);
        }
        return a;
    }

    /**
     * Idles first so the dialog raised by the last action exists, then idles after the click so
     * its posted work runs. With no dialog shown yet, getLatestDialog gives null and the click
     * throws NullPointerException.
     */
    static void responde(int boton) {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(boton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSavedGameContinuesFromTheMenuWhereItWasLeft() throws Exception {
        Activity1 a = jugada(abre(partida(2, 1)));
        String posicion = a.j.guarda();
        a.onBackPressed();
        responde(AlertDialog.BUTTON_POSITIVE);
        // A positive answer leaves a saved game in ncartas and no recovery copy in Rootncartas.
        assertTrue(a.isFinishing());
        assertNotEquals(0, prefs().getInt("ncartas", 0));
        assertEquals(0, prefs().getInt("Rootncartas", 0));

        MainActivity m = MainActivityTest.menu();
        assertEquals(View.VISIBLE, m.findViewById(R.id.TVGrab).getVisibility());
        // The menu shows TVGrab once a save exists, and its tile starts the game with Cargar true.
        m.findViewById(R.id.RelativeLayout4).performClick();
        IntentForResult r = MainActivityTest.started(m, 8000);
        assertTrue(r.intent.getBooleanExtra("Cargar", false));
        assertEquals(posicion, abre(r.intent).j.guarda());
    }

    @Test
    public void aGameLeftWithoutSavingComesBackThroughTheRecoveryPrompt() throws Exception {
        ActivityController<Activity1> c = Robolectric.buildActivity(Activity1.class, partida(4, 1)).setup();
        Activity1 a = jugada(c.get());
        String posicion = a.j.guarda();
        // Pausing and stopping without finishing imitates the process dying in the middle of a
        // game.
        c.pause().stop(); // the app dies here

        MainActivity m = MainActivityTest.menu();
        // The menu's recovery prompt is accepted; the started game carries Cargar false and no
        // Njugs, yet guarda still matches.
        responde(AlertDialog.BUTTON_POSITIVE);
        IntentForResult r = MainActivityTest.started(m, 100);
        assertFalse(r.intent.getBooleanExtra("Cargar", true));
        assertFalse(r.intent.hasExtra("Njugs"));
        assertEquals(posicion, abre(r.intent).j.guarda());
    }

    @Test
    public void aRecreatedScreenGoesOnWithTheGameInPlay() {
        // A stored game is needed so the Cargar true round has something to load.
        prefs().edit().putString("partida", new juego(2, 1, null).guarda()).commit();
        for (boolean cargar : new boolean[] {false, true}) {
            ActivityController<Activity1> c = Robolectric.buildActivity(Activity1.class,
                    partida(2, 1).putExtra("Cargar", cargar)).setup();
            Activity1 a = jugada(c.get());
            // vel is raised both in prefs and on the live activity, so neither copy lets the CPU
            // play during recreate; it is set back to 0 at the end of each round.
            prefs().edit().putInt("vel", 60000).commit(); // no CPU move while the screen turns
            a.vel = 60000;
            tapa(a); // a card on the table
            String posicion = a.j.guarda();
            Activity1 b = c.recreate().get();
            assertNotSame(a, b);
            assertEquals(posicion, b.j.guarda());
            assertEquals(Activity1Test.texto(a, R.id.marcador), Activity1Test.texto(b, R.id.marcador));
            prefs().edit().putInt("vel", 0).commit();
        }
    }

    @Test
    public void decliningTheSaveOrTheRecoveryKeepsNothing() throws Exception {
        Activity1 a = jugada(abre(partida(2, 2)));
        a.onBackPressed();
        responde(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
        assertEquals(0, prefs().getInt("ncartas", 0));
        assertEquals(0, prefs().getInt("Rootncartas", 0));

        // This game is never finished, so the next menu finds it as an unfinished game and asks
        // about recovery.
        jugada(abre(partida(2, 1))); // the app dies in this one
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        responde(AlertDialog.BUTTON_NEGATIVE);
        assertNull(MainActivityTest.started(c.get(), 100));
        assertEquals(0, prefs().getInt("Rootncartas", 0));
        // After the prompt is declined, a pause and resume of the menu must not show it again.
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aWonHandAndMatchShowInRecords() throws Exception {
        Activity1 a = Activity1Test.ganada(0);
        // Seat 0 is put one round short of nrondas with 101 points, so avanza and the b101 click
        // end the match (finpartida) and remove the saved game.
        a.j.rondas[0] = a.j.nrondas - 1;
        a.j.puntos[0] = 101;
        a.avanza();
        a.findViewById(R.id.b101).performClick();
        assertTrue(a.j.finpartida);
        assertEquals(0, prefs().getInt("ncartas", 0));

        MainActivity m = MainActivityTest.menu();
        m.findViewById(R.id.RelativeLayout5).performClick();
        records1 r = Robolectric.buildActivity(records1.class, MainActivityTest.started(m, 0).intent).setup().get();
        // One match and one hand were played and both were won, so each of these four fields shows
        // 1.
        for (int id : new int[] {R.id.tvnpar, R.id.tvpargan, R.id.tvnman, R.id.tvmangan}) {
            assertEquals("1", ((TextView) r.findViewById(id)).getText().toString());
        }
        assertEquals("0", ((TextView) r.findViewById(R.id.tvparper)).getText().toString());
        assertTrue(((TextView) r.findViewById(R.id.tvmejman)).getText().toString().startsWith(a.j.puntos[0] + " - "));
    }

    @Test
    public void theAdValuesAreHandedBackToTheMenu() throws Exception {
        MainActivity m = MainActivityTest.menu();
        m.findViewById(R.id.mhabanero).performClick();
        IntentForResult r = MainActivityTest.started(m, 8000);
        Activity1 a = abre(r.intent.putExtra("Anuncioex", true));
        a.onBackPressed();
        responde(AlertDialog.BUTTON_NEGATIVE);
        // The cancelled result is handed back for the same request intent; the menu must end with
        // anuncioex true and the static anuncioi at 0.
        shadowOf(m).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, MainActivity.anuncioi);
        assertTrue(m.anuncioex);
    }
}
