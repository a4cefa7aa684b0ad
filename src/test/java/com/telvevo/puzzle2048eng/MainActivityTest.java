/*
 * Checks MainActivity's screens, its network and sign-in rules, score submission, game moves and
 * house ads under Robolectric. Each test starts a fresh activity with Launch.start and drives it
 * with clicks, swipes and back presses. It reads the outcome from which views show, the latest
 * toast or dialog, and the game view's board and score. Game tests set the board from a digit
 * string before a move, so the result is fixed except for the one random new tile.
 */
package com.telvevo.puzzle2048eng;

import static com.telvevo.puzzle2048eng.Launch.click;
import static com.telvevo.puzzle2048eng.Launch.network;
import static com.telvevo.puzzle2048eng.Launch.settle;
import static com.telvevo.puzzle2048eng.Launch.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	/**
	 * Order of the digits in shown(activity, MAIN); "11010" means the start and high-score buttons
	 * and the sign-in screen show, and sign-out and wait do not.
	 */
	static final int[] MAIN = {R.id.button_start, R.id.button_high_score, R.id.button_sign_out, R.id.screen_sign_in, R.id.screen_wait};

	/** 1 for each view that shows, else 0. */
	static String shown(MainActivity activity, int... ids) {
		String shown = "";
		// A view missing from the layout counts as 0, like a hidden one.
		for (int id : ids) shown += activity.findViewById(id) != null && activity.findViewById(id).isShown() ? 1 : 0;
		return shown;
	}

	static void assertToast(MainActivity activity, int count, int text) {
		// Count and text are joined so one assertion checks both, for example "2" followed by the
		// no-connection message.
		assertEquals(count + activity.getString(text), ShadowToast.shownToastCount() + ShadowToast.getTextOfLatestToast());
	}

	/** Back, then the alert's message is checked and one of its buttons pressed. */
	static void back(MainActivity activity, int message, int button) {
		activity.onBackPressed();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(message), shadowOf(alert).getMessage().toString());
		click(alert.getButton(button));
	}

	@Test
	public void startShowsMainScreenAndBackFinishes() {
		MainActivity activity = start(true);
		assertEquals("11010", shown(activity, MAIN));
		back(activity, R.string.exit_app_message, AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void signInAndOutSwapTheBarsOnlyOnline() {
		MainActivity activity = start(true);
		click(activity.findViewById(R.id.button_sign_in));
		// After sign-in the sign-out button takes the place of the sign-in screen.
		assertEquals("11100", shown(activity, MAIN));
		network(false);
		click(activity.findViewById(R.id.button_sign_out));
		assertToast(activity, 1, R.string.no_internet_connection);
		assertEquals("11100", shown(activity, MAIN));
		network(true);
		click(activity.findViewById(R.id.button_sign_out));
		assertEquals("11010", shown(activity, MAIN));
		network(false);
		click(activity.findViewById(R.id.button_sign_in));
		assertToast(activity, 2, R.string.no_internet_connection);
		assertEquals("11010", shown(activity, MAIN));
	}

	@Test
	public void highScoreNeedsNetworkAndSignIn() {
		MainActivity activity = start(false);
		click(activity.findViewById(R.id.button_high_score));
		assertToast(activity, 1, R.string.no_internet_connection);
		network(true);
		// Online but signed out, the leaderboard is refused with a warning toast.
		click(activity.findViewById(R.id.button_high_score));
		assertToast(activity, 2, R.string.google_plus_warning);
		click(activity.findViewById(R.id.button_sign_in));
		click(activity.findViewById(R.id.button_high_score));
		ShadowActivity.IntentForResult leaderboard = shadowOf(activity).getNextStartedActivityForResult();
		// The leaderboard opens for a result with REQUEST_LEADERBOARD as the request code and the
		// leaderboard id as an extra; both are joined into one string.
		assertEquals(MainActivity.REQUEST_LEADERBOARD + activity.getString(R.string.leaderboard_id),
				leaderboard.requestCode + leaderboard.intent.getStringExtra(Leaderboards.EXTRA_LEADERBOARD_ID));
	}

	static void assertSubmitted(MainActivity activity, int point, String text) {
		activity.SubmitScore(point);
		settle();
		assertEquals(text, activity.dialogText.getText().toString());
	}

	@Test
	public void submitScoreShowsPointAndSubmissionResult() {
		MainActivity activity = start(false);
		assertSubmitted(activity, 7, "Your point : 7");
		network(true);
		click(activity.findViewById(R.id.button_sign_in));
		// The higher score is reported as an all-time best, then the lower one only as submitted.
		assertSubmitted(activity, 900000, "Your point : 900000\n" + activity.getString(R.string.all_times_high_score));
		assertSubmitted(activity, 800000, "Your point : 800000\n" + activity.getString(R.string.submitted_score));
	}

	/** The game view, checked to be the one view that shows: its tiles and score. */
	static String game(MainActivity activity) {
		// "000001": all five main-screen views are hidden and the game view is shown.
		assertEquals("000001", shown(activity, MAIN) + (activity.gameView.isShown() ? 1 : 0));
		int tiles = 0;
		for (int[] row : activity.gameView.board) for (int value : row) if (value != 0) tiles++;
		return tiles + ", " + activity.gameView.score;
	}

	/** A board from four rows of four digits, each 0 for an empty cell or k for a tile of 2^k. */
	static int[][] board(String rows) {
		int[][] board = new int[4][4];
		// Rows are four digits plus one separator, so the digit for cell i sits at i + i / 4. The
		// shift gives 2^k and & ~1 clears the 1 that k = 0 gives, so '0' becomes 0 and '3' becomes
		// 8.
		for (int i = 0; i < 16; i++) board[i / 4][i % 4] = (1 << rows.charAt(i + i / 4) - '0') & ~1;
		return board;
	}

	/** After the move, the board is the expected one and a new 2 or 4, unless nothing moved. */
	static void assertMove(GameView view, int direction, String position, String expected, int score) {
		view.board = board(position);
		view.score = 0;
		view.move(direction);
		int[][] want = board(expected);
		int added = 0;
		for (int i = 0; i < 16; i++) {
			int value = view.board[i / 4][i % 4];
			// A cell that differs must be empty in the expected board and hold a 2 or 4, and
			// ++added == 1 fails on a second such cell.
			if (value != want[i / 4][i % 4]) assertTrue(want[i / 4][i % 4] == 0 && value <= 4 && ++added == 1);
		}
		// A move that changes nothing, where position equals expected, must add no tile.
		assertEquals((position.equals(expected) ? 0 : 1) + ", " + score, added + ", " + view.score);
	}

	@Test
	public void startOpensGameAndSwipeMovesTiles() {
		MainActivity activity = start(true);
		InterstitialAd interstitial = ReflectionHelpers.getField(activity, "interstitial");
		// The interstitial is loaded when the activity starts; clicking start shows it, which
		// leaves it unloaded.
		assertTrue(interstitial.isLoaded());
		click(activity.findViewById(R.id.button_start));
		assertEquals(false, interstitial.isLoaded());
		assertEquals("2, 0", game(activity));
		// One 2 at the right end of the top row; a left swipe must carry it to the first cell.
		activity.gameView.board = board("0001 0000 0000 0000");
		Launch.swipe(activity.gameView, -1, 0);
		assertEquals(2, activity.gameView.board[0][0]);
		Launch.controller.pause().stop().restart().start().resume(); // home, then back
		// Home and back leave the game view showing, with two tiles and score 0.
		assertEquals("2, 0", game(activity));
		assertTrue(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
	}

	@Test
	public void movesMergeOncePairNearestWallFirst() {
		GameView view = new GameView(start(false), null);
		// Moving left, the rows 2 2 2 2, 2 2 4 0 and 4 0 0 4 give 4 4, 4 4 and 8: each tile merges
		// at most once, and the score 8 + 4 + 8 = 20 is the sum of the merged values.
		assertMove(view, GameView.LEFT, "1111 1120 2002 0000", "2200 2200 3000 0000", 20);
		// Moving right on 0 2 2 2 merges the two tiles nearest the right wall into 4 and leaves
		// the leftmost 2, for a score of 4.
		assertMove(view, GameView.RIGHT, "0111 0000 0000 0000", "0012 0000 0000 0000", 4);
		assertMove(view, GameView.DOWN, "3000 3000 3000 0000", "0000 0000 3000 4000", 16);
		assertMove(view, GameView.UP, "0200 0000 0200 0100", "0300 0100 0000 0000", 8);
		// No tile can move left and no pair is equal, so the board, score and tile count stay
		// unchanged.
		assertMove(view, GameView.LEFT, "1000 2000 0000 3100", "1000 2000 0000 3100", 0);
	}

	/** The last move fills the board with no merge left: the game-over dialog shows the score. */
	static void playToGameOver(MainActivity activity) {
		// Left only moves the bottom row's 128 next to the 32. The new tile lands in the one empty
		// cell, where its 2 or 4 matches neither neighbour, 64 or 128, so no move is left and the
		// score is submitted.
		activity.gameView.board = board("1234 2345 3456 4507");
		activity.gameView.score = 1000;
		Launch.swipe(activity.gameView, -1, 0);
		assertEquals("Your point : 1000", activity.dialogText.getText().toString());
		assertTrue(activity.dialogText.isShown());
	}

	@Test
	public void gameOverDialogOffersNewGameAndMainMenu() {
		MainActivity activity = start(true);
		click(activity.findViewById(R.id.button_start));
		GameView first = activity.gameView;
		playToGameOver(activity);
		click(Launch.dialog().findViewById(R.id.newGameBtn));
		// New game puts in a new GameView, which starts with two tiles and score 0.
		assertNotSame(first, activity.gameView);
		assertEquals("2, 0", game(activity));
		playToGameOver(activity);
		click(Launch.dialog().findViewById(R.id.mainMenuBtn));
		assertEquals(null, Launch.dialog());
		assertEquals("11010", shown(activity, MAIN));
	}

	@Test
	public void backInGameAsksThenReturnsToMainScreen() {
		MainActivity activity = start(true);
		click(activity.findViewById(R.id.button_start));
		back(activity, R.string.exit_game_message, AlertDialog.BUTTON_POSITIVE);
		assertEquals("11010", shown(activity, MAIN));
	}

	static int pictureWidth(ImageView view) {
		return view.getDrawable() == null ? 0 : ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void adsShowFromTheListAndHideOffline() throws Exception {
		assertEquals("0", shown(start(false), R.id.adContainer));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 4 x 4 PNG, so two loaded pictures give widths 4 and 4, a product of 16.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// The first ad is the app's own package, so it is dropped: view 1 gets an.other, view 2
		// gets a.third, and view 3 stays hidden.
		String list = "com.telvevo.puzzle2048eng " + url + "0.png\nan.other " + url + "1.png\na.third " + url + "2.png\n";
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestURI().getPath().endsWith(".txt") ? list.getBytes() : png.toByteArray();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		MainActivity activity = start(true);
		ArrayList<android.view.WebCachedImageView> views = new ArrayList<>();
		for (int id : new int[]{R.id.adView1, R.id.adView2, R.id.adView3}) views.add(activity.findViewById(id));
		TelvevoAdViewer viewer = new TelvevoAdViewer(activity, url + "ads.txt", activity.getPackageName(),
				activity.findViewById(R.id.adContainer), views);
		// Waits at most 400 rounds of 25 ms plus a looper drain, about ten seconds, for both
		// pictures.
		for (int i = 0; i < 400 && pictureWidth(views.get(0)) * pictureWidth(views.get(1)) != 16; i++, settle()) Thread.sleep(25);
		server.stop(0);
		assertEquals("1101 4 4", shown(activity, R.id.adView1, R.id.adView2, R.id.adView3, R.id.adContainer) + " "
				+ pictureWidth(views.get(0)) + " " + pictureWidth(views.get(1)));
		click(views.get(1));
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " market://details?id=a.third", market.getAction() + " " + market.getDataString());
		viewer.Hide();
		assertEquals("0", shown(activity, R.id.adContainer));
	}
}
