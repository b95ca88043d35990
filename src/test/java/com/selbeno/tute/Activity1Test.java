/*
 * Robolectric tests that drive the game screen Activity1 by taps on its views and check the state
 * of its juego field j against what the screen shows. Most tests start Activity1 from the intent
 * partida builds; one starts it from the intent the menu really sent. abre runs the lifecycle and
 * then moves the main looper's clock, so queued posts run without real waiting. tapa and juegamano
 * play legal cards for seat 0 until j.finmano, while ganada rearranges the cards into a position
 * where the cante and trump-exchange buttons apply. Before each test, "vel" is stored as 0; the
 * demo test stores 100 instead.
 */
package com.selbeno.tute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The game, started as MainActivity starts it, played by taps. */
@RunWith(RobolectricTestRunner.class)
public class Activity1Test {

    /**
     * Mode 0 is Context.MODE_PRIVATE; this is the store whose "vel" value the tests set.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Tute", 0);
    }

    @Before
    public void rapido() {
        // commit() writes synchronously, so the value is stored before any activity is built.
        prefs().edit().putInt("vel", 0).commit();
    }

    /** The intent MainActivity.initpartida builds. */
    static Intent partida(int njugs, int tipotute) {
        // The same extras the menu's game buttons send, as MainActivityTest checks, with the
        // screen size fixed at 480 by 800.
        return new Intent(RuntimeEnvironment.getApplication(), Activity1.class).putExtra("Cargar", false)
                .putExtra("Demo", false).putExtra("Njugs", njugs).putExtra("Tipotute", tipotute)
                .putExtra("Height", 800).putExtra("Width", 480).putExtra("StatusBar", 24)
                .putExtra("Anuncioi", 0).putExtra("Anunciof", false).putExtra("Anuncioex", false);
    }

    static Activity1 abre(Intent i) {
        // setup() takes the activity through create, start and resume; idle(10) then runs whatever
        // it posted for the first 10 ms.
        Activity1 a = Robolectric.buildActivity(Activity1.class, i).setup().get();
        idle(10);
        return a;
    }

    static void idle(long ms) {
        // idleFor moves the main looper's clock forward by ms and runs every task that comes due,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the user's first card that the rules allow, as shown on the table. */
    static void tapa(Activity1 a) {
        // Scans a.vista, the order shown on the table, because view i is looked up through
        // a.id("carta", i); if no card is allowed, nothing is tapped.
        for (int i = 0; i < a.vista.size(); i++) {
            if (a.j.permitida(0, a.vista.get(i))) {
                a.findViewById(a.id("carta", i)).performClick();
                return;
            }
        }
    }

    /** Plays the hand by taps until it ends. */
    static void juegamano(Activity1 a) {
        // Taps only when seat 0 is to play and the trick isn't full; otherwise the clock moves so
        // the other seats play. The cap is 500 steps of 10 ms, after which the assertion fails.
        for (int n = 0; n < 500 && !a.j.finmano; n++) {
            if (a.j.turno == 0 && !a.j.bazacompleta()) tapa(a);
            idle(10);
        }
        assertTrue(a.j.finmano);
    }

    static String texto(Activity1 a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void twoPlayerHandPlayedByTapsFromTheMenu() throws Exception {
        MainActivity m = MainActivityTest.menu();
        m.findViewById(R.id.mclasico2).performClick();
        // Builds the game from the exact intent the menu started, after waiting up to 8 s of real
        // time.
        Activity1 a = abre(MainActivityTest.started(m, 8000).intent);
        assertEquals(8, a.j.mano[0].size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.carta7).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.triunfo).getVisibility());
        juegamano(a);
        int[] p = a.j.puntos;
        // The end-of-hand message must name the hand's points and the rounds won by each side.
        assertTrue(texto(a, R.id.mensaje).startsWith("Gana la mano: "));
        assertTrue(texto(a, R.id.mensaje).contains(p[0] + " - " + p[1]));
        assertTrue(texto(a, R.id.mensaje).contains(a.j.rondas[0] + " - " + a.j.rondas[1]));
        View seguir = a.findViewById(R.id.bseguir);
        assertEquals(View.VISIBLE, seguir.getVisibility());
        // bseguir deals the next hand, so finmano clears and nmano goes from 0 to 1.
        seguir.performClick();
        assertFalse(a.j.finmano);
        assertEquals(1, a.j.nmano);
    }

    @Test
    public void fourPlayerHand() {
        Activity1 a = abre(partida(4, 1));
        assertEquals(10, a.j.mano[0].size());
        for (int s = 1; s < 4; s++) {
            assertEquals(View.VISIBLE, a.findViewById(a.id("jug", s)).getVisibility());
        }
        juegamano(a);
        // Passes either when the two bazas counters add up to all 10 tricks or when the hand ended
        // with motivo "tute".
        assertTrue(a.j.bazas[0] + a.j.bazas[1] == 10 || a.j.motivo.equals("tute"));
    }

    @Test
    public void aCardTheFollowRuleForbidsIsRefused() {
        Activity1 a = abre(partida(4, 1));
        // Plays up to 3000 steps, pressing bseguir between hands, until seat 0 is to play and
        // holds a card that permitida rejects.
        for (int n = 0; n < 3000; n++) {
            juego j = a.j;
            if (j.finmano) a.findViewById(R.id.bseguir).performClick();
            if (j.turno == 0 && !j.bazacompleta()) {
                for (int i = 0; i < a.vista.size(); i++) {
                    if (!j.permitida(0, a.vista.get(i))) {
                        // A copy taken before the tap, so the hand can be compared afterwards.
                        ArrayList<Integer> antes = new ArrayList<>(j.mano[0]);
                        a.findViewById(a.id("carta", i)).performClick();
                        idle(10);
                        // The refusal must show the j_nopermitida toast and leave the hand, the
                        // empty table slot (-1) and the turn as they were.
                        assertEquals(a.getString(R.string.j_nopermitida), ShadowToast.getTextOfLatestToast());
                        assertEquals(antes, j.mano[0]);
                        assertEquals(-1, j.mesa[0]);
                        assertEquals(0, j.turno);
                        return;
                    }
                }
                // No forbidden card this time, so a legal one is played to move the game on.
                tapa(a);
            }
            idle(10);
        }
        throw new AssertionError("no forbidden card came up");
    }

    /** The user has won the last trick and holds the king, the horse and the 7 of trumps. */
    static Activity1 ganada(int tipotute) {
        Activity1 a = abre(partida(2, tipotute));
        juego j = a.j;
        while (j.turno != 0 || j.bazacompleta()) idle(10);
        // t is the trump suit times 10. The user gets t+6, t+8 and t+9, and t+3 becomes the
        // face-up trump.
        int t = j.palotriunfo * 10;
        List<Integer> mias = Arrays.asList(t + 6, t + 8, t + 9);
        // Each of these cards is first taken out of both hands and the pile, so every one of them
        // exists only once.
        for (List<Integer> l : Arrays.asList(j.mano[0], j.mano[1], j.monton)) {
            l.removeAll(mias);
            l.remove(Integer.valueOf(t + 3));
        }
        j.mano[0].removeIf(c -> c % 10 >= 8); // no other king or horse, so no other cante
        while (j.mano[0].size() > 5) j.mano[0].remove(0);
        j.mano[0].addAll(mias);
        j.monton.add(t + 3);
        j.triunfo = t + 3;
        Arrays.fill(j.mesa, -1);
        // Seat 0 leads, and seat 0 counts as the winner of the last trick.
        j.sale = j.turno = j.ganabaza = 0;
        // Lets the activity act on the rearranged state; the button checks that follow depend on
        // it.
        a.avanza();
        return a;
    }

    @Test
    public void buttonsOfferOnlyWhatTheRulesAllow() {
        Activity1 a = ganada(1);
        juego j = a.j;
        assertEquals(View.VISIBLE, a.findViewById(R.id.bcante).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.bcambiar).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btute).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.b101).getVisibility());
        int antes = j.puntos[0];
        a.findViewById(R.id.bcante).performClick();
        // A cante in trumps adds 40 points.
        assertEquals(antes + 40, j.puntos[0]);
        assertEquals(View.GONE, a.findViewById(R.id.bcante).getVisibility());
        a.findViewById(R.id.bcambiar).performClick();
        // The exchange puts t+6 face up in place of t+3.
        assertEquals(j.palotriunfo * 10 + 6, j.triunfo);
        assertEquals(View.GONE, a.findViewById(R.id.bcambiar).getVisibility());
        // Clásico has no 101 claim; habanero does.
        j.puntos[0] = 101;
        a.avanza();
        assertEquals(View.GONE, a.findViewById(R.id.b101).getVisibility());
        j.gana101 = true;
        a.avanza();
        a.findViewById(R.id.b101).performClick();
        assertTrue(j.finmano);
        assertEquals("101", j.motivo);
    }

    @Test
    public void theEndOfTheMatchSaysWhoWonAndBackLeadsToTheMenu() {
        Activity1 a = ganada(0);
        // One round short of nrondas, so winning this hand by the 101 claim ends the match.
        a.j.rondas[0] = a.j.nrondas - 1;
        a.j.puntos[0] = 101;
        a.avanza();
        a.findViewById(R.id.b101).performClick();
        assertTrue(a.j.finpartida);
        assertEquals(a.getString(R.string.j_ganas), texto(a, R.id.mensaje));
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void aDemoPlaysItself() {
        // Overrides the 0 that rapido stored.
        prefs().edit().putInt("vel", 100).commit();
        Activity1 a = abre(new Intent(RuntimeEnvironment.getApplication(), Activity1.class)
                .putExtra("Cargar", false).putExtra("Demo", true));
        // Waits up to 1000 steps of 50 ms for the demo to finish its first hand with no taps.
        for (int n = 0; n < 1000 && a.j.nmano == 0; n++) idle(50);
        assertEquals(1, a.j.nmano);
        // 1.1 s later the next hand must have begun by itself.
        idle(1100);
        assertFalse(a.j.finmano);
    }
}
