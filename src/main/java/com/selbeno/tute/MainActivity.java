/*
 * Main menu activity of a card game: it sizes the menu from the window size, opens the options,
 * help, records and customisation screens, and starts Activity1 with the screen size, player count
 * and game type. Starting a game goes through carga, which launches at once when an interstitial
 * is ready and otherwise shows a progress layout for up to five seconds while ads load. Four
 * interstitial slots (1, 2, 4, 6) and a banner are loaded through consent-aware requests, each
 * with a retry counter and the shared static timer2 that retries every ten seconds. When a game
 * returns with request code 100, one ready interstitial is shown, chosen from values read back
 * from the shared preferences. A background fetch sets the ad timing values, and a second fetch
 * downloads web images that are drawn into the RelativeLayout7 strip by adbmp.
 */
package com.selbeno.tute;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainActivity extends recordutils {
    AdView adView;
	/**
	 * Static, so it outlives the activity; saved in onSaveInstanceState, restored in onCreate, and
	 * reloaded from the "Anuncioi" preference after each game. The values 0 and 1 make
	 * onActivityResult show an interstitial.
	 */
	static int anuncioi=0;
	/**
	 * Set when an interstitial has just been shown, or when a recovered game is resumed. While
	 * true, carga launches the game at once instead of waiting for an ad.
	 */
	static boolean anunciof=false;
	/**
	 * Time in milliseconds that carga measures from; -1 means unset. onCreate sets it once per
	 * process, and each return from a game resets it.
	 */
	static long time = -1;
	/**
	 * True once Mins minutes have passed since time and Adf is positive; selects slot 6 in carga
	 * and in onActivityResult.
	 */
	boolean anuncioex=false;

	/**
	 * Fallback timer started by carga while waiting for an ad; cancelled and nulled by whichever
	 * of MyTimerTask, an ad callback or onPause clears waiting.
	 */
	Timer timer;
	/**
	 * Static retry timer shared by all ad slots. A slot that reaches maxr failures starts it only
	 * when it is null, so at most one MyTimerTask2 runs, and that task cancels it when every
	 * counter is back to zero.
	 */
	static Timer timer2;
	MyTimerTask myTimerTask;
	MyTimerTask2 myTimerTask2;
	/**
	 * pausado blocks a second launch while a child activity is pending and is cleared in
	 * onActivityResult; waiting is true only while the progress layout waits for an ad.
	 */
	boolean pausado=false,waiting=false;
	boolean admelele=false;
	/**
	 * Becomes true once the downloaded web images are displayed; anuncio then opens the
	 * server-supplied links instead of the fixed ones.
	 */
	boolean adweb=false;
	/**
	 * Link and image URLs for the web ad in Spanish and English, filled by getAnuncio from the
	 * server JSON; an empty image URL means that image is not downloaded.
	 */
	String rutaES,rutaEN,imagenES,imagenEN,imagenES2,imagenEN2;

	int count;
	/**
	 * Consecutive load failures for the banner and for slots 2, 4 and 6; slot 1 also counts its
	 * failures in reintentos4. A success resets the slot's counter, and reaching maxr hands
	 * retries over to timer2.
	 */
	int reintentosb=0;
	int reintentos2=0;
	int reintentos4=0;
	int reintentos6=0;
	/**
	 * Number of immediate retries before a slot waits for timer2; with 3, a slot loads once and
	 * retries twice.
	 */
	static int maxr=3;
	private ConsentInformation consentInformation = null;
	/**
	 * alertDialog holds the most recent dialog and is dismissed in onPause; alertDialog2 is only
	 * dismissed in onDestroy.
	 */
	AlertDialog alertDialog=null,alertDialog2=null;
	/**
	 * Game launch intent built by initpartida, the saved-game handlers and the recovery dialog,
	 * then launched later by carga, an ad callback or MyTimerTask. It must be built before carga
	 * runs.
	 */
	Intent intent;
	/**
	 * When true, every ad request carries the "npa" extra set to "1". It starts true in onCreate
	 * and becomes the negation of canRequestAds once consent gathering ends.
	 */
	Boolean cserr;

	/**
	 * Returns the right edge of the visible display frame, or its bottom edge when the axes are
	 * swapped. For example, a frame of right 1080 and bottom 2200 gives 1080 with no swap and 2200
	 * with a swap.
	 */
	int Width(){
		Rect r = new Rect();
		Window w = getWindow();
		w.getDecorView().getWindowVisibleDisplayFrame(r);
		int width = r.right;
		int height = r.bottom;

		DisplayMetrics dm1 = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm1);
		DisplayMetrics dm2 = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getRealMetrics( dm2 );

		// Swap the axes when the visible frame and the real display disagree on orientation
		if(dm1.widthPixels>dm1.heightPixels&&dm2.widthPixels<dm2.heightPixels
				||dm1.widthPixels<dm1.heightPixels&&dm2.widthPixels>dm2.heightPixels){
			width=r.bottom;
			height=r.right;
		}
		return width;
	}
	/**
	 * Same measurement as Width but returns the other axis: the frame's bottom, or its right edge
	 * after the swap.
	 */
	int Height(){
		Rect r = new Rect();
		Window w = getWindow();
		w.getDecorView().getWindowVisibleDisplayFrame(r);
		int width = r.right;
		int height = r.bottom;

		DisplayMetrics dm1 = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm1);
		DisplayMetrics dm2 = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getRealMetrics( dm2 );


		if(dm1.widthPixels>dm1.heightPixels&&dm2.widthPixels<dm2.heightPixels
				||dm1.widthPixels<dm1.heightPixels&&dm2.widthPixels>dm2.heightPixels){
			width=r.bottom;
			height=r.right;
		}
		return height;
	}
	/**
	 * The top of the visible display frame is the space taken above the window content, and it is
	 * passed to Activity1 as "StatusBar".
	 */
	int StatusBar(){
		Rect r = new Rect();
		Window w = getWindow();
		w.getDecorView().getWindowVisibleDisplayFrame(r);
		return r.top;

	}
	/**
	 * Stores the visibility of the options and black layouts and the two ad flags; onCreate reads
	 * the same keys back when the bundle is non-null.
	 */
	public void onSaveInstanceState(Bundle state) {
		state.putInt("Opcs", findViewById(R.id.opcs_layout).getVisibility());
		RelativeLayout p=findViewById(R.id.blackLayout);
		state.putInt("Black", p.getVisibility());
		state.putInt("anuncioi", anuncioi);
		state.putBoolean("anunciof", anunciof);
	}
	/**
	 * Launches the game intent in one of two ways. It launches at once if an ad was just shown or
	 * any interstitial needed now is ready; otherwise it shows the progress layout and waits. Adf
	 * and Mins come from actAds.
	 */
	public void carga(){

		anuncioex=false;
		Depuracion2("Baraja_carga:"+time+" "+Adf+" "+Calendar.getInstance().getTimeInMillis()+" "+(Calendar.getInstance().getTimeInMillis() - time) / 60000);
		
		// Integer minutes since time, rounded down. For example, with time at 0 and now at 590000
		// ms this gives 9, so Mins=10 is not yet reached; at 600000 ms it gives 10 and anuncioex
		// turns true.
		if(Adf>0&&(Calendar.getInstance().getTimeInMillis() - time) / 60000 >= Mins){
			anuncioex=true;
			Depuracion2("Baraja_ad_anuncioex_main");
		}
		intent.putExtra("Anuncioi", 0);
		intent.putExtra("Anunciof", anunciof);
		intent.putExtra("Anuncioex", anuncioex);


		// Launches at once after an ad was just shown, so the player is not held on the progress
		// screen.
		if(anunciof) {
			startActivityForResult(intent, 100);
		}else if(interstitial==null&&interstitial2==null&&interstitial4==null&&(interstitial6==null||!anuncioex)){

			findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);
			waiting = true;

			timer = new Timer();
			myTimerTask = new MyTimerTask();
			timer.schedule(myTimerTask, 5000, 5000);
		}else{
			startActivityForResult(intent, 100);
		}
	}
	/**
	 * nju is the player count and t the game type passed to Activity1. The pausado check turns a
	 * double tap into one launch, and the size extras are read from the window at tap time.
	 */
	private void initpartida(int nju, int t){
		if(!pausado) {
			pausado=true;
			intent = new Intent(MainActivity.this, Activity1.class);
			intent.putExtra("Cargar", false);

			intent.putExtra("Demo", false);
			intent.putExtra("Njugs", nju);
			intent.putExtra("Tipotute", t);

			intent.putExtra("Height", Height());
			intent.putExtra("Width",Width());
			intent.putExtra("StatusBar",StatusBar());
			carga();

		}
	}
	/**
	 * Opens the ad link in whatever app handles ACTION_VIEW. It uses the server links only after
	 * adweb is set, and otherwise a fixed link per language. If no activity handles it, a toast is
	 * shown instead of crashing.
	 */
	private void anuncio(){
		Uri uri;
		if(adweb){
			if(getString(R.string.idioma).equals("es")) {
				uri = Uri.parse(rutaES);
			}else{
				uri = Uri.parse(rutaEN);
			}
		}else {
			if (getString(R.string.idioma).equals("es")) {
				uri = Uri.parse("https://www.baraja.example");
			} else {
				uri = Uri.parse("https://play.google.com/store/apps/collection/cluster?clp=igM8ChkKEzcwNjE5ODUxNDMxNzQ0MDQ4OTYQCBgDEh0KF2NvbS5tZWxlbGUuY29yYXpvbmVzX29uEAEYAxgB:S:ANO1ljJa2Wo&gsr=Cj-KAzwKGQoTNzA2MTk4NTE0MzE3NDQwNDg5NhAIGAMSHQoXY29tLm1lbGVsZS5jb3Jhem9uZXNfb24QARgDGAE%3D:S:ANO1ljIJg2c&hl=en_US");
			}
		}
		Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
		try {
			startActivity(goToMarket);
		}catch(ActivityNotFoundException e){
			Toast.makeText(getApplicationContext(), getString(R.string.nogoogle),
					Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Fetches ad timing settings from the server. The parse runs on the worker thread into
	 * temporary fields, and only onPostExecute on the UI thread copies them into Adi, Adf and
	 * Mins, which carga reads.
	 */
	class actAds extends AsyncTask<Double,Void,String> {

		private int tAdi,tAdf,tAdMeta,tMins;

		protected void onPreExecute() {


		}

		protected String doInBackground(Double... params) {
			HttpURLConnection urlConnection = null;
			try {
				// Form-encoded POST body of the package name and version code, so the server can
				// answer per app and build.
				String data = URLEncoder.encode("App", "UTF-8") + "=" + URLEncoder.encode(getPackageName(), "UTF-8");
				data+= "&" + URLEncoder.encode("VC", "UTF-8") + "=" + URLEncoder.encode(Integer.toString(BuildConfig.VERSION_CODE), "UTF-8");

				String httpURL = "https://www.baraja.example/php/GET_Ads.php";

				URL url = new URL(httpURL);

				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setDoOutput(true);

				OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
				wr.write(data);
				wr.flush();

				BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

				StringBuilder sb = new StringBuilder();
				String line = null;

				boolean w=false;
				// Read Server Response
				while ((line = reader.readLine()) != null)
				{
					// Append server response in string
					sb.append(line);
					w=true;
					break;

				}
				// Reset to -1 before parsing. A missing key or bad JSON throws, the catch returns
				// null, and onPostExecute then keeps the previous Adi, Adf and Mins.
				tAdi=-1;
				tAdf=-1;
				tAdMeta=-1;
				tMins=-1;
				if(w){
					JSONObject json = new JSONObject(sb.toString());
					tAdi=json.getInt("Adi");
					tAdf=json.getInt("Adf");
					tAdMeta=json.getInt("AdMeta");
					tMins=json.getInt("Mins");
					Depuracion2("Baraja_php1:"+tAdf);


					reader.close();

					// A non-null return is the signal for onPostExecute to commit the parsed
					// values; an empty response falls through to return null.
					return sb.toString();
				}
				reader.close();



			} catch (Exception e) {
				return null;
			} finally{
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			return null;
		}

		protected void onPostExecute(String result) {
			if(result!=null){
				Adi=tAdi;
				Adf=tAdf;
				Mins=tMins;
				Depuracion2("Baraja_php2:"+Adf);

			}
		}
	}
	/**
	 * Fetches the web ad description and then starts the image downloads. h and w are the window
	 * height and width that adbmp later fits the images into.
	 */
	class getAnuncio extends AsyncTask<Double,Void,String> {

		private int w,h;

		public getAnuncio(int h, int w){
			this.w=w;
			this.h=h;
		}

		protected void onPreExecute() {


		}

		protected String doInBackground(Double... params) {
			HttpURLConnection urlConnection = null;
			try {
				// params[0] is the random number onCreate passes in, sent as "prob" together with
				// the package name and a fixed Android marker of 2.
				String data = URLEncoder.encode("prob", "UTF-8") + "=" + URLEncoder.encode(Double.toString(params[0]), "UTF-8");
				data+= "&" + URLEncoder.encode("App", "UTF-8") + "=" + URLEncoder.encode(getPackageName(), "UTF-8");
				data+= "&" + URLEncoder.encode("Android", "UTF-8") + "=" + URLEncoder.encode(Integer.toString(2), "UTF-8");
				Depuracion2("Anuncios_sql_get_1:"+data);
				String httpURL = "https://www.baraja.example/php/GET_Anuncios.php";

				URL url = new URL(httpURL);

				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setDoOutput(true);

				OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
				wr.write(data);
				wr.flush();

				BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

				StringBuilder sb = new StringBuilder();
				String line = null;

				Depuracion2("Anuncios_sql_w");
				boolean w=false;
				// Read Server Response
				while ((line = reader.readLine()) != null)
				{
					Depuracion2("Anuncios_sql_line:"+line);
					// Append server response in string
					sb.append(line);
					w=true;
					break;

				}
				// The route and image fields are written straight from the worker thread. An empty
				// image string stays empty when the request fails, and onPostExecute skips empty
				// URLs.
				rutaES="";
				rutaEN="";
				imagenES="";
				imagenEN="";
				imagenES2="";
				imagenEN2="";
				if(w){
					JSONObject json = new JSONObject(sb.toString());
					rutaES=json.getString("RutaES");
					rutaEN=json.getString("RutaEN");
					imagenES=json.getString("ImagenES");
					imagenEN=json.getString("ImagenEN");
					imagenES2=json.getString("ImagenES2");
					imagenEN2=json.getString("ImagenEN2");
					// admelele is stored as a boolean: any nonzero "admelele" value counts as
					// true.
					admelele=json.getInt("admelele") != 0;

					reader.close();

					return sb.toString();
				}
				reader.close();



			} catch (Exception e) {
				return null;
			} finally{
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			return null;
		}

		protected void onPostExecute(String result) {
			if(result!=null){
				// Clears earlier bitmaps so DownloadImageTask waits for the new pair. The second
				// image is started first, and the first image's task is told whether a second one
				// exists, so the strip is drawn only once both have arrived.
				ad1=null;
				ad2=null;
				if(getString(R.string.idioma).equals("es")) {
					if(!imagenES2.equals(""))new DownloadImageTask(true,2,h,w).execute(imagenES2);
					if(!imagenES.equals(""))new DownloadImageTask(!imagenES2.equals(""),1,h,w).execute(imagenES);
				}else{
					if(!imagenEN2.equals(""))new DownloadImageTask(true,2,h,w).execute(imagenEN2);
					if(!imagenEN.equals(""))new DownloadImageTask(!imagenEN2.equals(""),1,h,w).execute(imagenEN);
				}

			}else{
				// If the fetch fails, the ad strip is shown with whatever adbmp drew from the
				// built-in image in onCreate.
				findViewById(R.id.RelativeLayout7).setVisibility(View.VISIBLE);

			}
		}
	}
	/**
	 * Downloaded bitmaps for the first and optional second web image; DownloadImageTask fills them
	 * and adbmp draws them.
	 */
	Bitmap ad1=null,ad2=null;
	/**
	 * Downloads one image. numim picks which of ad1 and ad2 it fills, and im2 says whether a
	 * second image must also be present before drawing.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		boolean im2;
		int numim,h,w;
		public DownloadImageTask(boolean im2, int numim,int h, int w){
			this.im2=im2;
			this.numim=numim;
			this.h=h;
			this.w=w;
		}
		@Override
		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Depuracion2("ondoBmp:"+urldisplay);
			Bitmap mIcon11 = null;
			// Try-with-resources closes the stream. Any network or decode error is logged and
			// yields a null bitmap.
			try (InputStream in = new java.net.URL(urldisplay).openStream()) {
				mIcon11 = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Depuracion2("Error_doBmp:"+e.getMessage());
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return mIcon11;
		}

		@Override
		protected void onPostExecute(final Bitmap result) {
			if(result!=null){
				Depuracion2("onPostimg:"+numim+" "+im2);
				if(numim==1) ad1=result;
				else ad2=result;
				// The strip is drawn only when the first image is loaded and, if a second is
				// expected, that one too. For example, with two images and the second finishing
				// last, its task finds ad1 set and draws.
				if(ad1!=null&&(!im2||ad2!=null)){
					adweb=true;
					MainActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adbmp(admelele, ad1, ad2, h, w);
							findViewById(R.id.RelativeLayout7).setVisibility(View.VISIBLE);

						}
					});
				}

			}else{
				findViewById(R.id.RelativeLayout7).setVisibility(View.VISIBLE);
				Depuracion2("onPostimg_null");
			}
		}
	}
	/**
	 * Draws the ad strip. The background takes the bottom-right pixel colour of the first image,
	 * and the "anuncio" label, the main image and the ad2 badge are all scaled to a common height
	 * e2. Pieces are then dropped until the row fits the width w.
	 */
	public void adbmp(boolean ownAd, Bitmap result, Bitmap result2, int h, int w){
		int color=result.getPixel(result.getWidth()-1, result.getHeight()-1);
		RelativeLayout rr=findViewById(R.id.RelativeLayout7);
		rr.setBackgroundColor(color);
		Bitmap anu= BitmapFactory.decodeResource(getResources(),R.drawable.anuncio);
		Bitmap add2= BitmapFactory.decodeResource(getResources(),R.drawable.ad2);

		int e2=125;
		// Picks the target height from the window height h: below 1000 it is 75 px with the
		// smaller ad2l badge, from 1000 to 1599 it is 125 px, and from 1600 up it is the image's
		// own height.
		if(h<1600){
			if(h<1000){
				e2=75;
				add2=BitmapFactory.decodeResource(getResources(),R.drawable.ad2l);
			}
			else e2=125;
		}else e2=result.getHeight();

		// Caps e2 so the scaled image is not wider than w. For example, a 400x100 image with
		// e2=125 would be 500 wide; with w=480, e2 becomes 100*480/400 = 120.
		if((double) e2/ result.getHeight()*result.getWidth()>w) e2=result.getHeight()*w/result.getWidth();

		Matrix m = new Matrix();
		Matrix mm = new Matrix();
		// mm scales by e2 over the main image's height and is applied to the "anuncio" label and
		// to both web images. m scales the badge to height e2 on its own.
		mm.postScale((float) e2/ (float) result.getHeight(), (float) e2/ (float) result.getHeight());
		m.postScale((float) e2/(float) add2.getHeight(), (float) e2/(float) add2.getHeight());
		Bitmap resultscl = Bitmap.createBitmap(anu, 0, 0, anu.getWidth(), anu.getHeight(), mm, true);
		Bitmap add2scl = Bitmap.createBitmap(add2, 0, 0, add2.getWidth(), add2.getHeight(), m, true);
		Bitmap resultscl2 = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), mm, true);

		int w1=add2scl.getWidth();
		// If the image plus the badge is wider than w, the badge is hidden and its width stops
		// counting (w1=0).
		if(resultscl2.getWidth()+add2scl.getWidth()>w) {
			findViewById(R.id.ad2).setVisibility(View.GONE);
			w1=0;
		}
		// With a second image, a row too wide for the label plus the first image is replaced by
		// the second image alone, scaled by the same matrix; the label view is hidden.
		if(result2!=null) {
			if (resultscl2.getWidth() + resultscl.getWidth()+ w1> w) {
				findViewById(R.id.adad).setVisibility(View.GONE);
				resultscl2 = Bitmap.createBitmap(result2, 0, 0, result2.getWidth(), result2.getHeight(), mm, true);
				resultscl = null;
			}
		}

		if(resultscl!=null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.adad).getLayoutParams();

			// The label's right margin leaves room for the badge. It adds a gap of 10% of e2 when
			// the row fits with 10% of the badge width to spare, and drops to 0 when the image
			// plus badge exceeds the current Width().
			if (resultscl2.getWidth() + resultscl.getWidth() + w1*1.1 > w) {
				if (resultscl2.getWidth() + w1 > Width()) {
					params.setMargins(0, 0, 0, 0);
				} else params.setMargins(0, 0, w1, 0);
			} else {
				params.setMargins(0, 0, w1+(int) (e2 * 0.1), 0);
			}
			((ImageView) findViewById(R.id.adad)).setImageBitmap(resultscl);
		}
		((ImageView) findViewById(R.id.ad1)).setImageBitmap(resultscl2);
		((ImageView) findViewById(R.id.ad2)).setImageBitmap(add2scl);
	}
	/**
	 * Loads slot 1. Slots 1 and 4 act as one pair sharing reintentos4: a slot 1 failure retries
	 * through slot 4 only when slot 4 is neither ready nor loading. The isloading flag is set
	 * before the call so onResume, onPause and MyTimerTask2 do not start a second load.
	 */
	private void requestNewInterstitial() {

		Bundle extras = new Bundle();
		// Without consent to request ads, the request asks for non-personalized ads through the
		// AdMob "npa" extra.
		if(cserr) {
			extras.putString("npa", "1");
			Depuracion2("Mll_cserr1");
		}else{
			Depuracion2("Mll_nocserr1");
		}
		AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();




		isloading=true;
		InterstitialAd.load(this, "YOUR_AD_UNIT_ID_1", adRequest, new InterstitialAdLoadCallback(){
			@Override
			public void onAdLoaded(InterstitialAd interstitialAd) {
				recordutils.isloading=false;
				recordutils.interstitial = interstitialAd;
				recordutils.interstitial.setFullScreenContentCallback(new FullScreenContentCallback(){
					@Override
					public void onAdClicked() {
						// Called when a click is recorded for an ad.
						Log.d("Baraja_Ad", "Ad was clicked.");
					}

					@Override
					public void onAdDismissedFullScreenContent() {
						// Called when ad is dismissed.
						Log.d("Baraja_Ad", "Ad dismissed fullscreen content.");
						// A shown or failed ad cannot be shown again, so the slot is cleared and
						// reloaded at once.
						recordutils.interstitial = null;
						requestNewInterstitial();
					}

					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError) {
						// Called when ad fails to show.
						Log.e("Baraja_Ad", "Ad failed to show fullscreen content.");
						recordutils.interstitial = null;
						requestNewInterstitial();
					}

					@Override
					public void onAdImpression() {
						// Called when an impression is recorded for an ad.
						Log.d("Baraja_Ad", "Ad recorded an impression.");
					}

					@Override
					public void onAdShowedFullScreenContent() {
						// Called when ad is shown.
						Log.d("Baraja_Ad", "Ad showed fullscreen content.");
					}

				});
				reintentos4=0;
				// If carga is waiting, this load starts the game and stops the fallback timer.
				// timer is non-null here because waiting is set only together with it, and every
				// path that clears waiting also cancels the timer.
				if(waiting) {
					waiting = false;
					startActivityForResult(intent, 100);

					timer.cancel();
					timer = null;
				}
				Log.i("Baraja_Ad", "onAdLoaded");
			}
			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				Log.d("Baraja_Ad", loadAdError.toString());
				recordutils.isloading=false;
				recordutils.interstitial = null;
				if(recordutils.interstitial4==null&&! recordutils.isloading4){
					reintentos4++;
					Depuracion2("mllad_ntA:"+reintentos4);
					// Below maxr failures it retries at once through slot 4; after that, timer2
					// takes over unless it is already running.
					if(reintentos4<maxr) {
						requestNewInterstitial4();
					}else{
						if(timer2==null){
							Depuracion2("mllad_nt1:"+reintentos4);
							timer2 = new Timer();
							myTimerTask2 = new MyTimerTask2();
							timer2.schedule(myTimerTask2, 10000, 10000);
						}
					}
				}
			}
		});
	}
	/**
	 * Loads slot 6, which is shown only when anuncioex is due. It keeps its own counter and,
	 * unlike slots 1, 2 and 4, does not release a waiting game launch.
	 */
	private void requestNewInterstitial6() {

		Bundle extras = new Bundle();
		if(cserr) {
			extras.putString("npa", "1");
			Depuracion2("Mll_cserr6");
		}else{
			Depuracion2("Mll_nocserr6");
		}
		AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

		isloading6=true;
		InterstitialAd.load(this, "YOUR_AD_UNIT_ID_6", adRequest, new InterstitialAdLoadCallback(){
			@Override
			public void onAdLoaded(InterstitialAd interstitialAd) {
				recordutils.isloading6=false;
				recordutils.interstitial6 = interstitialAd;
				recordutils.interstitial6.setFullScreenContentCallback(new FullScreenContentCallback(){
					@Override
					public void onAdClicked() {
						// Called when a click is recorded for an ad.
						Log.d("Baraja_Ad", "Ad was clicked.");
					}

					@Override
					public void onAdDismissedFullScreenContent() {
						// Called when ad is dismissed.
						Log.d("Baraja_Ad", "Ad dismissed fullscreen content.");
						recordutils.interstitial6 = null;
						requestNewInterstitial6();
					}

					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError) {
						// Called when ad fails to show.
						Log.e("Baraja_Ad", "Ad failed to show fullscreen content.");
						recordutils.interstitial6 = null;
						requestNewInterstitial6();
					}

					@Override
					public void onAdImpression() {
						// Called when an impression is recorded for an ad.
						Log.d("Baraja_Ad", "Ad recorded an impression.");
					}

					@Override
					public void onAdShowedFullScreenContent() {
						// Called when ad is shown.
						Log.d("Baraja_Ad", "Ad6 showed fullscreen content.");
					}

				});
				// A successful load resets the failure count, so MyTimerTask2 can cancel timer2.
				reintentos6=0;

			}
			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				Log.d("Baraja_Ad", loadAdError.toString());
				recordutils.isloading6=false;
				recordutils.interstitial6 = null;
				// Example: three failures in a row give counts 1 and 2, each retried at once, then
				// 3, which starts timer2 if it is null.
				reintentos6++;
				if(reintentos6<maxr) {
					requestNewInterstitial6();
				}else{
					if(timer2==null){
						timer2 = new Timer();
						myTimerTask2 = new MyTimerTask2();
						timer2.schedule(myTimerTask2, 10000, 10000);
					}
				}
			}
		});
	}
	/**
	 * Loads slot 2 with its own counter. Like slot 1, a success releases a waiting game launch.
	 */
	private void requestNewInterstitial2() {


		Bundle extras = new Bundle();
		if(cserr) {
			extras.putString("npa", "1");
			Depuracion2("Mll_cserr2");
		}else{
			Depuracion2("Mll_nocserr2");
		}
		AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

		isloading2=true;
		InterstitialAd.load(this, "YOUR_AD_UNIT_ID_2", adRequest, new InterstitialAdLoadCallback(){
			@Override
			public void onAdLoaded(InterstitialAd interstitialAd) {
				recordutils.isloading2=false;
				recordutils.interstitial2 = interstitialAd;
				recordutils.interstitial2.setFullScreenContentCallback(new FullScreenContentCallback(){
					@Override
					public void onAdClicked() {
						// Called when a click is recorded for an ad.
						Log.d("Baraja_Ad", "Ad was clicked.");
					}

					@Override
					public void onAdDismissedFullScreenContent() {
						// Called when ad is dismissed.
						Log.d("Baraja_Ad", "Ad dismissed fullscreen content.");
						recordutils.interstitial2 = null;
						requestNewInterstitial2();
					}

					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError) {
						// Called when ad fails to show.
						Log.e("Baraja_Ad", "Ad failed to show fullscreen content.");
						recordutils.interstitial2 = null;
						requestNewInterstitial2();
					}

					@Override
					public void onAdImpression() {
						// Called when an impression is recorded for an ad.
						Log.d("Baraja_Ad", "Ad recorded an impression.");
					}

					@Override
					public void onAdShowedFullScreenContent() {
						// Called when ad is shown.
						Log.d("Baraja_Ad", "Ad showed fullscreen content.");
					}

				});
				reintentos2=0;
				if(waiting) {
					waiting = false;
					startActivityForResult(intent, 100);

					timer.cancel();
					timer = null;
				}
			}
			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				Log.d("Baraja_Ad", loadAdError.toString());
				recordutils.isloading2=false;
				recordutils.interstitial2 = null;
				reintentos2++;
				if(reintentos2<maxr) {
					requestNewInterstitial2();
				}else{
					if(timer2==null){
						timer2 = new Timer();
						myTimerTask2 = new MyTimerTask2();
						timer2.schedule(myTimerTask2, 10000, 10000);
					}
				}
			}
		});
	}
	/**
	 * Loads slot 4, the partner of slot 1. After its ad is dismissed it reloads slot 1; after a
	 * failed show it reloads slot 4.
	 */
	private void requestNewInterstitial4() {

		Bundle extras = new Bundle();
		if(cserr) {
			extras.putString("npa", "1");
			Depuracion2("Mll_cserr4");
		}else{
			Depuracion2("Mll_nocserr4");
		}
		AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

		isloading4=true;
		InterstitialAd.load(this, "YOUR_AD_UNIT_ID_4", adRequest, new InterstitialAdLoadCallback(){
			@Override
			public void onAdLoaded(InterstitialAd interstitialAd) {
				recordutils.isloading4=false;
				recordutils.interstitial4 = interstitialAd;
				recordutils.interstitial4.setFullScreenContentCallback(new FullScreenContentCallback(){
					@Override
					public void onAdClicked() {
						// Called when a click is recorded for an ad.
						Log.d("Baraja_Ad", "Ad was clicked.");
					}

					@Override
					public void onAdDismissedFullScreenContent() {
						// Called when ad is dismissed.
						Log.d("Baraja_Ad", "Ad dismissed fullscreen content.");
						recordutils.interstitial4 = null;
						requestNewInterstitial();
					}

					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError) {
						// Called when ad fails to show.
						Log.e("Baraja_Ad", "Ad failed to show fullscreen content.");
						recordutils.interstitial4 = null;
						requestNewInterstitial4();
					}

					@Override
					public void onAdImpression() {
						// Called when an impression is recorded for an ad.
						Log.d("Baraja_Ad", "Ad recorded an impression.");
					}

					@Override
					public void onAdShowedFullScreenContent() {
						// Called when ad is shown.
						Log.d("Baraja_Ad", "Ad showed fullscreen content.");
					}

				});
				reintentos4=0;
				if(waiting) {
					waiting = false;
					startActivityForResult(intent, 100);

					timer.cancel();
					timer = null;
				}
			}
			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				Log.d("Baraja_Ad", loadAdError.toString());
				recordutils.isloading4=false;
				recordutils.interstitial4 = null;
				// A slot 4 failure counts and retries only while slot 1 is empty and idle;
				// otherwise slot 1 already covers the pair.
				if(recordutils.interstitial==null&&!recordutils.isloading){
					reintentos4++;
					if(reintentos4<maxr) {
						requestNewInterstitial4();
					}else{
						if(timer2==null){
							timer2 = new Timer();
							myTimerTask2 = new MyTimerTask2();
							timer2.schedule(myTimerTask2, 10000, 10000);
						}
					}
				}
			}
		});
	}
	/**
	 * Loads a banner into adv with the same consent extras. Each failure counts in reintentosb,
	 * retrying at once below maxr and then leaving retries to timer2.
	 */
	private void requestNewBanner(AdView adv) {
		Bundle extras = new Bundle();
		if(cserr) {
			extras.putString("npa", "1");
			Depuracion2("Mll_cserr_b");
		}else{
			Depuracion2("Mll_nocserr_b");
		}
		AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
		adv.loadAd(adRequest);
		adv.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdFailedToLoad(LoadAdError errorCode) {
				reintentosb++;
				if (reintentosb < maxr) {
					requestNewBanner(adv);
				} else {
					if(timer2==null){
						timer2 = new Timer();
						myTimerTask2 = new MyTimerTask2();
						timer2.schedule(myTimerTask2, 10000, 10000);
					}
				}
			}
			@Override
			public void onAdOpened() {
			}

			@Override
			public void onAdClicked() {
			}

			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdImpression() {
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menuprincipal);

		// On devices reporting this system feature, the action bar shows an up arrow, which
		// onOptionsItemSelected maps to onBackPressed.
		if (getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE")) {
			ActionBar ab = getActionBar();
			ab.setDisplayHomeAsUpEnabled(true);
		}
		adView = findViewById(R.id.adView);
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		// adsb is a coin flip per creation: true shows the AdMob banner and hides the web ad
		// views, and false hides the banner row and draws the web ad. ads turns false when the
		// saved state shows the options in a very wide window.
		boolean ads=true,adsb;
		if(Math.random()<0.5){
			adsb=true;
		}else{
			adsb=false;
		}
		// Slots 1, 2 and 6 are marked loading before consent resolves, so onResume, which runs
		// right after onCreate, starts no load for them or for slot 4. The consent callbacks then
		// request them with the final cserr.
		isloading=true;
		isloading6=true;
		isloading2=true;
		isloading4=false;
		// Until consent is known, requests default to non-personalized.
		cserr=true;
		final SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		ConsentRequestParameters consentParams = new ConsentRequestParameters.Builder()
				.setTagForUnderAgeOfConsent(false)
				.build();

		consentInformation = UserMessagingPlatform.getConsentInformation(this);
		// Whether consent info updates or fails, the same requests follow; only the source of
		// cserr differs. On success, the form is first shown if required.
		consentInformation.requestConsentInfoUpdate(
				this,
				consentParams,
				(ConsentInformation.OnConsentInfoUpdateSuccessListener) () -> {
					Depuracion2("Mll_req2:"+consentInformation.canRequestAds());
					UserMessagingPlatform.loadAndShowConsentFormIfRequired(
							this,
							(ConsentForm.OnConsentFormDismissedListener) loadAndShowError -> {
								Depuracion2("Mll_req3:"+consentInformation.canRequestAds());
								cserr=!consentInformation.canRequestAds();
								requestNewInterstitial();
								requestNewInterstitial2();
								requestNewInterstitial6();
								if(adsb) {
									requestNewBanner(adView);
								}
							}
					);
				},
				(ConsentInformation.OnConsentInfoUpdateFailureListener) requestConsentError -> {
					// Consent gathering failed.
					Depuracion2("Mll_req_err:"+consentInformation.canRequestAds());
					cserr=!consentInformation.canRequestAds();
					requestNewInterstitial();
					requestNewInterstitial2();
					requestNewInterstitial6();
					if(adsb) {
						requestNewBanner(adView);
					}
				});
		// Set only while it is still -1, because the static value survives recreation and must not
		// restart the ad interval on rotation.
		if(time<0) time=Calendar.getInstance().getTimeInMillis();
		// Runs on the UI thread's AsyncTask executor; Adi, Adf and Mins keep their inherited
		// values until it succeeds.
		new actAds().execute();
		
		// Reading with defaults false and true gives different results only when the key is
		// absent, so this runs once until an answer is stored. The question is asked only when
		// "vel" exists, that is, when settings were saved before.
		if(settings.getBoolean("rombo4jug", false)!=settings.getBoolean("rombo4jug", true)){
			if(settings.getInt("vel", -1)!=-1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setCancelable(false)
						.setMessage(getString(R.string.actrombo4jug))
						.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, final int i) {
								SharedPreferences.Editor editor = settings.edit();
								editor.putBoolean("rombo4jug", true);
								editor.commit();
								Toast.makeText(getApplicationContext(), getString(R.string.actopciones),
										Toast.LENGTH_LONG).show();

							}
						})
						.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								SharedPreferences.Editor editor = settings.edit();
								editor.putBoolean("rombo4jug", false);
								editor.commit();
								Toast.makeText(getApplicationContext(), getString(R.string.actopciones),
										Toast.LENGTH_LONG).show();

							}
						});
				alertDialog = builder.create();
				alertDialog.show();

			}
		}
		// Same absent-key test for "numgrandes". The question is asked when "Count" was stored
		// before; otherwise the option is stored as true without asking.
		if(settings.getBoolean("numgrandes", false)!=settings.getBoolean("numgrandes", true)){
			if(settings.getInt("Count", -999)!=-999) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setCancelable(false)
						.setMessage(getString(R.string.actnumgrandes))
						.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, final int i) {
								SharedPreferences.Editor editor = settings.edit();
								editor.putBoolean("numgrandes", true);
								editor.commit();
								Toast.makeText(getApplicationContext(), getString(R.string.actopciones),
										Toast.LENGTH_LONG).show();

							}
						})
						.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								SharedPreferences.Editor editor = settings.edit();
								editor.putBoolean("numgrandes", false);
								editor.commit();
								Toast.makeText(getApplicationContext(), getString(R.string.actopciones),
										Toast.LENGTH_LONG).show();

							}
						});
				// The rombo4jug question, if asked above, stays open under this one; alertDialog2
				// keeps it for onDestroy.
				alertDialog2 = alertDialog;
				alertDialog = builder.create();
				alertDialog.show();
			}else{
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("numgrandes", true);
				editor.commit();
			}
		}
		double d = 1;
		double sc=1;
		// sc shrinks sizes on squarish screens: when the long side over the short side is under
		// 1.45, sc is that ratio divided by 1.778. For example, 1000x1400 gives 1.4/1.778, about
		// 0.787; a ratio of 2.0 keeps sc=1.
		if(Width()<Height()) {
			if (((double) Height() / Width() < 1.45)) {
				sc = ((double) Height() / Width()) / 1.778;
			}
		}else{
			if (((double) Width() / Height() < 1.45)) {
				sc = ((double) Width() / Height()) / 1.778;
			}
		}

		int unit;
		if(Width()<Height()) {
			// Width()/22 is integer division before scaling. For example, width 1080 with sc=1
			// gives unit 49 and button width d = 675.
			unit = (int) ((Width() / 22) * sc);
			d=(int) ((double) Width()/1.6);
		}
		else{
			unit = (int) ((Height() / 24) * sc);
			d=(int) ((double) Height()/1.65);
		}
		Button mhabanero= findViewById(R.id.mhabanero);
		ViewGroup.LayoutParams params = mhabanero.getLayoutParams();
		params.width = (int)d;
		findViewById(R.id.mclasico2).getLayoutParams().width=(int)d;
		findViewById(R.id.mpersonalizado2).getLayoutParams().width=(int)d;
		findViewById(R.id.mclasico4).getLayoutParams().width=(int)d;
		findViewById(R.id.mpersonalizar).getLayoutParams().width=(int)(d/2.5);

		params.height = (int)(2.8*(double)unit);
		findViewById(R.id.mclasico2).getLayoutParams().height=(int)(2.8*(double)unit);
		findViewById(R.id.mpersonalizado2).getLayoutParams().height=(int)(2.8*(double)unit);
		findViewById(R.id.mclasico4).getLayoutParams().height=(int)(2.8*(double)unit);
		findViewById(R.id.mpersonalizar).getLayoutParams().height=(int)(1.2*(double)unit);

		LinearLayout.LayoutParams lparams=(LinearLayout.LayoutParams) findViewById(R.id.mhabanero).getLayoutParams();
		lparams.setMargins(0, (int) ((double) unit / 1.5), 0, unit / 2);
		lparams=(LinearLayout.LayoutParams) findViewById(R.id.mclasico2).getLayoutParams();
		lparams.setMargins(0, unit / 2, 0, unit / 2);
		lparams=(LinearLayout.LayoutParams) findViewById(R.id.mpersonalizado2).getLayoutParams();
		lparams.setMargins(0, unit / 2, 0, unit / 2);
		lparams=(LinearLayout.LayoutParams) findViewById(R.id.mclasico4).getLayoutParams();
		lparams.setMargins(0, unit / 2, 0, (int) ((double) unit / 1.5));

		RelativeLayout.LayoutParams mparams=(RelativeLayout.LayoutParams)findViewById(R.id.mpersonalizar).getLayoutParams();
		mparams.setMargins(0, (int)((double) unit/1.6), (int)((double) unit/1.6), 0);

		float fd = 1;
		if (Width() < Height()) {
			// Text size in pixels, for example 1080/15 = 72 in portrait with sc=1. The icons are
			// made twice this size.
			fd = (int) Math.round(((float) Width() / 15.0) * sc);
		} else {
			fd = (int) Math.round(((float) Height() / 18.0) * sc);
		}

		// Views are found by name (TextView1..6, LinearLayout1..6, imageView1..6, and RL4), so the
		// layout must keep these ids. A missing one makes getIdentifier return 0 and the following
		// call fail on a null view.
		for(int g=1;g<=6;g++) {
			TextView tv= findViewById(this.getResources().getIdentifier("TextView" + g, "id", this.getPackageName()));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fd);
			if(Width()<Height()){
				LinearLayout l=findViewById(getResources().getIdentifier("LinearLayout"+g, "id", getPackageName()));
				l.setOrientation(LinearLayout.VERTICAL);
			}else{
				LinearLayout l=findViewById(getResources().getIdentifier("LinearLayout"+g, "id", getPackageName()));
				l.setOrientation(LinearLayout.HORIZONTAL);
				// In landscape, cell 4 gets new wrap-content centred params on RL4 with a right
				// margin; the other cells put that margin on their text view.
				if(g==4) {
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params2.gravity=Gravity.CENTER;
					params2.rightMargin=(int)fd;
					findViewById(getResources().getIdentifier("RL"+g, "id", getPackageName()))
							.setLayoutParams(params2);
					findViewById(getResources().getIdentifier("RL"+g, "id", getPackageName())).requestLayout();
				}else{
					lparams=(LinearLayout.LayoutParams)findViewById(getResources().getIdentifier("TextView"+g, "id", getPackageName())).getLayoutParams();
					lparams.setMargins(0, 0, (int)fd, 0);
				}
				lparams=(LinearLayout.LayoutParams)findViewById(getResources().getIdentifier("imageView"+g, "id", getPackageName())).getLayoutParams();
				lparams.setMargins((int)fd, 0, (int)fd, 0);

			}
			findViewById(getResources().getIdentifier("imageView"+g, "id", getPackageName())).getLayoutParams().width=(int)fd*2;
			findViewById(getResources().getIdentifier("imageView"+g, "id", getPackageName())).getLayoutParams().height=(int)fd*2;
		}

		double s;
		if(Width()<Height()) {
			// Cell margin unit: 1.5% of the width in portrait, 0.75% in landscape. Each cell then
			// doubles it on two of its sides.
			s = (double) Width() * 0.015;

		}
		else{
			s = (double) Width() * 0.0075;
		}
		lparams=(LinearLayout.LayoutParams)findViewById(R.id.RelativeLayout1).getLayoutParams();
		lparams.setMargins((int) (s*2), (int) s, (int) s, (int) (s*2));
		lparams=(LinearLayout.LayoutParams)findViewById(R.id.RelativeLayout2).getLayoutParams();
		lparams.setMargins((int) s, (int) s, (int) (s*2), (int) (s*2));
		lparams=(LinearLayout.LayoutParams)findViewById(R.id.RelativeLayout3).getLayoutParams();
		lparams.setMargins((int) (s*2), (int) (s*2), (int) s, (int) s);
		lparams=(LinearLayout.LayoutParams)findViewById(R.id.RelativeLayout4).getLayoutParams();
		lparams.setMargins((int) s, (int) (s*2), (int) (s*2), (int) s);
		lparams=(LinearLayout.LayoutParams)findViewById(R.id.RelativeLayout5).getLayoutParams();
		lparams.setMargins((int) s, (int) s, (int) (s*2), (int) s);
		lparams=(LinearLayout.LayoutParams)findViewById(R.id.RelativeLayout6).getLayoutParams();
		lparams.setMargins((int) (s*2), (int) s, (int) s, (int) s);

		((TextView) findViewById(R.id.TVGrab)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) fd/2);



		if(Width()<Height()) {
			// Button text size, 80% of d for the four game buttons and 50% for mpersonalizar. For
			// example, width 1020 in portrait with sc=1 gives d=60 and a text size of 48 px.
			d = (int) Math.round(Width() / 17.0 * sc);
		}
		else{
			d = (int) Math.round(Height() / 20.0 * sc);
		}
		((Button) findViewById(R.id.mhabanero)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (d*0.8));
		((Button) findViewById(R.id.mclasico2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (d*0.8));
		((Button) findViewById(R.id.mpersonalizado2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (d*0.8));
		((Button) findViewById(R.id.mclasico4)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (d*0.8));
		((Button) findViewById(R.id.mpersonalizar)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (d*0.5));
		RelativeLayout r1=findViewById(R.id.RelativeLayout1);
		RelativeLayout r2=findViewById(R.id.RelativeLayout2);
		RelativeLayout r3=findViewById(R.id.RelativeLayout3);
		RelativeLayout r4=findViewById(R.id.RelativeLayout4);
		RelativeLayout r5=findViewById(R.id.RelativeLayout5);
		RelativeLayout r6=findViewById(R.id.RelativeLayout6);

		// After recreation, the options layout comes back from the bundle. In a window at least
		// 1.85 times wider than tall with options open, the ad strip stays hidden and ads is
		// cleared so no web ad is fetched.
		if(savedInstanceState!=null) {
			findViewById(R.id.opcs_layout).setVisibility(savedInstanceState.getInt("Opcs", View.GONE));

			if (findViewById(R.id.opcs_layout).getVisibility() == View.VISIBLE) {
				double w =(double) Width() / Height();
				if (w >= 1.85) {
					ads = false;
					findViewById(R.id.RelativeLayout7).setVisibility(View.GONE);
				}else{
					findViewById(R.id.RelativeLayout7).setVisibility(View.VISIBLE);
				}
			}else{
				findViewById(R.id.RelativeLayout7).setVisibility(View.VISIBLE);
			}
			
			RelativeLayout p = findViewById(R.id.blackLayout);
			p.setVisibility(savedInstanceState.getInt("Black", View.GONE));
			anuncioi = savedInstanceState.getInt("anuncioi", 0);
			anunciof = savedInstanceState.getBoolean("anunciof", false);

		}else{
			findViewById(R.id.opcs_layout).setVisibility(View.GONE);
			findViewById(R.id.RelativeLayout7).setVisibility(View.VISIBLE);

			RelativeLayout p=findViewById(R.id.blackLayout);
			p.setVisibility(View.GONE);
		}


		// Empty click handlers make the black and progress overlays take the taps, so buttons
		// under them stay inert while they are shown.
		findViewById(R.id.blackLayout).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});

		findViewById(R.id.progressLayout).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
		
		// For this package name the ad strip is hidden and no web ad is fetched.
		if(getPackageName().equals("com.selbeno.tute_pr")){
			findViewById(R.id.RelativeLayout7).setVisibility(View.GONE);

		}else {
			if (adsb) {
				findViewById(R.id.ad1).setVisibility(View.GONE);
				findViewById(R.id.ad2).setVisibility(View.GONE);
				findViewById(R.id.adad).setVisibility(View.GONE);
			} else {
				findViewById(R.id.RelativeLayout7ad).setVisibility(View.GONE);
				findViewById(R.id.RelativeLayout7).setVisibility(View.GONE);

				// First draws the built-in admelele image as a placeholder. getAnuncio then
				// replaces it if the server answers.
				admelele = true;
				Bitmap bmpa = BitmapFactory.decodeResource(getResources(), R.drawable.admelele);
				adbmp(admelele, bmpa,null, Height(), Width());

				if (ads) new getAnuncio(Height(), Width()).execute(Math.random());
			}
		}
		findViewById(R.id.RelativeLayout7).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				anuncio();

			}
		});
		findViewById(R.id.ad1).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				anuncio();

			}
		});

		findViewById(R.id.ad2).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				anuncio();

			}
		});
		// Rating prompt for every package but one. Count rises by one per creation; at exactly 10
		// the dialog is shown, and -1 stops counting.
		if(!getPackageName().equals("com.selbeno.tute_on")) {
			count = settings.getInt("Count", 0);
			if (count == 10) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setMessage(getString(R.string.votar))
						.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, final int i) {
								Uri uri = Uri.parse("market://details?id="+getPackageName());
								Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
								try {
									startActivity(goToMarket);
								}catch(ActivityNotFoundException e){
									Toast.makeText(getApplicationContext(), getString(R.string.nogoogle),
											Toast.LENGTH_SHORT).show();
									// If no store app opens, count is lowered here and raised
									// again below, staying 10 so the prompt returns next time.
									// After a store launch it becomes 11 and is not asked again.
									count--;
								}
								count++;
								SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
								SharedPreferences.Editor editor= settings.edit();
								editor.putInt("Count", count);
								editor.commit();
							}
						})
						.setNeutralButton(getString(R.string.mastarde), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// "Later" restarts the count at 1, so the prompt returns after
								// nine more creations.
								count = 1;
								SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
								SharedPreferences.Editor editor= settings.edit();
								editor.putInt("Count", count);
								editor.commit();
							}
						})
						.setNegativeButton(getString(R.string.nunca), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								count = -1;
								SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
								SharedPreferences.Editor editor= settings.edit();
								editor.putInt("Count", count);
								editor.commit();
							}
						});
				alertDialog = builder.create();
				alertDialog.show();
			} else if (count != -1) {
				count++;
				SharedPreferences.Editor editor= settings.edit();
				editor.putInt("Count", count);
				editor.commit();

			}
		}
		// Each child screen uses its own request code so onActivityResult can clear pausado and
		// react. Codes: 999 for personalizar and records1, 900 for opciones1, 101 for Ayuda, 102
		// for the personalizar button, 100 for the game.
		r1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(!pausado) {
					pausado=true;
					Intent intent = new Intent(MainActivity.this, personalizar.class);
					startActivityForResult(intent, 999);
				}
			}
		});
		r2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(!pausado) {
					pausado=true;
					Intent intent = new Intent(MainActivity.this, opciones1.class);
					startActivityForResult(intent, 900);
				}
			}
		});
		r3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				final SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				// A nonzero "ncartas" means a saved game exists. The user can load it or, by
				// declining, open the options layout with the new-game buttons.
				if(settings.getInt("ncartas", 0)!=0) {

					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

					builder.setMessage(getString(R.string.partidagrabada))
							.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface, final int i) {
									if(!pausado) {
										pausado=true;
										intent = new Intent(MainActivity.this, Activity1.class);
										intent.putExtra("Cargar", true);

										intent.putExtra("Demo", false);
										intent.putExtra("Height", Height());
										intent.putExtra("Width",Width());
										intent.putExtra("StatusBar",StatusBar());
										carga();
									}

								}
							})
							.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									findViewById(R.id.opcs_layout).setVisibility(View.VISIBLE);

									double w = (double) Width() / Height();

									if (w >= 1.85) {
										findViewById(R.id.RelativeLayout7).setVisibility(View.GONE);
									}
								}
							});
					alertDialog = builder.create();
					alertDialog.show();}
				else{
					findViewById(R.id.opcs_layout).setVisibility(View.VISIBLE);
					double w =(double) Width() / Height();

					if (w >= 1.85) {
						findViewById(R.id.RelativeLayout7).setVisibility(View.GONE);
					}
				}
			}
		});
		Button b = findViewById(R.id.mpersonalizar);
		b.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(!pausado) {
					pausado=true;
					Intent intent = new Intent(MainActivity.this, personalizar.class);
					startActivityForResult(intent, 102);
				}
			}
		});
		r6.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(!pausado) {
					pausado=true;
					Intent intent = new Intent(MainActivity.this, Ayuda.class);
					startActivityForResult(intent, 101);
				}
			}
		});
		r4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				// Loading needs a saved game; without one only a toast is shown.
				if(settings.getInt("ncartas", 0)==0){
					Toast.makeText(getApplicationContext(), getString(R.string.nograbada),
							Toast.LENGTH_SHORT).show();
				} else{
					if(!pausado) {
						pausado=true;
						intent = new Intent(MainActivity.this, Activity1.class);
						intent.putExtra("Cargar", true);

						intent.putExtra("Demo", false);
						intent.putExtra("Height", Height());
						intent.putExtra("Width",Width());
						intent.putExtra("StatusBar",StatusBar());
						carga();
					}
				}
			}
		});
		r5.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(!pausado) {
					pausado=true;
					Intent intent = new Intent(MainActivity.this, records1.class);
					startActivityForResult(intent, 999);
				}
			}
		});
		mhabanero.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The game buttons differ only in player count and game type: (2,0), (2,1), (2,2)
				// and (4,1).
				initpartida(2, 0);
			}
		});
		findViewById(R.id.mclasico2).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				initpartida(2, 1);
			}
		});
		findViewById(R.id.mpersonalizado2).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				initpartida(2, 2);
			}
		});
		findViewById(R.id.mclasico4).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				initpartida(4, 1);
			}
		});


	}

	/**
	 * Request 100 is a return from the game. It restarts the ad interval, resets the menu views
	 * and reads "Anuncioi" and "Anuncioex" from the shared preferences to decide on an
	 * interstitial.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==100){
			time=Calendar.getInstance().getTimeInMillis();
			pausado=false;
			findViewById(R.id.opcs_layout).setVisibility(View.GONE);
			findViewById(R.id.RelativeLayout7).setVisibility(View.VISIBLE);
			findViewById(R.id.progressLayout).setVisibility(View.GONE);
			findViewById(R.id.blackLayout).setVisibility(View.GONE);
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			anuncioi=settings.getInt("Anuncioi", -1);
			anuncioex=settings.getBoolean("Anuncioex",false);
			anunciof=false;
			Depuracion2("mllad:"+anuncioi+" "+anunciof);
			// The order of preference is slot 1, then 4, then 2. For example, with anuncioi=1 and
			// only slot 2 ready, slot 2 is shown. When anuncioi is neither 0 nor 1, only slot 6 is
			// considered, and only if anuncioex is true.
			if(anuncioi==0||anuncioi==1) {
				if(interstitial!=null){
					Depuracion2("Baraja_ad_1");
					interstitial.show(this);
					// Setting anunciof makes the next carga launch at once, without waiting for
					// another ad.
					anunciof=true;
				}else if(interstitial4!=null){
					Depuracion2("Baraja_ad_4");
					interstitial4.show(this);
					anunciof=true;
				}else if(interstitial2!=null){
					Depuracion2("Baraja_ad_2");
					interstitial2.show(this);
					anunciof=true;
				}

			}else if(anuncioex){
				if(interstitial6!=null){
					Depuracion2("Baraja_ad_6");
					interstitial6.show(this);
					anunciof=true;
					anuncioex=false;
				}
			}
		}else if(requestCode==101){
			pausado=false;
			if(data!=null) {
				// Ayuda can ask for a demo game, which is started without a result code, so it
				// does not pass through the ad logic.
				if (data.getBooleanExtra("demo", false)) {
					Intent intent1 = new Intent(this, Activity1.class);
					intent1.putExtra("Cargar", false);
					intent1.putExtra("Demo", true);
					intent1.putExtra("Height", Height());
					intent1.putExtra("Width",Width());
					intent1.putExtra("StatusBar",StatusBar());
					startActivity(intent1);
				}
			}
		}else if(requestCode==102){
			pausado=false;
			findViewById(R.id.opcs_layout).setVisibility(View.VISIBLE);

			double w =(double) Width() / Height();

			if (w >= 1.85) {
				findViewById(R.id.RelativeLayout7).setVisibility(View.GONE);
			}
		}else if(requestCode==999){
			pausado=false;
		}else if(requestCode==900){
			pausado=false;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){

		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
		}

		return(super.onOptionsItemSelected(item));
	}
	@Override
	public void onStart() {
		super.onStart();

		final SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// The saved-game label is shown only while "ncartas" is nonzero, and this is rechecked on
		// each start since a game may have saved or cleared it.
		if(settings.getInt("ncartas", 0)!=0){
			((TextView) findViewById(R.id.TVGrab)).setText(getString(R.string.tpartidagrabada));
			findViewById(R.id.TVGrab).setVisibility(View.VISIBLE);
			
		}else{
			findViewById(R.id.TVGrab).setVisibility(View.GONE);

		}

	}
	@Override
	public void onBackPressed() {
		// Back is ignored while the progress layout is visible. Otherwise it first closes the
		// options layout and only then finishes the activity.
		if (findViewById(R.id.progressLayout).getVisibility() == View.GONE) {
			if (findViewById(R.id.opcs_layout).getVisibility() == View.VISIBLE) {
				findViewById(R.id.opcs_layout).setVisibility(View.GONE);
				findViewById(R.id.RelativeLayout7).setVisibility(View.VISIBLE);
			}else {
				finish();
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Slots are refilled here only when timer2 is not already handling retries. Slot 4 is
		// requested only when the whole 1/4 pair is empty and idle.
		if(timer2==null) {
			Depuracion2("mll_onr:"+reintentos6+" "+interstitial6);
            if(interstitial2==null&&!isloading2) {
                requestNewInterstitial2();
            }
            if(interstitial6==null&&!isloading6) {
                requestNewInterstitial6();
            }
            if(interstitial==null&&!isloading
                    &&interstitial4==null&&!isloading4) {
                requestNewInterstitial4();
            }
        }
		RelativeLayout p=findViewById(R.id.blackLayout);
		if(p.getVisibility()==View.GONE){
			final SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			// A nonzero "Rootncartas" marks a game that can be recovered. When "Rootonline" is set
			// it is cleared without asking; otherwise the user is asked.
			if(settings.getInt("Rootncartas", 0)!=0){
				if(!settings.getBoolean("Rootonline", false)) {

					android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

					builder.setMessage(getString(R.string.recuperar))
							.setCancelable(false)
							.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface, final int i) {

									intent = new Intent(MainActivity.this, Activity1.class);
									intent.putExtra("Cargar", false);

									intent.putExtra("Demo", false);
									intent.putExtra("Height", Height());
									intent.putExtra("Width",Width());
									intent.putExtra("StatusBar",StatusBar());
									// Setting anunciof makes carga launch the recovered game at
									// once.
									anunciof=true;
									carga();
								}
							})
							.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									SharedPreferences.Editor editor = settings.edit();
									editor.putInt("Rootncartas", 0);
									editor.commit();

								}
							});
					alertDialog = builder.create();
					alertDialog.show();
				}else{
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("Rootncartas", 0);
					editor.commit();
				}
			}

		}
	}

	@Override
	protected void onDestroy() {
		if (alertDialog2 != null && alertDialog2.isShowing()) {
			alertDialog2.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		// Leaving during the wait cancels the pending launch and frees the menu, so the timer
		// cannot start the game later.
		if(waiting) {
			pausado=false;
			waiting = false;
			findViewById(R.id.progressLayout).setVisibility(View.GONE);
			timer.cancel();
			timer = null;
		}
		// timer2 is stopped while paused. Slots that exhausted their retries, or sit empty and
		// idle, are requested again right away with their counters reset.
		if(timer2!=null){
			Depuracion2("mllad_anula2:"+reintentos2+" "+reintentos4);
			timer2.cancel();
			timer2 = null;
		}
		if(reintentos6>=maxr||interstitial6==null&&!isloading6){
			reintentos6=0;
			requestNewInterstitial6();
		}
		if(reintentos2>=maxr||interstitial2==null&&!isloading2){
			reintentos2=0;
			requestNewInterstitial2();
		}
		if(reintentos4>=maxr||interstitial==null&&!isloading&&interstitial4==null&&!isloading4){
			reintentos4=0;
			requestNewInterstitial4();
		}

		// The banner is retried here only after exhausting its retries; otherwise its listener
		// handles retries.
		if(reintentosb>=maxr){
			reintentosb=0;
			requestNewBanner(adView);
		}

	}
	/**
	 * Fallback for carga: it fires 5000 ms after scheduling and launches the game without an ad if
	 * no load has done so first.
	 */
	class MyTimerTask extends TimerTask {

		public void run() {

			MainActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					// waiting is checked and cleared on the UI thread, as the ad callbacks and onPause
					// do, so that only one of them starts the game and cancels the timer.
					if(waiting) {
						waiting = false;

						// The extras are written again so the launch carries the current ad flags,
						// even though no ad arrived.
						intent.putExtra("Anuncioi", 0);
						intent.putExtra("Anunciof", anunciof);
						intent.putExtra("Anuncioex", anuncioex);
						startActivityForResult(intent, 100);

						timer.cancel();
						timer = null;
					}
				}
			});
		}
	}
	/**
	 * Runs every 10000 ms while ads are failing. Each slot that exhausted maxr, or sits empty and
	 * idle, gets its counter reset and a new request; the banner is retried only when exhausted.
	 */
	class MyTimerTask2 extends TimerTask {

		public void run() {
			MainActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					Depuracion2("mllad_timer:" + reintentos2 + " " + reintentos4 + " " + reintentosb);

					if (reintentos2 >= maxr) {
						reintentos2 = 0;
						Depuracion2("mllad_r2");
						requestNewInterstitial2();
					} else {
						if (recordutils.interstitial2 == null && !recordutils.isloading2) {
							reintentos2 = 0;
							Depuracion2("mllad_r2");
							requestNewInterstitial2();
						}
					}
					if (reintentos6 >= maxr) {
						reintentos6 = 0;
						Depuracion2("mllad_r6");
						requestNewInterstitial6();
					} else {
						if (recordutils.interstitial6 == null && !recordutils.isloading6) {
							reintentos6 = 0;
							Depuracion2("mllad_r6");
							requestNewInterstitial6();
						}
					}
					if (reintentos4 >= maxr) {
						reintentos4 = 0;
						Depuracion2("mllad_r4");
						requestNewInterstitial4();
					} else {
						if (recordutils.interstitial == null && !recordutils.isloading
								&& recordutils.interstitial4 == null && !recordutils.isloading4) {
							reintentos4 = 0;
							requestNewInterstitial4();
						}
					}
					if (reintentosb >= maxr) {
						reintentosb = 0;
						requestNewBanner(adView);
					}
					// Counters are reset before each request in this tick, so the timer usually
					// stops at the end of its first run. A later string of failures starts a new
					// timer2. For example, reintentos2=3 and reintentosb=0 give 0 for both and
					// cancel, while reintentosb=1 keeps the timer running.
					if (timer2 != null)
						if (reintentosb == 0 && reintentos4 == 0 && reintentos2 == 0 && reintentos6 == 0) {
							Depuracion2("mllad_anula");
							timer2.cancel();
							timer2 = null;
						}

				}
			});
		}
	}
}
