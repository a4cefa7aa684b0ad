// Stand-in for the score list type that OnLeaderboardScoresLoadedListener names.
package com.google.android.gms.games.leaderboard;

public class LeaderboardScoreBuffer {
}
