// Stand-in for Google Play Games, which no registry serves: the app is never signed in, so nothing is loaded.
package com.google.android.gms.games;

public class AnnotatedData<T> {
    private final T data;

    public AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
