/*
 * A settings screen for a card game. onCreate reads each option from the "Tute" SharedPreferences,
 * shows it in radio groups, checkboxes and name fields, and attaches click listeners; onPause
 * reads every widget back into the fields and commits them to the same file. dibcarta draws a
 * preview card from the chosen back, resolution and overlay, and sets the table colour behind it.
 * Tapping the preview starts colores1; onActivityResult then rereads the colour and back keys and
 * redraws. persvis, persvis2 and persvis3 keep labels and the enabled state of dependent widgets
 * in step with the current choices.
 */
package com.selbeno.tute;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Silences the lint check on unapplied SharedPreferences editors; the editor opened in onPause is
 * committed at its end.
 */
@SuppressLint("CommitPrefEdits")
public class opciones1 extends Activity {
	
	/**
	 * Reference height and width of the low-resolution card art; only their ratio (80/110) is
	 * used, to derive card width from altoc.
	 */
	final double oaltold = 110;
	final double oanchold = 80;
	/**
	 * Reference height and width of the HD card art; dibcarta uses the ratio 229/351 when HD is
	 * chosen.
	 */
	final double  oaltohd = 351;
	final double  oanchohd = 229;
	/**
	 * The reference pair that dibcarta last chose, either the low-resolution or the HD one.
	 */
	double oalto,oancho;
	boolean sonido,animacion,moscantes,sentidoreloj,solapar,ordenar,numgrandes,vnombres,marind,autocambia,auto101,autocantes,autocrap,nofiligrana;
	/**
	 * mosncartas holds 0 to 2 (radioGroup3) and mospun holds 0 to 3 (radioGroup4), mapped to radio
	 * buttons in onCreate and back in onPause.
	 */
	int mosncartas,mospun;
	boolean mospar,rombo4jug;
	/**
	 * altoc is the preview card height, set in onCreate; anchoc is derived from it in dibcarta;
	 * vel is a delay shown in milliseconds.
	 */
	int altoc,anchoc,vel;
	String[] nombres = new String[4];
	static final int maxjugs = 4;
	/**
	 * Set while colores1 is open so repeated taps on the preview start it only once; cleared in
	 * onActivityResult.
	 */
	boolean pausado = false;
	/**
	 * cdorso selects the card back (1 to 6, anything else gives the default back); ctapete selects
	 * the table colour (1 to 5, anything else gives the default).
	 */
	int cdorso,ctapete;
	/**
	 * Tcarta is "Auto", "Original" or a percentage string from 10 to 100; Rcarta is "Auto", "HD"
	 * or "LD".
	 */
	String Tcarta,Rcarta;
	/**
	 * The dialog opened most recently, kept so onPause can dismiss it if it is still showing.
	 */
	AlertDialog alertDialog = null;
	private ConsentInformation consentInformation;

	
	/**
	 * Right edge of the window's visible display frame, which is used as the usable width.
	 */
	int Width() {
        Rect rectgle= new Rect();
        Window window= getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
        return rectgle.right;
       } 
	
	/**
	 * Bottom edge of the visible display frame, which is used as the usable height; dibcarta
	 * compares it with 480 to choose HD art.
	 */
	int Height() {
		Rect rectgle= new Rect();
		Window window= getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		return rectgle.bottom;
	}
	
	/**
	 * Scales both bitmaps to anchoc by altoc and draws overlay on top of bm; anchoc must already
	 * be set, which dibcarta does before calling.
	 */
	public Bitmap overlay(Bitmap bm, Bitmap overlay) {
		Bitmap bmOverlay = Bitmap.createBitmap(anchoc, altoc, bm.getConfig());
		Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		Matrix matrix = new Matrix();
		// Each bitmap gets its own scale factors, so sources of different sizes fill the same
		// target exactly.
		matrix.postScale((float)(anchoc*1.0/bm.getWidth()),(float)(altoc*1.0/bm.getHeight()));
		Matrix matrixq = new Matrix();
		matrixq.postScale((float)(anchoc*1.0/overlay.getWidth()),(float)(altoc*1.0/overlay.getHeight()));
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(bm, matrix, paint);
		canvas.drawBitmap(overlay, matrixq, paint);
		return bmOverlay;
	}
	
	/**
	 * Opens the consent library's privacy options form; the dismissal callback does nothing with
	 * any error.
	 */
	public void loadForm(){
		UserMessagingPlatform.showPrivacyOptionsForm(
				opciones1.this,
				new ConsentForm.OnConsentFormDismissedListener() {
					@Override
					public void onConsentFormDismissed(FormError formError) {
					}
				}
		);
	}

	/**
	 * Returns true for every item; only the home (up) item finishes the activity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {
			finish();
		}
		}
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opciones);
    	// The up arrow is enabled only when the package manager reports this feature.
    	if (getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE")){
			getActionBar().setDisplayHomeAsUpEnabled(true);
    	}
		SharedPreferences pref1;
		pref1 = getSharedPreferences("Tute",MODE_PRIVATE);

		// Consent request parameters with the under-age tag set to false.
		ConsentRequestParameters params = new ConsentRequestParameters
				.Builder()
				.setTagForUnderAgeOfConsent(false)
				.build();

		consentInformation = UserMessagingPlatform.getConsentInformation(this);
		// The update runs asynchronously; its success callback enables the privacy text only when
		// privacy options are reported as required, and a failure is ignored.
		consentInformation.requestConsentInfoUpdate(
				this,
				params,
				() -> {
					if (consentInformation.getPrivacyOptionsRequirementStatus()
							== ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
						findViewById(R.id.textGDPR).setEnabled(true);
						((TextView)findViewById(R.id.textGDPR)).setTextColor(Color.BLACK);
					}
				},
				formError -> {
				}
		);


        vel = pref1.getInt("vel", 1000);
        ((TextView)findViewById(R.id.textVel)).setText(vel+" "+getString(R.string.ms));

        // Any stored value other than "Auto" or "Original" is a custom percentage, so it checks
        // radio2.
        Tcarta = pref1.getString("TCarta","Auto");
        if (Tcarta.equals("Auto")) ((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio0);
		else if (Tcarta.equals("Original")) ((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio1);
		else ((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio2);

        // Anything other than "Auto" or "HD" is treated as "LD" (radio22).
        Rcarta = pref1.getString("CartasHD","Auto");
        if (Rcarta.equals("Auto")) ((RadioGroup)findViewById(R.id.radioGroup2)).check(R.id.radio20);
		else if (Rcarta.equals("HD")) ((RadioGroup)findViewById(R.id.radioGroup2)).check(R.id.radio21);
		else ((RadioGroup)findViewById(R.id.radioGroup2)).check(R.id.radio22);

		// Values other than 0 and 1 select radio32.
		mosncartas = pref1.getInt("mosncartas", 1);
		if (mosncartas == 0) ((RadioGroup)findViewById(R.id.radioGroup3)).check(R.id.radio30);
		else if (mosncartas == 1) ((RadioGroup)findViewById(R.id.radioGroup3)).check(R.id.radio31);
		else ((RadioGroup)findViewById(R.id.radioGroup3)).check(R.id.radio32);

        mospar = pref1.getBoolean("mospar",true);
        ((CheckBox)findViewById(R.id.cB_Partida)).setChecked(mospar);

		// Default 2; values other than 0, 1 and 3 fall back to radio42.
		mospun = pref1.getInt("mospun", 2);
		if (mospun == 0) ((RadioGroup)findViewById(R.id.radioGroup4)).check(R.id.radio40);
		else if (mospun == 1) ((RadioGroup)findViewById(R.id.radioGroup4)).check(R.id.radio41);
		else if (mospun == 3) ((RadioGroup)findViewById(R.id.radioGroup4)).check(R.id.radio43);
		else ((RadioGroup)findViewById(R.id.radioGroup4)).check(R.id.radio42);

		animacion = pref1.getBoolean("animacion",true);
		((CheckBox)findViewById(R.id.cB_animacion)).setChecked(animacion);

        sonido = pref1.getBoolean("sonido",true);
		((CheckBox)findViewById(R.id.cB_Sonido)).setChecked(sonido);

        moscantes = pref1.getBoolean("moscantes",true);
        ((CheckBox)findViewById(R.id.cB_Cantes)).setChecked(moscantes);

        sentidoreloj = pref1.getBoolean("PSentidoreloj",false);
        ((CheckBox)findViewById(R.id.cB_psentidoreloj)).setChecked(sentidoreloj);

		solapar = pref1.getBoolean("solapar",true);
        ((CheckBox)findViewById(R.id.cB_Solapar)).setChecked(solapar);
        
        ordenar = pref1.getBoolean("ordenar",false);
        ((CheckBox)findViewById(R.id.cB_Ordenar)).setChecked(ordenar);

        rombo4jug = pref1.getBoolean("rombo4jug",true);
        ((CheckBox)findViewById(R.id.cB_rombo4jug)).setChecked(rombo4jug);
        
        vnombres = pref1.getBoolean("vnombres",false);
		((CheckBox)findViewById(R.id.cB_Vnombres)).setChecked(vnombres);

		// These three have no widget on this screen; dibcarta reads them, and onActivityResult
		// refreshes them.
		ctapete = pref1.getInt("ctapete", 0);
		cdorso = pref1.getInt("cdorso", 0);
		nofiligrana = pref1.getBoolean("nofiligrana",false);
		numgrandes = pref1.getBoolean("numgrandes", true);
		((CheckBox)findViewById(R.id.cB_Numgrandes)).setChecked(numgrandes);


		// Defaults to true only when no "Count" value is stored, because getInt then returns the
		// -999 default.
		marind = pref1.getBoolean("marind", (pref1.getInt("Count",-999)==-999));
		((CheckBox)findViewById(R.id.cB_Marind)).setChecked(marind);

		autocambia = pref1.getBoolean("autocambia", false);
		((CheckBox)findViewById(R.id.cB_autocambia)).setChecked(autocambia);

		auto101 = pref1.getBoolean("auto101", false);
		((CheckBox)findViewById(R.id.cB_auto101)).setChecked(auto101);

		for (int i = 0; i < maxjugs; i++) {
			// Falls back to the older key "opcnombre"+(i-1) and then to ""; for i = 0 the fallback
			// key is "opcnombre-1". The fields eT_n1 to eT_n4 are looked up by resource name.
			nombres[i] = pref1.getString("opcnombres" + i, pref1.getString("opcnombre" + (i-1), ""));
			((EditText)findViewById(getResources().getIdentifier("eT_n" + (i + 1), "id",getPackageName()))).setText(nombres[i]);
		}

		autocantes = pref1.getBoolean("autocantes", false);
		autocrap = pref1.getBoolean("autocrap", false);

		// autocantes with autocrap checks radio51, autocantes alone checks radio50, and no
		// autocantes checks radio52 whatever autocrap holds.
		if (autocantes) if (autocrap) ((RadioGroup)findViewById(R.id.radioGroup5)).check(R.id.radio51); else ((RadioGroup)findViewById(R.id.radioGroup5)).check(R.id.radio50);
		else ((RadioGroup)findViewById(R.id.radioGroup5)).check(R.id.radio52);

		// These run after every widget has been set from preferences, so the enabled states and
		// labels match the loaded values.
		persvis();
        persvis2();
        persvis3();
        
		// One eighth of the larger visible dimension; for a 1920 by 1080 frame, altoc = 240, the
		// view height is 288, the width is (int)(240/110*80) + 120 = 174 + 120 = 294, and the
		// padding is 24.
		altoc = (Math.max(Width(),Height()))/8;
		findViewById(R.id.imagecarta).getLayoutParams().height = (int)(altoc*1.2);
		findViewById(R.id.imagecarta).getLayoutParams().width = (int)((int)(altoc*1.0/oaltold*oanchold) + (altoc*0.5));
        findViewById(R.id.imagecarta).setPadding((int)(altoc*0.1), (int)(altoc*0.1), (int)(altoc*0.1), (int)(altoc*0.1));
        
        // Needs altoc from the lines above, because dibcarta derives anchoc and picks the overlay
        // from it.
        dibcarta();

		// Opens a picker from 0 to 10000 for vel; the value reaches preferences only in onPause.
		findViewById(R.id.textVel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RelativeLayout layout = new RelativeLayout(opciones1.this);
				final NumberPicker numberPicker = new NumberPicker(opciones1.this);
				numberPicker.setMaxValue(10000);
				numberPicker.setMinValue(0);
				numberPicker.setValue(vel);
				numberPicker.setWrapSelectorWheel(false);
				layout.setGravity(Gravity.CENTER);
				layout.addView(numberPicker);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						opciones1.this);
				builder.setTitle(getString(R.string.pickervel));
				builder.setView(layout);
				builder.setPositiveButton(R.string.aceptar,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Clearing focus applies a value typed into the picker's text
								// field before getValue reads it.
								numberPicker.clearFocus();
								vel = numberPicker.getValue();
								((TextView) findViewById(R.id.textVel))
										.setText(vel + " "
												+ getString(R.string.ms));
							}
						});
				// A shortcut that resets vel to 1000 without using the picker.
				builder.setNeutralButton("1000",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								vel = 1000;
								((TextView) findViewById(R.id.textVel))
										.setText(vel + " "
												+ getString(R.string.ms));
							}
						});
				builder.setNegativeButton(R.string.cancelar,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						});
				alertDialog = builder.create();
				alertDialog.show();
			}
		});        
        
        // Opens colores1 with request code 900; the result is handled in onActivityResult.
        findViewById(R.id.imagecarta).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!pausado) {
					pausado = true;
					Intent intent = new Intent(opciones1.this,colores1.class);
					startActivityForResult(intent, 900);
				}
			}
		});	

        findViewById(R.id.radio0).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				persvis();
			}
		});	

		findViewById(R.id.radio1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				persvis();
			}
		});	
        
        // The click has already checked radio2, so this dialog either confirms a percentage or
        // undoes the check.
        findViewById(R.id.radio2).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RelativeLayout layout = new RelativeLayout(opciones1.this);
				final NumberPicker numberPicker = new NumberPicker(opciones1.this);
				numberPicker.setMaxValue(100);
				numberPicker.setMinValue(10);
				numberPicker.setWrapSelectorWheel(false);
				// Starts at 100 when no custom percentage is stored yet, otherwise at the stored
				// percentage.
				if (Tcarta.equals("Auto")||Tcarta.equals("Original")) numberPicker.setValue(100);
				else numberPicker.setValue(Integer.parseInt(Tcarta));
				layout.setGravity(Gravity.CENTER);
				layout.addView(numberPicker);
				AlertDialog.Builder builder = new AlertDialog.Builder(opciones1.this);
				builder.setTitle(getString(R.string.pickertam));
				builder.setView(layout);
				builder.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						numberPicker.clearFocus();
						// Stores the percentage as a string, for example "75", which persvis then
						// shows in the radio label.
						Tcarta = Integer.toString(numberPicker.getValue());
						persvis();
					}
				});
				builder.setNeutralButton("100%", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Tcarta = "100";
						persvis();
					}
				});
				builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
                        // On Cancel, if no percentage was ever confirmed, the previous radio is
                        // checked again; an earlier percentage stays selected as it was.
                        if (Tcarta.equals("Auto")) ((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio0);
    					if (Tcarta.equals("Original")) ((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio1);
						persvis();
					}
				});
				// Going back or tapping outside the dialog reverts the same way as the Cancel
				// button.
				builder.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (Tcarta.equals("Auto")) ((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio0);
						if (Tcarta.equals("Original")) ((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio1);
						persvis();
					}
				});
				alertDialog = builder.create();
				alertDialog.show();
			}
		});	
        
        // Changing the resolution redraws the preview and updates the enabled state of
        // cB_Numgrandes.
        findViewById(R.id.radio20).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dibcarta();
				persvis2();
			}
		});	
        
        findViewById(R.id.radio21).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dibcarta();
				persvis2();
			}
		});	
        
        findViewById(R.id.radio22).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dibcarta();
				persvis2();
			}
		});
        
        // Opens the privacy options form; the consent callback in onCreate enables this text when
        // those options are required.
        findViewById(R.id.textGDPR).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadForm();
			}
		});

		findViewById(R.id.cB_Partida).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				persvis3();
			}
		});

		findViewById(R.id.radio40).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				persvis3();
			}
		});

		findViewById(R.id.radio41).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				persvis3();
			}
		});

		findViewById(R.id.radio42).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				persvis3();
			}
		});

		findViewById(R.id.radio43).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				persvis3();
			}
		});
	}

	/**
	 * Enables cB_Marind when cB_Partida is checked or any option other than radio40 is chosen; for
	 * example, unchecked with radio40 disables it. Its checked state is left unchanged.
	 */
	protected void persvis3() {
		((CheckBox)findViewById(R.id.cB_Marind)).setEnabled(((CheckBox)findViewById(R.id.cB_Partida)).isChecked() ||
				((RadioGroup) findViewById(R.id.radioGroup4)).getCheckedRadioButtonId() != R.id.radio40);
	}

	/**
	 * Choosing LD (radio22) disables and unchecks cB_Numgrandes; other choices re-enable it but do
	 * not restore the earlier check.
	 */
	protected void persvis2() {
		if (((RadioGroup)findViewById(R.id.radioGroup2)).getCheckedRadioButtonId() == R.id.radio22){
			findViewById(R.id.cB_Numgrandes).setEnabled(false);
			((CheckBox)findViewById(R.id.cB_Numgrandes)).setChecked(false);			
		}
		else findViewById(R.id.cB_Numgrandes).setEnabled(true);	
	}

	/**
	 * Clears focus from the four name fields, then labels radio2 with the percentage only while it
	 * is checked, for example "…: 75 %".
	 */
	protected void persvis() {
		for(int i=0; i < maxjugs; i++){
			findViewById(getResources().getIdentifier("eT_n" + (i + 1), "id",getPackageName())).clearFocus();
		}
		
		if (((RadioGroup)findViewById(R.id.radioGroup1)).getCheckedRadioButtonId() == R.id.radio2){
			((TextView)findViewById(R.id.radio2)).setText(getString(R.string.tamano_personalizado)+": "+Tcarta+" %");			
		}
		else ((TextView)findViewById(R.id.radio2)).setText(getString(R.string.tamano_personalizado));
	}

	/**
	 * The open dialog is dismissed first; then every widget is read back into its field and
	 * written under the same keys onCreate reads.
	 */
	@Override
	public void onPause() {

		super.onPause();

		if (alertDialog!=null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}

		SharedPreferences pref1;
		pref1 = getSharedPreferences("Tute",MODE_PRIVATE);
		Editor ed = pref1.edit();

		ed.putInt("vel", vel);
		// If radio2 is checked but no percentage was ever confirmed (Tcarta is still "Auto" or
		// "Original"), the matching radio is checked again rather than saving radio2.
		if (((RadioGroup)findViewById(R.id.radioGroup1)).getCheckedRadioButtonId() == R.id.radio0) Tcarta = "Auto";
		else if (((RadioGroup)findViewById(R.id.radioGroup1)).getCheckedRadioButtonId() == R.id.radio1) Tcarta = "Original";
		else if (Tcarta.equals("Auto")) ((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio0);
		else if (Tcarta.equals("Original")) ((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio1);
		ed.putString("TCarta", Tcarta);
		// If no radio in the group is checked, Rcarta keeps its earlier value.
		if (((RadioGroup)findViewById(R.id.radioGroup2)).getCheckedRadioButtonId() == R.id.radio20) Rcarta = "Auto";
		else if (((RadioGroup)findViewById(R.id.radioGroup2)).getCheckedRadioButtonId() == R.id.radio21) Rcarta = "HD";
		else if (((RadioGroup)findViewById(R.id.radioGroup2)).getCheckedRadioButtonId() == R.id.radio22) Rcarta = "LD";
		ed.putString("CartasHD", Rcarta);

		mospar = ((CheckBox)findViewById(R.id.cB_Partida)).isChecked();
		// Reverse of the mapping in onCreate: radio40 to radio43 become 0 to 3.
		if (((RadioGroup)findViewById(R.id.radioGroup4)).getCheckedRadioButtonId() == R.id.radio40) mospun = 0;
		else if (((RadioGroup)findViewById(R.id.radioGroup4)).getCheckedRadioButtonId() == R.id.radio41) mospun = 1;
		else if (((RadioGroup)findViewById(R.id.radioGroup4)).getCheckedRadioButtonId() == R.id.radio42) mospun = 2;
		else if (((RadioGroup)findViewById(R.id.radioGroup4)).getCheckedRadioButtonId() == R.id.radio43) mospun = 3;
		moscantes = ((CheckBox)findViewById(R.id.cB_Cantes)).isChecked();
		animacion = ((CheckBox)findViewById(R.id.cB_animacion)).isChecked();

		ed.putBoolean("mospar", mospar);
		ed.putInt("mospun", mospun);
		ed.putBoolean("moscantes", moscantes);
		ed.putBoolean("animacion", animacion);

		if (((RadioGroup)findViewById(R.id.radioGroup3)).getCheckedRadioButtonId() == R.id.radio30) mosncartas = 0;
		else if (((RadioGroup)findViewById(R.id.radioGroup3)).getCheckedRadioButtonId() == R.id.radio31) mosncartas = 1;
		else if (((RadioGroup)findViewById(R.id.radioGroup3)).getCheckedRadioButtonId() == R.id.radio32) mosncartas = 2;
		ed.putInt("mosncartas", mosncartas);

		sonido = ((CheckBox)findViewById(R.id.cB_Sonido)).isChecked();
		ed.putBoolean("sonido",sonido);
		
		sentidoreloj = ((CheckBox)findViewById(R.id.cB_psentidoreloj)).isChecked();
		ed.putBoolean("PSentidoreloj",sentidoreloj);

		solapar = ((CheckBox)findViewById(R.id.cB_Solapar)).isChecked();
		ed.putBoolean("solapar",solapar);
		
		ordenar = ((CheckBox)findViewById(R.id.cB_Ordenar)).isChecked();
		ed.putBoolean("ordenar", ordenar);

		rombo4jug = ((CheckBox)findViewById(R.id.cB_rombo4jug)).isChecked();
		ed.putBoolean("rombo4jug", rombo4jug);
		
		numgrandes = ((CheckBox)findViewById(R.id.cB_Numgrandes)).isChecked();
		ed.putBoolean("numgrandes", numgrandes);

		vnombres = ((CheckBox)findViewById(R.id.cB_Vnombres)).isChecked();
		ed.putBoolean("vnombres", vnombres);

		marind = ((CheckBox)findViewById(R.id.cB_Marind)).isChecked();
		ed.putBoolean("marind", marind);

		autocambia = ((CheckBox)findViewById(R.id.cB_autocambia)).isChecked();
		ed.putBoolean("autocambia", autocambia);

		auto101 = ((CheckBox)findViewById(R.id.cB_auto101)).isChecked();
		ed.putBoolean("auto101", auto101);

		// Names are cut to 14 characters and saved only under the "opcnombres" keys; the older
		// keys are left as they are.
		for (int i = 0; i < maxjugs; i++) {
			nombres[i] = ((EditText)findViewById(getResources().getIdentifier("eT_n" + (i + 1), "id",getPackageName()))).getText().toString();
			if (nombres[i].length()>14) nombres[i] = nombres[i].substring(0,14);
			ed.putString("opcnombres" + i, nombres[i]);
		}

		// Choosing radio52 clears only autocantes; autocrap keeps its earlier value and is still
		// saved.
		if (((RadioGroup)findViewById(R.id.radioGroup5)).getCheckedRadioButtonId() == R.id.radio50) {
			autocantes = true;
			autocrap = false;
		}
		else if (((RadioGroup)findViewById(R.id.radioGroup5)).getCheckedRadioButtonId() == R.id.radio51) {
			autocantes = true;
			autocrap = true;
		}
		else if (((RadioGroup)findViewById(R.id.radioGroup5)).getCheckedRadioButtonId() == R.id.radio52) {
			autocantes = false;
		}
		ed.putBoolean("autocantes", autocantes);
		ed.putBoolean("autocrap", autocrap);
		
		// commit writes synchronously, so the values are stored before the pause finishes.
		ed.commit();
	}

	/**
	 * Builds the preview bitmap from the resolution radio, cdorso, nofiligrana and ctapete, and
	 * sets it with its background on imagecarta.
	 */
	private void dibcarta() {

        if (((RadioGroup)findViewById(R.id.radioGroup2)).getCheckedRadioButtonId() == R.id.radio20) Rcarta = "Auto";
		else if (((RadioGroup)findViewById(R.id.radioGroup2)).getCheckedRadioButtonId() == R.id.radio21) Rcarta = "HD";
		else if (((RadioGroup)findViewById(R.id.radioGroup2)).getCheckedRadioButtonId() == R.id.radio22) Rcarta = "LD";

        int ft;

		// HD art is used when HD is chosen, or when Auto is chosen and the visible height is over
		// 480; ft records which art was chosen for the overlay step.
		if (Rcarta.equals("HD")||(Rcarta.equals("Auto")&&Height()>480)) {
			ft=1;
			oalto = oaltohd;
			oancho = oanchohd;
		}
		else {
			ft=0;
			oalto = oaltold;
			oancho = oanchold;
		}   
			
        // Keeps the art's aspect ratio; with altoc = 240, HD gives (int)(240/351*229) = 156 and
        // low resolution gives (int)(240/110*80) = 174.
        anchoc = (int)(altoc*1.0/oalto*oancho);        

		int bid;

		// LD uses the "f" back set and other choices use the "b…esp" set; cdorso 0 or any value
		// outside 1 to 6 keeps the first resource.
		if (Rcarta.equals("LD")){
			bid = R.drawable.forig;
			if (cdorso==1) bid = R.drawable.frojo;
			if (cdorso==2) bid = R.drawable.fazul;
			if (cdorso==3) bid = R.drawable.fverde;
			if (cdorso==4) bid = R.drawable.fverde2;
			if (cdorso==5) bid = R.drawable.fvioleta;
			if (cdorso==6) bid = R.drawable.fpistacho;
		}
		else {
			bid = R.drawable.borigesp;
			if (cdorso==1) bid = R.drawable.brojoesp;
			if (cdorso==2) bid = R.drawable.bazulesp;
			if (cdorso==3) bid = R.drawable.bverdeesp;
			if (cdorso==4) bid = R.drawable.bverde2esp;
			if (cdorso==5) bid = R.drawable.bvioletaesp;
			if (cdorso==6) bid = R.drawable.bpistachoesp;
		}
		
        Bitmap bcarta;
        // The overlay is chosen by case: LD uses fdib, low-resolution Auto (ft 0) uses fdibauto,
        // and HD chooses by altoc (up to 100, under 150, else bdibesp, so 240 gives bdibesp).
        if (!nofiligrana){
        	if (Rcarta.equals("LD")) bcarta = overlay(BitmapFactory.decodeResource(getResources(),bid), BitmapFactory.decodeResource(getResources(), R.drawable.fdib));
        	else if (ft==0) bcarta = overlay(BitmapFactory.decodeResource(getResources(),bid), BitmapFactory.decodeResource(getResources(), R.drawable.fdibauto));
        	else bcarta = altoc<=100 ? overlay(BitmapFactory.decodeResource(getResources(),bid), BitmapFactory.decodeResource(getResources(), R.drawable.bdib100esp)) :
				altoc<150 ? overlay(BitmapFactory.decodeResource(getResources(),bid), BitmapFactory.decodeResource(getResources(), R.drawable.bdib150esp)) :
						overlay(BitmapFactory.decodeResource(getResources(),bid), BitmapFactory.decodeResource(getResources(), R.drawable.bdibesp));

        }
        else {
            // Without an overlay, the back is only scaled to anchoc by altoc, the same way overlay
            // draws its first layer.
            Bitmap bcarta1 = BitmapFactory.decodeResource(getResources(),bid);
            Matrix matrix = new Matrix();
            matrix.postScale((float)(anchoc*1.0/bcarta1.getWidth()),(float)(altoc*1.0/bcarta1.getHeight()));
    		Paint paint = new Paint();
    		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
            bcarta = Bitmap.createBitmap(anchoc, altoc, bcarta1.getConfig());
            Canvas canvas = new Canvas(bcarta);
            canvas.drawBitmap(bcarta1, matrix, paint);
        }	    	
    	
        // ctapete 0 and any value outside 1 to 5 keep this default colour.
        int color = Color.rgb(0,128,128);
        if (ctapete == 1) color = Color.rgb(190,190,190);
        else if (ctapete == 2) color = Color.rgb(35,67,118);
        else if (ctapete == 3) color = Color.rgb(55,100,67);
        else if (ctapete == 4) color = Color.rgb(90,28,49);
        else if (ctapete == 5) color = Color.rgb(92,34,33);
        
         ((ImageView)findViewById(R.id.imagecarta)).setImageBitmap(bcarta);
         findViewById(R.id.imagecarta).setBackgroundColor(color);
         

	}

	/**
	 * pausado is cleared for every result so the preview can be tapped again; for request 900 the
	 * three appearance keys are reread whatever resultCode is, and the preview is redrawn.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		
		pausado = false;
		
		if (requestCode == 900){

			SharedPreferences pref1;
			pref1 = getSharedPreferences("Tute",MODE_PRIVATE);

        	ctapete = pref1.getInt("ctapete", 0);
    		cdorso = pref1.getInt("cdorso", 0);
    		nofiligrana = pref1.getBoolean("nofiligrana",false);
			
    		dibcarta();
        }
	}
}
