/*
 * Immutable holder of the current user's id, set once in the constructor.
 */
package com.sydania.news.model;

/**
 * The current user, known by the id the user service gave it.
 */
public class User {

    private final String id;

    public User(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
