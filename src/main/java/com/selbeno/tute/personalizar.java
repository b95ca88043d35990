/*
 * Shows and edits the custom game rules stored in the private "Tute" SharedPreferences. onCreate
 * copies each stored value into a field and then into checkboxes, radio groups and two clickable
 * labels. onPause reads the widgets back into the fields and rewrites every key. The two counts
 * change only through number-picker dialogs, which update their fields at once; every other
 * setting lives in its widget until onPause. The persvis methods enable, disable, clear or default
 * dependent controls from the state of the controls they depend on, and they run at startup and
 * from click listeners.
 */
package com.selbeno.tute;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class personalizar extends Activity {
    /**
     * Each field mirrors one preference key read in onCreate and written in onPause. Between those
     * two calls only pungana and ncartas are kept current; the rest are refreshed from the widgets
     * in onPause.
     */
    boolean emp2oros;
    boolean ultimas;
    int ncartas;
    int pungana;
    boolean capote;
    boolean asistir;
    int tutes2;
    int tutes4;
    int grondas2;
    int grondas4;
    boolean nocanteult;
    int g3rondas2;
    int g3rondas4;
    boolean cantecom;
    boolean cantesim;
    boolean pcantarfin;
    boolean pcantar40;
    boolean pcambiai;
    boolean gana101;
	/**
	 * The home case falls through to the default break, so the up button finishes the activity.
	 * Every item, handled or not, returns true.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
            default:
                break;
        }
        return true;
    }
	
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
	        setContentView(R.layout.personalizar);
	        
	        PackageManager pm = getPackageManager();
	        // The up arrow is enabled only when the device reports this system feature; otherwise
	        // the action bar is left as it is.
	        if (pm.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE")){
	            ActionBar ab = getActionBar();
	            ab.setDisplayHomeAsUpEnabled(true);
	        }
	        
	        // The second argument of each getter applies when the key is absent. On a first run
	        // this gives, for example, 8 rounds, 8 cards, gana101 false and g3rondas2 0.
	        SharedPreferences pref= this.getSharedPreferences("Tute", MODE_PRIVATE);
	        pungana = pref.getInt("PNrondas", 8);
	        ultimas = pref.getBoolean("PUltimas", true);
	        ncartas= pref.getInt("PNcartas", 8);
	        capote= pref.getBoolean("PCapote", true);
	        asistir= pref.getBoolean("PAsistir", true);
	        tutes2=pref.getInt("PTutes2", 1);
	        tutes4=pref.getInt("PTutes4", 1);
	        emp2oros=pref.getBoolean("P2oros", false);
	        gana101=pref.getBoolean("PGana101", false);
	        grondas2=pref.getInt("PGrondas2", 1);
	        grondas4=pref.getInt("PGrondas4", 1);
	        g3rondas2=pref.getInt("PG3rondas2", 0);
	        g3rondas4=pref.getInt("PG3rondas4", 0);
	        cantecom=pref.getBoolean("PCantecom", true);
	        cantesim=pref.getBoolean("PCantesim", true);
	        nocanteult=pref.getBoolean("PNocanteult", false);
	        pcantarfin=pref.getBoolean("PCantarfin", true);
	        pcantar40=pref.getBoolean("PCantar40", true);
	        pcambiai=pref.getBoolean("PCambiai", false);
	        
	        
	        ((TextView)findViewById(R.id.textView22)).setText(getString(R.string.pnrondas)+" "+pungana+" "+getString(R.string.pnrondas58));
	        ((TextView)findViewById(R.id.textView2)).setText(getString(R.string.pncartas)+" "+ncartas+" "+getString(R.string.pncartas68));
	        
	        
	        ((CheckBox)findViewById(R.id.cB_pempate)).setChecked(ultimas);
	        ((CheckBox)findViewById(R.id.cB_pcapote)).setChecked(capote);
	        ((CheckBox)findViewById(R.id.cB_pasistir)).setChecked(asistir);
	        ((CheckBox)findViewById(R.id.cB_p2oros)).setChecked(emp2oros);
	        ((CheckBox)findViewById(R.id.cB_pcantecom)).setChecked(cantecom);
	        ((CheckBox)findViewById(R.id.cB_pcantesim)).setChecked(cantesim);
	        ((CheckBox)findViewById(R.id.cB_pcantes2)).setChecked(nocanteult);
	        ((CheckBox)findViewById(R.id.cB_pcantes2fin)).setChecked(!pcantarfin);
	        ((CheckBox)findViewById(R.id.cB_pcantes40)).setChecked(pcantar40);
	        ((CheckBox)findViewById(R.id.cB_pcambiai)).setChecked(pcambiai);
	        
	        
	        // Any stored value other than 0 or 1 selects the third button, which onPause maps back
	        // to 2.
	        if(tutes2==0){
	        	((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.pradio0);
	        }else if(tutes2==1){
	        	((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.pradio1);
	        }else{
	        	((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.pradio2);
	        }		
	        
	        if(tutes4==0){
	        	((RadioGroup)findViewById(R.id.radioGroup3)).check(R.id.pradio30);
	        }else if(tutes4==1){
	        	((RadioGroup)findViewById(R.id.radioGroup3)).check(R.id.pradio31);
	        }else{
	        	((RadioGroup)findViewById(R.id.radioGroup3)).check(R.id.pradio32);
	        }
	        
	        // gana101 true selects pradio20, and persvis then clears and disables radioGroup5.
	        if(gana101){
	        	((RadioGroup)findViewById(R.id.radioGroup2)).check(R.id.pradio20);
	        }else{
	        	((RadioGroup)findViewById(R.id.radioGroup2)).check(R.id.pradio21);
	        }
	        
	        // This selection can be cleared again by persvis when pradio20 is checked, in which
	        // case onPause saves grondas2 as 0 whatever was stored.
	        if(grondas2==0){
	           	((RadioGroup)findViewById(R.id.radioGroup5)).check(R.id.pradio50);
		    }else if(grondas2==1){
		       ((RadioGroup)findViewById(R.id.radioGroup5)).check(R.id.pradio51);
		    }else{
		       	((RadioGroup)findViewById(R.id.radioGroup5)).check(R.id.pradio52);
		    }
	        
	        if(grondas4==0){
	        	((RadioGroup)findViewById(R.id.radioGroup4)).check(R.id.pradio40);
	        }else if(grondas4==1){
	        	((RadioGroup)findViewById(R.id.radioGroup4)).check(R.id.pradio41);
	        }else{
	        	((RadioGroup)findViewById(R.id.radioGroup4)).check(R.id.pradio42);
	        }
	        
	        // Only 0 and 1 are mapped here. Any other value leaves radioGroup6 unchecked, and
	        // persvis3 then either picks pradio60 or keeps the group cleared.
	        if(g3rondas2==0){
	           	((RadioGroup)findViewById(R.id.radioGroup6)).check(R.id.pradio60);
		    }else if(g3rondas2==1){
		       ((RadioGroup)findViewById(R.id.radioGroup6)).check(R.id.pradio61);
		    }
	        
	        if(g3rondas4==0){
	           	((RadioGroup)findViewById(R.id.radioGroup7)).check(R.id.pradio70);
		    }else if(g3rondas4==1){
		       ((RadioGroup)findViewById(R.id.radioGroup7)).check(R.id.pradio71);
		    }
	        
	        // The dependent controls are adjusted only after all stored values are applied,
	        // because each persvis method reads the current widget state. persvis already ends
	        // with persvis3, so the separate call repeats it with the same result.
	        persvis();
	        persvis2();
	        persvis3();
	        persvis4();
	        
	        // Tapping the label opens a dialog with a NumberPicker seeded from pungana. Only the
	        // positive button writes the picked value back to the field and the label.
	        findViewById(R.id.textView22).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					RelativeLayout rl=new RelativeLayout(personalizar.this);
					final NumberPicker np=new NumberPicker(personalizar.this);
					// The allowed range is 5 to 8; the wheel does not wrap, so scrolling past 8
					// does not jump to 5.
					np.setMaxValue(8); 
					np.setMinValue(5);
					np.setValue(pungana);
					np.setWrapSelectorWheel(false);
					rl.setGravity(Gravity.CENTER);
					rl.addView(np);
					AlertDialog.Builder b = new AlertDialog.Builder(personalizar.this);
					b.setTitle(getString(R.string.pnrondas));
					b.setView(rl);
					b.setPositiveButton(R.string.aceptar,new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clearing focus first commits a value typed into the picker's text
							// field before getValue reads it.
							np.clearFocus();
							pungana=np.getValue();
							((TextView)findViewById(R.id.textView22)).setText(getString(R.string.pnrondas)+" "+pungana+" "+getString(R.string.pnrondas58));
							
							
						}
						
					});
					
					// Cancel leaves pungana and the label unchanged.
					b.setNegativeButton(R.string.cancelar,new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							//nada
							
						}
						
					});
										
					AlertDialog ad=b.create();
					ad.show();

					
				}
	        	
	        });
	        
	        // This dialog mirrors the rounds dialog for ncartas, with a range of 6 to 8.
	        findViewById(R.id.textView2).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					RelativeLayout rl=new RelativeLayout(personalizar.this);
					final NumberPicker np=new NumberPicker(personalizar.this);
					np.setMaxValue(8); 
					np.setMinValue(6);
					np.setValue(ncartas);
					np.setWrapSelectorWheel(false);
					rl.setGravity(Gravity.CENTER);
					rl.addView(np);
					AlertDialog.Builder b = new AlertDialog.Builder(personalizar.this);
					b.setTitle(getString(R.string.pncartas));
					b.setView(rl);
					b.setPositiveButton(R.string.aceptar,new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							np.clearFocus();
							ncartas=np.getValue();
							((TextView)findViewById(R.id.textView2)).setText(getString(R.string.pncartas)+" "+ncartas+" "+getString(R.string.pncartas68));
							
							
						}
						
					});
					
					b.setNegativeButton(R.string.cancelar,new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							//nada
							
						}
						
					});
					
					AlertDialog ad=b.create();
					ad.show();
					
				}
	        	
	        });
	        
	        // These are click listeners, not check-change listeners, so the check calls inside the
	        // persvis methods do not fire them again. Both buttons of radioGroup2 re-run persvis,
	        // which cascades into persvis3.
	        findViewById(R.id.pradio20).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					persvis();
					
				}
	        	
	        });
	        
	        findViewById(R.id.pradio21).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					persvis();
					
				}
	        	
	        });
	        
	        // Any button in radioGroup5 re-evaluates whether radioGroup6 applies.
	        findViewById(R.id.pradio50).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					persvis3();
					
				}
	        	
	        });
	        
	        findViewById(R.id.pradio51).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					persvis3();
					
				}
	        	
	        });
	        
	        findViewById(R.id.pradio52).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					persvis3();
					
				}
	        	
	        });
	        
	        // Any button in radioGroup4 re-evaluates whether radioGroup7 applies.
	        findViewById(R.id.pradio40).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					persvis4();
					
				}
	        	
	        });
	        
	        findViewById(R.id.pradio41).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					persvis4();
					
				}
	        	
	        });
	        
	        findViewById(R.id.pradio42).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					persvis4();
					
				}
	        	
	        });
	        
	        // Toggling cantecom may disable and uncheck cantesim.
	        findViewById(R.id.cB_pcantecom).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					persvis2();
					
				}
	        	
	        });
	}
	/**
	 * cantesim depends on cantecom. When cantecom is off, cantesim is forced unchecked before
	 * being disabled, so onPause saves it as false.
	 */
	protected void persvis2(){
		if(!((CheckBox)findViewById(R.id.cB_pcantecom)).isChecked()){
			((CheckBox)findViewById(R.id.cB_pcantesim)).setChecked(false);
		}
		((CheckBox)findViewById(R.id.cB_pcantesim)).setEnabled(((CheckBox)findViewById(R.id.cB_pcantecom)).isChecked());
	}
	
	/**
	 * radioGroup5 and its label apply only when radioGroup2 is not on pradio20. When pradio20 is
	 * checked, the group is cleared with check(-1) and every child is disabled. Otherwise every
	 * child is enabled, and an empty group defaults to pradio50.
	 */
	protected void persvis(){
		if(((RadioGroup)findViewById(R.id.radioGroup2)).getCheckedRadioButtonId()==R.id.pradio20){
			findViewById(R.id.textView5).setEnabled(false);
			((RadioGroup)findViewById(R.id.radioGroup5)).check(-1);
			for(int i=0;i<((RadioGroup)findViewById(R.id.radioGroup5)).getChildCount();i++){
				((RadioGroup)findViewById(R.id.radioGroup5)).getChildAt(i).setEnabled(false);
			}
		}else{
			findViewById(R.id.textView5).setEnabled(true);
			// A selection that already exists is kept. This lets the value restored in onCreate
			// survive, while a group cleared earlier gets a default.
			if(((RadioGroup)findViewById(R.id.radioGroup5)).getCheckedRadioButtonId()==-1){
				((RadioGroup)findViewById(R.id.radioGroup5)).check(R.id.pradio50);
			}
			for(int i=0;i<((RadioGroup)findViewById(R.id.radioGroup5)).getChildCount();i++){
				((RadioGroup)findViewById(R.id.radioGroup5)).getChildAt(i).setEnabled(true);
			}
		}
		// radioGroup6 depends on radioGroup5, so it must be recomputed after radioGroup5 may have
		// been cleared or defaulted.
		persvis3();
	}
	
	/**
	 * radioGroup6 is enabled only when radioGroup5 has a selection other than pradio50. For
	 * example, grondas2 2 checks pradio52, which enables the group and picks pradio60 if it is
	 * empty. pradio50, or no selection because gana101 is on, clears and disables it, and onPause
	 * then stores g3rondas2 as 0.
	 */
	protected void persvis3(){
		if(((RadioGroup)findViewById(R.id.radioGroup5)).getCheckedRadioButtonId()!=R.id.pradio50 && ((RadioGroup)findViewById(R.id.radioGroup5)).getCheckedRadioButtonId()!=-1){
			findViewById(R.id.textView35).setEnabled(true);
			if(((RadioGroup)findViewById(R.id.radioGroup6)).getCheckedRadioButtonId()==-1){
				((RadioGroup)findViewById(R.id.radioGroup6)).check(R.id.pradio60);
			}
			for(int i=0;i<((RadioGroup)findViewById(R.id.radioGroup6)).getChildCount();i++){
				((RadioGroup)findViewById(R.id.radioGroup6)).getChildAt(i).setEnabled(true);
			}
		}else{
			findViewById(R.id.textView35).setEnabled(false);
			((RadioGroup)findViewById(R.id.radioGroup6)).check(-1);
			for(int i=0;i<((RadioGroup)findViewById(R.id.radioGroup6)).getChildCount();i++){
				((RadioGroup)findViewById(R.id.radioGroup6)).getChildAt(i).setEnabled(false);
			}
		}
	}
	
	/**
	 * Applies the same rule as persvis3 to radioGroup4 and radioGroup7. Nothing else clears
	 * radioGroup4, and onCreate always checks one of its three buttons.
	 */
	protected void persvis4(){
		if(((RadioGroup)findViewById(R.id.radioGroup4)).getCheckedRadioButtonId()!=R.id.pradio40 && ((RadioGroup)findViewById(R.id.radioGroup4)).getCheckedRadioButtonId()!=-1){
			findViewById(R.id.textView34).setEnabled(true);
			if(((RadioGroup)findViewById(R.id.radioGroup7)).getCheckedRadioButtonId()==-1){
				((RadioGroup)findViewById(R.id.radioGroup7)).check(R.id.pradio70);
			}
			for(int i=0;i<((RadioGroup)findViewById(R.id.radioGroup7)).getChildCount();i++){
				((RadioGroup)findViewById(R.id.radioGroup7)).getChildAt(i).setEnabled(true);
			}
		}else{
			findViewById(R.id.textView34).setEnabled(false);
			((RadioGroup)findViewById(R.id.radioGroup7)).check(-1);
			for(int i=0;i<((RadioGroup)findViewById(R.id.radioGroup7)).getChildCount();i++){
				((RadioGroup)findViewById(R.id.radioGroup7)).getChildAt(i).setEnabled(false);
			}
		}
	}
	
	
	/**
	 * Writes every setting back, so leaving the screen in any way saves the current widget state.
	 * There is no separate save action.
	 */
	public void onPause(){
		super.onPause();
		SharedPreferences pref= this.getSharedPreferences("Tute", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        
        // The two counts come straight from the fields, which only the dialogs change.
        editor.putInt("PNrondas",pungana);
        editor.putInt("PNcartas", ncartas);
        ultimas=((CheckBox)findViewById(R.id.cB_pempate)).isChecked();
        capote=((CheckBox)findViewById(R.id.cB_pcapote)).isChecked();
        asistir=((CheckBox)findViewById(R.id.cB_pasistir)).isChecked();
        // If no button in radioGroup1 is checked, tutes2 keeps the value loaded in onCreate.
        if(((RadioGroup)findViewById(R.id.radioGroup1)).getCheckedRadioButtonId()==R.id.pradio0){
        	tutes2=0;
        }else if(((RadioGroup)findViewById(R.id.radioGroup1)).getCheckedRadioButtonId()==R.id.pradio1){
        	tutes2=1;
        }else if(((RadioGroup)findViewById(R.id.radioGroup1)).getCheckedRadioButtonId()==R.id.pradio2){
        	tutes2=2;
        }
        
        if(((RadioGroup)findViewById(R.id.radioGroup3)).getCheckedRadioButtonId()==R.id.pradio30){
        	tutes4=0;
        }else if(((RadioGroup)findViewById(R.id.radioGroup3)).getCheckedRadioButtonId()==R.id.pradio31){
        	tutes4=1;
        }else if(((RadioGroup)findViewById(R.id.radioGroup3)).getCheckedRadioButtonId()==R.id.pradio32){
        	tutes4=2;
        }
        
        emp2oros=((CheckBox)findViewById(R.id.cB_p2oros)).isChecked();
        
        // Any state other than pradio20, including no selection, saves gana101 as false.
        if(((RadioGroup)findViewById(R.id.radioGroup2)).getCheckedRadioButtonId()==R.id.pradio20){
        	gana101=true;
        }else{
        	gana101=false;
        }
        
        // A cleared group, as persvis leaves it when gana101 is on, falls to the else branch and
        // saves 0.
        if(((RadioGroup)findViewById(R.id.radioGroup5)).getCheckedRadioButtonId()==R.id.pradio51){
        	grondas2=1;
        }else if(((RadioGroup)findViewById(R.id.radioGroup5)).getCheckedRadioButtonId()==R.id.pradio52){
        	grondas2=2;
        }else{
        	grondas2=0;
        }
        
        if(((RadioGroup)findViewById(R.id.radioGroup4)).getCheckedRadioButtonId()==R.id.pradio41){
        	grondas4=1;
        }else if(((RadioGroup)findViewById(R.id.radioGroup4)).getCheckedRadioButtonId()==R.id.pradio42){
        	grondas4=2;
        }else{
        	grondas4=0;
        }
        
        cantecom=((CheckBox)findViewById(R.id.cB_pcantecom)).isChecked();
        cantesim=((CheckBox)findViewById(R.id.cB_pcantesim)).isChecked();
        nocanteult=((CheckBox)findViewById(R.id.cB_pcantes2)).isChecked();
        
        // Only pradio61 gives 1; pradio60 and a cleared, disabled group both give 0.
        if(((RadioGroup)findViewById(R.id.radioGroup6)).getCheckedRadioButtonId()==R.id.pradio61){
        	g3rondas2=1;
        }else{
        	g3rondas2=0;
        }
        
        if(((RadioGroup)findViewById(R.id.radioGroup7)).getCheckedRadioButtonId()==R.id.pradio71){
        	g3rondas4=1;
        }else{
        	g3rondas4=0;
        }
        
        // This checkbox has inverted meaning: checked stores pcantarfin as false, matching the
        // negation used when onCreate sets it.
        pcantarfin=!((CheckBox)findViewById(R.id.cB_pcantes2fin)).isChecked();
        pcantar40=((CheckBox)findViewById(R.id.cB_pcantes40)).isChecked();
        pcambiai=((CheckBox)findViewById(R.id.cB_pcambiai)).isChecked();
        
        
        
        editor.putBoolean("P2oros",emp2oros);
        editor.putBoolean("PUltimas", ultimas);
        editor.putBoolean("PCapote", capote);
        editor.putBoolean("PAsistir", asistir);
        editor.putBoolean("PGana101", gana101);
        editor.putInt("PTutes2", tutes2);
        editor.putInt("PTutes4", tutes4);
        editor.putInt("PGrondas2",grondas2);
        editor.putInt("PGrondas4",grondas4);
        editor.putBoolean("PCantecom",cantecom);
        editor.putBoolean("PCantesim",cantesim);
        editor.putBoolean("PNocanteult",nocanteult);
        editor.putInt("PG3rondas2",g3rondas2);
        editor.putInt("PG3rondas4",g3rondas4);
        editor.putBoolean("PCantarfin",pcantarfin);
        editor.putBoolean("PCantar40",pcantar40);
        editor.putBoolean("PCambiai", pcambiai);
        

        // commit writes synchronously, so the values are on disk before onPause returns.
        editor.commit();
		
	}
}
