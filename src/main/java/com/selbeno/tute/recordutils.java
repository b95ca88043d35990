/*
 * Keeps a player's record totals against the AI in step across three stores: SharedPreferences,
 * Play Games leaderboards and achievements, and a records web service reached over HTTP. When a
 * signed-in player connects, the server is asked first. If it returns a JSON line, those totals
 * are adopted and the step counter jumps to 10. Otherwise a chain of ten leaderboard reads runs
 * one step at a time: each result handler acts only on its own step, bumps the shared counter
 * initcpu and starts the next read. Amounts earned locally but not yet sent live in the p-prefixed
 * fields, and amounts waiting for the server live in the sp-prefixed fields; each group is cleared
 * only after a successful submit. Failed reads retry a few times and then hand over to a timer
 * that repeats the current step later; the record fields, initcpu and leido are static and shared
 * by every instance.
 */
package com.selbeno.tute;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The lifecycle overrides below load records on start, connect on resume and save on pause for any
 * activity that extends this class and calls through to them. Everything else hangs off Connected
 * and the step counter initcpu.
 */
public class recordutils extends Activity // Base activity for records, Play Games leaderboards/achievements and server sync.
{
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Connected passes the scopes of signInOptions to hasPermissions before it asks for the
     * current player. Without those scopes cplayer stays empty, so no per-player keys are written
     * and no server request is made.
     */
    GoogleSignInOptions signInOptions;

    /**
     * initcpu is the step of the leaderboard chain. Values 0 to 9 pick the leaderboard handled
     * next, in the order PJ, PG, PP, MJ, MG, MP, MejP, MejM, PerP, PerM that the method names use.
     * Value 10 means the records are complete, either because the chain ran to its end or because
     * getSQL applied server data.
     */
    static int initcpu;
    /**
     * initonl is reset together with initcpu and set to 10 when server data arrives. tim adds it
     * to initcpu to tell whether any step advanced between two scheduled retries.
     */
    int initonl = 0;
    /**
     * While online is true, the process methods keep reloading a null page past maxreint instead
     * of handing the step to tim.
     */
    boolean online = false; // Online activated
    /**
     * conectado keeps onResume and the silent sign-in callback from running Connected twice.
     * onPause clears it, so the next resume connects again.
     */
    boolean conectado = false; // Connected
    /**
     * getSQL sets sqldat once server JSON has been applied, and Connected clears it for each new
     * connection. It makes guardrecords send an update rather than an insert, and it keeps the
     * step-10 branch of actualizacpu from running.
     */
    boolean sqldat = false; // Server records have been read

    /**
     * collection is passed to every loadPlayerCenteredScores call. When a load fails with a
     * message starting 26703, the l-methods set it to 0 and repeat the load without counting a
     * retry. Because the field is static, it stays 0 for later steps and later instances.
     */
    static int collection = 3; // Leaderboard collection
    /**
     * cplayer is cleared at the start of Connected and filled by the async player request. While
     * it is empty, guardrecords writes only the device-wide keys, and guardSQL and actSQL return
     * an error string without making a network call.
     */
    static String cplayer = ""; // Player code
    static String cplayern = ""; // Player name
    /**
     * leido takes the value of initcpu at the first step whose leaderboard returned an entry for
     * this player. Once it is not -1, each later step rebuilds its total as the pending amount
     * plus the leaderboard value. At step 10 a positive value restarts the chain from step 0 with
     * leido set to 0, so steps that ran before the first hit are redone.
     */
    static int leido = -1; // Step of the first leaderboard read, -1 if none
    MyTimerTask3 myTimerTask3; // Retry task
    /**
     * timer3 is static and non-null only while a retry is scheduled. tim refuses to schedule a
     * second one while it is set, and onPause cancels it.
     */
    static Timer timer3 = null; // null when no retry is scheduled
    /**
     * reintentos counts failed tries at the current step. actualizacpu resets it whenever a step
     * finishes, and the timer task resets it before it retries.
     */
    int reintentos; // Connection attempts
    /**
     * After this many failures a step stops retrying directly and calls tim. A 26504 failure that
     * lands exactly on this count may instead be handled as an empty leaderboard.
     */
    public static int maxreint=3; // Maximum number of attempts
    int pungana = 2;
    /**
     * defrec is the default for counters read from SharedPreferences. The 26504 fallback also
     * compares against it to see that a counter was never raised locally.
     */
    int defrec = 0; // Default value of the counters

    /**
     * Best and worst records are kept as jug and ord pairs. The pairs -1/500, 0/50, 500/-1 and
     * 50/0 are the no-record defaults for best hand, best game, worst hand and worst game; every
     * check and reset below compares against these same pairs.
     */
    static int mejmanord,  mejmanjug;
    static int mejparjug, mejparord;
    static int permanjug, permanord;
    static int perparjug, perparord;
    /**
     * The p-prefixed copies hold amounts earned locally that the leaderboards have not received
     * yet. They go back to zero or the no-record pair right after a submit.
     */
    static int pmejmanord,  pmejmanjug;
    static int pmejparjug, pmejparord;
    static int ppermanjug, ppermanord;
    static int pperparjug, pperparord;
    /**
     * The sp-prefixed copies hold amounts waiting for the server. actpendSQL merges them into the
     * totals, and a reply of 1 from guardSQL or actSQL resets them.
     */
    static int spmejmanord,  spmejmanjug;
    static int spmejparjug, spmejparord;
    static int sppermanjug, sppermanord;
    static int spperparjug, spperparord;

    /**
     * The totals are npar, pargan and parper for games and nman, mangan and manper for hands, each
     * with a p and an sp pending part. ppcpu and pmcpu are derived in Connected from the pending
     * game and hand amounts, and they gate the counter submissions.
     */
    static int npar = 0, pargan = 0, parper = 0, nman = 0, mangan = 0, manper = 0, pnpar = 0, ppargan = 0, pparper = 0, pnman = 0, pmangan = 0, pmanper = 0, pmcpu = 0, ppcpu = 0, spnpar = 0, sppargan = 0, spparper = 0, spnman = 0, spmangan = 0, spmanper = 0;
    /**
     * anpar and anman hold the leaderboard part of the played-game and played-hand counts. At step
     * minrec, actualizacpu uses them to split the totals back into a submitted part and a pending
     * part.
     */
    static int anman = 0, anpar = 0, Mins = -1, Adf = -1, Adi = -1;
    static int onumrec = 6;

    static InterstitialAd interstitial, interstitial2, interstitial4, interstitial6;
    static boolean isloading, isloading2, isloading4, isloading6;

    int delay = 10000; // Retry delay: 10 s, or 61 s when nothing advanced since the last retry
    int antinit = -1; // initonl + initcpu at the last retry

    /**
     * minrec is the value initcpu holds right after the hands-lost step finishes. When leido is 0,
     * actualizacpu rebuilds the played counts at this point and submits everything pending.
     */
    static int minrec=6; // Step at which the local totals are recomputed

    public static final String PREFS_NAME="Tute"; // Settings name, be careful if you want to update settings.

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // An account left signed in from an earlier session connects straight away. Otherwise
        // connecting waits for onResume or for a silent sign-in to succeed.
        signInOptions = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        mGoogleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
        if(isSignedIn()) Connected();
    }

    protected boolean isSignedIn() // Signed in when there is a last signed-in account.
    {
        return GoogleSignIn.getLastSignedInAccount(this) != null;
    }

    /**
     * The body is empty, so the trace strings built for it throughout the class have no effect.
     */
    protected void Depuracion2(String x)
    {
    }
    /**
     * The device-wide copy under unprefixed keys is written on every call, and a second copy is
     * written under the player code once one is known. Only when flag is true, the chain is at
     * step 10 and an account is signed in are the totals also pushed to the server: actSQL when
     * server data was already read, and guardSQL to insert them otherwise.
     */
    public void guardrecords(boolean flag)
    {
        // initcpu == 0 : leemos partidas jugadas
        // initcpu = 1..9 : leemos el resto.
        cguardrecords("");

        if(!cplayer.equals(""))
        {
            cguardrecords(cplayer);
            if(initcpu == 10 && flag && isSignedIn())
            {
                if(sqldat) new actSQL().execute(cplayer);
                else new guardSQL().execute(cplayer);
            }
        }
    }
    /**
     * All 42 record fields are written under three key groups, Records_, RecordsP_ and RecordsS_,
     * each prefixed by x. An empty x gives the device-wide copy and a player code gives that
     * player's copy; commit is used so the write finishes before the method returns.
     */
    public void cguardrecords(String x)
    {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(x+"Records_Npartidas", npar);
        editor.putInt(x+"Records_Pganadas", pargan);
        editor.putInt(x+"Records_Pperdidas", parper);

        editor.putInt(x+"Records_Nmanos", nman);
        editor.putInt(x+"Records_Mganadas", mangan);
        editor.putInt(x+"Records_Mperdidas", manper);

        editor.putInt(x+"Records_Mmanoord", mejmanord);
        editor.putInt(x+"Records_Mmanojug", mejmanjug);

        editor.putInt(x+"Records_Mpartidajug", mejparjug);
        editor.putInt(x+"Records_Mpartidaord", mejparord);

        editor.putInt(x+"Records_pmanojug", permanjug);
        editor.putInt(x+"Records_pmanoord", permanord);
        editor.putInt(x+"Records_ppartidajug", perparjug);
        editor.putInt(x+"Records_ppartidaord", perparord);


        editor.putInt(x+"RecordsP_Npartidas", pnpar);
        editor.putInt(x+"RecordsP_Pganadas", ppargan);
        editor.putInt(x+"RecordsP_Pperdidas", pparper);

        editor.putInt(x+"RecordsP_Nmanos", pnman);
        editor.putInt(x+"RecordsP_Mganadas", pmangan);
        editor.putInt(x+"RecordsP_Mperdidas", pmanper);

        editor.putInt(x+"RecordsP_Mmanoord", pmejmanord);
        editor.putInt(x+"RecordsP_Mmanojug", pmejmanjug);

        editor.putInt(x+"RecordsP_Mpartidajug", pmejparjug);
        editor.putInt(x+"RecordsP_Mpartidaord", pmejparord);

        editor.putInt(x+"RecordsP_pmanojug", ppermanjug);
        editor.putInt(x+"RecordsP_pmanoord", ppermanord);
        editor.putInt(x+"RecordsP_ppartidajug", pperparjug);
        editor.putInt(x+"RecordsP_ppartidaord", pperparord);

        editor.putInt(x+"RecordsS_Npartidas", spnpar);
        editor.putInt(x+"RecordsS_Pganadas", sppargan);
        editor.putInt(x+"RecordsS_Pperdidas", spparper);

        editor.putInt(x+"RecordsS_Nmanos", spnman);
        editor.putInt(x+"RecordsS_Mganadas", spmangan);
        editor.putInt(x+"RecordsS_Mperdidas", spmanper);

        editor.putInt(x+"RecordsS_Mmanoord", spmejmanord);
        editor.putInt(x+"RecordsS_Mmanojug", spmejmanjug);

        editor.putInt(x+"RecordsS_Mpartidajug", spmejparjug);
        editor.putInt(x+"RecordsS_Mpartidaord", spmejparord);

        editor.putInt(x+"RecordsS_pmanojug", sppermanjug);
        editor.putInt(x+"RecordsS_pmanoord", sppermanord);
        editor.putInt(x+"RecordsS_ppartidajug", spperparjug);
        editor.putInt(x+"RecordsS_ppartidaord", spperparord);
        editor.commit(); // Synchronous, so the values are stored before the activity pauses
    }
    /**
     * The base totals always come from qcplayer's keys, with the no-record pairs as defaults for
     * best and worst. Missing RecordsP_ keys default to the base values just read, so a prefix
     * with no pending keys treats every local amount as still unsent. Missing RecordsS_ keys
     * default to zero and to the no-record pairs.
     */
    public void cargarecords(SharedPreferences settings,String qcplayer,boolean flag)
    {
        npar = settings.getInt(qcplayer+"Records_Npartidas", defrec);
        nman = settings.getInt(qcplayer+"Records_Nmanos", defrec);
        pargan = settings.getInt(qcplayer+"Records_Pganadas", defrec);
        parper = settings.getInt(qcplayer+"Records_Pperdidas", defrec);

        mangan = settings.getInt(qcplayer+"Records_Mganadas", defrec);
        manper = settings.getInt(qcplayer+"Records_Mperdidas", defrec);
        mejmanjug = settings.getInt(qcplayer+"Records_Mmanojug", -1);
        mejmanord = settings.getInt(qcplayer+"Records_Mmanoord", 500);
        mejparjug = settings.getInt(qcplayer+"Records_Mpartidajug", 0);
        mejparord = settings.getInt(qcplayer+"Records_Mpartidaord", 50);

        permanjug = settings.getInt(qcplayer+"Records_pmanojug", 500);
        permanord = settings.getInt(qcplayer+"Records_pmanoord", -1);
        perparjug = settings.getInt(qcplayer+"Records_ppartidajug", 50);
        perparord = settings.getInt(qcplayer+"Records_ppartidaord", 0);
        String catcplayer = settings.getString("cplayer", "");
        // The pending groups load only for the device copy, or for a player other than the one
        // last stored under the 'cplayer' key. Reloading that same player's base keys therefore
        // keeps the pending values already in memory.
        if(qcplayer.equals("") || (!qcplayer.equals(catcplayer) && !catcplayer.equals("")))
        {
            Depuracion2("CargaP:"+qcplayer+"/"+catcplayer+" "+qcplayer.equals(""));
            pnpar = settings.getInt(qcplayer+"RecordsP_Npartidas", npar);
            pnman = settings.getInt(qcplayer+"RecordsP_Nmanos", nman);
            ppargan = settings.getInt(qcplayer+"RecordsP_Pganadas", pargan);
            pparper = settings.getInt(qcplayer+"RecordsP_Pperdidas", parper);
            pmangan = settings.getInt(qcplayer+"RecordsP_Mganadas", mangan);
            pmanper = settings.getInt(qcplayer+"RecordsP_Mperdidas", manper);
            pmejmanjug = settings.getInt(qcplayer+"RecordsP_Mmanojug", mejmanjug);
            pmejmanord = settings.getInt(qcplayer+"RecordsP_Mmanoord", mejmanord);
            pmejparjug = settings.getInt(qcplayer+"RecordsP_Mpartidajug", mejparjug);
            pmejparord = settings.getInt(qcplayer+"RecordsP_Mpartidaord", mejparord);
            ppermanjug = settings.getInt(qcplayer+"RecordsP_pmanojug", permanjug);
            ppermanord = settings.getInt(qcplayer+"RecordsP_pmanoord", permanord);
            pperparjug = settings.getInt(qcplayer+"RecordsP_ppartidajug", perparjug);
            pperparord = settings.getInt(qcplayer+"RecordsP_ppartidaord", perparord);

            spnpar = settings.getInt(qcplayer+"RecordsS_Npartidas", defrec);
            spnman = settings.getInt(qcplayer+"RecordsS_Nmanos", defrec);
            sppargan = settings.getInt(qcplayer+"RecordsS_Pganadas", defrec);
            spparper = settings.getInt(qcplayer+"RecordsS_Pperdidas", defrec);
            spmangan = settings.getInt(qcplayer+"RecordsS_Mganadas", defrec);
            spmanper = settings.getInt(qcplayer+"RecordsS_Mperdidas", defrec);
            spmejmanjug = settings.getInt(qcplayer+"RecordsS_Mmanojug", -1);
            spmejmanord = settings.getInt(qcplayer+"RecordsS_Mmanoord", 500);
            spmejparjug = settings.getInt(qcplayer+"RecordsS_Mpartidajug", 0);
            spmejparord = settings.getInt(qcplayer+"RecordsS_Mpartidaord", 50);
            sppermanjug = settings.getInt(qcplayer+"RecordsS_pmanojug", 500);
            sppermanord = settings.getInt(qcplayer+"RecordsS_pmanoord", -1);
            spperparjug = settings.getInt(qcplayer+"RecordsS_ppartidajug", 50);
            spperparord = settings.getInt(qcplayer+"RecordsS_ppartidaord", 0);
        }

        // Loading a different player while the chain is unfinished calls actualizacpu, which
        // resets reintentos and may run the minrec handling. actualizacpu reloads with flag false,
        // so this call cannot lead back into itself.
        if(!qcplayer.equals("") && !qcplayer.equals(catcplayer) && initcpu != 10 && flag)
        {
            actualizacpu();
        }
    }
    // Connection
    protected void signInSilently()
    {
        // Silent sign-in is tried only when the last account lacks the games scopes. On success it
        // connects, unless a connection was already made.
        GoogleSignInOptions signInOptions =GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        GoogleSignInAccount signedInAccount= GoogleSignIn.getLastSignedInAccount(this);

        if(!GoogleSignIn.hasPermissions(signedInAccount,signInOptions.getScopeArray()))
        {
            GoogleSignInClient signInClient=GoogleSignIn.getClient(this,signInOptions);
            signInClient.silentSignIn().addOnCompleteListener(this,
                    new OnCompleteListener<GoogleSignInAccount>()
                    {
                        @Override
                        public void onComplete(Task<GoogleSignInAccount> task)
                        {
                            if(task.isSuccessful())
                            {
                                // Both conditions are checked again because sign-in and connection
                                // state may have changed while the silent request was running.
                                if(isSignedIn() && !(conectado)) Connected();
                            }
                        }
                    });
        }
    }
    @Override
    public void onStart()
    {
        super.onStart();
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Device records are reloaded only before the chain starts. A restart in the middle of a
        // sync therefore does not overwrite totals already merged from the leaderboards.
        if(initcpu == 0)
        {
            cargarecords(settings,"",true);
        }
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // A signed-in account connects once per resume. Without one, a silent sign-in is tried
        // only after the chain has started, that is when initcpu is above 0.
        if(isSignedIn())
        {
            if(!(conectado)) Connected();
        }
        else
        {
            if(initcpu > 0) signInSilently();
        }
    }
    @Override
    public void onPause()
    {
        super.onPause();
        // The timer is cancelled first so a pending retry cannot fire while the activity is
        // paused. On the next resume, Connected continues the current step through recactl
        // instead.
        if (timer3 != null)
        {
            timer3.cancel();
            timer3= null;
        }
        // This save stays local: flag false means a pause never sends anything to the server.
        guardrecords(false);
        conectado = false;
    }
    public void Connected()
    {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Before the chain starts, device records are loaded first. The pending amounts must exist
        // for the player-specific load that follows and for the ppcpu and pmcpu sums below.
        if(initcpu == 0)
        {
            cargarecords(settings,"",true);
        }
        conectado = true;
        // Clearing sqldat lets getSQL apply server data again for this connection.
        sqldat = false;
        GamesClient gamesClient = Games.getGamesClient(this, GoogleSignIn.getLastSignedInAccount(this));
        // Popups from the games client, such as achievement banners, are attached to the content
        // view and placed at the top centre.
        gamesClient.setViewForPopups(findViewById(android.R.id.content));
        gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The player code stays empty until the async player request returns, so any save made in
        // the meantime goes only to the device keys.
        cplayer = ""; // Release possible current player
        cplayern = "";
        GoogleSignInAccount signedInAccount=GoogleSignIn.getLastSignedInAccount(this);

        // Without the games scopes no player is requested, which leaves cplayer empty and starts
        // no server read.
        if(GoogleSignIn.hasPermissions(signedInAccount,signInOptions.getScopeArray()))
        {
            Games.getPlayersClient(this,signedInAccount);
            Games.getPlayersClient(this, signedInAccount).getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
                @Override
                public void onSuccess(Player currentPlayer)
                {
                    cplayer = currentPlayer.getPlayerId();
                    cplayern = currentPlayer.getDisplayName();
                    // Player records are loaded and the server read is started only before the
                    // chain begins or after it has finished. A reconnect in the middle of the
                    // chain just gets the player code back.
                    if(initcpu == 0 || initcpu == 10)
                    {
                        cargarecords(settings, cplayer,true);
                        // The 'cplayer' key is written after the load so that cargarecords still
                        // compares against the previous player when it decides whether to load the
                        // pending groups.
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("cplayer",cplayer);
                        editor.commit();

                        // getSQL either applies the server totals and jumps to step 10, or, when
                        // nothing is applied, its onPostExecute starts the leaderboard chain at
                        // step 0.
                        new getSQL (recordutils.this).execute(cplayer); // Request the player's records from the server
                    }
                }
            });
        }
        // This block runs right away, before the player request above completes. Before the chain
        // starts it resets the chain state; otherwise recactl resumes the read for the current
        // step.
        if(initcpu == 0)
        {
            initcpu = 0;
            initonl = 0;
            leido = -1;
            // Example: pnpar 0, ppargan 2 and pparper 1 give ppcpu 3; with pnpar 4 the same values
            // give 7. A result of 0 means there is nothing pending to submit for the game
            // counters.
            if(pnpar > 0) ppcpu = pnpar + ppargan + pparper; else ppcpu = ppargan + pparper;
            // pmcpu is the sum of the pending hand amounts, and it gates the hand counter
            // submissions in the same way.
            pmcpu = pnman + pmangan + pmanper;
            reintentos = 0;
        }
        else recactl();
    }
    private void iPJ_CPU()
    {
        // Reads only the player's own score for step 0. A null result or a failure counts a retry
        // and repeats the read until maxreint, then leaves the step to tim; a real result reaches
        // processResultPJ_CPU as resp2.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_jugadas_cpu), 2, 0)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore> >()
                {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> scores)
                    {
                        // A null result means no data at all, which is not the same as a player
                        // without a score; a player without a score still arrives here with a
                        // non-null wrapper.
                        if(scores == null)
                        {
                            reintentos++;
                            if(isSignedIn() && (reintentos < maxreint)) iPJ_CPU();
                            else tim();
                        }
                        else processResultPJ_CPU(null, scores,false,true);
                    }
                })
                .addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e)
                    {
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint)) iPJ_CPU();
                        else tim();
                    }
                });

    }
    private void lPJ_CPU()
    {
        // Loads a page of one score centred on the player from the current collection. This is the
        // first read tried at each step; recact and the wrong-player case use iPJ_CPU instead. On
        // success processResultPJ_CPU always runs, and it deals with a null page.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadPlayerCenteredScores(getString(R.string.leaderboard_partidas_jugadas_cpu), 2, collection, 1,true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores> >()
                {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores)
                    {
                        processResultPJ_CPU(scores, null,true,false);
                    }
                })
                .addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e)
                    {
                        // A failure whose message starts with 26703 sets collection to 0 and
                        // reloads straight away, without counting a retry.
                        if (e.getMessage().startsWith(Integer.toString(26703))) // no_friends
                        {
                            Depuracion2("no_friends:" + initcpu);
                            collection=0;
                            if(isSignedIn()) lPJ_CPU();
                        }
                        else
                        {
                            reintentos++;
                            // A 26504 failure that reaches maxreint exactly, while npar still has
                            // its default, is treated as an empty leaderboard: both responses go
                            // in as null, so npar becomes pnpar. Any other failure retries or
                            // hands over to tim.
                            if(e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint)
                            {
                                if(isSignedIn() && npar == defrec)
                                {
                                    processResultPJ_CPU(null, null, false, false);
                                }
                            }
                            else
                            {
                                if(isSignedIn() && (reintentos < maxreint)) lPJ_CPU();
                                else tim();
                            }
                        }
                    }
                });
    }
    /**
     * Each process method acts only when initcpu matches its own step, so a late or repeated
     * callback after the chain has moved on just releases its buffer. leidos marks a centred page
     * in resp1, and leidou marks an own-score result in resp2.
     */
    private void processResultPJ_CPU(AnnotatedData<LeaderboardsClient.LeaderboardScores> resp1, AnnotatedData<LeaderboardScore> resp2, boolean leidos, boolean leidou)
    {
        // A SecurityException from the games client signs the account out through
        // desconectabotones.
        try{
            if(initcpu == 0)
            {
                // A null page counts a retry and reloads, unless retries have run out and online
                // is false, in which case the step goes to tim.
                if(resp1 == null && leidos)
                {
                    if(leidou)
                    {
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint || online)) iPJ_CPU();
                        else tim();
                    }
                    else
                    {
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint || online)) lPJ_CPU();
                        else tim();
                    }
                    return;
                }
                // anpar receives the leaderboard played count. It stays 0 when the page is empty
                // or when the player has no own score.
                anpar = 0;
                if(leidos)
                {
                    if(resp1.get().getScores().getCount() >0)
                    {
                        // The centred page may begin with another player. In that case this step
                        // is retried with the player's own score, and the method returns without
                        // advancing.
                        if(!resp1.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
                        {
                            if(isSignedIn()) iPJ_CPU();
                            return;
                        }
                        anpar = (int)resp1.get().getScores().get(0).getRawScore();
                        if(leido == -1) leido = initcpu;
                    }
                }
                else if(leidou)
                {
                    if(resp2.get() != null) anpar = (int)resp2.get().getRawScore();
                    if(leido == -1) leido = initcpu;
                }
                // Example: a leaderboard value of 40 with pnpar 3 gives npar 43. When both
                // responses are null, as in the 26504 fallback, npar equals pnpar.
                npar = anpar + pnpar;
                Depuracion2("PJ_CPU:"+npar+" "+anpar+" "+pnpar);
                // Submission needs something pending (ppcpu above 0) and either a leaderboard
                // value seen at some step or an npar made up of pending games alone.
                if(ppcpu > 0 && (leido != -1 || npar == pnpar))
                {
                    if(isSignedIn())
                    {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_jugadas_cpu), npar);
                        // anpar is raised to the submitted total so that the minrec recompute only
                        // counts games as pending from this point on.
                        if(npar > anpar) anpar = npar;
                        if(pnpar > 0)
                        {
                            pnpar = 0;
                            // Saving straight after clearing pnpar keeps a later restart from
                            // submitting the same games again.
                            guardrecords(false);
                        }
                    }
                }
                // The order here is what walks the chain: advance the step, let actualizacpu reset
                // retries and run any checkpoint, then start the next step's centred read.
                initcpu++;
                actualizacpu();
                if(isSignedIn()) lPG_CPU();
            }
            // The buffer behind a centred page is released once it has been handled.
            if(leidos) resp1.get().release();
        }
        catch(SecurityException se){desconectabotones();}
    }
    private void iPG_CPU()
    {
        // Own-score read for step 1, with the same retry and tim handover as iPJ_CPU.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_ganadas_cpu), 2, 0)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore> >()
                {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> scores)
                    {
                        if(scores == null)
                        {
                            reintentos++;
                            if(isSignedIn() && (reintentos < maxreint)) iPG_CPU();
                            else tim();
                        }
                        else processResultPG_CPU(null, scores,false,true);
                    }
                })
                .addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e)
                    {
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint)) iPG_CPU();
                        else tim();
                    }
                });

    }
    private void lPG_CPU()
    {
        // Centred read for step 1. Its 26504 fallback applies only while pargan still has its
        // default.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadPlayerCenteredScores(getString(R.string.leaderboard_partidas_ganadas_cpu), 2, collection, 1,true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores> >()
                {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores)
                    {
                        processResultPG_CPU(scores, null,true,false);
                    }
                })
                .addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e)
                    {
                        if (e.getMessage().startsWith(Integer.toString(26703))) // no_friends
                        {
                            Depuracion2("no_friends:" + initcpu);
                            collection=0;
                            if(isSignedIn()) lPG_CPU();
                        }
                        else
                        {
                            reintentos++;
                            if(e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint)
                            {
                                if(isSignedIn() && pargan == defrec)
                                {
                                    processResultPG_CPU(null, null, false, false);
                                }
                            }
                            else
                            {
                                if(isSignedIn() && (reintentos < maxreint)) lPG_CPU();
                                else tim();
                            }
                        }
                    }
                });
    }
    /**
     * Step 1 rebuilds the total directly. Once leido is set, pargan becomes ppargan plus the
     * leaderboard value, or ppargan alone when the page is empty; before that, pargan keeps its
     * local value unless an entry arrives. Example: ppargan 2 and a leaderboard value of 25 give
     * 27.
     */
    private void processResultPG_CPU(AnnotatedData<LeaderboardsClient.LeaderboardScores> resp1, AnnotatedData<LeaderboardScore> resp2, boolean leidos, boolean leidou)
    {
        try{
            if(initcpu == 1)
            {
                if(resp1 == null && leidos)
                {
                    if(leidou)
                    {
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint || online)) iPG_CPU();
                        else tim();
                    }
                    else
                    {
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint || online)) lPG_CPU();
                        else tim();
                    }
                    return;
                }
                // aux holds the old value so that pargan can be put back if the page belongs to
                // another player; otherwise the reset just below would stick.
                int aux = pargan;
                if(leido != -1) pargan = ppargan;
                if(leidos)
                {
                    if(resp1.get().getScores().getCount() >0)
                    {
                        if(!resp1.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
                        {
                            pargan = aux;
                            if(isSignedIn()) iPG_CPU();
                            return;
                        }
                        pargan = (int)(ppargan + resp1.get().getScores().get(0).getRawScore());
                        if(leido == -1) leido = initcpu;
                    }
                }
                else if(leidou)
                {
                    if(resp2.get() != null) pargan = (int)(ppargan + resp2.get().getRawScore());
                    if(leido == -1) leido = initcpu;
                }
                // This is the same gate as at step 0: something is pending, and either a
                // leaderboard value was seen or pargan equals the pending amount alone.
                if(ppcpu > 0 && (leido != -1 || pargan == ppargan))
                {
                    if(isSignedIn())
                    {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_ganadas_cpu), pargan);
                        if(ppargan > 0)
                        {
                            ppargan = 0;
                            guardrecords(false);
                        }
                    }
                }
                initcpu++;
                actualizacpu();
                // The incremental achievement has its steps set to the whole won count, and only
                // after a leaderboard value has been seen.
                if(leido != -1 && pargan > 0 && isSignedIn() )
                {
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).setStepsImmediate(getString(R.string.achievement_ganar_100_partidas_cpu), pargan);
                }//Win 100 AI games.
                if(isSignedIn()) lPP_CPU();
            }
            if(leidos) resp1.get().release();
        }
        catch(SecurityException se){desconectabotones();}
    }
    private void iPP_CPU()
    {
        // Own-score read for step 2.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_perdidas_cpu), 2, 0)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore> >()
                {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> scores)
                    {
                        if(scores == null)
                        {
                            reintentos++;
                            if(isSignedIn() && (reintentos < maxreint)) iPP_CPU();
                            else tim();
                        }
                        else processResultPP_CPU(null, scores,false,true);
                    }
                })
                .addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e)
                    {
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint)) iPP_CPU();
                        else tim();
                    }
                });

    }
    private void lPP_CPU()
    {
        // Centred read for step 2. Its 26504 fallback applies only while parper still has its
        // default.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadPlayerCenteredScores(getString(R.string.leaderboard_partidas_perdidas_cpu), 2, collection, 1,true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores> >()
                {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores)
                    {
                        processResultPP_CPU(scores, null,true,false);
                    }
                })
                .addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e)
                    {
                        if (e.getMessage().startsWith(Integer.toString(26703))) // no_friends
                        {
                            Depuracion2("no_friends:" + initcpu);
                            collection=0;
                            if(isSignedIn()) lPP_CPU();
                        }
                        else
                        {
                            reintentos++;
                            if(e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint)
                            {
                                if(isSignedIn() && parper == defrec)
                                {
                                    processResultPP_CPU(null, null, false, false);
                                }
                            }
                            else
                            {
                                if(isSignedIn() && (reintentos < maxreint)) lPP_CPU();
                                else tim();
                            }
                        }
                    }
                });
    }
    /**
     * Step 2 handles parper and pparper in the same way step 1 handles the won count, then moves
     * on to the hand counters at lMJ_CPU.
     */
    private void processResultPP_CPU(AnnotatedData<LeaderboardsClient.LeaderboardScores> resp1, AnnotatedData<LeaderboardScore> resp2, boolean leidos, boolean leidou)
    {
        try{
            if(initcpu == 2)
            {
                if(resp1 == null && leidos)
                {
                    if(leidou)
                    {
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint || online)) iPP_CPU();
                        else tim();
                    }
                    else
                    {
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint || online)) lPP_CPU();
                        else tim();
                    }
                    return;
                }
                int aux = parper;
                // Once a leaderboard value has been seen, the lost count starts again from the
                // pending part and then adds the leaderboard value.
                if(leido != -1) parper = pparper;
                if(leidos)
                {
                    if(resp1.get().getScores().getCount() >0)
                    {
                        if(!resp1.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
                        {
                            parper = aux;
                            if(isSignedIn()) iPP_CPU();
                            return;
                        }
                        parper = (int)(pparper + resp1.get().getScores().get(0).getRawScore());
                        if(leido == -1) leido = initcpu;
                    }
                }
                else if(leidou)
                {
                    if(resp2.get() != null) parper = (int)(pparper + resp2.get().getRawScore());
                    if(leido == -1) leido = initcpu;
                }
                // The submit needs pending games and either a leaderboard value or a parper equal
                // to its pending part.
                if(ppcpu > 0 && (leido != -1 || parper == pparper))
                {
                    if(isSignedIn())
                    {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_perdidas_cpu), parper);
                        if(pparper > 0)
                        {
                            pparper = 0;
                            guardrecords(false);
                        }
                    }
                }
                initcpu++;
                actualizacpu();
                if(isSignedIn()) lMJ_CPU();
            }
            if(leidos) resp1.get().release();
        }
        catch(SecurityException se){desconectabotones();}
    }
    private void iMJ_CPU()
    {
        // Own-score read for step 3.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_manos_jugadas_cpu), 2, 0)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore> >()
                {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> scores)
                    {
                        if(scores == null)
                        {
                            reintentos++;
                            if(isSignedIn() && (reintentos < maxreint)) iMJ_CPU();
                            else tim();
                        }
                        else processResultMJ_CPU(null, scores,false,true);
                    }
                })
                .addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e)
                    {
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint)) iMJ_CPU();
                        else tim();
                    }
                });

    }
    private void lMJ_CPU()
    {
        // Centred read for step 3. Its 26504 fallback applies only while nman still has its
        // default.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadPlayerCenteredScores(getString(R.string.leaderboard_manos_jugadas_cpu), 2, collection, 1,true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores> >()
                {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores)
                    {
                        processResultMJ_CPU(scores, null,true,false);
                    }
                })
                .addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e)
                    {
                        if (e.getMessage().startsWith(Integer.toString(26703))) // no_friends
                        {
                            Depuracion2("no_friends:" + initcpu);
                            collection=0;
                            if(isSignedIn()) lMJ_CPU();
                        }
                        else
                        {
                            reintentos++;
                            if(e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint)
                            {
                                if(isSignedIn() && nman == defrec)
                                {
                                    processResultMJ_CPU(null, null, false, false);
                                }
                            }
                            else
                            {
                                if(isSignedIn() && (reintentos < maxreint)) lMJ_CPU();
                                else tim();
                            }
                        }
                    }
                });
    }
    /**
     * Hands played follow the step 0 pattern: anman receives the leaderboard value and nman always
     * becomes anman plus pnman. Submission is gated by pmcpu instead of ppcpu.
     */
    private void processResultMJ_CPU(AnnotatedData<LeaderboardsClient.LeaderboardScores> resp1, AnnotatedData<LeaderboardScore> resp2, boolean leidos, boolean leidou)
    {
        try{
            if(initcpu == 3)
            {
                if(resp1 == null && leidos)
                {
                    if(leidou)
                    {
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint || online)) iMJ_CPU();
                        else tim();
                    }
                    else
                    {
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint || online)) lMJ_CPU();
                        else tim();
                    }
                    return;
                }
                anman = 0;
                if(leidos)
                {
                    if(resp1.get().getScores().getCount() >0)
                    {
                        if(!resp1.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
                        {
                            if(isSignedIn()) iMJ_CPU();
                            return;
                        }
                        anman = (int)resp1.get().getScores().get(0).getRawScore();
                        if(leido == -1) leido = initcpu;
                    }
                }
                else if(leidou)
                {
                    if(resp2.get() != null) anman = (int)resp2.get().getRawScore();
                    if(leido == -1) leido = initcpu;
                }
                // Example: a leaderboard value of 120 and pnman 6 give nman 126.
                nman = anman + pnman;
                if(pmcpu > 0 && (leido != -1 || nman == pnman))
                {
                    if(isSignedIn())
                    {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_manos_jugadas_cpu), nman);
                        // anman is raised to the submitted total, as anpar is, for the recompute
                        // at minrec.
                        if(nman > anman) anman = nman;
                        if(pnman > 0)
                        {
                            pnman = 0;
                            guardrecords(false);
                        }
                    }
                }
                initcpu++;
                actualizacpu();
                if(isSignedIn()) lMG_CPU();
            }
            if(leidos) resp1.get().release();
        }
        catch(SecurityException se){desconectabotones();}
    }
    private void iMG_CPU()
    {
        // Own-score read for step 4.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_manos_ganadas_cpu), 2, 0)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore> >()
                {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> scores)
                    {
                        if(scores == null)
                        {
                            reintentos++;
                            if(isSignedIn() && (reintentos < maxreint)) iMG_CPU();
                            else tim();
                        }
                        else processResultMG_CPU(null, scores,false,true);
                    }
                })
                .addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e)
                    {
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint)) iMG_CPU();
                        else tim();
                    }
                });

    }
    private void lMG_CPU()
    {
        // Centred read for step 4. Its 26504 fallback applies only while mangan still has its
        // default.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadPlayerCenteredScores(getString(R.string.leaderboard_manos_ganadas_cpu), 2, collection, 1,true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores> >()
                {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores)
                    {
                        processResultMG_CPU(scores, null,true,false);
                    }
                })
                .addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e)
                    {
                        if (e.getMessage().startsWith(Integer.toString(26703))) // no_friends
                        {
                            Depuracion2("no_friends:" + initcpu);
                            collection=0;
                            if(isSignedIn()) lMG_CPU();
                        }
                        else
                        {
                            reintentos++;
                            if(e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint)
                            {
                                if(isSignedIn() && mangan == defrec)
                                {
                                    processResultMG_CPU(null, null, false, false);
                                }
                            }
                            else
                            {
                                if(isSignedIn() && (reintentos < maxreint)) lMG_CPU();
                                else tim();
                            }
                        }
                    }
                });
    }
    /**
     * Hands won follow the step 1 pattern, with pmcpu as the gate.
     */
    private void processResultMG_CPU(AnnotatedData<LeaderboardsClient.LeaderboardScores> resp1, AnnotatedData<LeaderboardScore> resp2, boolean leidos, boolean leidou)
    {
        try{
            if(initcpu == 4)
            {
                if(resp1 == null && leidos)
                {
                    if(leidou)
                    {
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint || online)) iMG_CPU();
                        else tim();
                    }
                    else
                    {
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint || online)) lMG_CPU();
                        else tim();
                    }
                    return;
                }
                int aux = mangan;
                // Once a leaderboard value has been seen, mangan starts again from pmangan before
                // the leaderboard value is added.
                if(leido != -1) mangan = pmangan;
                if(leidos)
                {
                    if(resp1.get().getScores().getCount() >0)
                    {
                        if(!resp1.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
                        {
                            mangan = aux;
                            if(isSignedIn()) iMG_CPU();
                            return;
                        }
                        mangan = (int)(pmangan + resp1.get().getScores().get(0).getRawScore());
                        if(leido == -1) leido = initcpu;
                    }
                }
                else if(leidou)
                {
                    if(resp2.get() != null) mangan = (int)(pmangan + resp2.get().getRawScore());
                    if(leido == -1) leido = initcpu;
                }
                if(pmcpu > 0 && (leido != -1 || mangan == pmangan))
                {
                    if(isSignedIn())
                    {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_manos_ganadas_cpu), mangan);
                        if(pmangan > 0)
                        {
                            pmangan = 0;
                            guardrecords(false);
                        }
                    }
                }
                initcpu++;
                actualizacpu();
                // The achievement unlocks as soon as at least one hand won is known and a
                // leaderboard value has been seen.
                if(leido != -1 && mangan > 0 && isSignedIn() )
                {
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_ganar_mano_cpu));
                } //Win a hand against the AI.
                if(isSignedIn()) lMP_CPU();
            }
            if(leidos) resp1.get().release();
        }
        catch(SecurityException se){desconectabotones();}
    }
    private void iMP_CPU()
    {
        // Own-score read for step 5.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_manos_perdidas_cpu), 2, 0)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore> >()
                {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> scores)
                    {
                        if(scores == null)
                        {
                            reintentos++;
                            if(isSignedIn() && (reintentos < maxreint)) iMP_CPU();
                            else tim();
                        }
                        else processResultMP_CPU(null, scores,false,true);
                    }
                })
                .addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e)
                    {
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint)) iMP_CPU();
                        else tim();
                    }
                });

    }
    private void lMP_CPU()
    {
        // Centred read for step 5. Its 26504 fallback applies only while manper still has its
        // default.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadPlayerCenteredScores(getString(R.string.leaderboard_manos_perdidas_cpu), 2, collection, 1,true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores> >()
                {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores)
                    {
                        processResultMP_CPU(scores, null,true,false);
                    }
                })
                .addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e)
                    {
                        if (e.getMessage().startsWith(Integer.toString(26703))) // no_friends
                        {
                            Depuracion2("no_friends:" + initcpu);
                            collection=0;
                            if(isSignedIn()) lMP_CPU();
                        }
                        else
                        {
                            reintentos++;
                            if(e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint)
                            {
                                if(isSignedIn() && manper == defrec)
                                {
                                    processResultMP_CPU(null, null, false, false);
                                }
                            }
                            else
                            {
                                if(isSignedIn() && (reintentos < maxreint)) lMP_CPU();
                                else tim();
                            }
                        }
                    }
                });
    }
    /**
     * Hands lost follow the step 1 pattern. After this step's increment initcpu equals minrec, so
     * actualizacpu rebuilds the totals here when leido is 0.
     */
    private void processResultMP_CPU(AnnotatedData<LeaderboardsClient.LeaderboardScores> resp1, AnnotatedData<LeaderboardScore> resp2, boolean leidos, boolean leidou)
    {
        try{
            if(initcpu == 5)
            {
                if(resp1 == null && leidos)
                {
                    if(leidou)
                    {
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint || online)) iMP_CPU();
                        else tim();
                    }
                    else
                    {
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint || online)) lMP_CPU();
                        else tim();
                    }
                    return;
                }
                int aux = manper;
                if(leido != -1) manper = pmanper;
                if(leidos)
                {
                    if(resp1.get().getScores().getCount() >0)
                    {
                        if(!resp1.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
                        {
                            manper = aux;
                            if(isSignedIn()) iMP_CPU();
                            return;
                        }
                        manper = (int)(pmanper + resp1.get().getScores().get(0).getRawScore());
                        if(leido == -1) leido = initcpu;
                    }
                }
                else if(leidou)
                {
                    if(resp2.get() != null) manper = (int)(pmanper + resp2.get().getRawScore());
                    if(leido == -1) leido = initcpu;
                }
                if(pmcpu > 0 && (leido != -1 || manper == pmanper))
                {
                    if(isSignedIn())
                    {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_manos_perdidas_cpu), manper);
                        if(pmanper > 0)
                        {
                            pmanper = 0;
                            guardrecords(false);
                        }
                    }
                }
                initcpu++;
                actualizacpu();
                if(isSignedIn()) lMejP_CPU();
            }
            if(leidos) resp1.get().release();
        }
        catch(SecurityException se){desconectabotones();}
    }
    private void iMejP_CPU()
    {
        // Own-score read for step 6.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_mejor_partida_cpu), 2, 0)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore> >()
                {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> scores)
                    {
                        if(scores == null)
                        {
                            reintentos++;
                            if(isSignedIn() && (reintentos < maxreint)) iMejP_CPU();
                            else tim();
                        }
                        else processResultMejP_CPU(null, scores,false,true);
                    }
                })
                .addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e)
                    {
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint)) iMejP_CPU();
                        else tim();
                    }
                });

    }
    private void lMejP_CPU()
    {
        // Centred read for step 6. Its 26504 fallback applies only while the best game is still
        // the no-record pair 0/50.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadPlayerCenteredScores(getString(R.string.leaderboard_mejor_partida_cpu), 2, collection, 1,true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores> >()
                {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores)
                    {
                        processResultMejP_CPU(scores, null,true,false);
                    }
                })
                .addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e)
                    {
                        if (e.getMessage().startsWith(Integer.toString(26703))) // no_friends
                        {
                            Depuracion2("no_friends:" + initcpu);
                            collection=0;
                            if(isSignedIn()) lMejP_CPU();
                        }
                        else
                        {
                            reintentos++;
                            if(e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint)
                            {
                                if(isSignedIn() && mejparjug == 0 && mejparord == 50)
                                {
                                    processResultMejP_CPU(null, null, false, false);
                                }
                            }
                            else
                            {
                                if(isSignedIn() && (reintentos < maxreint)) lMejP_CPU();
                                else tim();
                            }
                        }
                    }
                });
    }
    /**
     * The best game is a pair, so it travels as one packed score. The better of the leaderboard
     * record and the pending pair pmejparjug/pmejparord is kept: a larger jug-ord margin wins, and
     * on a tie the larger jug wins.
     */
    private void processResultMejP_CPU(AnnotatedData<LeaderboardsClient.LeaderboardScores> resp1, AnnotatedData<LeaderboardScore> resp2, boolean leidos, boolean leidou)
    {
        try{
            if(initcpu == 6)
            {
                if(resp1 == null && leidos)
                {
                    if(leidou)
                    {
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint || online)) iMejP_CPU();
                        else tim();
                    }
                    else
                    {
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint || online)) lMejP_CPU();
                        else tim();
                    }
                    return;
                }
                int ordaux = mejparord;
                int jugaux = mejparjug;
                // jug and ord start at the no-record pair, so the achievement check below finds
                // nothing when no score was read.
                int jug = 0;
                int ord = 50;
                // Once leido is set, the local best starts from the pending pair and is replaced
                // only by a better leaderboard value.
                if(leido != -1)
                {
                    mejparjug = pmejparjug;
                    mejparord = pmejparord;
                }
                if(leidos)
                {
                    if(resp1.get().getScores().getCount() >0)
                    {
                        if(!resp1.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
                        {
                            mejparjug = jugaux;
                            mejparord = ordaux;
                            if(isSignedIn()) iMejP_CPU();
                            return;
                        }
                        // Score encodes (jug-ord)*100+jug
                        long n = resp1.get().getScores().get(0).getRawScore();
                        // Decoding example: n = 6080 gives jug 80 and ord 80 - 60 = 20, because
                        // (80 - 20) * 100 + 80 = 6080.
                        jug = (int)(n-(n/100)*100);
                        ord = (int)(jug-(n-jug)/100);
                        // A negative margin makes n negative, and Java's truncating division then
                        // leaves jug negative. Example: jug 10 and ord 30 pack to -1990, which
                        // decodes to jug -90 and ord -71; the correction turns these back into 10
                        // and 30.
                        if(jug < 0) {jug+=100;ord+=101;}
                        // Example: a pending 70/10 has margin 60 and beats a leaderboard 80/30
                        // with margin 50, so the pending pair is kept.
                        if(jug-ord > pmejparjug-pmejparord || (jug-ord == pmejparjug-pmejparord && jug > pmejparjug))
                        {
                            mejparjug = jug;
                            mejparord = ord;
                        }
                        if(leido == -1) leido = initcpu;
                    }
                }
                else if(leidou)
                {
                    if(resp2.get() != null)
                    {
                        long n = resp2.get().getRawScore();
                        jug = (int)(n-(n/100)*100);
                        ord = (int)(jug-(n-jug)/100);
                        if(jug < 0) {jug+=100;ord+=101;}
                        if(jug-ord > pmejparjug-pmejparord || (jug-ord == pmejparjug-pmejparord && jug > pmejparjug))
                        {
                            mejparjug = jug;
                            mejparord = ord;
                        }
                    }
                    if(leido == -1) leido = initcpu;
                }

                // The achievement unlocks when either the pending best or the leaderboard best has
                // ord 0 with jug at least 8.
                if(leido != -1 && ((pmejparord == 0 && pmejparjug >= 8) || (ord == 0 && jug >= 8)) && isSignedIn())
                {
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_dejar_cpu_a_0_en_una_partida));
                } //Leave the AI scoreless in a game.
                // The pending best is submitted in the same packing, then reset to 0/50 and saved
                // so it is sent only once.
                if(pmejparjug!=0 && pmejparord!=50 && (leido != -1 || (mejparjug==pmejparjug && mejparord==pmejparord)))
                {
                    if(isSignedIn())
                    {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mejor_partida_cpu), (pmejparjug-pmejparord)*100+pmejparjug);
                        pmejparjug=0;pmejparord=50;
                        guardrecords(false);
                    }
                }
                initcpu++;
                actualizacpu();
                if(isSignedIn()) lMejM_CPU();
            }
            if(leidos) resp1.get().release();
        }
        catch(SecurityException se){desconectabotones();}
    }
    private void iMejM_CPU()
    {
        // Own-score read for step 7.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_mejor_mano_cpu), 2, 0)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore> >()
                {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> scores)
                    {
                        if(scores == null)
                        {
                            reintentos++;
                            if(isSignedIn() && (reintentos < maxreint)) iMejM_CPU();
                            else tim();
                        }
                        else processResultMejM_CPU(null, scores,false,true);
                    }
                })
                .addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e)
                    {
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint)) iMejM_CPU();
                        else tim();
                    }
                });

    }
    private void lMejM_CPU()
    {
        // Centred read for step 7. Its 26504 fallback applies only while the best hand is still
        // -1/500.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadPlayerCenteredScores(getString(R.string.leaderboard_mejor_mano_cpu), 2, collection, 1,true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores> >()
                {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores)
                    {
                        processResultMejM_CPU(scores, null,true,false);
                    }
                })
                .addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e)
                    {
                        if (e.getMessage().startsWith(Integer.toString(26703))) // no_friends
                        {
                            Depuracion2("no_friends:" + initcpu);
                            collection=0;
                            if(isSignedIn()) lMejM_CPU();
                        }
                        else
                        {
                            reintentos++;
                            if(e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint)
                            {
                                if(isSignedIn() && mejmanjug == -1 && mejmanord == 500)
                                {
                                    processResultMejM_CPU(null, null, false, false);
                                }
                            }
                            else
                            {
                                if(isSignedIn() && (reintentos < maxreint)) lMejM_CPU();
                                else tim();
                            }
                        }
                    }
                });
    }
    /**
     * The best hand packs as jug * 1000 + jug - ord. A larger jug wins, and on a tie the smaller
     * ord wins.
     */
    private void processResultMejM_CPU(AnnotatedData<LeaderboardsClient.LeaderboardScores> resp1, AnnotatedData<LeaderboardScore> resp2, boolean leidos, boolean leidou)
    {
        try{
            if(initcpu == 7)
            {
                if(resp1 == null && leidos)
                {
                    if(leidou)
                    {
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint || online)) iMejM_CPU();
                        else tim();
                    }
                    else
                    {
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint || online)) lMejM_CPU();
                        else tim();
                    }
                    return;
                }
                int ordaux = mejmanord;
                int jugaux = mejmanjug;
                // jug starts at -1 so that none of the thresholds below can be met by a score that
                // was never read.
                int jug = -1;
                if(leido != -1)
                {
                    mejmanjug = pmejmanjug;
                    mejmanord = pmejmanord;
                }
                if(leidos)
                {
                    if(resp1.get().getScores().getCount() >0)
                    {
                        if(!resp1.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
                        {
                            mejmanjug = jugaux;
                            mejmanord = ordaux;
                            if(isSignedIn()) iMejM_CPU();
                            return;
                        }
                        // Score encodes jug*1000+jug-ord
                        long n = resp1.get().getScores().get(0).getRawScore();
                        // Decoding example: n = 130090 gives jug 130 and ord 130 - 90 = 40.
                        jug = (int)(n/1000);
                        int ord = (int)(jug-(n-jug*1000));
                        // When ord is larger than jug, the low part goes negative and borrows from
                        // jug. Example: jug 100 and ord 120 pack to 99980, which decodes to jug 99
                        // and ord -881; the correction gives 120 and 100.
                        if(ord < 0) {ord+=1001;jug+=1;}
                        if(jug > pmejmanjug || (jug == pmejmanjug && ord < pmejmanord))
                        {
                            mejmanjug = jug;
                            mejmanord = ord;
                        }
                        if(leido == -1) leido = initcpu;
                    }
                }
                else if(leidou)
                {
                    if(resp2.get() != null)
                    {
                        long n = resp2.get().getRawScore();
                        jug = (int)(n/1000);
                        int ord = (int)(jug-(n-jug*1000));
                        if(ord<0){ord+=1001;jug+=1;}
                        if(jug > pmejmanjug || (jug == pmejmanjug && ord < pmejmanord))
                        {
                            mejmanjug = jug;
                            mejmanord = ord;
                        }
                    }
                    if(leido == -1) leido = initcpu;
                }
                // The thresholds 120, 150 and 180 each unlock their own achievement when either
                // the jug read here or the pending jug reaches them.
                if(leido != -1) //Achievements
                {
                    if(jug >= 120 || pmejmanjug >= 120)
                    {
                        if(isSignedIn()) Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_ganar_mano_cpu_120_o_ms));
                    } //Win a hand against the AI with 120 or more.
                    if(jug >= 150 || pmejmanjug >= 150)
                    {
                        if(isSignedIn()) Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_ganar_mano_cpu_150_o_ms));
                    } //Win a hand against the AI with 150 or more.
                    if(jug >= 180 || pmejmanjug >= 180)
                    {
                        if(isSignedIn()) Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_ganar_mano_cpu_180_o_ms));
                    } //Win a hand against the AI with 180 or more.
                }
                // The pending best hand is submitted in the same packing, reset to -1/500 and
                // saved.
                if(pmejmanjug!=-1 && pmejmanord!=500 && (leido != -1 || (mejmanjug==pmejmanjug && mejmanord==pmejmanord)))
                {
                    if(isSignedIn())
                    {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mejor_mano_cpu), (pmejmanjug)*1000+pmejmanjug-pmejmanord);
                        pmejmanjug=-1;pmejmanord=500;
                        guardrecords(false);
                    }
                }
                initcpu++;
                actualizacpu();
                if(isSignedIn()) lPerP_CPU();
            }
            if(leidos) resp1.get().release();
        }
        catch(SecurityException se){desconectabotones();}
    }
    private void iPerP_CPU()
    {
        // Own-score read for step 8.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_peor_partida_cpu), 2, 0)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore> >()
                {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> scores)
                    {
                        if(scores == null)
                        {
                            reintentos++;
                            if(isSignedIn() && (reintentos < maxreint)) iPerP_CPU();
                            else tim();
                        }
                        else processResultPerP_CPU(null, scores,false,true);
                    }
                })
                .addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e)
                    {
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint)) iPerP_CPU();
                        else tim();
                    }
                });

    }
    private void lPerP_CPU()
    {
        // Centred read for step 8. Its 26504 fallback applies only while the worst game is still
        // 50/0.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadPlayerCenteredScores(getString(R.string.leaderboard_peor_partida_cpu), 2, collection, 1,true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores> >()
                {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores)
                    {
                        processResultPerP_CPU(scores, null,true,false);
                    }
                })
                .addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e)
                    {
                        if (e.getMessage().startsWith(Integer.toString(26703))) // no_friends
                        {
                            Depuracion2("no_friends:" + initcpu);
                            collection=0;
                            if(isSignedIn()) lPerP_CPU();
                        }
                        else
                        {
                            reintentos++;
                            if(e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint)
                            {
                                if(isSignedIn() && perparjug == 50 && perparord == 0)
                                {
                                    processResultPerP_CPU(null, null, false, false);
                                }
                            }
                            else
                            {
                                if(isSignedIn() && (reintentos < maxreint)) lPerP_CPU();
                                else tim();
                            }
                        }
                    }
                });
    }
    /**
     * The worst game packs with the roles of the pair swapped: (perparord - perparjug) * 100 +
     * perparord. The shared decoder therefore returns the perparord value in jug and the perparjug
     * value in ord, and the assignments below swap them back.
     */
    private void processResultPerP_CPU(AnnotatedData<LeaderboardsClient.LeaderboardScores> resp1, AnnotatedData<LeaderboardScore> resp2, boolean leidos, boolean leidou)
    {
        try{
            if(initcpu == 8)
            {
                if(resp1 == null && leidos)
                {
                    if(leidou)
                    {
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint || online)) iPerP_CPU();
                        else tim();
                    }
                    else
                    {
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint || online)) lPerP_CPU();
                        else tim();
                    }
                    return;
                }
                int ordaux = perparord;
                int jugaux = perparjug;
                if(leido != -1)
                {
                    perparjug = pperparjug;
                    perparord = pperparord;
                }
                if(leidos)
                {
                    if(resp1.get().getScores().getCount() >0)
                    {
                        if(!resp1.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
                        {
                            perparjug = jugaux;
                            perparord = ordaux;
                            if(isSignedIn()) iPerP_CPU();
                            return;
                        }
                        long n = resp1.get().getScores().get(0).getRawScore();
                        int jug = (int)(n-(n/100)*100);
                        int ord = (int)(jug-(n-jug)/100);
                        if(jug < 0) {jug+=100;ord+=101;}
                        // The leaderboard pair is kept when its perparord - perparjug margin is
                        // larger than the pending one, or equal with a larger perparord. Example:
                        // n = 6090 decodes to jug 90 and ord 30, giving perparjug 30 and perparord
                        // 90.
                        if(jug-ord > pperparord-pperparjug || (jug-ord == pperparord-pperparjug && jug > pperparord))
                        {
                            perparjug = ord;
                            perparord = jug;
                        }
                        if(leido == -1) leido = initcpu;
                    }
                }
                else if(leidou)
                {
                    if(resp2.get() != null)
                    {
                        long n = resp2.get().getRawScore();
                        int jug = (int)(n-(n/100)*100);
                        int ord = (int)(jug-(n-jug)/100);
                        if(jug < 0) {jug+=100;ord+=101;}
                        if(jug-ord > pperparord-pperparjug || (jug-ord == pperparord-pperparjug && jug > pperparord))
                        {
                            perparjug = ord;
                            perparord = jug;
                        }
                    }
                    if(leido == -1) leido = initcpu;
                }

                // The pending worst game is submitted in the swapped packing, reset to 50/0 and
                // saved.
                if(pperparjug!=50 && pperparord!=0 && (leido != -1 || (perparjug==pperparjug && perparord==pperparord)))
                {
                    if(isSignedIn())
                    {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_peor_partida_cpu), (pperparord-pperparjug)*100+pperparord);
                        pperparjug=50;pperparord=0;
                        guardrecords(false);
                    }
                }
                initcpu++;
                actualizacpu();
                if(isSignedIn()) lPerM_CPU();
            }
            if(leidos) resp1.get().release();
        }
        catch(SecurityException se){desconectabotones();}
    }
    private void iPerM_CPU()
    {
        // Own-score read for step 9.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_peor_mano_cpu), 2, 0)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore> >()
                {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> scores)
                    {
                        if(scores == null)
                        {
                            reintentos++;
                            if(isSignedIn() && (reintentos < maxreint)) iPerM_CPU();
                            else tim();
                        }
                        else processResultPerM_CPU(null, scores,false,true);
                    }
                })
                .addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e)
                    {
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint)) iPerM_CPU();
                        else tim();
                    }
                });

    }
    private void lPerM_CPU()
    {
        // Centred read for step 9. Its 26504 fallback applies only while the worst hand is still
        // 500/-1.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadPlayerCenteredScores(getString(R.string.leaderboard_peor_mano_cpu), 2, collection, 1,true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores> >()
                {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores)
                    {
                        processResultPerM_CPU(scores, null,true,false);
                    }
                })
                .addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e)
                    {
                        if (e.getMessage().startsWith(Integer.toString(26703))) // no_friends
                        {
                            Depuracion2("no_friends:" + initcpu);
                            collection=0;
                            if(isSignedIn()) lPerM_CPU();
                        }
                        else
                        {
                            reintentos++;
                            if(e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint)
                            {
                                if(isSignedIn() && permanjug == 500 && permanord ==-1)
                                {
                                    processResultPerM_CPU(null, null, false, false);
                                }
                            }
                            else
                            {
                                if(isSignedIn() && (reintentos < maxreint)) lPerM_CPU();
                                else tim();
                            }
                        }
                    }
                });
    }
    /**
     * The worst hand packs as permanord * 1000 + permanord - permanjug, again with the roles
     * swapped when decoded. The leaderboard pair replaces the pending one when its permanord is
     * larger, or equal with a smaller permanjug.
     */
    private void processResultPerM_CPU(AnnotatedData<LeaderboardsClient.LeaderboardScores> resp1, AnnotatedData<LeaderboardScore> resp2, boolean leidos, boolean leidou)
    {
        try{
            if(initcpu == 9)
            {
                if(resp1 == null && leidos)
                {
                    if(leidou)
                    {
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint || online)) iPerM_CPU();
                        else tim();
                    }
                    else
                    {
                        reintentos++;
                        if(isSignedIn() && (reintentos < maxreint || online)) lPerM_CPU();
                        else tim();
                    }
                    return;
                }
                int ordaux = permanord;
                int jugaux = permanjug;
                if(leido != -1)
                {
                    permanjug = ppermanjug;
                    permanord = ppermanord;
                }
                if(leidos)
                {
                    if(resp1.get().getScores().getCount() >0)
                    {
                        if(!resp1.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
                        {
                            permanjug = jugaux;
                            permanord = ordaux;
                            if(isSignedIn()) iPerM_CPU();
                            return;
                        }
                        long n = resp1.get().getScores().get(0).getRawScore();
                        int jug = (int)(n/1000);
                        int ord = (int)(jug-(n-jug*1000));
                        // Example: permanord 90 and permanjug 20 pack to 90070, which decodes to
                        // jug 90 and ord 20 and is then stored back in swapped order.
                        if(ord < 0) {ord+=1001;jug+=1;}
                        if(jug > ppermanord || (jug == ppermanord && ord < ppermanjug))
                        {
                            permanjug = ord;
                            permanord = jug;
                        }
                        if(leido == -1) leido = initcpu;
                    }
                }
                else if(leidou)
                {
                    if(resp2.get() != null)
                    {
                        // This is the same decode as in the centred branch; it reads the raw score
                        // twice instead of keeping it in n.
                        int jug = (int)(resp2.get().getRawScore()/1000);
                        int ord = (int)(jug-(resp2.get().getRawScore()-jug*1000));
                        if(ord<0){ord+=1001;jug+=1;}
                        if(jug > ppermanord || (jug == ppermanord && ord < ppermanjug))
                        {
                            permanjug = ord;
                            permanord = jug;
                        }
                    }
                    if(leido == -1) leido = initcpu;
                }
                if(ppermanjug!=500 && ppermanord!=-1 && (leido != -1 || (permanjug==ppermanjug && permanord==ppermanord)))
                {
                    if(isSignedIn())
                    {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_peor_mano_cpu), (ppermanord)*1000+ppermanord-ppermanjug);
                        ppermanjug=500;ppermanord=-1;
                        guardrecords(false);
                    }
                }
                // Last step: initcpu reaches 10 and no further read is started here. actualizacpu
                // then chooses between a second pass, a final submit with a server save, or a
                // reload.
                initcpu++;
                actualizacpu();
            }
            if(leidos) resp1.get().release();
        }
        catch(SecurityException se){desconectabotones();}
    }

    // Set achievement and records data
    public void actualizaonl()
    {
        // Only the retry count is reset; getSQL calls this after it applies server data.
        reintentos=0;
    }
    /**
     * Runs after every step change, from getSQL and from cargarecords. It always resets
     * reintentos, then acts at two points only: step 10 when no server data has been applied, and
     * step minrec during a pass with leido at 0.
     */
    public void actualizacpu()
    {
        reintentos=0;

        if(initcpu == 10 && !(sqldat))
        {
            Depuracion2("init10:"+leido);
            // leido above 0 means the first leaderboard hit came after step 0, so the earlier
            // steps merged nothing. The chain restarts from step 0 with leido at 0, and every step
            // then rebuilds its total from pending plus leaderboard.
            if(leido > 0)
            {
                initcpu = 0;
                initonl = 0;
                reintentos = 0;
                leido = 0;
                try{lPJ_CPU();} catch(SecurityException se){desconectabotones();}
            }
            else if(leido == 0)
            {
                // leido at 0 means every step was read with leaderboard values merged in. Whatever
                // is still pending is submitted, and the totals are saved locally and sent to the
                // server.
                actpend();
                guardrecords(true);
            }
            else if(leido == -1)
            {
                // leido at -1 means no leaderboard returned an entry, so the player's saved
                // records are reloaded. flag false keeps cargarecords from calling back into this
                // method.
                SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                cargarecords(settings,cplayer,false);
            }
        }
        else if(initcpu == minrec && leido == 0) // Recompute the local totals
        {
            // Played counts are rebuilt as won plus lost, and the pending part is whatever exceeds
            // the leaderboard value. Example: pargan 30, parper 20 and anpar 45 give npar 50 and
            // pnpar 5. Hands are rebuilt only when won plus lost is larger than nman.
            pnpar = pargan+parper-anpar; npar = pargan+parper;
            if(nman < (mangan+manper)) {pnman = mangan+manper-anman; nman = mangan+manper;}
            // This unlocks when more games are won than lost and at least 100 have been played.
            if(pargan > parper && npar >= 100 && isSignedIn())
            {
                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_ganar_a_la_cpu_en_partidas));
            } //Win 100 games against the AI.
            actpend();
            guardrecords(false);
        }
    }

    protected void actpend() // Submits the pending local records to the leaderboards
    {
        // Counters send their whole total, not the pending amount, whenever the pending part is
        // positive. Best and worst pairs send the pending pair in the same packing the process
        // methods use. Each value sent is reset, so calling again without new play sends nothing.
        if(isSignedIn())
        {
            if(pnpar > 0)
            {
                Games.getLeaderboardsClient(this,  GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_jugadas_cpu), npar);
                pnpar = 0;
            }
            if(ppargan > 0)
            {
                Games.getLeaderboardsClient(this,  GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_ganadas_cpu), pargan);
                ppargan = 0;
            }
            if(pparper > 0)
            {
                Games.getLeaderboardsClient(this,  GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_perdidas_cpu), parper);
                pparper = 0;
            }

            if(pnman > 0)
            {
                Games.getLeaderboardsClient(this,  GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_manos_jugadas_cpu), nman);
                pnman = 0;
            }
            if(pmangan > 0)
            {
                Games.getLeaderboardsClient(this,  GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_manos_ganadas_cpu), mangan);
                pmangan = 0;
            }
            if(pmanper > 0)
            {
                Games.getLeaderboardsClient(this,  GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_manos_perdidas_cpu), manper);
                pmanper = 0;
            }

            if( pmejparjug != 0 && pmejparord != 50)
            {
                Games.getLeaderboardsClient(this,  GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mejor_partida_cpu), (pmejparjug-pmejparord)*100+pmejparjug);
                pmejparjug = 0;
                pmejparord = 50;
            }
            if(pmejmanjug != -1 && pmejmanord != 500)
            {
                Games.getLeaderboardsClient(this,  GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mejor_mano_cpu), pmejmanjug*1000+pmejmanjug-pmejmanord);
                pmejmanjug = -1;
                pmejmanord = 500;
            }
            if(pperparjug != 50 && pperparord != 0)
            {
                Games.getLeaderboardsClient(this,  GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_peor_partida_cpu), (pperparord-pperparjug)*100+pperparord);
                pperparord = 0;
                pperparjug = 50;
            }
            if(ppermanjug != 500 && ppermanord != -1)
            {
                Games.getLeaderboardsClient(this,  GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_peor_mano_cpu), ppermanord*1000+ppermanord-ppermanjug);
                ppermanord = -1;
                ppermanjug = 500;
            }
        }
    }
    protected void actpendSQL() // Merge the records pending for the server
    {
        boolean act = false; // find out if it has to be updated
        // The server-pending counts are added to totals that, when called from getSQL, hold the
        // values just read from the server.
        if(spnpar > 0) {npar += spnpar; act=true;}
        if(sppargan > 0) {pargan += sppargan; act=true;}
        if(spparper > 0) {parper += spparper; act=true;}
        if(spnman > 0) {nman += spnman; act=true;}
        if(spmangan > 0) {mangan += spmangan; act=true;}
        if(spmanper > 0) {manper += spmanper; act=true;}
        // Server-pending best and worst pairs replace the totals only when they are real records
        // and better by the same rules the process methods use.
        if(spmejparjug != 0 && spmejparord != 50 && ((spmejparjug - spmejparord) > (mejparjug - mejparord) || ((spmejparjug - spmejparord) == (mejparjug - mejparord) && spmejparjug > mejparjug)))
        {
            mejparjug = spmejparjug;
            mejparord = spmejparord;
            act=true;
        }
        if(spperparjug != 50 && spperparord != 0 && ((spperparord - spperparjug) > (perparord - perparjug) || ((spperparord - spperparjug) == (perparord - perparjug) && spperparord > perparord)))
        {
            perparjug = spperparjug;
            perparord = spperparord;
            act=true;
        }
        if(spmejmanjug != -1 && spmejmanord != 500 && (spmejmanjug > mejmanjug || (spmejmanjug == mejmanjug && spmejmanord < mejmanord)))
        {
            mejmanjug = spmejmanjug;
            mejmanord = spmejmanord;
            act=true;
        }
        if(sppermanjug != 500 && sppermanord != -1 && (sppermanord > permanord || (sppermanord == permanord && sppermanjug < permanjug)))
        {
            permanjug = sppermanjug;
            permanord = sppermanord;
            act=true;
        }
        // An update is sent only when something actually changed, and a reply of 1 then clears the
        // sp values.
        if(act) new actSQL().execute(cplayer);
    }
    protected void desconectabotones()
    {
        // Every process method sends SecurityException here. The account is signed out only if one
        // is present.
        if(isSignedIn())
        {
            signOut();
        }
    }
    protected void signOut()
    {
        // A separate client is built with the games defaults, and the result of signing out is
        // ignored.
        GoogleSignInOptions signInOptions = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;

        GoogleSignInClient signInClient = GoogleSignIn.getClient(this, signInOptions);
        signInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {@Override public void onComplete(Task<Void> task) {}});
    }
    // SQL
    class guardSQL extends AsyncTask<String, Void, String> // Inserts the player's records on the server
    {
        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected String doInBackground(String... args)
        {
            URL url1 = null;
            HttpURLConnection urlConn = null;

            try
            {
                String cplayer = args[0];
                // An empty player code returns an error string without any network call.
                if(cplayer.equals("")) {Depuracion2("Error_cplayer");return "Error_cplayer";}
                Depuracion2("sql_guard");
                // URL of webservice.
                url1 = new URL("https://records.example/php/TT_INS.php");

                // Creating connection to the webservice.
                urlConn = (HttpURLConnection) url1.openConnection();

                // Form-encode the records
                urlConn.setDoOutput(true);
                String data  = URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(cplayer, "UTF-8");
                data += "&" + URLEncoder.encode("playername", "UTF-8") + "=" + URLEncoder.encode(cplayern, "UTF-8");
                data += "&" + URLEncoder.encode("VC", "UTF-8") + "=" + URLEncoder.encode(Integer.toString(BuildConfig.VERSION_CODE), "UTF-8");
                data += "&" + URLEncoder.encode("PJ_CPU", "UTF-8") + "=" + URLEncoder.encode(Long.toString(npar), "UTF-8");
                data += "&" + URLEncoder.encode("PG_CPU", "UTF-8") + "=" + URLEncoder.encode(Long.toString(pargan), "UTF-8");
                data += "&" + URLEncoder.encode("PP_CPU", "UTF-8") + "=" + URLEncoder.encode(Long.toString(parper), "UTF-8");
                // Example: mejparjug 80 and mejparord 20 are sent as 6080, while the no-record
                // pair 0/50 is sent as -5000.
                data += "&" + URLEncoder.encode("MejP_CPU", "UTF-8") + "=" + URLEncoder.encode(Long.toString((mejparjug-mejparord)*100+mejparjug), "UTF-8");
                data += "&" + URLEncoder.encode("PerP_CPU", "UTF-8") + "=" + URLEncoder.encode(Long.toString((perparord-perparjug)*100+perparord), "UTF-8");
                data += "&" + URLEncoder.encode("MJ_CPU", "UTF-8") + "=" + URLEncoder.encode(Long.toString(nman), "UTF-8");
                data += "&" + URLEncoder.encode("MG_CPU", "UTF-8") + "=" + URLEncoder.encode(Long.toString(mangan), "UTF-8");
                data += "&" + URLEncoder.encode("MP_CPU", "UTF-8") + "=" + URLEncoder.encode(Long.toString(manper), "UTF-8");
                data += "&" + URLEncoder.encode("MejM_CPU", "UTF-8") + "=" + URLEncoder.encode(Long.toString((mejmanjug*1000)+mejmanjug-mejmanord), "UTF-8");
                data += "&" + URLEncoder.encode("PerM_CPU", "UTF-8") + "=" + URLEncoder.encode(Long.toString((permanord*1000)+permanord-permanjug), "UTF-8");

                // Compile dataset and submit.
                final OutputStreamWriter wr = new OutputStreamWriter(urlConn.getOutputStream());
                wr.write( data );
                wr.flush();

                // Ok we are ready to get the data.
                BufferedReader rd = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Only the first line of the response is kept.
                line = rd.readLine(); // Read Server Response
                if (line != null) sb.append(line); // Append server response in string

                rd.close();
                return sb.toString();
            }
            catch (Exception ex)
            {
                return "Exception2: " + ex.getMessage();
            }
            finally
            {
                // The connection is closed on every path, including the paths that return an error
                // string.
                if (urlConn != null) urlConn.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result1)
        {
            Depuracion2("PG_sql_g2:"+result1);
            // Only the exact reply 1 counts as stored: the sp values go back to their defaults and
            // are saved. Any other reply leaves them in place for the next attempt.
            if(result1.equals("1"))
            {
                Depuracion2("PG_sql_g_ok:"+result1);
                spnpar=defrec;sppargan=defrec;spparper=defrec;spnman=defrec;spmangan=defrec;spmanper=defrec;spmejmanjug=-1;spmejmanord=500;spmejparjug=0;spmejparord=50;sppermanjug=500;sppermanord=-1;spperparjug=50;spperparord=0;
                guardrecords(false);
            }
        }
    }
    class actSQL extends AsyncTask<String, Void, String> // Updates the player's records on the server
    {

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected String doInBackground(String... args)
        {
            URL url1 = null;
            HttpURLConnection urlConn = null;

            try
            {
                String cplayer = args[0];
                // An empty player code returns an error string before any connection is opened.
                if(cplayer.equals("")) {Depuracion2("Error_cplayer_upd");return "Error_cplayer_upd";}
                // URL of webservice.
                url1 = new URL("https://records.example/php/TT_UPD.php");

                // Creating connection to the webservice.
                urlConn = (HttpURLConnection) url1.openConnection();

                // Form-encode the records
                urlConn.setDoOutput(true);
                String data  = URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(cplayer, "UTF-8");
                data += "&" + URLEncoder.encode("playername", "UTF-8") + "=" + URLEncoder.encode(cplayern, "UTF-8");
                data += "&" + URLEncoder.encode("VC", "UTF-8") + "=" + URLEncoder.encode(Integer.toString(BuildConfig.VERSION_CODE), "UTF-8");
                data += "&" + URLEncoder.encode("PJ_CPU", "UTF-8") + "=" + URLEncoder.encode(Long.toString(npar), "UTF-8");
                data += "&" + URLEncoder.encode("PG_CPU", "UTF-8") + "=" + URLEncoder.encode(Long.toString(pargan), "UTF-8");
                data += "&" + URLEncoder.encode("PP_CPU", "UTF-8") + "=" + URLEncoder.encode(Long.toString(parper), "UTF-8");
                data += "&" + URLEncoder.encode("MejP_CPU", "UTF-8") + "=" + URLEncoder.encode(Long.toString((mejparjug-mejparord)*100+mejparjug), "UTF-8");
                data += "&" + URLEncoder.encode("PerP_CPU", "UTF-8") + "=" + URLEncoder.encode(Long.toString((perparord-perparjug)*100+perparord), "UTF-8");
                data += "&" + URLEncoder.encode("MJ_CPU", "UTF-8") + "=" + URLEncoder.encode(Long.toString(nman), "UTF-8");
                data += "&" + URLEncoder.encode("MG_CPU", "UTF-8") + "=" + URLEncoder.encode(Long.toString(mangan), "UTF-8");
                data += "&" + URLEncoder.encode("MP_CPU", "UTF-8") + "=" + URLEncoder.encode(Long.toString(manper), "UTF-8");
                data += "&" + URLEncoder.encode("MejM_CPU", "UTF-8") + "=" + URLEncoder.encode(Long.toString((mejmanjug*1000)+mejmanjug-mejmanord), "UTF-8");
                data += "&" + URLEncoder.encode("PerM_CPU", "UTF-8") + "=" + URLEncoder.encode(Long.toString((permanord*1000)+permanord-permanjug), "UTF-8");

                // Compile dataset and submit.
                final OutputStreamWriter wr = new OutputStreamWriter(urlConn.getOutputStream());
                wr.write( data );
                wr.flush();

                // Ok we are ready to get the data.
                BufferedReader rd = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;

                line = rd.readLine(); // Read Server Response
                if (line != null) sb.append(line); // Append server response in string

                rd.close();
                return sb.toString();
            }
            catch (Exception ex)
            {
                Depuracion2("Exception2(actSQL_rec): " + ex.getMessage());
                return "Exception2: " + ex.getMessage();
            }
            finally
            {
                if (urlConn != null) urlConn.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result1)
        {
            Depuracion2("actSQL_rec:"+result1);
            // On reply 1 the sp values reset as in guardSQL. If the chain has finished, pending
            // leaderboard amounts are also submitted before the save.
            if(result1.equals("1"))
            {
                spnpar=defrec;sppargan=defrec;spparper=defrec;spnman=defrec;spmangan=defrec;spmanper=defrec;spmejmanjug=-1;spmejmanord=500;spmejparjug=0;spmejparord=50;sppermanjug=500;sppermanord=-1;spperparjug=50;spperparord=0;
                if(initcpu == 10) actpend();
                guardrecords(false);
            }
        }
    }
    class getSQL extends AsyncTask<String, Void, String> // Reads the player's records from the server
    {
        /**
         * context is what the achievement unlocks in doInBackground use to reach the games client.
         */
        private Context context;
        public getSQL(Context context)
        {
            this.context = context;
        }
        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected String doInBackground(String... args)
        {
            URL url1 = null;
            HttpURLConnection urlConn = null;

            try
            {
                String cplayer = args[0];
                // URL of webservice.
                url1 = new URL("https://records.example/php/TT_GET.php");

                // Creating connection to the webservice.
                urlConn = (HttpURLConnection) url1.openConnection();

                // Form-encode the request
                urlConn.setDoOutput(true);
                String data  = URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(cplayer, "UTF-8");
                data += "&" + URLEncoder.encode("playername", "UTF-8") + "=" + URLEncoder.encode(cplayern, "UTF-8");
                Depuracion2("PG_sql_get_1:"+data);

                // Compile dataset and submit.
                final OutputStreamWriter wr = new OutputStreamWriter(urlConn.getOutputStream());
                wr.write( data );
                wr.flush();

                // Ok we are ready to get the data.
                BufferedReader rd = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;

                Depuracion2("PG_sql_w");
                line = rd.readLine(); // Read Server Response
                if (line != null)
                {
                    Depuracion2("PG_sql_line:"+line);
                    sb.append(line); // Append server response in string
                    if(!sqldat) // Apply the server data only once
                    {
                            // Read data sent from server
                            JSONObject json = new JSONObject(sb.toString());
                            npar = json.getInt("PJ_CPU");
                            pargan = json.getInt("PG_CPU");
                            parper = json.getInt("PP_CPU");
                            // The best game unpacks as in processResultMejP_CPU: 6080 gives
                            // mejparjug 80 and mejparord 20.
                            int mejp = json.getInt("MejP_CPU"); mejparjug=mejp-(mejp/100)*100; mejparord=mejparjug-(mejp-mejparjug)/100; if(mejparjug<0){mejparjug+=100; mejparord+=101;}
                            // The worst game unpacks with the roles swapped, matching how PerP_CPU
                            // is packed.
                            int perp = json.getInt("PerP_CPU"); perparord=perp-(perp/100)*100; perparjug=perparord-(perp-perparord)/100; if(perparord<0){perparord+=100; perparjug+=101;}
                            nman = json.getInt("MJ_CPU");
                            mangan = json.getInt("MG_CPU");
                            manper = json.getInt("MP_CPU");
                            // mejmanord holds the raw value for a moment while the pair is
                            // decoded. Example: 130090 gives mejmanjug 130 and mejmanord 40.
                            mejmanjug = json.getInt("MejM_CPU"); mejmanord = mejmanjug; mejmanjug = mejmanjug/1000; mejmanord=mejmanjug-(mejmanord-mejmanjug*1000); if(mejmanord<0){mejmanord+=1001; mejmanjug+=1;}
                            // The worst hand unpacks in the same way, with permanord taking the
                            // thousands part and permanjug the swapped remainder.
                            permanord = json.getInt("PerM_CPU");permanjug=permanord; permanord=permanord/1000; permanjug=permanord-(permanjug-permanord*1000); if(permanjug<0){permanjug+=1001; permanord+=1;}
                            // Setting sqldat blocks a second application and the step-10 branch of
                            // actualizacpu. initcpu at 10 keeps onPostExecute from starting the
                            // chain.
                            sqldat = true;
                            initcpu = 10;
                            initonl = 10;
                            actpendSQL();

                            if(isSignedIn())
                            {
                                if(pargan > parper && npar >= 100)
                                {
                                    Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_ganar_a_la_cpu_en_partidas));
                                }
                                if(mangan > 0)
                                {
                                    Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_ganar_mano_cpu));
                                }
                                // This check looks at the pending pair as well as the server pair,
                                // and only once a leaderboard value has been seen.
                                if(leido != -1 && ((pmejparord == 0 && pmejparjug >= 8) || (mejparord == 0 && mejparjug >= 8)))
                                {
                                    Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_dejar_cpu_a_0_en_una_partida));
                                }
                                if(mejmanjug >= 120)
                                {
                                    Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_ganar_mano_cpu_120_o_ms));
                                }
                                if(mejmanjug >= 150)
                                {
                                    Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_ganar_mano_cpu_150_o_ms));
                                }
                                if(mejmanjug >= 180)
                                {
                                    Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlockImmediate(getString(R.string.achievement_ganar_mano_cpu_180_o_ms));
                                }
                                if(pargan > 0)
                                {
                                    Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).setStepsImmediate(getString(R.string.achievement_ganar_100_partidas_cpu), pargan);
                                }//Win 100 AI games.
                            }
                        // actualizacpu is posted to the UI thread. With initcpu at 10 and sqldat
                        // set, it only resets reintentos.
                        runOnUiThread(new Runnable(){public void run(){actualizacpu();actualizaonl();}});
                        rd.close();
                        return sb.toString();
                    }
                }
                rd.close();
                return null;
            }
            catch (Exception ex)
            {
                // A parse or network failure clears sqldat, so onPostExecute starts the chain as
                // long as initcpu is still 0.
                sqldat = false;
                return "Exception2: " + ex.getMessage();
            }
            finally
            {
                if (urlConn != null) urlConn.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result2)
        {
            // The chain starts at step 0 only when no server data was applied and no step has run
            // yet.
            if(!sqldat && initcpu == 0)
            {
                runOnUiThread(new Runnable(){public void run(){Depuracion2("get_nodata");try{lPJ_CPU();}catch(SecurityException se){desconectabotones();}}}); // No server data, read the leaderboards
            }
        }

    }

    private void tim(){
        // Schedules one retry of the current step. If initonl plus initcpu has not changed since
        // the last schedule, the wait grows from 10 s to 61 s. Example: two failures at step 3
        // with initonl 0 wait 10 s, then 61 s; once the step advances the wait drops back to 10 s.
        if(timer3==null){
            if(initonl+initcpu == antinit){delay = 61000;} else {delay=10000;}
            antinit = initonl + initcpu;
            Depuracion2("itim:"+initcpu+" "+initonl+" "+antinit+" "+delay);
            // The timer is scheduled with a period, but the task cancels it after the first run,
            // so it fires once.
            myTimerTask3 = new MyTimerTask3();timer3 = new Timer();timer3.schedule(myTimerTask3, delay,delay);
        }else Depuracion2("timer3_nonull");
    }
    class MyTimerTask3 extends TimerTask
    {
        /**
         * Runs on the Timer's own thread. If timer3 has already been cleared it does nothing;
         * otherwise it resets reintentos, retries the step with the own-score read and clears the
         * timer.
         */
        @Override
        public void run()
        {
            if(timer3!=null)
            {
                reintentos=0;
                recact();
                timer3.cancel();
                timer3=null;
            }
        }
    }
    private void recactl() // Resume the leaderboard reads from the current step
    {
        // Connected calls this on a reconnect. Centred reads are the first choice at each step,
        // and nothing is started at step 10.
        if(isSignedIn())
        {
            if(initcpu == 0)
            {
                lPJ_CPU();
            }
            else
            {
                if(initcpu == 1) lPG_CPU();
                else if(initcpu == 2) lPP_CPU();
                else if(initcpu == 3) lMJ_CPU();
                else if(initcpu == 4) lMG_CPU();
                else if(initcpu == 5) lMP_CPU();
                else if(initcpu == 6) lMejP_CPU();
                else if(initcpu == 7) lMejM_CPU();
                else if(initcpu == 8) lPerP_CPU();
                else if(initcpu == 9) lPerM_CPU();
            }
        }
    }
    private void recact() // Retry the current step with the player's own score
    {
        // The timer calls this to retry. The own-score read avoids the centred page, whose first
        // entry may belong to another player.
        if(isSignedIn())
        {
            if(initcpu == 0)
            {
                iPJ_CPU();
            }
            else
            {
                if(initcpu == 1) iPG_CPU();
                else if(initcpu == 2) iPP_CPU();
                else if(initcpu == 3) iMJ_CPU();
                else if(initcpu == 4) iMG_CPU();
                else if(initcpu == 5) iMP_CPU();
                else if(initcpu == 6) iMejP_CPU();
                else if(initcpu == 7) iMejM_CPU();
                else if(initcpu == 8) iPerP_CPU();
                else if(initcpu == 9) iPerM_CPU();
            }
        }
    }
}
