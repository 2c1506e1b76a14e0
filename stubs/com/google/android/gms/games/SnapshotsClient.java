/*
 * Stand-in for Google Play Games services (not served; the game's server is a host): only what the
 * app calls. Each saved game is kept as one version; a commit of a snapshot that was opened before
 * another commit of the same name is kept beside it, and the next open returns the conflict.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

public class SnapshotsClient extends AccountClient {
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;
    public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
    public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";

    private static final String SAVED = "snapshot.";
    private static final String CONFLICT = "conflict.";

    SnapshotsClient(Context context, GoogleSignInAccount account) {
        super(context, account);
    }

    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        return screen(new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT").putExtra("title", title)
                .putExtra("allowAddButton", allowAddButton).putExtra("allowDelete", allowDelete)
                .putExtra("maxSnapshots", maxSnapshots));
    }

    /** A conflict is handed to the caller to resolve, whatever the policy. */
    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        Snapshot saved = read(SAVED, name);
        Snapshot conflicting = read(CONFLICT, name);
        // The library hands a conflict back only under the manual policy and resolves it itself
        // under others such as most-recently-modified; this stub returns it under any policy.
        if (conflicting != null) {
            return Tasks.forResult(new DataOrConflict<>(null, new SnapshotConflict(name, saved, conflicting)));
        }
        if (saved == null && createIfNotFound) {
            saved = new Snapshot(new SnapshotMetadata(name, 0), new SnapshotContents(new byte[0]));
        }
        if (saved == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "no snapshot " + name)));
        }
        return Tasks.forResult(new DataOrConflict<>(saved, null));
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        String name = snapshot.getMetadata().getUniqueName();
        // In the library, conflicts come from the service. Here a commit is kept as a conflict
        // when its snapshot's timestamp differs from the saved version's. So a snapshot that open
        // created, with time 0, commits cleanly only while nothing is saved under its name.
        boolean stale = snapshot.getMetadata().getLastModifiedTimestamp() != time(SAVED, name);
        try {
            JSONObject version = new JSONObject().put("description", change.getDescription());
            if (change.getCoverImage() != null) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                change.getCoverImage().compress(Bitmap.CompressFormat.PNG, 100, png);
                version.put("cover", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
            }
            return Tasks.forResult(save(stale ? CONFLICT : SAVED, name, version, snapshot));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }

    /** Saves the chosen version, with the contents that the snapshot holds now. */
    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        String chosen = snapshot.getMetadata().getLastModifiedTimestamp() == time(CONFLICT, conflictId) ? CONFLICT : SAVED;
        try {
            save(SAVED, conflictId, new JSONObject(server().getString(chosen + conflictId, "{}")), snapshot);
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
        server().edit().remove(CONFLICT + conflictId).apply();
        return open(conflictId, false, RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED);
    }

    private long time(String kind, String name) {
        Snapshot version = read(kind, name);
        return version == null ? 0 : version.getMetadata().getLastModifiedTimestamp();
    }

    private SnapshotMetadata save(String kind, String name, JSONObject version, Snapshot snapshot) throws JSONException {
        long time = Math.max(System.currentTimeMillis(), Math.max(time(SAVED, name), time(CONFLICT, name)) + 1);
        version.put("time", time).put("data",
                Base64.encodeToString(snapshot.getSnapshotContents().readFully(), Base64.NO_WRAP));
        server().edit().putString(kind + name, version.toString()).apply();
        return new SnapshotMetadata(name, time);
    }

    private Snapshot read(String kind, String name) {
        String stored = server().getString(kind + name, null);
        if (stored == null) {
            return null;
        }
        try {
            JSONObject version = new JSONObject(stored);
            return new Snapshot(new SnapshotMetadata(name, version.getLong("time")),
                    new SnapshotContents(Base64.decode(version.getString("data"), Base64.NO_WRAP)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class DataOrConflict<T> {
        private final T data;
        private final SnapshotConflict conflict;

        public DataOrConflict(T data, SnapshotConflict conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict() {
            return conflict != null;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return conflict;
        }
    }

    public static class SnapshotConflict {
        private final String conflictId;
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;

        public SnapshotConflict(String conflictId, Snapshot snapshot, Snapshot conflictingSnapshot) {
            this.conflictId = conflictId;
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        public String getConflictId() {
            return conflictId;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }
    }
}
