package com.selbeno.tute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

// One match of Tute (rules of ../shared/rules.md): rules, state, moves, CPU choices, save/restore.
// Pure Java; Activity1 drives it. Cards are 0..39: suit c/10, rank index c%10 into NUM.
public class juego {
    /**
     * Ranks of the 40-card deck. Index 6 is the 7, 8 the 11 and 9 the 12. p*10+6 is the 7 of a
     * suit, and p*10+8 with p*10+9 is its cante pair.
     */
    static final int[] NUM = {1, 2, 3, 4, 5, 6, 7, 10, 11, 12};
    /**
     * Order: 1, 3, 12, 11, 10, 7 … 2; an ace has 9 and a 3 has 8.
     */
    private static final int[] FUE = {9, 0, 8, 1, 2, 3, 4, 5, 6, 7}; // trick strength by c%10
    /**
     * 30 points a suit, 120 a deck; the last trick's 10 makes 130 a hand.
     */
    private static final int[] PUN = {11, 0, 10, 0, 0, 0, 0, 2, 3, 4}; // card points by c%10

    // Rules
    int njug, tipotute, nrondas, ncartas, tutes, grondas, g3rondas;
    boolean ultimas, capote, asistir, dosoros, gana101, cantecom, cantesim, nocanteult, cantarfin, cantar40, cambiai;

    // State; seat 0 is the user, side of a seat is seat%2
    @SuppressWarnings({"unchecked", "rawtypes"})
    List<Integer>[] mano = new List[4];
    /**
     * Used only with 2 players; with 4 it is always empty.
     */
    List<Integer> monton = new ArrayList<>(); // stock, drawn from index 0, turned-up trump last
    int triunfo, palotriunfo, sale, turno, dealer;
    int[] mesa = {-1, -1, -1, -1}; // card each seat put in the current trick, -1 none
    /**
     * Indexed by side, seat%2.
     */
    int[] puntos = new int[2], puntoscantes = new int[2], rondas = new int[2], bazas = new int[2];
    int[] puntosjug = new int[4]; // each player's own points, cantes included
    boolean[] cantado = new boolean[4]; // suits sung this hand
    /**
     * ganabaza stays -1 until the first trick; cantes and puedecambiar depend on it.
     */
    int ganabaza = -1, ganamano = -1, ganapartida = -1, rondasmano, nmano;
    boolean finmano, finpartida;
    boolean cantebaza; // a cante was shown since the last trick (for cantesim off)
    String motivo = ""; // why the hand ended: puntos, ultimas, empate, tute, 101, capote
    Random rnd;

    public juego(int njug, int tipotute, Map<String, ?> prefs) {
        this(njug, tipotute, prefs, new Random());
    }

    public juego(int njug, int tipotute, Map<String, ?> prefs, Random rnd) {
        this.rnd = rnd;
        reglas(njug, tipotute, prefs == null ? Collections.<String, Object>emptyMap() : prefs);
        // this.njug, already made 2 or 4 by reglas.
        dealer = rnd.nextInt(this.njug);
        reparte();
    }

    private juego() {
    }

    // ---- cards ----
    static int palo(int c) { return c / 10; }
    static int numero(int c) { return NUM[c % 10]; }
    static int puntos(int c) { return PUN[c % 10]; }
    static int fuerza(int c) { return FUE[c % 10]; }

    // ---- rules ----
    private void reglas(int nj, int tt, Map<String, ?> p) {
        njug = nj == 4 ? 4 : 2;
        tipotute = tt;
        // Only a 2-player custom game reads the P… keys; 4 players is clásico plus three keys.
        Map<String, ?> c = tt == 2 && njug == 2 ? p : Collections.<String, Object>emptyMap();
        // At least one round.
        nrondas = Math.max(1, ent(c, "PNrondas", 8));
        // 4 players: 40 cards / 4. 2 players: 6..8.
        ncartas = njug == 4 ? 10 : Math.min(8, Math.max(6, ent(c, "PNcartas", 8)));
        ultimas = bool(c, "PUltimas", true);
        capote = bool(c, "PCapote", true);
        asistir = bool(c, "PAsistir", true);
        dosoros = bool(c, "P2oros", false);
        // tipotute 0 always plays to 101.
        gana101 = tt == 0 || bool(c, "PGana101", false);
        cantecom = bool(c, "PCantecom", true);
        cantesim = bool(c, "PCantesim", true);
        nocanteult = bool(c, "PNocanteult", false);
        cantarfin = bool(c, "PCantarfin", true);
        cantar40 = bool(c, "PCantar40", true);
        cambiai = bool(c, "PCambiai", false);
        // With 4 players these three keys come from all preferences, suffixed 4 (such as PTutes4);
        // other 2-player games use the defaults.
        Map<String, ?> r = njug == 4 ? p : c;
        String n = njug == 4 ? "4" : "2";
        tutes = Math.min(2, Math.max(0, ent(r, "PTutes" + n, 1)));
        grondas = Math.min(2, Math.max(0, ent(r, "PGrondas" + n, 1)));
        g3rondas = Math.min(1, Math.max(0, ent(r, "PG3rondas" + n, 0)));
    }

    private static int ent(Map<String, ?> p, String k, int d) {
        Object v = p.get(k);
        // A missing value or one of another type gives the default.
        return v instanceof Number ? ((Number) v).intValue() : d;
    }

    private static boolean bool(Map<String, ?> p, String k, boolean d) {
        Object v = p.get(k);
        return v instanceof Boolean ? (Boolean) v : d;
    }

    // ---- dealing ----
    private void reparte() {
        List<Integer> baraja = new ArrayList<>();
        for (int i = 0; i < 40; i++) baraja.add(i);
        // A seeded Random repeats the deal.
        Collections.shuffle(baraja, rnd);
        for (int s = 0; s < njug; s++) mano[s] = new ArrayList<>();
        monton = new ArrayList<>();
        int k = 0;
        // one at a time from the player after the dealer; the dealer gets each round's last card
        for (int i = 0; i < ncartas; i++)
            for (int j = 1; j <= njug; j++) mano[(dealer + j) % njug].add(baraja.get(k++));
        if (njug == 4) {
            // No stock: the trump stays in the dealer's hand.
            triunfo = mano[dealer].get(ncartas - 1);
        } else {
            triunfo = baraja.get(k++);
            monton.addAll(baraja.subList(k, 40));
            monton.add(triunfo);
        }
        palotriunfo = palo(triunfo);
        for (int s = 0; s < 4; s++) mesa[s] = -1;
        // Scores are per hand; rondas and nmano carry on.
        for (int l = 0; l < 2; l++) puntos[l] = puntoscantes[l] = bazas[l] = 0;
        puntosjug = new int[4];
        for (int p = 0; p < 4; p++) cantado[p] = false;
        ganabaza = ganamano = -1;
        finmano = cantebaza = false;
        motivo = "";
        sale = (dealer + 1) % njug;
        // Only in the first hand: the holder of card 1 leads.
        if (dosoros && nmano == 0)
            for (int s = 0; s < njug; s++) if (mano[s].contains(1)) sale = s; // 2 of oros
        turno = sale;
    }

    // Deals the next hand: the deal moves on.
    public void siguientemano() {
        if (!finmano || finpartida) throw new IllegalStateException("hand not over or match over");
        dealer = (dealer + 1) % njug;
        reparte();
    }

    // ---- play ----
    public boolean bazacompleta() {
        if (finmano) return false;
        for (int s = 0; s < njug; s++) if (mesa[s] == -1) return false;
        return true;
    }

    private boolean mesavacia() {
        for (int s = 0; s < njug; s++) if (mesa[s] != -1) return false;
        return true;
    }

    private boolean manovacia() {
        for (int s = 0; s < njug; s++) if (!mano[s].isEmpty()) return false;
        return monton.isEmpty();
    }

    // true when card b beats card a, a being the best of the trick so far
    private boolean gana(int b, int a) {
        if (palo(b) == palo(a)) return fuerza(b) > fuerza(a);
        // Another suit wins only as a trump.
        return palo(b) == palotriunfo;
    }

    // seat holding the best card of the trick so far (sale when the trick is empty)
    int mejor() {
        int b = sale;
        for (int i = 1; i < njug; i++) {
            int s = (sale + i) % njug;
            if (mesa[s] != -1 && gana(mesa[s], mesa[b])) b = s;
        }
        return b;
    }

    public boolean permitida(int seat, int c) {
        if (finmano || seat != turno || bazacompleta() || !mano[seat].contains(c)) return false;
        // While the stock lasts any card goes; with 4 players the stock is empty, so these rules
        // always apply.
        if (mesa[sale] == -1 || !monton.isEmpty()) return true; // leading, or the stock lasts
        List<Integer> m = mano[seat];
        int lead = palo(mesa[sale]), best = mesa[mejor()];
        boolean puede = false;
        if (tiene(m, lead)) {
            if (palo(c) != lead) return false;
            if (!asistir) return true;
            for (int d : m) if (palo(d) == lead && gana(d, best)) puede = true;
            // Follow suit, and beat the best card when a card of that suit can.
            return !puede || gana(c, best); // beat the best card when able
        }
        if (!asistir || !tiene(m, palotriunfo)) return true;
        // With asistir and a trump in hand, a void player must trump even when the trick is
        // already trumped higher.
        if (palo(c) != palotriunfo) return false; // void: trump
        for (int d : m) if (palo(d) == palotriunfo && gana(d, best)) puede = true;
        return !puede || gana(c, best); // over-trump when able
    }

    private static boolean tiene(List<Integer> m, int p) {
        for (int d : m) if (palo(d) == p) return true;
        return false;
    }

    public List<Integer> permitidas(int seat) {
        List<Integer> r = new ArrayList<>();
        if (seat < njug) for (int c : mano[seat]) if (permitida(seat, c)) r.add(c);
        return r;
    }

    // Plays card c for the seat whose turn it is.
    public void jugar(int c) {
        if (finmano || bazacompleta()) throw new IllegalStateException("no card may be played now");
        if (!permitida(turno, c)) throw new IllegalArgumentException("card not allowed: " + c);
        // Removes the value c, not index c.
        mano[turno].remove(Integer.valueOf(c));
        mesa[turno] = c;
        // After the last card turno is back at sale; recoger moves it to the winner.
        turno = (turno + 1) % njug;
    }

    // Resolves the full trick; returns the winner seat, who leads next.
    public int recoger() {
        if (!bazacompleta()) throw new IllegalStateException("trick not complete");
        // Seats 0 and 2 form side 0 with 4 players.
        int g = mejor(), lado = g % 2;
        for (int s = 0; s < njug; s++) {
            puntos[lado] += puntos(mesa[s]);
            puntosjug[g] += puntos(mesa[s]);
            mesa[s] = -1;
        }
        bazas[lado]++;
        ganabaza = sale = turno = g;
        cantebaza = false;
        if (!monton.isEmpty()) { // 2 players: winner draws first, the turned-up card comes last
            // With 2 players g is 0 or 1; index 0 is drawn first, so the trump comes last.
            mano[g].add(monton.remove(0));
            mano[1 - g].add(monton.remove(0));
        }
        if (manovacia()) {
            puntos[lado] += 10; // diez de últimas
            puntosjug[g] += 10;
            boolean hay = false;
            for (int s = lado; s < njug; s += 2) if (!cantes(s).isEmpty()) hay = true;
            if (nocanteult || !hay) cerrarmano();
        }
        return g;
    }

    // Ends a fully played hand (called by recoger, or by the screen after the last cante window).
    public void cerrarmano() {
        if (finmano) return;
        // Throws while cards remain in hand, stock or trick.
        if (!manovacia() || !mesavacia()) throw new IllegalStateException("hand not played out");
        int t = bazas[0] + bazas[1];
        for (int l = 0; l < 2; l++)
            if (capote && t > 0 && bazas[l] == t) {
                terminar(l, "capote", true);
                return;
            }
        // On equal points the last trick's side wins with ultimas, otherwise nobody.
        if (puntos[0] != puntos[1]) terminar(puntos[0] > puntos[1] ? 0 : 1, "puntos", false);
        else if (ultimas) terminar(ganabaza % 2, "ultimas", false);
        else terminar(-1, "empate", false);
    }

    // Ends the hand won by side lado (-1 nobody); partida: it wins the match at once.
    private void terminar(int lado, String m, boolean partida) {
        finmano = true;
        ganamano = lado;
        motivo = m;
        nmano++;
        rondasmano = 0;
        if (lado < 0) return;
        int r, l = 1 - lado;
        // Just enough to reach nrondas: 8 rounds with 3 won gives 5.
        if (partida) r = Math.max(1, nrondas - rondas[lado]);
        else {
            r = 1;
            // grondas 1: two rounds when the loser has under 30 points; grondas 2: when the loser
            // took no trick. g3rondas makes 0 points three rounds.
            if (grondas == 1 && puntos[l] < 30 || grondas == 2 && bazas[l] == 0) r = 2;
            if (grondas > 0 && g3rondas == 1 && puntos[l] == 0) r = 3;
        }
        rondas[lado] += r;
        rondasmano = r;
        if (rondas[lado] >= nrondas) {
            finpartida = true;
            ganapartida = lado;
        }
    }

    // ---- cantes ----
    // Suits (0-3) the seat may sing now, plus 4 for a tute.
    public List<Integer> cantes(int seat) {
        List<Integer> r = new ArrayList<>();
        // Only the side that won the last trick, before it leads again; none before the first
        // trick.
        if (finmano || seat >= njug || ganabaza < 0 || ganabaza % 2 != seat % 2 || !mesavacia()) return r;
        if (nocanteult && manovacia()) return r;
        List<Integer> m = mano[seat];
        // Without cantesim one cante per trick won (recoger clears cantebaza); with 2 players
        // after the stock only with cantarfin.
        boolean ok = cantecom && (cantesim || !cantebaza) && (njug == 4 || cantarfin || !monton.isEmpty());
        if (ok) for (int p = 0; p < 4; p++)
            if (!cantado[p] && m.contains(p * 10 + 8) && m.contains(p * 10 + 9)) r.add(p);
        // The tute does not depend on ok.
        if (tutes > 0 && tute(m)) r.add(4);
        return r;
    }

    private static boolean tute(List<Integer> m) {
        int k = 0, h = 0;
        for (int d : m) {
            if (d % 10 == 9) k++;
            if (d % 10 == 8) h++;
        }
        // Four kings or four horses.
        return k == 4 || h == 4;
    }

    // Sings suit palo (4 = tute) for seat; returns the points it gives (0 for a tute).
    public int cantar(int seat, int palo) {
        if (!cantes(seat).contains(palo)) throw new IllegalStateException("cante not allowed: " + palo);
        int lado = seat % 2;
        if (palo == 4) {
            // With tutes 2 the tute wins the match, otherwise the hand.
            terminar(lado, "tute", tutes == 2);
            return 0;
        }
        int v = palo == palotriunfo && cantar40 ? 40 : 20;
        puntos[lado] += v;
        puntosjug[seat] += v;
        puntoscantes[lado] += v;
        // Each suit is sung once a hand, by either side.
        cantado[palo] = true;
        cantebaza = true;
        return v;
    }

    // CPU: the cante to take now (tute, then trumps, then the first suit), -1 none; call again while it returns one.
    public int mejorcante(int seat) {
        List<Integer> l = cantes(seat);
        if (l.isEmpty()) return -1;
        if (l.contains(4)) return 4;
        return l.contains(palotriunfo) ? palotriunfo : l.get(0);
    }

    // ---- exchange of the 7 of trumps (2 players) ----
    public boolean puedecambiar(int seat) {
        if (njug != 2 || finmano || seat > 1 || monton.isEmpty() || mesa[seat] != -1
                || !mano[seat].contains(palotriunfo * 10 + 6)) return false;
        // Before the first trick only with cambiai, and only before the seat's first card.
        if (ganabaza < 0) return cambiai; // before the first trick, before his own first card
        // Later only the trick winner, before leading.
        return ganabaza == seat && mesavacia();
    }

    public void cambiar(int seat) {
        if (!puedecambiar(seat)) throw new IllegalStateException("exchange not allowed");
        int siete = palotriunfo * 10 + 6;
        mano[seat].remove(Integer.valueOf(siete));
        mano[seat].add(triunfo);
        // The 7 takes the turned-up card's place as the stock's last card.
        monton.set(monton.size() - 1, siete);
        triunfo = siete;
    }

    // ---- 101 (2 players) ----
    public boolean puede101(int seat) {
        // The points are the side's, cantes included.
        return njug == 2 && gana101 && !finmano && seat < 2 && puntos[seat % 2] >= 101;
    }

    public void reclamar101(int seat) {
        if (!puede101(seat)) throw new IllegalStateException("101 not reached");
        terminar(seat % 2, "101", false);
    }

    // ---- CPU ----
    // A legal card for seat: wins tricks cheaply when they hold points, throws low cards otherwise.
    public int elige(int seat) {
        List<Integer> ok = permitidas(seat);
        if (ok.isEmpty()) throw new IllegalStateException("no card to play");
        // Cards the seat does not hold and that are not on the table.
        boolean[] viva = new boolean[40]; // cards still held by the others or in the stock
        for (int s = 0; s < njug; s++) if (s != seat) for (int d : mano[s]) viva[d] = true;
        for (int d : monton) viva[d] = true;
        boolean sale1 = mesa[sale] == -1, arrastre = monton.isEmpty();
        int b = mejor(), pts = 0, n = 0;
        for (int s = 0; s < njug; s++) if (mesa[s] != -1) { pts += puntos(mesa[s]); n++; }
        // socio needs another seat of the same side, so it is false with 2 players.
        boolean ultimo = n == njug - 1, socio = !sale1 && b % 2 == seat % 2 && b != seat;
        boolean triunfosfuera = true;
        for (int d = palotriunfo * 10; d < palotriunfo * 10 + 10; d++) if (viva[d]) triunfosfuera = false;
        int mejorc = ok.get(0), mv = Integer.MIN_VALUE;
        for (int c : ok) {
            int v, k = coste(seat, c, viva);
            if (sale1) {
                // Leads a master card only after the stock; otherwise leads the cheapest.
                if (arrastre && amo(c, viva)) // a master card: lead trumps or safe points
                    v = 4 * puntos(c) + (palo(c) == palotriunfo ? 20 : triunfosfuera ? 20 : 5);
                else v = -4 * puntos(c) - k;
            } else if (gana(c, mesa[b])) {
                boolean seguro = ultimo || amo(c, viva);
                // seguro: last to play, or nothing still out can beat it.
                v = (seguro ? 4 * (pts + puntos(c)) + 6 : 2 * pts - 2 * puntos(c)) - k;
                if (socio && (ultimo || amo(mesa[b], viva))) v -= 30; // needless overtaking of the partner
            } else if (socio && (ultimo || amo(mesa[b], viva))) v = 4 * puntos(c) - k; // feed the partner
            else v = -4 * puntos(c) - k;
            // On a tie the earlier card of permitidas stays.
            if (v > mv) {
                mv = v;
                mejorc = c;
            }
        }
        return mejorc;
    }

    // what keeping card c is worth to seat: trumps, strength, a king or horse that can still be sung
    private int coste(int seat, int c, boolean[] viva) {
        int k = fuerza(c);
        // Trumps cost much more: the ace of trumps costs 9+40+90+44 = 183.
        if (palo(c) == palotriunfo) k += 40 + 10 * fuerza(c) + 4 * puntos(c); // trump only rich tricks
        int p = palo(c), r = c % 10;
        if (cantecom && (r == 8 || r == 9) && !cantado[p] && (njug == 4 || cantarfin || !monton.isEmpty())) {
            int otra = p * 10 + (r == 8 ? 9 : 8);
            // A king or horse whose partner is in hand or still out.
            if (mano[seat].contains(otra) || viva[otra]) k += 30;
        }
        return k;
    }

    // no higher card of its suit is still out with the others
    private boolean amo(int c, boolean[] viva) {
        // Cards in the seat's own hand or on the table are not viva and never count.
        for (int d = palo(c) * 10; d < palo(c) * 10 + 10; d++) if (viva[d] && fuerza(d) > fuerza(c)) return false;
        return true;
    }

    // ---- save / restore ----
    // "T1;rules;hand0;…;handN-1;stock;scalars;mesa;puntos;puntoscantes;rondas;bazas;puntosjug;cantado;motivo"
    public String guarda() {
        // carga rejects any other tag.
        StringBuilder b = new StringBuilder("T1");
        sec(b, njug, tipotute, nrondas, ncartas, tutes, grondas, g3rondas, bi(ultimas), bi(capote), bi(asistir),
                bi(dosoros), bi(gana101), bi(cantecom), bi(cantesim), bi(nocanteult), bi(cantarfin), bi(cantar40),
                bi(cambiai));
        for (int s = 0; s < njug; s++) sec(b, lista(mano[s]));
        sec(b, lista(monton));
        sec(b, triunfo, palotriunfo, sale, turno, dealer, ganabaza, ganamano, ganapartida, rondasmano, nmano,
                bi(finmano), bi(finpartida), bi(cantebaza));
        sec(b, mesa);
        sec(b, puntos);
        sec(b, puntoscantes);
        sec(b, rondas);
        sec(b, bazas);
        sec(b, puntosjug);
        sec(b, bi(cantado[0]), bi(cantado[1]), bi(cantado[2]), bi(cantado[3]));
        // motivo is last and unescaped; the values set in this class hold no ';'.
        return b.append(';').append(motivo).toString();
    }

    // Rebuilds a game saved by guarda(); IllegalArgumentException when s is not one.
    public static juego carga(String s) {
        try {
            // -1 keeps trailing empty fields, such as an empty motivo.
            return carga1(s.split(";", -1));
        } catch (RuntimeException e) {
            // A bad number or a missing field also becomes IllegalArgumentException.
            throw new IllegalArgumentException("not a saved game", e);
        }
    }

    private static juego carga1(String[] p) {
        if (!p[0].equals("T1")) throw new IllegalArgumentException("not a saved game");
        juego j = new juego();
        // The seed is not saved; a loaded game gets a fresh Random.
        j.rnd = new Random();
        int[] r = nums(p[1]);
        j.njug = r[0]; j.tipotute = r[1]; j.nrondas = r[2]; j.ncartas = r[3];
        j.tutes = r[4]; j.grondas = r[5]; j.g3rondas = r[6];
        j.ultimas = r[7] == 1; j.capote = r[8] == 1; j.asistir = r[9] == 1; j.dosoros = r[10] == 1;
        j.gana101 = r[11] == 1; j.cantecom = r[12] == 1; j.cantesim = r[13] == 1; j.nocanteult = r[14] == 1;
        j.cantarfin = r[15] == 1; j.cantar40 = r[16] == 1; j.cambiai = r[17] == 1;
        int i = 2;
        // With 2 players mano[2] and mano[3] stay null, as in a new game.
        for (int k = 0; k < j.njug; k++) j.mano[k] = lista(nums(p[i++]));
        j.monton = lista(nums(p[i++]));
        int[] e = nums(p[i++]);
        j.triunfo = e[0]; j.palotriunfo = e[1]; j.sale = e[2]; j.turno = e[3]; j.dealer = e[4];
        j.ganabaza = e[5]; j.ganamano = e[6]; j.ganapartida = e[7]; j.rondasmano = e[8]; j.nmano = e[9];
        j.finmano = e[10] == 1; j.finpartida = e[11] == 1; j.cantebaza = e[12] == 1;
        int[] m = nums(p[i++]);
        // Seats not saved keep -1.
        System.arraycopy(m, 0, j.mesa, 0, m.length);
        j.puntos = nums(p[i++]);
        j.puntoscantes = nums(p[i++]);
        j.rondas = nums(p[i++]);
        j.bazas = nums(p[i++]);
        j.puntosjug = nums(p[i++]);
        int[] c = nums(p[i++]);
        for (int k = 0; k < 4; k++) j.cantado[k] = c[k] == 1;
        j.motivo = p[i];
        return j;
    }

    private static int bi(boolean b) { return b ? 1 : 0; }

    private static void sec(StringBuilder b, int... v) {
        b.append(';');
        for (int i = 0; i < v.length; i++) b.append(i > 0 ? "," : "").append(v[i]);
    }

    private static int[] lista(List<Integer> l) {
        int[] r = new int[l.size()];
        for (int i = 0; i < r.length; i++) r[i] = l.get(i);
        return r;
    }

    private static List<Integer> lista(int[] v) {
        List<Integer> l = new ArrayList<>();
        for (int x : v) l.add(x);
        return l;
    }

    private static int[] nums(String s) {
        // An empty field is an empty list, as an empty hand or stock is written.
        if (s.isEmpty()) return new int[0];
        String[] t = s.split(",");
        int[] r = new int[t.length];
        for (int i = 0; i < t.length; i++) r[i] = Integer.parseInt(t[i]);
        return r;
    }
}
