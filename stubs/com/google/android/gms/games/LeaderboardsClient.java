/* Stand-in for Google Play Games services (not served; the game's server is a host): only what the app calls. */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class LeaderboardsClient extends AccountClient {
    LeaderboardsClient(Context context, GoogleSignInAccount account) {
        super(context, account);
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return screen(new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"));
    }

    /** Keeps the best score of each leaderboard. */
    public void submitScore(String leaderboardId, long score) {
        SharedPreferences server = server();
        long best = server.getLong("score." + leaderboardId, Long.MIN_VALUE);
        server.edit().putLong("score." + leaderboardId, Math.max(best, score)).apply();
    }
}
