package com.sydania.news.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.sydania.news.model.User;
import com.sydania.news.user.identify.IdentifyRequest;
import com.sydania.news.util.Prefs;

import java.io.IOException;
import java.util.UUID;

/**
 * Handles User management.
 *
 * This class acts as an interface to the rest of application for getting information about the current User.
 * It connects to the user service to get it's ID and any other relevant data to the rest of application.
 *
 */
public class UserManager {

    /**
     * Process-wide singleton. The first caller's context decides which application context it
     * keeps.
     */
    private static UserManager instance;

    private final UserApiClient identifyClient;
    private final Context context;
    private User currentUser;
    private boolean isNewUser = false;

    /**
     * Creates a new instance using the application context.
     */
    private UserManager(Context context) {
        // Keeps the application context so the singleton never holds on to an activity.
        this.context = context.getApplicationContext();
        identifyClient = UserApiClient.getInstance();
        // When a user id is already stored, getUser returns it without contacting the user
        // service.
        currentUser = loadStoredUser();
    }

    public synchronized static UserManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserManager(context);
        }
        return instance;
    }

    /**
     * Generates a random ID string used to uniquely identify a device.
     */
    private String generateLocalId() {
        return UUID.randomUUID().toString();
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(
                UserManager.class.getSimpleName()+"Preferences",
                Context.MODE_PRIVATE);
    }

    /**
     * Gets the User.
     * If no user is known yet, its ID is requested from the user service and stored.
     */
    public synchronized User getUser() throws IOException {
        // Get or create the User
        if(currentUser == null) {
            // Synchronized, so concurrent callers send a single identify request. The local id is
            // created and saved before the request, so a failed request reuses the same device id
            // on the next try.
            IdentifyRequest.Network networkData = new IdentifyRequest.Network();
            networkData.setAnonymousDevice(getOrCreateLocalId());

            IdentifyRequest identifyRequest = new IdentifyRequest();
            identifyRequest.setNetwork(networkData);

            IdentifyRequest identifyResponse = identifyClient.identify(identifyRequest);

            // The user is cached and saved only after identify returns. An IOException leaves
            // currentUser null, so the next call tries again.
            String userId = identifyResponse.getUserId();
            currentUser = new User(userId);
            // Stored through Prefs under "user_id", which loadStoredUser reads. The local id lives
            // in this class's own preferences file instead.
            saveUserId(userId);
        }

        return currentUser;
    }

    private boolean hasStoredLocalId() {
        return getPrefs().contains("com.sydania.news.LocalId");
    }

    /**
     * Returns the stored local ID. If none is stored, a new one is generated and stored,
     * and the isNewUser flag is set.
     * @return localId The application local ID of user's device
     */
    private String getOrCreateLocalId() {
        String localId = null;
        if(hasStoredLocalId()) {
            localId = getPrefs().getString("com.sydania.news.LocalId", null);
        }
        else {
            isNewUser = true;
            localId = generateLocalId();
            saveLocalId(localId);
        }
        return localId;
    }

    /**
     * Persists a newly generated device ID to device storage
     * @param localId The device ID that has been newly generated
     */
    private void saveLocalId(String localId) {
        // This is the same file getPrefs() opens. apply() writes to disk asynchronously, but later
        // reads in the process see the value at once.
        SharedPreferences prefs = context.getSharedPreferences(
                UserManager.class.getSimpleName() + "Preferences",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("com.sydania.news.LocalId", localId);
        prefsEditor.apply();
    }

    /**
     * Saves the user identifier.
     *
     * @param id    The user id.
     */
    private void saveUserId(String id) {
        Prefs.putString("user_id", id);
    }

    /**
     * Loads from disk the stored User data.
     */
    private User loadStoredUser() {
        User user = null;

        if (Prefs.hasKey("user_id")) {
            String id = Prefs.getString("user_id", null);
            user = new User(id);
        }

        return user;
    }

}
