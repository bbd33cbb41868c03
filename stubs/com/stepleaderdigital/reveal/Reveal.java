// Stand-in for the Reveal SDK (not served): keeps the API key; finds no audiences.
package com.stepleaderdigital.reveal;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Reveal {
    private static final Reveal instance = new Reveal();
    private String apiKey;

    public static Reveal a() {
        return instance;
    }

    /** Sets the API key. */
    public void b(String apiKey) {
        this.apiKey = apiKey;
    }

    /** Starts scanning. */
    public void a(Context context) {
    }

    /** Restarts scanning when the app returns to the foreground. */
    public void b(Context context) {
    }

    /** The API key, or null before one is set. */
    public String d() {
        return apiKey;
    }

    /** Audience targets found so far. */
    public List<String> c() {
        return new ArrayList<>();
    }
}
