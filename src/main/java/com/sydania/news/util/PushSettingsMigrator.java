/*
 * Copies push settings from the legacy PushNotificationsSettings file into the default preferences
 * through Prefs. migrate first reads a done flag kept in the legacy file. It then copies the
 * enabled switch and, only when that switch is on, turns the tag list into a JSON array of
 * PushConfig.PushTag. Finally it sets the flag, so later calls return at once.
 */
package com.sydania.news.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sydania.news.App;
import com.sydania.news.model.config.PushConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sydania.news.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/** Migrates push notification settings from the legacy format to the current one */
public class PushSettingsMigrator
{
    private static final String SETTINGS_FILE = "PushNotificationsSettings";
    private static final String SETTINGS_CHECKED_KEY = "has_checked_raycom";
    private static final String UA_TAGS_KEY = "ua_tags_config";
    private static final String UA_ENABLED_KEY = "SettingsManager.PushNotificationsEnabled";
    private static final String UA_TAG_ACTIVE_PREFIX = "PushNotificationsTagPrefix_";

    public static void migrate()
    {
        Context context = App.getAppContext();
        SharedPreferences pushSettings = context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
        // The flag is written at the end even when no legacy data exists, so the check runs once.
        if (pushSettings.getBoolean(SETTINGS_CHECKED_KEY, false)) {
            return;
        }
        // Both the enabled switch and the tag list must exist; a file with only one of them
        // migrates nothing.
        boolean hasLegacySettings = pushSettings.contains(UA_ENABLED_KEY) && pushSettings.contains(UA_TAGS_KEY);

        // Migrate the Push Notification Settings
        if (hasLegacySettings) {
            boolean notificationsEnabled = pushSettings.getBoolean(UA_ENABLED_KEY, false);
            String KEY_ENABLE_NOTIFICATION = context.getString(R.string.setting_key_enable_notification);
            Prefs.putBoolean(KEY_ENABLE_NOTIFICATION, notificationsEnabled);

            if (notificationsEnabled) {
                List<PushConfig.PushTag> tags = new ArrayList<>();
                String tagSet = pushSettings.getString(UA_TAGS_KEY, "");
                String[] split = tagSet.split(";");
                // Example: "news;weather" yields two tags whose title equals the tag name. Each is
                // active only if "PushNotificationsTagPrefix_news" or
                // "PushNotificationsTagPrefix_weather" is true in the legacy file.
                for (String each : split) {
                    PushConfig.PushTag tag = new PushConfig.PushTag();
                    tag.tag = each;
                    tag.title = each;
                    tag.active = pushSettings.getBoolean(UA_TAG_ACTIVE_PREFIX + each, false);
                    tags.add(tag);
                }
                Type type = new TypeToken<List<PushConfig.PushTag>>(){}.getType();
                String serialized = new Gson().toJson(tags, type);
                String KEY_PUSH_SEGMENTATION_TAGS = "push_segmentation_tag_list";
                Prefs.putString(KEY_PUSH_SEGMENTATION_TAGS, serialized);
            }
        }
        // Mark as checked
        pushSettings.edit().putBoolean(SETTINGS_CHECKED_KEY, true).apply();
    }
}
