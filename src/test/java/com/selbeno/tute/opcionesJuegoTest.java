/*
 * Robolectric tests with native graphics. Each test stores chosen preferences, opens a game
 * through helpers statically imported from Activity1Test, and checks what the game screen shows or
 * does. The checks cover CPU pacing, card size and backs, table colour, scoreboard lines, cante
 * toasts, animation and sound, seat layout, hand order, names and automatic moves. con is the
 * common entry point: it clears the stored preferences, sets vel to 0 unless another value is
 * given, writes each key with its value's type and returns partida's intent.
 */
package com.selbeno.tute;

import static android.widget.RelativeLayout.*;
import static com.selbeno.tute.Activity1Test.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.*;
import android.graphics.drawable.*;
import android.os.SystemClock;
import android.view.View;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.*;

/** Each key of "What the game shows" (../shared/rules.md), stored before a game starts, as the game shows it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class opcionesJuegoTest {

    /** Stores only these keys (and vel 0 unless given): the intent of a game of njugs players. */
    static Intent con(int njugs, Object... kv) {
        // clear drops keys left by an earlier test. vel 0 is written first so that a vel given in
        // kv overwrites it.
        SharedPreferences.Editor e = prefs().edit().clear().putInt("vel", 0);
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            // Integers and booleans keep their type; any other value is cast to String, so another
            // type throws ClassCastException.
            if (v instanceof Integer) e.putInt(k, (Integer) v);
            else if (v instanceof Boolean) e.putBoolean(k, (Boolean) v);
            else e.putString(k, (String) v);
        }
        // commit writes at once, so the values are stored before the game reads them.
        e.commit();
        return partida(njugs, 1);
    }

    static Bitmap imagen(Activity1 a, int id) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    static int lineas(Activity1 a, int id) {
        // Counts lines by splitting on newlines; split drops trailing empty strings, so a final
        // newline adds no line.
        return texto(a, id).split("\n").length;
    }

    @Test
    public void velPacesTheCpu() {
        Activity1 a = abre(con(2, "vel", 2000));
        // If seat 0 is on turn, a tap comes first so that seat 1 is the one to move.
        if (a.j.turno == 0) tapa(a);
        // At vel 2000, seat 1 has still not played after 1490 ms but has played after 2090 ms.
        idle(1490);
        assertEquals(-1, a.j.mesa[1]);
        idle(600);
        assertTrue(a.j.mesa[1] >= 0);
    }

    @Test
    public void cardSizeBacksTableAndNumbers() {
        int auto = abre(con(2)).altoc;
        // "50" halves the automatic height. "Original" gives 351 and 110 with LD, and a Height
        // extra of 400 leaves the HD original at 351.
        assertEquals(auto / 2, abre(con(2, "TCarta", "50")).altoc);
        assertEquals(351, abre(con(2, "TCarta", "Original")).altoc);
        assertEquals(110, abre(con(2, "TCarta", "Original", "CartasHD", "LD")).altoc);
        assertEquals(351, abre(con(2, "TCarta", "Original", "CartasHD", "HD").putExtra("Height", 400)).altoc);

        Activity1 a = abre(con(2, "cdorso", 2, "ctapete", 4));
        Bitmap d = imagen(a, R.id.monton), png = BitmapFactory.decodeResource(a.getResources(), R.drawable.bazulesp);
        int w = d.getWidth() / 2, h = d.getHeight() / 2;
        // A corner pixel of the stock image matches the back drawable, while its centre differs
        // because the drawing is painted over it; with nofiligrana the centre matches too.
        assertEquals(png.getPixel(2, 2), d.getPixel(1, 1));
        assertNotEquals(png.getPixel(2, 2), d.getPixel(w, h)); // the drawing
        assertEquals(Color.rgb(90, 28, 49), ((ColorDrawable) a.findViewById(R.id.tapete).getBackground()).getColor());
        a = abre(con(2, "cdorso", 5, "nofiligrana", true, "CartasHD", "LD"));
        d = imagen(a, R.id.monton);
        png = BitmapFactory.decodeResource(a.getResources(), R.drawable.fvioleta);
        assertEquals(png.getPixel(2, 2), d.getPixel(1, 1));
        assertEquals(png.getPixel(2, 2), d.getPixel(d.getWidth() / 2, d.getHeight() / 2));

        // numgrandes off leaves fewer non-white pixels on the same card face.
        assertTrue(tinta(abre(con(2)).cara(5)) > tinta(abre(con(2, "numgrandes", false)).cara(5)));
    }

    /** The pixels of a card face that are not white. */
    static int tinta(Bitmap b) {
        // The one-pixel border on each side is skipped, so any frame drawn there is not counted.
        int n = 0;
        for (int x = 1; x < b.getWidth() - 1; x++)
            for (int y = 1; y < b.getHeight() - 1; y++) if (b.getPixel(x, y) != Color.WHITE) n++;
        return n;
    }

    @Test
    public void scoreboard() {
        Activity1 a = abre(con(2, "mosncartas", 0));
        // mosncartas 0 hides the stock count. With 2, the stock size shows and the opponent's hand
        // size appears in brackets under the name.
        assertEquals(View.GONE, a.findViewById(R.id.nmonton).getVisibility());
        a = abre(con(2, "mosncartas", 2));
        assertEquals(Integer.toString(a.j.monton.size()), texto(a, R.id.nmonton));
        assertEquals("(" + a.j.mano[1].size() + ")", texto(a, R.id.nombre1));
        assertTrue(texto(abre(con(2)), R.id.marcador).contains("Rondas"));
        for (int m = 0; m <= 3; m++) {
            a = abre(con(2, "mospun", m, "mospar", false));
            // With mospar off, mospun m gives 1 scoreboard line for m below 2 and m lines
            // otherwise.
            assertEquals(m < 2 ? 1 : m, lineas(a, R.id.marcador));
            a.j.gana101 = true;
            a.j.puntos[0] = 101;
            a.j.reclamar101(0);
            a.avanza();
            // After a 101 claim ends the hand, the scoreboard has 1 line for m 0 and max(2, m)
            // otherwise, shows no Rondas text, and the points message appears only when m > 0.
            assertEquals(m == 0 ? 1 : Math.max(2, m), lineas(a, R.id.marcador));
            assertFalse(texto(a, R.id.marcador).contains("Rondas") || texto(a, R.id.mensaje).contains("Rondas"));
            assertEquals(m > 0, texto(a, R.id.mensaje).contains("Puntos: 101 - "));
        }
        for (boolean on : new boolean[] {true, false}) {
            // With marind on, the four-player scoreboard lists every seat as name: points.
            a = abre(con(4, "marind", on));
            for (int s = 0; s < 4; s++)
                assertEquals(on, texto(a, R.id.marcador).contains(a.nombre(s) + ": " + a.j.puntosjug[s]));
        }
    }

    @Test
    public void cantesAnimationAndSound() {
        for (boolean on : new boolean[] {true, false}) {
            con(2, "moscantes", on, "animacion", on, "sonido", on, "PTutes2", 0); // no tute ends the hand
            Activity1 a = ganada(2);
            juego j = a.j;
            // The CPU, not the user, holds the king and the horse of trumps and has won the trick.
            List<Integer> kc = Arrays.asList(j.palotriunfo * 10 + 8, j.palotriunfo * 10 + 9);
            j.mano[0].removeAll(kc);
            // Two of seat 1's cards take the place of the removed king and horse, so both hands
            // keep their sizes.
            j.mano[0].addAll(j.mano[1].subList(0, 2));
            j.mano[1].subList(0, 2).clear();
            j.mano[1].addAll(kc);
            // Seat 1 now holds the won trick and the turn, so avanza lets the CPU sing.
            j.ganabaza = j.sale = j.turno = 1;
            // Counts are taken before the step, so only toasts and tones from this step are
            // compared.
            int toasts = ShadowToast.shownToastCount(), tonos = ShadowToneGenerator.getPlayedTones().size();
            a.avanza();
            assertTrue(j.cantado[j.palotriunfo]);
            assertEquals(on, ShadowToast.shownToastCount() > toasts);
            a.paso(); // the CPU plays (the looper would also run the animation to its end)
            assertTrue(j.mesa[1] >= 0);
            assertEquals(on, a.findViewById(R.id.mesa1).getAnimation() != null);
            assertEquals(on, ShadowToneGenerator.getPlayedTones().size() > tonos);
        }
    }

    static int regla(Activity1 a, int s, int regla) {
        // Reads one RelativeLayout rule of seat s's view. A non-zero value means the rule is set,
        // so a product of rules is non-zero only when every rule is set.
        return ((LayoutParams) a.findViewById(a.id("jug", s)).getLayoutParams()).getRules()[regla];
    }

    @Test
    public void seatsHandAndNames() {
        Activity1 a = abre(con(4));
        assertNotEquals(0, regla(a, 1, ALIGN_PARENT_RIGHT) * regla(a, 1, CENTER_VERTICAL) * regla(a, 3, ALIGN_PARENT_LEFT));
        a = abre(con(4, "PSentidoreloj", true));
        assertNotEquals(0, regla(a, 1, ALIGN_PARENT_LEFT) * regla(a, 1, CENTER_VERTICAL) * regla(a, 3, ALIGN_PARENT_RIGHT));
        a = abre(con(4, "rombo4jug", false));
        for (int s = 1; s <= 3; s++) assertNotEquals(0, regla(a, s, ALIGN_PARENT_TOP));
        assertNotEquals(0, regla(a, 1, ALIGN_PARENT_RIGHT) * regla(a, 3, ALIGN_PARENT_LEFT));

        a = abre(con(2));
        // By default cards overlap through a negative left margin, and the hand is shown in dealt
        // order.
        assertTrue(((LinearLayout.LayoutParams) a.findViewById(R.id.carta1).getLayoutParams()).leftMargin < 0);
        assertEquals(a.j.mano[0], a.vista);
        a = abre(con(2, "solapar", false, "TCarta", "Original"));
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) a.findViewById(R.id.carta1).getLayoutParams();
        assertEquals(0, lp.leftMargin);
        // Without overlap at the original size, the whole row of cards must fit in 480 pixels.
        assertTrue(lp.width * a.vista.size() <= 480);
        a = abre(con(2, "ordenar", true));
        List<Integer> o = new ArrayList<>(a.j.mano[0]);
        // ordenar sorts the hand by suit, then by strength from highest to lowest.
        o.sort(Comparator.comparing(juego::palo).thenComparing(c -> -juego.fuerza(c)));
        assertEquals(o, a.vista);

        // With vnombres on, an empty name falls back to Tú, a stored name shows, and an unset one
        // reads CPU 2; with vnombres off, seat 1's name view is gone.
        a = abre(con(4, "vnombres", true, "opcnombres0", "", "opcnombres1", "Ana"));
        assertEquals("Tú", texto(a, R.id.nombre0));
        assertEquals("Ana", texto(a, R.id.nombre1));
        assertEquals("CPU 2", texto(a, R.id.nombre2));
        a = abre(con(4, "opcnombres1", "Ana"));
        assertEquals(View.GONE, a.findViewById(R.id.nombre1).getVisibility());
    }

    @Test
    public void automaticMoves() {
        con(2, "autocambia", true);
        Activity1 a = ganada(1);
        // autocambia makes the exchange with no action from the user, so triunfo changes to the
        // exchanged card.
        assertEquals(a.j.palotriunfo * 10 + 6, a.j.triunfo);
        con(2, "auto101", true);
        a = ganada(0);
        a.j.puntos[0] = 101;
        // auto101 makes avanza claim 101 once seat 0 has reached it.
        a.avanza();
        assertEquals("101", a.j.motivo);

        // radio51 sings at once, radio50 with its message while play waits, radio52 leaves it to the button.
        for (int radio = 50; radio <= 52; radio++) {
            con(2, "autocantes", radio < 52, "autocrap", radio != 50, "moscantes", false, "PTutes2", 0);
            a = ganada(2);
            juego j = a.j;
            assertEquals(radio < 52, j.cantado[j.palotriunfo]);
            assertEquals(radio == 52, a.findViewById(R.id.bcante).getVisibility() == View.VISIBLE);
            if (radio < 52) assertTrue(ShadowToast.getTextOfLatestToast().matches("Cante de 40 en .*: Tú"));
            tapa(a);
            // With radio50, the first tap plays nothing because pausa still lies ahead of the
            // clock; after Activity1.PAUSA ms, a second tap plays the card.
            assertEquals(radio == 50, j.mesa[0] < 0);
            assertEquals(radio == 50, a.pausa > SystemClock.uptimeMillis());
            if (radio == 50) {
                idle(Activity1.PAUSA);
                tapa(a);
                assertTrue(j.mesa[0] >= 0);
            }
        }
    }
}
