/*
 * Owns the app's push provider objects and routes settings, unread counts and tag updates to the
 * one it treats as active. applyConfig must run first. It builds and initializes a provider for
 * each supported config entry, switches off every registered provider the config does not enable,
 * and picks activeProviderId. Until then getActiveProvider returns null, and the delegating
 * methods do nothing or return defaults. When a provider reports registration, TagSyncCallback
 * starts listening to the notification setting and sends a merged tag set. Unread count changes
 * are rebroadcast locally.
 */
package com.sydania.news.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.sydania.news.R;
import com.sydania.news.App;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.PushConfig;
import com.sydania.news.push.impl.UrbanAirshipProvider;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.util.DeviceInfo;
import com.sydania.news.util.Prefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Push notifications interaction singleton
 */
public class PushManager implements SharedPreferences.OnSharedPreferenceChangeListener, PushListener {

    /**
     * Read from resources during class initialization, so App's context must exist before
     * PushManager is first touched.
     */
    public static final String enableNotificationKey =
            App.getAppContext().getString(R.string.setting_key_enable_notification);

    private static PushManager instance = null;

    /**
     * Maps config provider names to classes that createProvider builds through their public
     * no-argument constructor. The map is filled once, in the static block, with a single entry.
     */
    private static final Map<String, Class<? extends PushProvider>> providerClasses;

    static {
        Map<String, Class<? extends PushProvider>> providers = new HashMap<>();
        // register providers
        providers.put("urbanAirship", UrbanAirshipProvider.class);

        providerClasses = providers;
    }

    private final Context context;

    /**
     * Cleared and refilled only when applyConfig receives a non-null config.
     */
    private final List<PushProvider> activeProviders = new ArrayList<>();

    private String activeProviderId;

    private PushManager(Context context) {
        this.context = context;
    }

    /**
     * Keeps the application context rather than the caller's, so the singleton holds no Activity.
     * Only the first call's context is used.
     */
    public synchronized static PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * An unregistered ID raises IllegalArgumentException; reflection failures surface as the
     * checked exceptions declared here.
     */
    private static PushProvider createProvider(String providerId) throws IllegalAccessException, InstantiationException {
        Class<? extends PushProvider> providerClass = providerClasses.get(providerId);

        if (providerClass == null) {
            throw new IllegalArgumentException("Unregistered push service provider ID: " + providerId);
        }

        return providerClass.newInstance();
    }

    public void applyConfig(PushConfig pushConfig) {
        // we'll disable all providers initially and enable them as configured
        Set<String> disabledProviders = new HashSet<>(providerClasses.keySet());

        // A null config leaves activeProviders untouched, and every registered provider is then
        // created and switched off below.
        final boolean enabled = pushConfig != null;
        String defaultProvider = enabled ? pushConfig.defaultProvider : null;

        if (enabled) {
            activeProviders.clear();
            for (PushConfig.PushProvider providerConfig : pushConfig.providers) {
                // Only this one provider name is accepted; other entries are skipped without
                // error.
                if (!StringUtils.equals(providerConfig.name, "urbanAirship")) {
                    continue;
                }
                PushProvider provider;
                try {
                    provider = createProvider(providerConfig.name);
                } catch (Exception e) {
                    // A provider that cannot be built aborts the whole call, with activeProviders
                    // only partly filled.
                    throw new IllegalArgumentException("Invalid push service pushServiceProvider : " +
                            providerConfig.name, e);
                }


                // Each provider gets its own callback, but every callback acts on whichever
                // provider getActiveProvider returns when registration completes.
                PushProvider.ProviderCallback tagSyncCallback = new TagSyncCallback();

                provider.initialize(context,
                        providerConfig.toMap(),
                        defaultProvider,
                        tagSyncCallback);
                provider.setActive(true);

                provider.setUnreadListener(this);

                activeProviders.add(provider);
                disabledProviders.remove(providerConfig.name);
            }
        }

        // disable other providers
        for (String providerId : disabledProviders) {
            PushProvider provider;
            try {
                provider = createProvider(providerId);
            } catch (Exception e) {
                // A disabled provider that cannot be built is skipped silently, whereas the enable
                // path above throws.
                continue;
            }
            // Disabled providers are still initialized, with null settings, before being switched
            // off.
            provider.initialize(context, null, defaultProvider, new TagSyncCallback());
            provider.setActive(false);
        }

        // With exactly one active provider, its own ID wins over the config's default; otherwise
        // defaultProvider is used. For example, one provider reporting "x" with defaultProvider
        // "y" gives "x". A null config keeps the previous ID.
        if (activeProviders.size() == 1) {
            activeProviderId = activeProviders.get(0).getProviderId();
        } else if (pushConfig != null) {
            activeProviderId = pushConfig.defaultProvider;
        }
    }

    public String getActiveProviderId() {
        return this.activeProviderId;
    }

    public void setActive(boolean enabled) {
        PushProvider activeProvider = getActiveProvider();
        if (activeProvider != null) {
            activeProvider.setActive(enabled);
        }
    }

    /**
     * Linear search by ID. It returns null when nothing matches, including before applyConfig has
     * run.
     */
    public PushProvider getActiveProvider() {
        PushProvider provider = null;
        for (PushProvider potentialProvider : activeProviders) {
            if (potentialProvider.getProviderId().equals(activeProviderId)) {
                provider = potentialProvider;
                break;
            }
        }
        return provider;
    }

    public void setNotificationsEnabled(final boolean enabled) {
        PushProvider activeProvider = getActiveProvider();
        if (activeProvider != null) {
            activeProvider.setNotificationsEnabled(enabled);
        }
    }

    public boolean isActiveProviderReady() {
        PushProvider activeProvider = getActiveProvider();
        return activeProvider != null && activeProvider.isReady();
    }

    @Override
    public void onUnreadCountChanged(int unreadCount) {
        sendUnreadCountBroadcast(unreadCount);
    }

    /**
     * A local broadcast stays inside this app; receivers listen for the "push.UPDATE_UNREAD_COUNT"
     * action and read the "unread_count" extra.
     */
    private void sendUnreadCountBroadcast(int unreadCount) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent("push.UPDATE_UNREAD_COUNT");
        intent.putExtra("unread_count", unreadCount);
        manager.sendBroadcast(intent);
    }

    public int getUnreadCount() {
        PushProvider activeProvider = getActiveProvider();
        // 0 is also the answer when no provider is active.
        return activeProvider != null ? activeProvider.getUnreadCount() : 0;
    }

    /**
     * Checks only that java.net.URL accepts the string, including its protocol; it does not
     * contact the address.
     */
    private static boolean isUrl(String url) {
        boolean result = true;
        try {
            new URL(url);
        } catch (MalformedURLException e) {
            result = false;
        }
        return result;
    }

    public static String getUrlFromIntent(Intent intent) {
        String url = UrbanAirshipProvider.getStoryUrlFromIntent(intent);
        // Gives null when the extracted story URL does not parse.
        return !isUrl(url) ? null : url;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Reacts only to the notification switch and ignores every other preference key.
        if (instance == null || !key.equals(enableNotificationKey)) {
            return;
        }

        // A missing preference counts as enabled, matching the default read at registration.
        setNotificationsEnabled(sharedPreferences.getBoolean(enableNotificationKey, true));
    }

    /**
     * Runs when a provider finishes registering. It applies the saved notification switch, sends
     * the merged tags, and saves the merged tag list for the next run.
     */
    private final class TagSyncCallback implements PushProvider.ProviderCallback {

        @Override
        public void onRegistered() {
            final PushProvider activeProvider = getActiveProvider();
            if (activeProvider != null) {
                SharedPreferences prefs =
                        PreferenceManager.getDefaultSharedPreferences(context);
                boolean value = prefs.getBoolean(enableNotificationKey, true);
                // SharedPreferences keeps listeners keyed by the listener object, so registering
                // the singleton again on later registrations adds no second entry.
                prefs.registerOnSharedPreferenceChangeListener(PushManager.this);
                // Applies the stored switch through setActive, while later changes go through
                // setNotificationsEnabled in onSharedPreferenceChanged.
                activeProvider.setActive(value);

                List<PushConfig.PushTag> oldList;
                String oldJson;
                Type typeToken;
                // The saved list carries each tag's active flag from the previous run, so those
                // flags survive config reloads.
                if (Prefs.hasKey("push_segmentation_tag_list")) {
                    oldJson = Prefs.getString("push_segmentation_tag_list", "");
                    typeToken = new TypeToken<List<PushConfig.PushTag>>() {}.getType();
                    oldList =  new Gson().fromJson(oldJson, typeToken);
                } else {
                    oldList = new ArrayList<>(0);
                }

                AppConfig config = AppConfigManager.getInstance().getConfig();
                // Returning here leaves the provider with no tags set for this registration, and
                // the saved list unchanged.
                if (config == null) {
                    return;
                }

                PushConfig pushConfig = config.pushBehavior;
                if (pushConfig == null) {
                    return;
                }

                List<PushConfig.PushTag> newList = new ArrayList<>();
                // Each config tag keeps its saved copy, matched through PushTag.equals, so the
                // stored active flag wins; a tag new to the config starts active. Saved tags no
                // longer in the config are dropped. For example, config [a, b] with saved [a off,
                // c] gives [a off, b on].
                for (PushConfig.PushTag tag : pushConfig.pushSegmentationTags) {
                    boolean found = false;

                    for (PushConfig.PushTag oldTag : oldList) {
                        if (tag.equals(oldTag)) {
                            newList.add(oldTag);
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        tag.active = true;
                        newList.add(tag);
                    }
                }


                // Sized for the tags in newList plus the two fixed ones; because it is a set, a
                // repeated name is sent once.
                final Set<String> tags = new HashSet<>(newList.size() + 2);

                tags.add("acmenews");
                tags.add("acmenews-" + DeviceInfo.getFrameworkVersion() + "-android");

                boolean closingEnabled = Prefs.getBoolean("closing_push_notification_enabled", true);
                if (closingEnabled) {
                    String organizationString = Prefs.getString("checked_organization", "");

                    if(!TextUtils.isEmpty(organizationString)) {
                        // The preference is comma-separated and not trimmed, so "x,y" adds "x" and
                        // "y", while "x, y" adds "x" and " y".
                        String [] organizations = organizationString.split(",");

                        for(String organization : organizations) {
                            tags.add(organization);
                        }
                    }
                }

                for (PushConfig.PushTag tag : newList) {
                    // Inactive or blank tags are left out of the sent set but are still saved
                    // below with their flag.
                    if (tag.active) {
                        String tagName = tag.tag;
                        if (!TextUtils.isEmpty(tagName)) {
                            tags.add(tagName);
                        }
                    }
                }

                activeProvider.setTags(tags);

                typeToken = new TypeToken<List<PushConfig.PushTag>>() {}.getType();
                // Saved after the tags are sent, including inactive ones, so the next registration
                // can merge against it.
                Prefs.putString("push_segmentation_tag_list", new Gson().toJson(newList, typeToken));
            }
        }
    }
}
