/* Stand-in for Google Play Games services (not served; the game's server is a host): only what the app calls. */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AchievementsClient extends AccountClient {
    private static final String STATE = "achievement.";
    private static final String STEPS = "steps.";

    AchievementsClient(Context context, GoogleSignInAccount account) {
        super(context, account);
    }

    public Task<Intent> getAchievementsIntent() {
        return screen(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }

    public void unlock(String id) {
        server().edit().putInt(STATE + id, Achievement.STATE_UNLOCKED).apply();
    }

    /**
     * Here the steps only add up, while the library also unlocks an incremental achievement once
     * its steps reach the total.
     */
    public void increment(String id, int numSteps) {
        SharedPreferences server = server();
        server.edit().putInt(STEPS + id, server.getInt(STEPS + id, 0) + numSteps)
                .putInt(STATE + id, server.getInt(STATE + id, Achievement.STATE_REVEALED)).apply();
    }

    /**
     * forceReload is ignored here, and only unlocked or incremented achievements are listed, while
     * the library lists every achievement of the game.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        List<Achievement> achievements = new ArrayList<>();
        for (Map.Entry<String, ?> entry : server().getAll().entrySet()) {
            if (entry.getKey().startsWith(STATE)) {
                achievements.add(new Achievement(entry.getKey().substring(STATE.length()), (Integer) entry.getValue()));
            }
        }
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(achievements)));
    }
}
