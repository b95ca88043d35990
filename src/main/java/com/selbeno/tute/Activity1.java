package com.selbeno.tute;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The game against the CPU. juego holds the rules and the state; this screen shows the table,
 * takes the user's taps, paces the CPU players and keeps the game and the records.
 */
public class Activity1 extends recordutils {
	/**
	 * Index i is the stored cdorso value i, and DORSOLD keeps the same order. dorso() uses 0 for a
	 * value outside 1..6.
	 */
	static final int[] DORSOHD = {R.drawable.borigesp, R.drawable.brojoesp, R.drawable.bazulesp, R.drawable.bverdeesp,
			R.drawable.bverde2esp, R.drawable.bvioletaesp, R.drawable.bpistachoesp};
	static final int[] DORSOLD = {R.drawable.forig, R.drawable.frojo, R.drawable.fazul, R.drawable.fverde,
			R.drawable.fverde2, R.drawable.fvioleta, R.drawable.fpistacho};
	/**
	 * Indexed by ctapete; colocar() uses 0 for a value outside 1..5.
	 */
	static final int[] TAPETE = {Color.rgb(0,128,128), Color.rgb(190,190,190), Color.rgb(35,67,118),
			Color.rgb(55,100,67), Color.rgb(90,28,49), Color.rgb(92,34,33)};
	/**
	 * Indexed by juego.palo(c), 0..3.
	 */
	static final int[] COLORPALO = {Color.rgb(200,140,0), Color.rgb(200,0,0), Color.rgb(0,70,170), Color.rgb(0,120,40)};

	juego j;
	/**
	 * contado: the finished hand is already in the records, so records() runs once per hand
	 * however often avanza runs.
	 */
	boolean demo, contado;
	int Height, Width, StatusBar, anuncioi;
	boolean anunciof, anuncioex;
	// What the game shows (opciones1, colores1)
	int vel, mosncartas, mospun, ctapete, cdorso;
	String tcarta, cartashd;
	boolean nofiligrana, mospar, marind, moscantes, animacion, sonido, sentidoreloj, solapar, ordenar, rombo4jug,
			numgrandes, vnombres, autocambia, auto101, autocantes, autocrap;
	String[] nombres = new String[4];
	int altoc, anchoc;
	boolean hd;
	Bitmap dorso;
	List<Integer> vista = new ArrayList<>(); // the user's cards in the order shown
	final Handler handler = new Handler(Looper.getMainLooper());
	final Runnable paso = this::paso;
	AlertDialog alertDialog = null;
	ToneGenerator tono;
	static final int PAUSA = 1500;
	long pausa; // play waits until then (uptime) while the user's automatic cante shows

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.partida);
		if (getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE")) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		Intent it = getIntent();
		demo = it.getBooleanExtra("Demo", false);
		Height = it.getIntExtra("Height", getResources().getDisplayMetrics().heightPixels);
		Width = it.getIntExtra("Width", getResources().getDisplayMetrics().widthPixels);
		StatusBar = it.getIntExtra("StatusBar", 0);
		anuncioi = it.getIntExtra("Anuncioi", 0);
		anunciof = it.getBooleanExtra("Anunciof", false);
		anuncioex = it.getBooleanExtra("Anuncioex", false);
		SharedPreferences pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		leeopciones(pref);
		// Cargar applies only on first creation; a recreated screen takes the Root state instead,
		// which holds the latest moves.
		if (it.getBooleanExtra("Cargar", false) && savedInstanceState == null) {
			j = juego.carga(pref.getString("partida", ""));
		} else if (!demo && (savedInstanceState != null || !it.hasExtra("Njugs")) && pref.getInt("Rootncartas", 0) != 0) {
			// The screen was recreated, or the app died in a game and MainActivity asked: the game goes on from its Root state.
			j = juego.carga(pref.getString("Rootpartida", ""));
		} else {
			// Njugs defaults to 2 and Tipotute to 1; juego picks the keys it needs from the whole
			// preference map.
			j = new juego(it.getIntExtra("Njugs", 2), it.getIntExtra("Tipotute", 1), pref.getAll());
		}
		// A game restored at a finished hand counts as already recorded, so it is not counted
		// twice.
		contado = j.finmano;
		tamanos();
		colocar();
		// Slot n maps through vista, the shown order, not the order of juego's hand.
		for (int i = 0; i < 10; i++) {
			final int n = i;
			findViewById(getResources().getIdentifier("carta" + i, "id", getPackageName()))
					.setOnClickListener(v -> toca(n));
		}
		// Each button re-checks the rule before acting, and every handler calls avanza even when
		// nothing was done.
		findViewById(R.id.bcante).setOnClickListener(v -> {
			int p = palocante(0);
			if (p >= 0) canta(0, p);
			avanza();
		});
		findViewById(R.id.btute).setOnClickListener(v -> {
			if (j.cantes(0).contains(4)) canta(0, 4);
			avanza();
		});
		findViewById(R.id.bcambiar).setOnClickListener(v -> {
			if (j.puedecambiar(0)) cambia(0);
			avanza();
		});
		findViewById(R.id.b101).setOnClickListener(v -> {
			if (j.puede101(0)) reclama(0);
			avanza();
		});
		findViewById(R.id.bseguir).setOnClickListener(v -> seguir());
		avanza();
	}

	/** Reads every key of "What the game shows" in ../shared/rules.md, with opciones1's defaults. */
	void leeopciones(SharedPreferences p) {
		vel = p.getInt("vel", 1000);
		tcarta = p.getString("TCarta", "Auto");
		cartashd = p.getString("CartasHD", "Auto");
		cdorso = p.getInt("cdorso", 0);
		nofiligrana = p.getBoolean("nofiligrana", false);
		ctapete = p.getInt("ctapete", 0);
		mosncartas = p.getInt("mosncartas", 1);
		mospar = p.getBoolean("mospar", true);
		mospun = p.getInt("mospun", 2);
		// marind defaults to true only when no "Count" key is stored.
		marind = p.getBoolean("marind", p.getInt("Count", -999) == -999);
		moscantes = p.getBoolean("moscantes", true);
		animacion = p.getBoolean("animacion", true);
		sonido = p.getBoolean("sonido", true);
		sentidoreloj = p.getBoolean("PSentidoreloj", false);
		solapar = p.getBoolean("solapar", true);
		ordenar = p.getBoolean("ordenar", false);
		rombo4jug = p.getBoolean("rombo4jug", true);
		numgrandes = p.getBoolean("numgrandes", true);
		vnombres = p.getBoolean("vnombres", false);
		// Falls back to the older key, one index lower: seat 2 reads opcnombres2, then opcnombre1,
		// then "".
		for (int i = 0; i < 4; i++) nombres[i] = p.getString("opcnombres" + i, p.getString("opcnombre" + (i - 1), ""));
		autocambia = p.getBoolean("autocambia", false);
		auto101 = p.getBoolean("auto101", false);
		autocantes = p.getBoolean("autocantes", false);
		autocrap = p.getBoolean("autocrap", false);
	}

	String nombre(int seat) {
		if (!nombres[seat].equals("")) return nombres[seat];
		if (seat == 0) return getString(R.string.j_tu);
		return j.njug == 2 ? getString(R.string.j_cpu) : getString(R.string.j_cpun, seat);
	}

	boolean cpu(int seat) {
		// In a demo every seat, the user's too, is played by the CPU.
		return demo || seat != 0;
	}

	// ---- The flow of play ----

	/** After every change: the automatic moves, the table, the Root state, and the next step. */
	void avanza() {
		// Only one step is ever pending: every call cancels the old one before posting again.
		handler.removeCallbacks(paso);
		if (!j.finmano) automaticas();
		// avanza runs many times once a hand is over; contado lets records() count it once.
		if (j.finmano && !contado) {
			contado = true;
			if (!demo) records();
		}
		pinta();
		// Saved after every change, so a recreated screen resumes at exactly this point.
		guardaroot();
		if (j.finmano) {
			if (demo && !j.finpartida) handler.postDelayed(this::seguir, Math.max(vel, 1000));
			return;
		}
		// A full trick waits to be picked up even on the user's turn; otherwise the user's turn
		// waits for a tap.
		if (j.bazacompleta() || cpu(j.turno)) {
			// The wait is vel, or the rest of the cante pause if longer: vel 1000 with 1500 ms of
			// pause left waits 1500. A past pausa gives a negative value and vel wins.
			handler.postDelayed(paso, Math.max(vel, pausa - SystemClock.uptimeMillis()));
		}
	}

	void paso() {
		// A step still posted after the hand ended does nothing.
		if (j.finmano) return;
		if (j.bazacompleta()) j.recoger();
		else juega(j.elige(j.turno));
		avanza();
	}

	/** The moves made for a player: every CPU player's, and the user's that the options make for him. */
	void automaticas() {
		// Stops as soon as a move ends the hand, such as a tute or a 101.
		for (int s = 0; s < j.njug && !j.finmano; s++) {
			boolean yo = !cpu(s);
			if (!yo || autocantes) {
				int p;
				while (!j.finmano && (p = yo ? palocante(s) : j.mejorcante(s)) >= 0) canta(s, p);
				if (yo && !j.finmano && j.cantes(s).contains(4)) canta(s, 4);
			}
			// The CPU takes the turned-up card when it beats the 7; autocambia takes it for the user.
			boolean vale = yo ? autocambia : juego.fuerza(j.triunfo) > juego.fuerza(j.palotriunfo * 10 + 6);
			if (!j.finmano && vale && j.puedecambiar(s)) cambia(s);
			// The CPU claims 101 at once; the user does only with auto101.
			if (!j.finmano && (!yo || auto101) && j.puede101(s)) reclama(s);
		}
	}

	/** The suit the user's cante button sings: trumps first. */
	int palocante(int seat) {
		List<Integer> l = j.cantes(seat);
		// cantes returns a new list each call, so this changes nothing in juego; it removes the
		// value 4, not index 4.
		l.remove(Integer.valueOf(4));
		if (l.isEmpty()) return -1;
		return l.contains(j.palotriunfo) ? j.palotriunfo : l.get(0);
	}

	void canta(int seat, int palo) {
		int v = j.cantar(seat, palo);
		String m = palo == 4 ? getString(R.string.j_cantatute, nombre(seat))
				: getString(R.string.j_canta, nombre(seat), v, getResources().getStringArray(R.array.j_palos)[palo]);
		// A cante made for the user by autocantes is shown even with moscantes off.
		boolean auto = !cpu(seat) && autocantes;
		if (moscantes || auto) anuncia(m);
		// radio50: play waits while the user's automatic cante is shown; radio51 goes on at once.
		if (auto && !autocrap) pausa = SystemClock.uptimeMillis() + PAUSA;
	}

	void cambia(int seat) {
		j.cambiar(seat);
		anuncia(getString(R.string.j_cambia, nombre(seat)));
	}

	void reclama(int seat) {
		j.reclamar101(seat);
		anuncia(getString(R.string.j_reclama, nombre(seat)));
	}

	void anuncia(String m) {
		Toast.makeText(getApplicationContext(), m, Toast.LENGTH_SHORT).show();
	}

	/** The user taps card n of his hand. */
	void toca(int n) {
		// Taps are ignored in a demo, after the hand, off turn, while a full trick waits, on an
		// empty slot and during the cante pause.
		if (demo || j.finmano || j.turno != 0 || j.bazacompleta() || n >= vista.size()
				|| SystemClock.uptimeMillis() < pausa) return;
		int c = vista.get(n);
		if (!j.permitida(0, c)) {
			anuncia(getString(R.string.j_nopermitida));
			return;
		}
		juega(c);
		avanza();
	}

	void juega(int c) {
		int seat = j.turno;
		// Read before jugar, which moves turno on.
		View desde = seat == 0 ? findViewById(R.id.mano) : findViewById(id("jug", seat));
		j.jugar(c);
		if (sonido) {
			// Created on first use and released in onDestroy.
			if (tono == null) tono = new ToneGenerator(AudioManager.STREAM_MUSIC, 60);
			tono.startTone(ToneGenerator.TONE_PROP_BEEP, 80);
		}
		// The card is painted in its trick slot first; the animation then slides it there from the
		// hand.
		pinta();
		if (animacion) {
			View a = findViewById(id("mesa", seat));
			int[] o = new int[2], d = new int[2];
			desde.getLocationInWindow(o);
			a.getLocationInWindow(d);
			// Starts at the offset between the centres of the hand and the trick slot, and ends at
			// 0, the slot itself.
			TranslateAnimation t = new TranslateAnimation(o[0] + desde.getWidth() / 2f - d[0] - a.getWidth() / 2f, 0,
					o[1] + desde.getHeight() / 2f - d[1] - a.getHeight() / 2f, 0);
			// Half of vel, kept within 100..300 ms: vel 400 gives 200, vel 1000 gives 300.
			t.setDuration(Math.min(300, Math.max(vel / 2, 100)));
			a.startAnimation(t);
		}
	}

	/** Seguir: deals the next hand, or leaves a finished match. */
	void seguir() {
		if (j.finpartida) {
			finish();
			return;
		}
		// A delayed demo seguir can arrive when no hand is over.
		if (!j.finmano) return;
		j.siguientemano();
		contado = false;
		avanza();
	}

	// ---- The table ----

	int id(String name, int n) {
		return getResources().getIdentifier(name + n, "id", getPackageName());
	}

	/** Card size from the screen MainActivity measured, as TCarta says; backs as CartasHD says. */
	void tamanos() {
		// && binds tighter: HD, or Auto on screens taller than 480 px.
		hd = cartashd.equals("HD") || cartashd.equals("Auto") && Height > 480;
		// Height and width of the source bitmaps: HD 351x229, otherwise 110x80.
		double oalto = hd ? 351 : 110, oancho = hd ? 229 : 80;
		// 4 players always hold 10 cards.
		int n = j.njug == 4 ? 10 : j.ncartas;
		// A fifth of the usable height, or the height at which n+1 cards fit across. Width 720, n
		// 8, HD: 80 wide gives 122 tall; with Height 1280 and StatusBar 48 the fifth is 246, so
		// 122.
		int auto = (int) Math.min((Height - StatusBar) / 5.0, Width / (n + 1.0) * oalto / oancho);
		if (tcarta.equals("Original")) altoc = (int) oalto;
		else if (tcarta.equals("Auto")) altoc = auto;
		else altoc = Math.max(1, auto * Integer.parseInt(tcarta) / 100);
		// Keeps the source's aspect ratio; createBitmap needs sizes of at least 1.
		anchoc = Math.max(1, (int) (altoc / oalto * oancho));
		dorso = dorso();
	}

	/** The back, drawn as opciones1.dibcarta draws it. */
	Bitmap dorso() {
		boolean ld = cartashd.equals("LD");
		int bid = (ld ? DORSOLD : DORSOHD)[cdorso >= 1 && cdorso <= 6 ? cdorso : 0];
		Bitmap b = Bitmap.createBitmap(anchoc, altoc, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(b);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		dibuja(cv, BitmapFactory.decodeResource(getResources(), bid), paint);
		if (!nofiligrana) {
			// LD has one drawing; HD picks by card height, at the limits 100 and 150 px.
			int dib = ld ? R.drawable.fdib : !hd ? R.drawable.fdibauto
					: altoc <= 100 ? R.drawable.bdib100esp : altoc < 150 ? R.drawable.bdib150esp : R.drawable.bdibesp;
			dibuja(cv, BitmapFactory.decodeResource(getResources(), dib), paint);
		}
		return b;
	}

	void dibuja(Canvas cv, Bitmap b, Paint paint) {
		Matrix m = new Matrix();
		// Stretches each bitmap to the card size, whatever its own size.
		m.postScale((float) (anchoc * 1.0 / b.getWidth()), (float) (altoc * 1.0 / b.getHeight()));
		cv.drawBitmap(b, m, paint);
	}

	/** A card face: a placeholder that shows the rank and the suit. */
	Bitmap cara(int c) {
		Bitmap b = Bitmap.createBitmap(anchoc, altoc, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(b);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.WHITE);
		cv.drawRect(0, 0, anchoc, altoc, p);
		p.setStyle(Paint.Style.STROKE);
		p.setColor(Color.DKGRAY);
		// Drawn at size-1 so the right and bottom edges fall inside the bitmap.
		cv.drawRect(0, 0, anchoc - 1, altoc - 1, p);
		p.setStyle(Paint.Style.FILL);
		p.setColor(COLORPALO[juego.palo(c)]);
		cv.drawCircle(anchoc / 2f, altoc * 0.62f, anchoc / 5f, p);
		p.setTextAlign(Paint.Align.CENTER);
		p.setTextSize(numgrandes ? altoc * 0.42f : altoc * 0.2f);
		cv.drawText(Integer.toString(juego.numero(c)), anchoc / 2f, numgrandes ? altoc * 0.42f : altoc * 0.24f, p);
		p.setTextSize(Math.max(6, anchoc / 5f));
		cv.drawText(getResources().getStringArray(R.array.j_palos)[juego.palo(c)], anchoc / 2f, altoc * 0.92f, p);
		return b;
	}

	/**
	 * Seats on the table: the user at the bottom; in 4-player games the CPU players left, top and right
	 * (rombo4jug) or all three across the top, in the order of play that PSentidoreloj gives.
	 */
	void colocar() {
		for (int s = 1; s <= 3; s++) {
			View v = findViewById(id("jug", s));
			// Seats from njug up are hidden: with 2 players only seat 1 shows.
			if (s >= j.njug) {
				v.setVisibility(View.GONE);
				findViewById(id("mesa", s)).setVisibility(View.GONE);
				continue;
			}
			int lugar = lugar(s);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Side seats stack their backs vertically; pinta reads this orientation back.
			if (lugar == 1 || lugar == 3) {
				lp.addRule(lugar == 1 ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				((LinearLayout) findViewById(id("cartas", s))).setOrientation(LinearLayout.VERTICAL);
			} else {
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lp.addRule(lugar == 2 ? RelativeLayout.CENTER_HORIZONTAL
						: lugar == 4 ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
				lp.topMargin = altoc / 4;
			}
			v.setLayoutParams(lp);
		}
		// The trick: each card on the side of the table where its player sits
		RelativeLayout.LayoutParams cp = new RelativeLayout.LayoutParams(anchoc * 3, altoc * (j.njug == 4 ? 5 : 4) / 2);
		cp.addRule(RelativeLayout.CENTER_IN_PARENT);
		findViewById(R.id.centro).setLayoutParams(cp);
		for (int s = 0; s < j.njug; s++) {
			// Seat 0 always has place 0, the bottom.
			int l = s == 0 ? 0 : lugar(s);
			RelativeLayout.LayoutParams mp = new RelativeLayout.LayoutParams(anchoc, altoc);
			mp.addRule(l == 0 ? RelativeLayout.ALIGN_PARENT_BOTTOM : l == 2 ? RelativeLayout.ALIGN_PARENT_TOP
					: RelativeLayout.CENTER_VERTICAL);
			mp.addRule(l == 1 || l == 4 ? RelativeLayout.ALIGN_PARENT_LEFT : l == 3 || l == 5
					? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.CENTER_HORIZONTAL);
			findViewById(id("mesa", s)).setLayoutParams(mp);
		}
		// The stock and the trump on the left, or top right where a CPU player sits on the left
		RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// True when a CPU player sits on the left, so the stock moves to the top right.
		boolean izquierda = j.njug == 4 && rombo4jug;
		pp.addRule(izquierda ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
		pp.addRule(izquierda ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.CENTER_VERTICAL);
		findViewById(R.id.pila).setLayoutParams(pp);
		findViewById(R.id.tapete).setBackgroundColor(TAPETE[ctapete >= 1 && ctapete <= 5 ? ctapete : 0]);
	}

	/** Where seat s sits: 2 top, 1 left, 3 right, 4 top left, 5 top right. */
	int lugar(int s) {
		if (j.njug == 2) return 2;
		if (s == 2) return 2;
		// Without PSentidoreloj: seat 1 on the right (3 or 5), seat 3 on the left.
		boolean derecha = (s == 1) != sentidoreloj; // counter-clockwise: the next player sits on the right
		if (rombo4jug) return derecha ? 3 : 1;
		return derecha ? 5 : 4;
	}

	void pinta() {
		// The user's hand
		vista = new ArrayList<>(j.mano[0]);
		// By suit, then the strongest first.
		if (ordenar) Collections.sort(vista, (a, b) -> juego.palo(a) != juego.palo(b) ? juego.palo(a) - juego.palo(b)
				: juego.fuerza(b) - juego.fuerza(a));
		int n = vista.size();
		int ancho = anchoc;
		// With solapar every card after the first moves back a third of a card instead.
		if (!solapar && n * anchoc > Width) ancho = Width / Math.max(1, n); // side by side, shrinking to fit
		for (int i = 0; i < 10; i++) {
			ImageView v = findViewById(id("carta", i));
			if (i >= n) {
				v.setVisibility(View.GONE);
				continue;
			}
			v.setVisibility(View.VISIBLE);
			v.setImageBitmap(cara(vista.get(i)));
			v.setScaleType(ImageView.ScaleType.FIT_XY);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ancho, ancho * altoc / anchoc);
			if (solapar && i > 0) lp.leftMargin = -anchoc / 3;
			v.setLayoutParams(lp);
		}
		// The CPU players' hands, face down
		for (int s = 1; s < j.njug; s++) {
			LinearLayout l = findViewById(id("cartas", s));
			// Rebuilt from scratch on each paint.
			l.removeAllViews();
			boolean vertical = l.getOrientation() == LinearLayout.VERTICAL;
			for (int i = 0; i < j.mano[s].size(); i++) {
				ImageView v = new ImageView(this);
				v.setImageBitmap(dorso);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(anchoc / 2, altoc / 2);
				if (i > 0) {
					if (vertical) lp.topMargin = -altoc / 3;
					else lp.leftMargin = -anchoc / 3;
				}
				v.setScaleType(ImageView.ScaleType.FIT_XY);
				l.addView(v, lp);
			}
		}
		// Names, and the CPU players' card counts with mosncartas 2
		for (int s = 0; s < j.njug; s++) {
			TextView t = findViewById(id("nombre", s));
			String x = vnombres ? nombre(s) : "";
			if (s > 0 && mosncartas == 2) x += (x.isEmpty() ? "" : " ") + "(" + j.mano[s].size() + ")";
			t.setText(x);
			t.setVisibility(x.isEmpty() ? View.GONE : View.VISIBLE);
		}
		// The trick
		for (int s = 0; s < j.njug; s++) {
			ImageView v = findViewById(id("mesa", s));
			if (j.mesa[s] >= 0) {
				v.setImageBitmap(cara(j.mesa[s]));
				v.setVisibility(View.VISIBLE);
			} else v.setVisibility(View.INVISIBLE);
		}
		// The stock and the trump: the turned-up card lies under the stock until it is drawn
		ImageView tr = findViewById(R.id.triunfo);
		// With 4 players the trump stays in the dealer's hand and is always shown; with 2 it shows
		// while the stock lasts.
		boolean vetriunfo = j.njug == 4 || !j.monton.isEmpty();
		tr.setVisibility(vetriunfo ? View.VISIBLE : View.GONE);
		if (vetriunfo) tr.setImageBitmap(cara(j.triunfo));
		ImageView mo = findViewById(R.id.monton);
		// The last stock card is the turned-up trump, shown on its own, so the back shows only
		// while others remain.
		mo.setVisibility(j.monton.size() > 1 ? View.VISIBLE : View.GONE);
		mo.setImageBitmap(dorso);
		TextView nm = findViewById(R.id.nmonton);
		nm.setText(mosncartas >= 1 && j.njug == 2 ? Integer.toString(j.monton.size()) : "");
		nm.setVisibility(nm.getText().length() > 0 ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.marcador)).setText(marcador());
		((TextView) findViewById(R.id.mensaje)).setText(mensaje());
		botones();
	}

	/** The scoreboard: rounds (mospar), points during play (mospun 2, and cantes with 3), each player's own (marind). */
	String marcador() {
		StringBuilder b = new StringBuilder(getString(R.string.j_triunfos, getResources().getStringArray(R.array.j_palos)[j.palotriunfo]));
		if (mospar) b.append('\n').append(getString(R.string.j_rondas, j.rondas[0], j.rondas[1]));
		// mospun 1 shows the points only once the hand is over.
		if (mospun >= 2 || mospun == 1 && j.finmano) b.append('\n').append(getString(R.string.j_puntos, j.puntos[0], j.puntos[1]));
		if (mospun == 3) b.append('\n').append(getString(R.string.j_cantes, j.puntoscantes[0], j.puntoscantes[1]));
		if (marind && j.njug == 4 && (mospun >= 2 || mospun == 1 && j.finmano)) {
			for (int s = 0; s < 4; s++) b.append('\n').append(nombre(s)).append(": ").append(j.puntosjug[s]);
		}
		return b.toString();
	}

	String lado(int l) {
		// With 2 players the side number equals the seat.
		if (j.njug == 4) return getString(l == 0 ? R.string.j_nosotros : R.string.j_ellos);
		return nombre(l);
	}

	String mensaje() {
		if (j.finpartida) {
			if (demo) return getString(R.string.j_gana, lado(j.ganapartida));
			return getString(j.ganapartida == 0 ? R.string.j_ganas : R.string.j_pierdes);
		}
		if (j.finmano) {
			if (j.ganamano < 0) return getString(R.string.j_empate);
			int m = j.motivo.equals("tute") ? R.string.j_portute : j.motivo.equals("101") ? R.string.j_por101
					: j.motivo.equals("capote") ? R.string.j_porcapote : j.motivo.equals("ultimas") ? R.string.j_porultimas
					: R.string.j_porpuntos;
			String s = getString(R.string.j_finmano, lado(j.ganamano), getString(m), j.rondasmano);
			if (mospun >= 1) s += "\n" + getString(R.string.j_puntos, j.puntos[0], j.puntos[1]);
			return mospar ? s + "\n" + getString(R.string.j_rondas, j.rondas[0], j.rondas[1]) : s;
		}
		// No turn message while a full trick waits.
		if (j.bazacompleta()) return "";
		return cpu(j.turno) ? getString(R.string.j_turno, nombre(j.turno)) : getString(R.string.j_tuturno);
	}

	/** The user's buttons show when, and only when, the rules allow what they do. */
	void botones() {
		boolean yo = !demo && !j.finmano;
		List<Integer> c = yo ? j.cantes(0) : new ArrayList<>();
		findViewById(R.id.bcante).setVisibility(yo && palocante(0) >= 0 ? View.VISIBLE : View.GONE);
		// c is empty when the buttons are off, so the tute button hides too.
		findViewById(R.id.btute).setVisibility(c.contains(4) ? View.VISIBLE : View.GONE);
		findViewById(R.id.bcambiar).setVisibility(yo && j.puedecambiar(0) ? View.VISIBLE : View.GONE);
		findViewById(R.id.b101).setVisibility(yo && j.puede101(0) ? View.VISIBLE : View.GONE);
		TextView s = findViewById(R.id.bseguir);
		// Shown at each hand's end, except mid-match in a demo, which deals by itself.
		s.setVisibility(j.finmano && !(demo && !j.finpartida) ? View.VISIBLE : View.GONE);
		s.setText(j.finpartida ? R.string.j_menu : R.string.j_siguiente);
	}

	// ---- Saved games, recovery and records ----

	/** Keeps the game under keys prefixed p: "" a saved game, "Root" the game in play. */
	void guarda(String p) {
		SharedPreferences.Editor ed = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
		// A nonzero ncartas marks a game as present; clearing sets it to 0.
		ed.putInt(p + "ncartas", j.ncartas);
		ed.putString(p + "partida", j.guarda());
		// commit writes synchronously, so the state is stored before the process can die.
		ed.commit();
	}

	void guardaroot() {
		if (demo) return;
		if (j.finpartida) {
			// A match played to its end clears the saved game and the Root state.
			getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putInt("ncartas", 0).putInt("Rootncartas", 0).commit();
		} else guarda("Root");
	}

	/** The records of recordutils, with their pending P… and S… counterparts, compared as actpendSQL compares them. */
	void records() {
		// Side 0 is the user's side.
		int yo = j.puntos[0], cpu = j.puntos[1];
		// The record and its P… and S… counterparts are kept in step.
		nman++; pnman++; spnman++;
		if (j.ganamano == 0) {mangan++; pmangan++; spmangan++;}
		if (j.ganamano == 1) {manper++; pmanper++; spmanper++;}
		if (mejor(yo, cpu, mejmanjug, mejmanord)) {mejmanjug = yo; mejmanord = cpu;}
		if (mejor(yo, cpu, pmejmanjug, pmejmanord)) {pmejmanjug = yo; pmejmanord = cpu;}
		if (mejor(yo, cpu, spmejmanjug, spmejmanord)) {spmejmanjug = yo; spmejmanord = cpu;}
		// Negated, so lower points for the user, then higher for the CPU, win: stored 30-90, new
		// 20-100 gives -20 > -30, a new worst.
		if (mejor(-yo, -cpu, -permanjug, -permanord)) {permanjug = yo; permanord = cpu;}
		if (mejor(-yo, -cpu, -ppermanjug, -ppermanord)) {ppermanjug = yo; ppermanord = cpu;}
		if (mejor(-yo, -cpu, -sppermanjug, -sppermanord)) {sppermanjug = yo; sppermanord = cpu;}
		if (j.finpartida) {
			int r0 = j.rondas[0], r1 = j.rondas[1];
			npar++; pnpar++; spnpar++;
			if (j.ganapartida == 0) {pargan++; ppargan++; sppargan++;} else {parper++; pparper++; spparper++;}
			if (mejorpar(r0, r1, mejparjug, mejparord)) {mejparjug = r0; mejparord = r1;}
			if (mejorpar(r0, r1, pmejparjug, pmejparord)) {pmejparjug = r0; pmejparord = r1;}
			if (mejorpar(r0, r1, spmejparjug, spmejparord)) {spmejparjug = r0; spmejparord = r1;}
			// Swapped, so a wider margin for the CPU wins: stored 2-8, new 1-8 gives 7 > 6, a new
			// worst.
			if (mejorpar(r1, r0, perparord, perparjug)) {perparjug = r0; perparord = r1;}
			if (mejorpar(r1, r0, pperparord, pperparjug)) {pperparjug = r0; pperparord = r1;}
			if (mejorpar(r1, r0, spperparord, spperparjug)) {spperparjug = r0; spperparord = r1;}
		}
		guardrecords(true);
	}

	/** A better hand: more of the user's points, then fewer of the CPU's (worse: the same on negated values). */
	static boolean mejor(int jug, int ord, int mjug, int mord) {
		// A tie on both keeps the stored record.
		return jug > mjug || jug == mjug && ord < mord;
	}

	/** A better match: a wider margin of rounds, then more of them. */
	static boolean mejorpar(int jug, int ord, int mjug, int mord) {
		// 8-2 beats 8-5 by margin, 6 > 3; 8-5 beats 6-3 on rounds.
		return jug - ord > mjug - mord || jug - ord == mjug - mord && jug > mjug;
	}

	@Override
	public void onBackPressed() {
		if (demo || j.finpartida) {
			finish();
			return;
		}
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage(getString(R.string.j_grabar))
				.setPositiveButton(getString(R.string.si), (d, w) -> {
					guarda("");
					salir();
				})
				.setNegativeButton(getString(R.string.no), (d, w) -> salir())
				.setNeutralButton(getString(R.string.cancelar), (DialogInterface.OnClickListener) null);
		alertDialog = b.create();
		alertDialog.show();
	}

	/** Leaving a game in progress is a normal end: the Root state is no longer needed. */
	void salir() {
		// Rootncartas 0 keeps the game from being resumed.
		getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putInt("Rootncartas", 0).commit();
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Hands the ad values it received back to MainActivity (request 100 reads them). */
	@Override
	public void finish() {
		// No posted step may play after the screen ends.
		handler.removeCallbacksAndMessages(null);
		getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putInt("Anuncioi", anuncioi).putBoolean("Anuncioex", anuncioex).commit();
		super.finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The dialog does not outlive the paused screen.
		if (alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		if (tono != null) tono.release();
		super.onDestroy();
	}
}
