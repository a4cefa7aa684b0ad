/*
 * Runs a tile-puzzle game's single activity: a main menu with sign-in, sign-out, start and
 * high-score buttons, and a full-screen GameView once a game starts. The current screen is tracked
 * in mCurScreen, which holds either a layout view id or one of the private screen tags, and back
 * presses, restarts and sign-in callbacks branch on it. Starting a game goes through an
 * interstitial attempt, the wait screen and StartGameTask, which swaps the content view on the UI
 * thread. At game over, SubmitScore posts the score to a Play Games leaderboard when possible and
 * then shows a dialog that leads back to the menu or into a new game.
 */
package com.telvevo.puzzle2048eng;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WebCachedImageView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.leaderboard.OnLeaderboardScoresLoadedListener;
import com.google.example.games.basegameutils.BaseGameActivity;

import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends BaseGameActivity implements View.OnClickListener,
        OnLeaderboardScoresLoadedListener{

	/**
	 * Holds either an id from SCREENS, set by switchToScreen, or one of the three tags below. The
	 * initial -1 matches none of them, so the first back press takes the exit-app branch.
	 */
	private int mCurScreen = -1;
	private Dialog dialog;
	TextView dialogText;
	GameView gameView;
    /**
     * These are tags compared only with mCurScreen, never looked up as views, so each must differ
     * from the others.
     */
    private int mainScreenId = 11111;
    private int gameScreenId = 12345;
    private int helpScreenId = 56789;

    /**
     * Subtracted from the display width to give wid; a 1080 px wide screen gives wid 1060.
     */
    final static int MARGIN = 20;

	final static int REQUEST_LEADERBOARD = 10003;

	/**
	 * switchToScreen makes the view that matches its argument visible and sets every other view in
	 * this list to GONE.
	 */
	final static int[] SCREENS = {
        R.id.screen_sign_in,
            R.id.screen_main,
			R.id.screen_wait
	};
    /**
     * Each id gets this activity as its click listener in onCreate and InitMainView, and the
     * lookup result is used without a null check, so each must exist in activity_main.
     */
    final static int[] CLICKABLES = {
            R.id.button_sign_in, R.id.button_sign_out,
            R.id.button_start,R.id.button_high_score
	};

    TelvevoAdViewer adViewer;
    private InterstitialAd interstitial;

	protected boolean finished=false;

    private boolean soundOn = true;


    int level = 0;
    /**
     * Usable width in pixels, set once in onCreate; ShowGameOverDialog sizes itself from it.
     */
    double wid=0;

    /**
     * Both are set by SubmitScore; the leaderboard callback reads curResult when it runs, so it
     * uses whatever the latest call stored.
     */
    int currentPoint=0;
    String curResult;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        wid = metrics.widthPixels - MARGIN;

        for (int id : CLICKABLES) {
            findViewById(id).setOnClickListener(this);
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The wait screen stays up until onStart calls InitMainView, which inflates the layout
		// again and shows the menu.
		switchToScreen(R.id.screen_wait);

        // Loaded here so displayInterstitial can find an ad ready on the first start or high-score
        // press.
        interstitial = new InterstitialAd(this);

        // Ad unit ID of the AdMob interstitial
        interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        // Create ad request
        AdRequest adRequestInter = new AdRequest.Builder().build();


        // Begin loading your interstitial
        interstitial.loadAd(adRequestInter);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

    /**
     * Builds the ad viewer from the three image views inside adContainer on the first call. Later
     * calls pass it the views of the current layout, because InitMainView inflates new view
     * objects each time. Without a network the container is hidden, and any exception is caught so
     * the menu still shows.
     */
    private void InitTelvevoAdViewer()	{
		try
		{
		    if(haveNetworkConnection())
		    {
		    	if(adViewer == null)
				{
		    		View adContainer = findViewById(R.id.adContainer);
					ArrayList<WebCachedImageView> adViews =  new ArrayList<WebCachedImageView>();
					adViews.add((WebCachedImageView) findViewById(R.id.adView1));
					adViews.add((WebCachedImageView) findViewById(R.id.adView2));
					adViews.add((WebCachedImageView) findViewById(R.id.adView3));
					adViewer  = new TelvevoAdViewer(this, "http://ads.example/2048/ads.txt", this.getPackageName() , adContainer, adViews);
				}
		    	else
		    	{
		    		View adContainer =  findViewById(R.id.adContainer);
					ArrayList<WebCachedImageView> adViews =  new ArrayList<WebCachedImageView>();
					adViews.add((WebCachedImageView) findViewById(R.id.adView1));
					adViews.add((WebCachedImageView) findViewById(R.id.adView2));
					adViews.add((WebCachedImageView) findViewById(R.id.adView3));
					// The existing viewer is pointed at the newly inflated views instead of being
					// recreated.
					adViewer.UpdateViews(adContainer, adViews);
		    	}
		    }
		    else
		    {
	    		findViewById(R.id.adContainer).setVisibility(View.GONE);
		    }
		}
		catch(Exception e){}
	}

    /**
     * Called from onStart, the back-press dialogs and the game-over dialog. setContentView creates
     * fresh views, so listeners must be attached again before the menu and ads are set up; the
     * sound flag is then reread from preferences.
     */
    public void InitMainView(){
        setContentView(R.layout.activity_main);
        for (int id : CLICKABLES) {
            findViewById(id).setOnClickListener(this);
        }

        switchToMainScreen();
        InitTelvevoAdViewer();


        // Preferences file is named after the package; key "sound" defaults to true when never
        // written.
        SharedPreferences prefs = this.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        soundOn = prefs.getBoolean("sound", true);
    }

	/**
	 * The null check matters because after setContentView(gameView) none of these ids are in the
	 * layout. Any switch also hides the ad viewer.
	 */
	void switchToScreen(int screenId) {
		for (int id : SCREENS) {
            if(findViewById(id)!=null)
			    findViewById(id).setVisibility(screenId == id ? View.VISIBLE : View.GONE);
		}
		mCurScreen = screenId;
        if(adViewer!=null)
        adViewer.Hide();
	}

	/**
	 * Sets mainScreenId rather than a view id and toggles the menu views one by one. The sign-in
	 * bar is shown whenever the device is offline or not signed in, so being signed in while
	 * offline still shows it.
	 */
	void switchToMainScreen() {
		mCurScreen = mainScreenId;
		findViewById(R.id.screen_wait).setVisibility(View.GONE);
		findViewById(R.id.button_start).setVisibility(View.VISIBLE);
        findViewById(R.id.button_high_score).setVisibility(View.VISIBLE);
		if(haveNetworkConnection() && isSignedIn())
		{
            findViewById(R.id.screen_sign_in).setVisibility(View.GONE);
			findViewById(R.id.button_sign_out).setVisibility(View.VISIBLE);
		}
		else
        {
			findViewById(R.id.screen_sign_in).setVisibility(View.VISIBLE);
			findViewById(R.id.button_sign_out).setVisibility(View.GONE);
		}
	}




    /**
     * The wait screen is shown first; StartGameTask then replaces the whole content with a
     * GameView. From Honeycomb on, executeOnExecutor runs it on the thread pool instead of the
     * default serial executor.
     */
    private void SwitchToGameScreen(){
            displayInterstitial();
        switchToScreen(R.id.screen_wait);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new StartGameTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new StartGameTask().execute();
        }
    }

    public void displayInterstitial() {
        // Show the interstitial if loaded; otherwise sometimes request a new one.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
        else {
            Random rnd = new Random();
            // nextInt(10) gives 0 to 9, so values 5 to 9 start a new request: about half of the
            // presses that find no loaded ad.
            int ran = rnd.nextInt(10);
            if(ran > 4){
                AdRequest adRequestInter = new AdRequest.Builder().build();
                interstitial.loadAd(adRequestInter);
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
            }

        }
    }

	/**
	 * In a game, a confirmed exit returns to the menu through InitMainView. On the help screen the
	 * menu comes back without asking. Anywhere else a confirmed exit finishes the activity.
	 */
	public void onBackPressed() {

		if(mCurScreen == gameScreenId )
		{
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.exit)
                    .setMessage(R.string.exit_game_message)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            InitMainView();
                        }

                    })
                    .setNegativeButton(R.string.no, null)
                    .show();

		}
        else if(mCurScreen == helpScreenId)
        {
            InitMainView();
        }
		else
		{
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.exit)
                    .setMessage(R.string.exit_app_message)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            finish();
                        }

                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
		}
	}




    /**
     * Connection events need no handling here; sign-in state is handled in onSignInSucceeded and
     * onSignInFailed.
     */
    public void onConnected(Bundle connectionHint) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_start:
                SwitchToGameScreen();
                break;

            // An interstitial is attempted before any check, so it can appear even when the
            // leaderboard then cannot open; the leaderboard screen is started with
            // REQUEST_LEADERBOARD.
            case R.id.button_high_score:
                displayInterstitial();
                if(haveNetworkConnection())
                {
                    if(isSignedIn())
                    {
                        startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(), getResources().getString(R.string.leaderboard_id)),REQUEST_LEADERBOARD);
                    }
                    else
                    {
                        Toast.makeText(this, R.string.google_plus_warning, Toast.LENGTH_LONG).show();
                    }
                }
                else
                    Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                break;

            case R.id.button_sign_out:
				if(haveNetworkConnection())
				{
					// The bars are toggled right after signOut instead of waiting for a callback.
					signOut();
					findViewById(R.id.screen_sign_in).setVisibility(View.VISIBLE);
					findViewById(R.id.button_sign_out).setVisibility(View.GONE);
				}
                else
                    Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
				break;

            case R.id.button_sign_in:
                if(haveNetworkConnection())
                {
                    try
                    {
                        // The outcome arrives later through onSignInSucceeded or onSignInFailed;
                        // only an exception thrown while starting is reported here.
                        beginUserInitiatedSignIn();
                    }
                    catch(Exception e)
                    {
                        Toast.makeText(this, R.string.login_error, Toast.LENGTH_SHORT).show();
                    }
                }
                else
                    Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                break;
        }
    }
    
    
	@Override
    public void onStop() {
        // onStart sets the flag again if a game is still running.
        stopKeepingScreenOn();
        super.onStop();
    }

	@Override
    public void onStart() {
		// The wait screen is shown before the base class starts. InitMainView then rebuilds the
		// main layout, unless a game is running: it is kept, and the screen is kept on again.
		boolean inGame = mCurScreen == gameScreenId;
		if (!inGame) switchToScreen(R.id.screen_wait);
		super.onStart();
		if (inGame) keepScreenOn();
		else InitMainView();
    }
    
    
    @Override
    public void onSignInFailed() {
        // Only the main menu shows the bars, and both lookups are null-checked because the game
        // layout lacks them.
        if (mCurScreen == mainScreenId) {
            View signInBar = findViewById(R.id.screen_sign_in);
            View signOutBar = findViewById(R.id.button_sign_out);
            if (signInBar != null) signInBar.setVisibility(View.VISIBLE);
            if (signOutBar != null) signOutBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSignInSucceeded() {
        // Matches switchToMainScreen: the sign-out button is only shown when online as well as
        // signed in.
        if (haveNetworkConnection() && mCurScreen == mainScreenId) {
            View signInBar = findViewById(R.id.screen_sign_in);
            View signOutBar = findViewById(R.id.button_sign_out);
            if (signInBar != null) signInBar.setVisibility(View.GONE);
            if (signOutBar != null) signOutBar.setVisibility(View.VISIBLE);
        }
    }
	
	

    /**
     * Builds the score line and, when online and signed in, submits it; both paths end in
     * setDialogText. On success the message is chosen by priority: all-time best, then weekly,
     * then daily, else plain submitted. A score that beats this week's best but not the all-time
     * one shows the weekly message.
     */
    public void SubmitScore(final int point) {
        currentPoint = point;

        curResult = "";
        curResult += getString(R.string.your_point) + " : " + point;
        if(haveNetworkConnection() && isSignedIn())
        {
            // submitScoreImmediate returns at once; the outcome is delivered to the callback
            // below.
            PendingResult<Leaderboards.SubmitScoreResult> result = Games.Leaderboards.submitScoreImmediate(getApiClient(), getResources().getString(R.string.leaderboard_id), point);
            result.setResultCallback(new ResultCallback<Leaderboards.SubmitScoreResult>() {
                @Override
                public void onResult(Leaderboards.SubmitScoreResult submitScoreResult) {
                    String submitResult = "";
                    if(submitScoreResult.getStatus().isSuccess()){
                        submitResult = getString(R.string.submitted_score);
                        if (submitScoreResult.getScoreData().
                                getScoreResult(LeaderboardVariant.TIME_SPAN_ALL_TIME).newBest) {
                            submitResult = getString(R.string.all_times_high_score);
                        } else if (submitScoreResult.getScoreData().
                                getScoreResult(LeaderboardVariant.TIME_SPAN_WEEKLY).newBest) {
                            submitResult = getString(R.string.weekly_high_score);
                        } else if (submitScoreResult.getScoreData().
                                getScoreResult(LeaderboardVariant.TIME_SPAN_DAILY).newBest) {
                            submitResult = getString(R.string.daily_high_score);
                        }
                    }
                    else{
                        submitResult = getString(R.string.score_submission_error);
                    }
                    // The dialog shows two lines: the score line, then the submission message.
                    setDialogText(curResult + "\n" + submitResult);
                }
            });
        }
        else {
            setDialogText(curResult);
        }

    }

    /**
     * Posts the dialog to the UI thread, so whichever thread calls this, the views are created on
     * the right one.
     */
    public void setDialogText(final String strValue){
        runOnUiThread(new Runnable() {
            public void run() {
                ShowGameOverDialog(strValue);
            }
        });
    }

    /**
     * With wid 1060 the dialog is 848 px wide. It cannot be cancelled by back or outside touches,
     * so its two buttons are the only way out.
     */
    public void ShowGameOverDialog(String result){
        int dialogWidth = (int) (wid * 0.8);
        dialog = new Dialog(MainActivity.this,R.style.Dialog);
        //Remove dialog title bar
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.game_over_dialog);
        // Dialog width is 80% of the usable screen width
        dialog.getWindow().setLayout(dialogWidth, LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);

        // Get the result text view
        dialogText =(TextView) dialog.findViewById(R.id.btngameover);
        dialogText.setText(result);

        // Get the button for close the dialog
        Button mainMenuBtn = (Button) dialog.findViewById(R.id.mainMenuBtn);
        mainMenuBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is cancelled before the content view is replaced, so it is not left
                // over the new screen.
                dialog.cancel();
                InitMainView();
            }
        });
        //New Game Button Dialog Button
        Button btnNewGame = (Button) dialog.findViewById(R.id.newGameBtn);
        btnNewGame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                SwitchToGameScreen();
                gameView.restartGame();
            }
        });
        dialog.show();
    }
    
    
	/**
	 * True if any network whose type name is WIFI or MOBILE, ignoring case, is connected; other
	 * types do not count. An empty array gives false.
	 */
	public boolean haveNetworkConnection() 
	{	    
	    boolean haveConnectedWifi = false;
	    boolean haveConnectedMobile = false;

	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo[] netInfo = cm.getAllNetworkInfo();
	    for (NetworkInfo ni : netInfo) 
	    {
	        if (ni.getTypeName().equalsIgnoreCase("WIFI"))
	            if (ni.isConnected())
	                haveConnectedWifi = true;
	        if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
	            if (ni.isConnected())
	                haveConnectedMobile = true;
	    }
	    return haveConnectedWifi || haveConnectedMobile;
	}
    
    
    void keepScreenOn() {
        // The flag only affects this activity's window while it is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    void stopKeepingScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

	/**
	 * Shows the error alert and returns the menu views to their main-screen state.
	 */
	void showGameError() {
        showAlert(getString(R.string.error), getString(R.string.game_problem));
        switchToMainScreen();
    }

	


	/**
	 * doInBackground does no work and returns 1; everything happens in onPostExecute, which runs
	 * on the UI thread after the background step.
	 */
	private class StartGameTask extends AsyncTask<Void, Integer, Integer> {


		@Override
		protected Integer doInBackground(Void... params) {

			
			return 1;
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
		}

		@Override
		protected void onPostExecute(Integer result) {


            // The menu screens are hidden before the content view is replaced by the game view.
            for (int id : SCREENS) {
                View vw = findViewById(id);
                if (vw != null)
                    vw.setVisibility(View.GONE);
            }

            // Set before the content changes so back presses and onStart treat the activity as in
            // a game from here on.
            mCurScreen = gameScreenId;
            gameView = new GameView(MainActivity.this, null);
            setContentView(gameView);
            keepScreenOn();


		}

	}

	/**
	 * The listener is implemented but loaded scores need no handling here.
	 */
	@Override
	public void onLeaderboardScoresLoaded(int statusCode, Leaderboard leaderboard,
			LeaderboardScoreBuffer scores) {

	}
}
