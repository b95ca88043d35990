/*
 * Plain JUnit tests of the game engine juego, with no Android. Helpers build a game and then
 * overwrite its trump, stock and hands so that each trick is fixed, with seat 0 leading. Tests
 * call jugar for each card and recoger to close a trick. They then read public fields such as
 * puntos, bazas, mano, mesa and turno to check trick winners, the cards permitidas allows, cantes,
 * the exchange of the seven, the 101 claim, rounds per hand and the end of the game. Later tests
 * deal real games from a seeded Random and let mejorcante and elige play whole hands. A string
 * saved by guarda must load back through carga and save to the same string.
 */
package com.selbeno.tute;

import static org.junit.Assert.*;

import java.util.*;
import org.junit.Test;

public class juegoTest {
    static final int O = 0, C = 1, E = 2, B = 3; // oros, copas, espadas, bastos

    // card of suit p and number n (1..7, 10, 11, 12)
    static int c(int p, int n) {
        // A card's code is p*10 plus the position of n in juego.NUM, so if n sits at index 4, suit
        // 1 gives 14. A number absent from NUM throws.
        for (int i = 0; i < 10; i++) if (juego.NUM[i] == n) return p * 10 + i;
        throw new IllegalArgumentException();
    }

    /**
     * Reads arguments as alternating key and value. An odd count throws on the missing value, and
     * a repeated key keeps its last value.
     */
    static Map<String, Object> prefs(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // game with these hands and stock (trump card last); seat 0 leads
    static juego pon(int njug, Map<String, Object> p, int triunfo, int[] stock, int[]... manos) {
        // The seeded game is built only to get its structure; trump, stock, hands and turn are
        // replaced below.
        juego j = new juego(njug, njug == 2 ? 2 : 1, p, new Random(3));
        j.triunfo = triunfo;
        // palotriunfo is kept in step with triunfo by hand, since only fields are assigned here.
        j.palotriunfo = juego.palo(triunfo);
        // The stock keeps the given order, so the trump card passed last is the last one drawn, as
        // ganadorDeLaBaza checks.
        j.monton = new ArrayList<>();
        for (int x : stock) j.monton.add(x);
        for (int s = 0; s < njug; s++) {
            j.mano[s] = new ArrayList<>();
            for (int x : manos[s]) j.mano[s].add(x);
        }
        // Setting both sale and turno makes seat 0 the one whose card the first jugar takes.
        j.sale = j.turno = 0;
        return j;
    }

    /**
     * Plays the cards in order from the seat on turn and returns what recoger returns, which the
     * tests read as the seat that won the trick.
     */
    static int baza(juego j, int... cartas) {
        for (int x : cartas) j.jugar(x);
        return j.recoger();
    }

    @Test
    public void ganadorDeLaBaza() {
        int[] st = {c(B, 4), c(O, 5)}; // oros trumps
        juego j = pon(2, prefs(), c(O, 5), st, new int[]{c(C, 2)}, new int[]{c(C, 1)});
        assertEquals(1, baza(j, c(C, 2), c(C, 1))); // higher of the suit led
        // The trick's value, 11 here, goes to the winner, seat 1.
        assertEquals(11, j.puntos[1]);
        assertEquals(Arrays.asList(c(B, 4)), j.mano[1]); // winner drew first
        assertEquals(Arrays.asList(c(O, 5)), j.mano[0]); // turned-up card last
        // The trick's winner leads the next trick.
        assertEquals(1, j.turno);

        j = pon(2, prefs(), c(O, 5), st, new int[]{c(C, 1)}, new int[]{c(O, 2)});
        assertEquals(1, baza(j, c(C, 1), c(O, 2))); // trump beats
        j = pon(2, prefs(), c(O, 5), st, new int[]{c(C, 2)}, new int[]{c(E, 1)});
        assertEquals(0, baza(j, c(C, 2), c(E, 1))); // off-suit loses
    }

    @Test
    public void conMontonTodoValeSinMontonSeAsiste() {
        Map<String, Object> p = prefs("PAsistir", false);
        int[] a = {c(C, 2)}, b = {c(C, 4), c(E, 1), c(O, 2)};
        // With PAsistir off and cards left in the stock, every card in seat 1's hand is allowed.
        juego j = pon(2, p, c(O, 5), new int[]{c(B, 4), c(O, 5)}, a, b);
        j.jugar(c(C, 2));
        assertEquals(3, j.permitidas(1).size()); // stock lasts: anything
        // An empty stock brings in the follow-suit rule even with PAsistir off.
        j = pon(2, p, c(O, 5), new int[0], a, b);
        j.jugar(c(C, 2));
        assertEquals(Arrays.asList(c(C, 4)), j.permitidas(1)); // follow suit
        // An illegal card throws IllegalArgumentException and leaves seat 1's table slot at -1,
        // meaning no card played.
        try {
            j.jugar(c(O, 2));
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals(-1, j.mesa[1]);
        }
        j = pon(2, p, c(O, 5), new int[0], new int[]{c(C, 1)}, new int[]{c(C, 4), c(C, 3)});
        j.jugar(c(C, 1));
        assertEquals(2, j.permitidas(1).size()); // no need to beat
        j = pon(2, p, c(O, 5), new int[0], a, new int[]{c(E, 1), c(O, 2)});
        j.jugar(c(C, 2));
        assertEquals(2, j.permitidas(1).size()); // void: anything without asistir
    }

    @Test
    public void asistirObligaAMatarFallarYMontar() {
        // Empty preferences here give the must-beat rule, so asistir is on by default.
        juego j = pon(2, prefs(), c(O, 5), new int[0], new int[]{c(C, 5)}, new int[]{c(C, 4), c(C, 3), c(O, 2)});
        j.jugar(c(C, 5));
        assertEquals(Arrays.asList(c(C, 3)), j.permitidas(1)); // must beat
        j = pon(2, prefs(), c(O, 5), new int[0], new int[]{c(C, 5)}, new int[]{c(E, 1), c(O, 2), c(O, 4)});
        j.jugar(c(C, 5));
        assertEquals(Arrays.asList(c(O, 2), c(O, 4)), j.permitidas(1)); // void: must trump
        // 4 players: seat 1 trumps, seat 2 must over-trump, seat 3 cannot and plays any trump
        int[][] m = {{c(C, 5), c(B, 2)}, {c(O, 4), c(B, 3)}, {c(O, 2), c(O, 12), c(E, 1)},
                {c(O, 10), c(O, 7), c(E, 2)}};
        j = pon(4, prefs(), c(O, 6), new int[0], m);
        j.jugar(c(C, 5));
        j.jugar(c(O, 4));
        // Only the 12 is allowed because seat 2 must beat seat 1's 4 of trumps, and the 2 of
        // trumps is not accepted as beating it.
        assertEquals(Arrays.asList(c(O, 12)), j.permitidas(2));
        j.jugar(c(O, 12));
        assertEquals(Arrays.asList(c(O, 10), c(O, 7)), j.permitidas(3));
        // a trump took the trick: following suit needs no beating
        j = pon(4, prefs(), c(O, 6), new int[0], new int[]{c(C, 5)}, new int[]{c(O, 4)},
                new int[]{c(C, 4), c(C, 1)}, new int[]{c(B, 1)});
        j.jugar(c(C, 5));
        j.jugar(c(O, 4));
        // Both copas are allowed because a trump already holds the trick.
        assertEquals(2, j.permitidas(2).size());
    }

    @Test
    public void cantesTrasGanarBaza() {
        int[] st = {c(B, 4), c(B, 5), c(E, 6), c(O, 5)};
        int[] m0 = {c(C, 1), c(O, 11), c(O, 12), c(C, 11), c(C, 12), c(B, 11), c(B, 12)};
        int[] m1 = {c(C, 2), c(E, 11), c(E, 12)};
        // Seat 0 holds the 11 and 12 of oros, copas and bastos, and seat 1 holds the pair in
        // espadas but loses the first trick.
        juego j = pon(2, prefs(), c(O, 5), st, m0, m1);
        assertTrue(j.cantes(0).isEmpty()); // no trick won yet
        baza(j, c(C, 1), c(C, 2));
        assertTrue(j.cantes(1).isEmpty()); // only the side that won the trick
        assertEquals(Arrays.asList(O, C, B), j.cantes(0));
        // By default a cante in the trump suit is worth 40 and one in another suit 20.
        assertEquals(40, j.cantar(0, O));
        assertEquals(20, j.cantar(0, C));
        assertEquals(Arrays.asList(B), j.cantes(0)); // each suit once a hand
        assertEquals(60, j.puntoscantes[0]);
        // Cante points go both into puntoscantes and into puntos, here on top of the trick's 11.
        assertEquals(11 + 60, j.puntos[0]);
        j.jugar(c(B, 4));
        assertTrue(j.cantes(0).isEmpty()); // window closed by the next card

        // PCantar40 off lowers the trump cante to 20, and PCantesim off allows only one cante in
        // each trick's window.
        j = pon(2, prefs("PCantar40", false, "PCantesim", false), c(O, 5), st, m0, m1);
        baza(j, c(C, 1), c(C, 2));
        assertEquals(20, j.cantar(0, O)); // 20 in trumps when cantar40 off
        assertTrue(j.cantes(0).isEmpty()); // one per trick

        // A hand with four 12s. A 4 in a cantes list stands for the tute rather than a suit, as
        // tuteSegunTutes shows.
        int[] reyes = {c(O, 12), c(C, 12), c(E, 12), c(B, 12), c(O, 11), c(C, 1)};
        j = pon(2, prefs("PCantecom", false), c(O, 5), st, reyes, m1);
        baza(j, c(C, 1), c(C, 2));
        assertEquals(Arrays.asList(4), j.cantes(0)); // no cante, but the tute counts
    }

    @Test
    public void tuteSegunTutes() {
        int[] reyes = {c(O, 12), c(C, 12), c(E, 12), c(B, 12), c(C, 1)};
        // PTutes2 of 0 offers no tute. A value of 1 lets the tute win the hand, and 2 also ends
        // the game. In every case the reason is "tute".
        for (int t = 0; t < 3; t++) {
            juego j = pon(2, prefs("PTutes2", t), c(O, 5), new int[]{c(B, 4), c(O, 5)},
                    reyes, new int[]{c(C, 2)});
            baza(j, c(C, 1), c(C, 2));
            assertEquals(t > 0, j.cantes(0).contains(4));
            if (t == 0) continue;
            j.cantar(0, 4);
            assertTrue(j.finmano);
            assertEquals(0, j.ganamano);
            assertEquals(t == 2, j.finpartida);
            assertEquals("tute", j.motivo);
        }
    }

    @Test
    public void cambioDelSiete() {
        // Seat 1 holds the 7 of oros, the trump suit, and the turned-up card is the 5.
        int[] st = {c(B, 4), c(B, 5), c(B, 6), c(B, 7), c(O, 5)};
        int[] m0 = {c(C, 1), c(C, 4)}, m1 = {c(C, 2), c(C, 3), c(O, 7)};
        juego j = pon(2, prefs(), c(O, 5), st, m0, m1);
        assertFalse(j.puedecambiar(1)); // not before the first trick
        j = pon(2, prefs("PCambiai", true), c(O, 5), st, m0, m1);
        baza(j, c(C, 1), c(C, 2));
        assertFalse(j.puedecambiar(1)); // the other side won the trick
        baza(j, c(C, 4), c(C, 3));
        // Seat 1 won the second trick, so the 7 replaces the 5 both as triunfo and as the last
        // stock card, and the 5 goes into seat 1's hand.
        j.cambiar(1);
        assertEquals(c(O, 7), j.triunfo);
        assertEquals(c(O, 7), (int) j.monton.get(j.monton.size() - 1));
        assertTrue(j.mano[1].contains(c(O, 5)));
        j = pon(2, prefs("PCambiai", true), c(O, 5), st, m0, m1);
        assertTrue(j.puedecambiar(1)); // cambiai: before the first trick
        j.monton.clear();
        assertFalse(j.puedecambiar(1)); // stock empty
    }

    @Test
    public void reclamar101() {
        juego j = pon(2, prefs("PGana101", true), c(O, 5), new int[0], new int[]{c(C, 1)}, new int[]{c(C, 2)});
        j.puntos[0] = 100;
        // 100 points are not enough; the claim needs 101.
        assertFalse(j.puede101(0));
        j.puntos[0] = 101;
        // Seat 0's points do not let seat 1 claim.
        assertFalse(j.puede101(1));
        j.reclamar101(0);
        assertTrue(j.finmano);
        assertEquals(0, j.ganamano);
        assertEquals("101", j.motivo);
        j = pon(2, prefs(), c(O, 5), new int[0], new int[]{c(C, 1)}, new int[]{c(C, 2)});
        j.puntos[0] = 120;
        assertFalse(j.puede101(0)); // gana101 off
    }

    // rounds of a played-out hand (negative: side 1's); side 1 has pperd points, bperd tricks
    static int rondas(Map<String, Object> p, int pperd, int bperd, boolean ult0) {
        // Hands and stock are empty. The two sides are then set to 130 points and 20 tricks in
        // all, the full count of a two-player hand as manoCompletaPorLaCpu checks, and cerrarmano
        // scores the hand.
        juego j = pon(2, p, c(O, 5), new int[0], new int[0], new int[0]);
        j.puntos[0] = 130 - pperd;
        j.puntos[1] = pperd;
        j.bazas[0] = 20 - bperd;
        j.bazas[1] = bperd;
        // ganabaza names the side that took the last trick, which decides a 65-65 tie.
        j.ganabaza = ult0 ? 0 : 1;
        j.cerrarmano();
        return j.ganamano == 0 ? j.rondasmano : -j.rondasmano;
    }

    @Test
    public void rondasDeLaMano() {
        // Each case gives the loser's points and tricks. With PGrondas2 0 the winner gets 1 round.
        // With 1, a loser below 30 gives 2 (29 gives 2, 30 gives 1). With 2 and PCapote off, no
        // tricks gives 2 and one trick gives 1. PG3rondas2 1 gives 3 to a loser with no points,
        // but only with PGrondas2 1.
        assertEquals(1, rondas(prefs("PGrondas2", 0), 10, 3, true));
        assertEquals(2, rondas(prefs("PGrondas2", 1), 29, 3, true));
        assertEquals(1, rondas(prefs("PGrondas2", 1), 30, 3, true));
        assertEquals(2, rondas(prefs("PGrondas2", 2, "PCapote", false), 0, 0, true));
        assertEquals(1, rondas(prefs("PGrondas2", 2), 10, 1, true));
        assertEquals(3, rondas(prefs("PGrondas2", 1, "PG3rondas2", 1), 0, 2, true));
        assertEquals(2, rondas(prefs("PGrondas2", 1, "PG3rondas2", 1), 4, 2, true));
        assertEquals(1, rondas(prefs("PGrondas2", 0, "PG3rondas2", 1), 0, 2, true));
    }

    @Test
    public void empateConYSinUltimas() {
        // 130 split 65 to 65.
        assertEquals(1, rondas(prefs(), 65, 10, true)); // tie goes to the last trick's side
        assertEquals(-1, rondas(prefs(), 65, 10, false));
        assertEquals(0, rondas(prefs("PUltimas", false), 65, 10, true)); // nobody
    }

    @Test
    public void capoteGanaLaPartida() {
        // Seat 0 already has 19 tricks, so taking this one makes all 20. With PNrondas 6, the
        // capote sets seat 0's rounds to 6 and ends the game.
        juego j = pon(2, prefs("PNrondas", 6), c(O, 5), new int[0], new int[]{c(C, 1)}, new int[]{c(C, 2)});
        j.bazas[0] = 19;
        baza(j, c(C, 1), c(C, 2));
        assertTrue(j.finpartida);
        assertEquals(0, j.ganapartida);
        assertEquals(6, j.rondas[0]);
        assertEquals("capote", j.motivo);
    }

    // seat 0 takes the last trick; side 1 took one trick, no points
    static void ultimaBaza(juego j) {
        // Both hands and the stock are cleared, and side 1 is given one trick, so side 1 ends the
        // hand with one trick and no points.
        for (int s = 0; s < 2; s++) j.mano[s] = new ArrayList<>();
        j.monton.clear();
        j.mano[0].add(c(C, 1));
        j.mano[1].add(c(C, 2));
        j.sale = j.turno = 0;
        j.bazas[1] = 1;
        baza(j, c(C, 1), c(C, 2));
    }

    @Test
    public void primeraSalidaYFinDePartida() {
        // With P2oros, the first hand is led by whoever holds the 2 of oros, not by the seat after
        // the dealer.
        juego j = new juego(2, 2, prefs("PNrondas", 5, "P2oros", true), new Random(6));
        int d = j.dealer;
        assertTrue(j.mano[j.sale].contains(c(O, 2))); // first hand: the 2 of oros leads
        assertNotEquals((d + 1) % 2, j.sale);
        j.rondas[0] = 2;
        ultimaBaza(j);
        // Side 0 had 2 rounds and gains 2 because the loser is under 30, making 4.
        assertEquals(4, j.rondas[0]); // loser under 30: two rounds
        assertFalse(j.finpartida);
        // siguientemano moves the deal one seat on and counts the hand in nmano.
        j.siguientemano();
        assertEquals((d + 1) % 2, j.dealer);
        assertEquals(d, j.sale); // player after the dealer
        assertEquals(1, j.nmano);
        ultimaBaza(j);
        // A second win lifts side 0 past PNrondas 5, which ends the game with side 0 the winner.
        assertTrue(j.finpartida);
        assertEquals(0, j.ganapartida);
        // Once the game is over, siguientemano throws IllegalStateException, and nmano reads 2.
        try {
            j.siguientemano();
            fail();
        } catch (IllegalStateException e) {
            assertEquals(2, j.nmano);
        }
    }

    @Test
    public void reglasSegunTipotute() {
        Map<String, Object> p = prefs("PNrondas", 5, "PNcartas", 6, "PAsistir", false, "PTutes2", 2,
                "PCambiai", true, "PTutes4", 0, "PGrondas4", 2, "PG3rondas4", 1);
        // Type 2 takes the stored custom keys: 5 rounds, 6 cards, no asistir, PTutes2 of 2 and
        // PCambiai.
        juego j = new juego(2, 2, p, new Random(1));
        assertEquals(5, j.nrondas);
        assertFalse(j.asistir);
        assertEquals(2, j.tutes);
        assertTrue(j.cambiai);
        assertEquals(6, j.mano[0].size());
        // With 6 cards dealt to each seat, the stock holds 40 - 12 = 28 cards, with the trump last
        // at index 27.
        assertEquals(j.triunfo, (int) j.monton.get(27));
        j = new juego(2, 1, p, new Random(1)); // stored values ignored
        assertEquals(8, j.nrondas);
        assertTrue(j.asistir);
        assertEquals(1, j.tutes);
        assertFalse(j.cambiai || j.gana101);
        assertEquals(8, j.mano[1].size());
        // Type 0 switches gana101 on and sets grondas to 1 whatever is stored.
        j = new juego(2, 0, p, new Random(1));
        assertTrue(j.gana101);
        assertEquals(1, j.grondas);
        j = new juego(4, 1, p, new Random(1)); // 4 players: clásico plus three keys
        assertEquals(0, j.tutes);
        assertEquals(2, j.grondas);
        assertEquals(1, j.g3rondas);
        assertEquals(8, j.nrondas);
        assertTrue(j.asistir);
        // Four hands of 10 use the whole deck, so the trump is the dealer's tenth card and nothing
        // is left in the stock.
        assertEquals(10, j.mano[3].size());
        assertEquals(j.triunfo, (int) j.mano[j.dealer].get(9));
        assertTrue(j.monton.isEmpty());
    }

    // one CPU step: cantes, exchange, a card, the trick when complete
    static void paso(juego j) {
        // Every seat first sings each cante mejorcante proposes until it returns a negative value,
        // and exchanges when allowed; only then does the seat on turn play.
        for (int s = 0; s < j.njug; s++) {
            for (int k; (k = j.mejorcante(s)) >= 0; ) j.cantar(s, k);
            if (j.puedecambiar(s)) j.cambiar(s);
        }
        int x = j.elige(j.turno);
        // elige must pick a card that permitidas allows.
        assertTrue(j.permitidas(j.turno).contains(x));
        j.jugar(x);
        // recoger runs only when the trick is full.
        if (j.bazacompleta()) j.recoger();
    }

    @Test
    public void manoCompletaPorLaCpu() {
        for (int n : new int[]{2, 4}) {
            juego j = new juego(n, 1, prefs(), new Random(11));
            // tutes 0 stops a tute from ending the hand early, so every card is played.
            j.tutes = 0;
            while (!j.finmano) paso(j);
            // Trick points alone, with cantes taken out, add up to 130.
            assertEquals(130, j.puntos[0] + j.puntos[1] - j.puntoscantes[0] - j.puntoscantes[1]);
            // 40 cards in tricks of n cards make 20 tricks for 2 players and 10 for 4.
            assertEquals(40 / n, j.bazas[0] + j.bazas[1]);
            assertTrue(j.ganamano >= 0 && j.rondasmano > 0);
        }
    }

    @Test
    public void guardaYCarga() {
        juego j = new juego(2, 2, prefs("PAsistir", false, "PNrondas", 6, "PCantar40", false), new Random(21));
        // Nine single-card steps in a two-player game leave one card on the table, so the save
        // must hold a trick in progress.
        for (int i = 0; i < 9; i++) paso(j); // mid-trick
        j.rondas[1] = 2;
        // Fields set by hand, such as rounds, the cante flag and the tute flag, must also survive
        // the round trip.
        j.cantebaza = j.cantado[3] = true;
        String s = j.guarda();
        juego k = juego.carga(s);
        assertEquals(s, k.guarda());
        assertEquals(j.mano[0], k.mano[0]);
        assertEquals(j.monton, k.monton);
        assertEquals(2, k.rondas[1]);
        assertFalse(k.asistir || k.cantar40);
        // Both games then play on side by side, and identical saves after every step show the
        // loaded game plays exactly as the original.
        while (!j.finmano) {
            paso(j);
            paso(k);
            assertEquals(j.guarda(), k.guarda());
        }
        assertEquals(j.guarda(), juego.carga(j.guarda()).guarda()); // empty hands and stock
    }
}
