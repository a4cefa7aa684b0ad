// Stand-in for the games leaderboard service: no server is reached. It keeps each board's best
// score in memory; a submitted score that beats it is a new best for every time span.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class Leaderboards {
	public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";
	private final Map<String, Long> best = new HashMap<String, Long>();

	/** What a submission reports for each time span; here every span has the one best. */
	public static class ScoreSubmissionData {
		private final boolean newBest;

		ScoreSubmissionData(boolean newBest) { this.newBest = newBest; }
		public Result getScoreResult(int timeSpan) { return new Result(newBest); }

		public static class Result {
			public final boolean newBest;

			Result(boolean newBest) { this.newBest = newBest; }
		}
	}

	public static class SubmitScoreResult {
		private final ScoreSubmissionData scoreData;

		SubmitScoreResult(ScoreSubmissionData scoreData) { this.scoreData = scoreData; }
		public Status getStatus() { return new Status(true); }
		public ScoreSubmissionData getScoreData() { return scoreData; }
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
		return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
	}

	public synchronized PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
		Long old = best.get(leaderboardId);
		boolean newBest = old == null || score > old;
		if (newBest) best.put(leaderboardId, score);
		return new PendingResult<SubmitScoreResult>(new SubmitScoreResult(new ScoreSubmissionData(newBest)));
	}
}
