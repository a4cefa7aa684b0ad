// Stand-in for the leaderboard type that OnLeaderboardScoresLoadedListener names.
package com.google.android.gms.games.leaderboard;

public interface Leaderboard {
}
