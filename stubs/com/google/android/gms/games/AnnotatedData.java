/* Stand-in for Google Play Games services (not served; the game's server is a host): only what the app calls. */
package com.google.android.gms.games;

public class AnnotatedData<T> {
    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
