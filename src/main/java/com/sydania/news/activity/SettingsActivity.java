/*
 * Hosts a settings screen whose content is a stack of preference fragments, each created from a
 * class name and swapped into the activity's content area. SettingsActivity keeps a back stack of
 * title and class-name pairs: navigateTo shows a fragment and then pushes it, and onBackPressed
 * pops the current one and shows the one below again, or finishes when none remain.
 * SettingsFragment inflates the main screen from XML and then fills it from the app config, the
 * push manager and stored Prefs values: homepage alert switches, per-topic notification switches,
 * version summaries and contact items. A preference that names a fragment class is routed back
 * through onPreferenceStartFragment, which is how the quiet time screen is opened.
 * QuietTimeFragment keeps its enable switch and its from and to times in step.
 */
package com.sydania.news.activity;

import static com.sydania.news.R.string.*;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.support.v4.util.Pair;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.sydania.news.App;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.BrandCustomization;
import com.sydania.news.model.config.PushConfig;
import com.sydania.news.model.config.conditions.ConditionsLocation;
import com.sydania.news.push.ClosingPushSubscriber;
import com.sydania.news.push.PushManager;
import com.sydania.news.push.PushProvider;
import com.sydania.news.push.WeatherPushHelper;
import com.sydania.news.user.UserManager;
import com.sydania.news.util.ColorUtils;
import com.sydania.news.util.DebugMenu;
import com.sydania.news.util.DeviceInfo;
import com.sydania.news.util.FeedTestHelper;
import com.sydania.news.util.Prefs;
import com.sydania.news.widget.QuietTimePreference;
import com.sydania.news.R;
import com.urbanairship.q;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.lang3.StringUtils;

public class SettingsActivity extends AppCompatActivity implements PreferenceFragment.OnPreferenceStartFragmentCallback {
    // Title and fragment class name of each screen shown, newest on top
    private final Stack<Pair<CharSequence, String>> backStack = new Stack<>();

    /**
     * Tints the bars when the config has a brand customization, then shows the main
     * SettingsFragment as the first entry of the back stack. The stack starts empty, so the first
     * back press on this root entry empties it and finishes the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        BrandCustomization brandCustomization = AppConfigManager.getInstance().getConfig().brandCustomization;
        if (brandCustomization != null) {
            Integer primaryBackgroundColor = brandCustomization.primaryBackgroundColorValue;
            // The action bar gets the brand color unchanged, while the status bar below gets the
            // same color darkened by ColorUtils with a factor of 0.8.
            actionBar.setBackgroundDrawable(new ColorDrawable(primaryBackgroundColor));
            if (DeviceInfo.isLollipopOrLater()) {
                Window win = getWindow();
                // On these releases the window has to draw the system bar backgrounds itself for
                // the status bar color set on the next line to take effect.
                win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                win.setStatusBarColor(ColorUtils.darkenColor(primaryBackgroundColor, 0.8f));
            }
        }
        // The root entry uses the activity's own title, so the action bar shows the activity label
        // until the user moves into a sub-screen.
        navigateTo(getTitle(), SettingsFragment.class.getName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Screen appear and disappear are reported in onStart and onStop, so each visible period
        // produces one matched pair of events.
        AnalyticsTracker.trackScreenAppear("settings");
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsTracker.trackScreenDisappear("settings");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The Up arrow behaves exactly like back, so it steps one fragment back instead of leaving
        // the settings screen at once.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // Example: with the stack [root, quiet time], back pops quiet time, and peek then gives
        // root, which is recreated with its title. The stack stays [root]. The next back press
        // empties the stack and finishes the activity.
        backStack.pop();
        if (backStack.isEmpty()) {
            supportFinishAfterTransition();
        } else {
            Pair<CharSequence, String> data = backStack.peek();
            // showFragment is used here instead of navigateTo, because pushing the peeked entry
            // again would duplicate it on the stack.
            showFragment(data.first, data.second);
        }
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        // Reached when a preference carrying a fragment class name is clicked in a hosted
        // fragment. The new screen takes the clicked preference's title, and returning true tells
        // the framework the activity has handled the switch itself.
        navigateTo(pref.getTitle(), pref.getFragment());
        return true;
    }

    private void navigateTo(CharSequence title, String fragment) {
        // showFragment throws on a bad class name before the push runs, so a failed navigation
        // leaves the back stack unchanged.
        showFragment(title, fragment);
        backStack.push(Pair.create(title, fragment));
    }

    private void showFragment(CharSequence title, String fragment) {
        try {
            // A new instance is built by reflection every time, so a fragment reached again
            // through back starts fresh and runs its onCreate again. This needs a public
            // no-argument constructor, which the static nested fragment classes below provide.
            Fragment prefs = (Fragment)Class.forName(fragment).newInstance();
            getFragmentManager().beginTransaction().replace(android.R.id.content, prefs).commit();
            setTitle(title);
        } catch (Exception e) {
            // Any failure, such as an unknown class, a class that is not a Fragment or a class
            // that cannot be instantiated, is reported as an IllegalArgumentException carrying the
            // name.
            throw new IllegalArgumentException("Invalid fragment name : " + fragment);
        }
    }

    public static class SettingsFragment extends PreferenceFragment {
        /**
         * Maps the string resource id of a preference key to the name of a connect value in the
         * app config. bindSupportItems walks these entries to enable each contact item or disable
         * it.
         */
        private static final Map<Integer, String> configKeysByPref;
        static {
            Map<Integer, String> temp = new HashMap<>();
            temp.put(frn_setting_key_support_call_us, "callUsPhone");
            temp.put(frn_setting_key_support_send_tip, "newsTipEmail");
            temp.put(frn_setting_key_support_share_photo, "sharePhotoEmail");
            temp.put(frn_setting_key_info_about, "aboutUsUrl");
            temp.put(frn_setting_key_info_legal, "privacyPolicyUrl");
            temp.put(frn_setting_key_info_tos, "tosUrl");
            configKeysByPref = Collections.unmodifiableMap(temp);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Every bind step below looks up preferences inflated from this resource, so the
            // inflation must come first or the lookups would find nothing.
            addPreferencesFromResource(R.xml.frn_settings);
            bindAlertPreferences();
            bindNotificationPreferences();
            bindFontSizeSetting();
            bindVersionInfo();
            bindSupportItems();
        }

        private void bindFontSizeSetting() {
            // No font size is stored on this screen. A click opens the system accessibility
            // settings, and returning true marks the click as consumed.
            Preference pref = findPreference(getString(setting_key_font_size));
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                    return true;
                }
            });
        }

        private void bindSupportItems() {
            Activity activity = getActivity();
            AppConfig appConfig = AppConfigManager.getInstance().getConfig();
            // For each mapped item, a missing or empty config value disables the preference.
            // Otherwise a click hands the value to ContactClickListener, which decides by pattern
            // whether to mail, open a page or dial, and passes the preference title along for use
            // as the page title.
            for (Map.Entry<Integer, String> entry : configKeysByPref.entrySet()) {
                String prefKey = getString(entry.getKey());
                String value = appConfig.getConnectValue(entry.getValue());
                Preference pref = findPreference(prefKey);
                // TextUtils.isEmpty treats null and "" alike, so a key absent from the config
                // disables the item just as an empty value does.
                if (TextUtils.isEmpty(value)) {
                    pref.setEnabled(false);
                } else {
                    pref.setEnabled(true);
                    pref.setOnPreferenceClickListener(new ContactClickListener(pref.getTitle().toString(), value));
                }
            }
            // The bug report item is bound on its own because its listener builds a prefilled
            // report instead of a plain contact action.
            Preference pref = findPreference(getString(frn_setting_key_support_report_bug));
            String email = appConfig.getConnectValue("bugReportEmail");
            if (TextUtils.isEmpty(email)) {
                pref.setEnabled(false);
            } else {
                pref.setEnabled(true);
                pref.setOnPreferenceClickListener(new EmailClickListener(email));
            }

            // The debug and test items are appended to the info category only when this resource
            // boolean is true, and each one is built with the activity as its context.
            boolean enableDebugFeatures = getResources().getBoolean(R.bool.enable_debug_features);
            if (enableDebugFeatures) {
                String prefInfo = getString(frn_setting_key_info);
                PreferenceCategory info = (PreferenceCategory)findPreference(prefInfo);
                info.addPreference(DebugMenu.createUserIdPreference(activity));
                info.addPreference(DebugMenu.createAffiliateIdPreference(activity));
                info.addPreference(DebugMenu.createCrashPreference(activity));
                info.addPreference(FeedTestHelper.createTestPreference(activity));
            }
        }

        private void bindVersionInfo() {
            Context context = getActivity();
            PreferenceManager preferenceManager = getPreferenceManager();
            Preference appVersion = preferenceManager.findPreference(getString(frn_setting_key_info_app_version));
            try {
                // Example: a versionName of "2.3.1" with a versionCode of 45 gives the summary
                // "2.3.1 (45)". If the lookup of this app's own package fails, the summary is left
                // as the XML set it.
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String appVersionName = String.format("%s (%d)", pInfo.versionName, pInfo.versionCode);
                appVersion.setSummary(appVersionName);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            Preference frameworkVersion = preferenceManager.findPreference(getString(frn_setting_key_info_frankly_version));
            // Two string resources are joined in the same "name (code)" form.
            String frameworkVersionName = String.format("%s (%s)", context.getString(R.string.framework_version), context.getString(R.string.frn_version_code));
            frameworkVersion.setSummary(frameworkVersionName);
        }

        /**
         * The homepage alerts category is filled at runtime with one switch for each feature the
         * config turns on. haveChild records whether any switch was added, so that an empty
         * category can be removed at the end.
         */
        private void bindAlertPreferences() {
            Activity activity = getActivity();
            boolean haveChild = false;
            PreferenceCategory homepage = (PreferenceCategory)getPreferenceManager().findPreference(getString(frn_setting_key_homepage_alerts));
            if (AppConfigManager.getInstance().getConfig().shouldShowWeatherAlert()) {
                SwitchPreference severeWeatherAlertPreference = new SwitchPreference(activity);
                severeWeatherAlertPreference.setTitle(getString(frn_severe_weather_settings));
                // These switches get no key, so they are not persisted by the framework. What they
                // show comes from this default, which is read from Prefs with true as the fallback
                // each time the screen is built. The listener writes every change back to Prefs,
                // so the next build shows it.
                severeWeatherAlertPreference.setDefaultValue(Prefs.getBoolean("severe_weather_homepage_alerts", true));
                severeWeatherAlertPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The stored value is the new switch state, and returning true lets the
                        // switch flip.
                        if ((boolean)newValue) {
                            Prefs.putBoolean("severe_weather_homepage_alerts", true);
                        } else {
                            Prefs.putBoolean("severe_weather_homepage_alerts", false);
                        }
                        return true;
                    }
                });
                homepage.addPreference(severeWeatherAlertPreference);
                haveChild = true;
            }
            if (AppConfigManager.getInstance().getConfig().hasClosingSection()) {
                SwitchPreference closingsAlertPreference = new SwitchPreference(activity);
                closingsAlertPreference.setTitle(getString(frn_closings_settings));
                closingsAlertPreference.setDefaultValue(Prefs.getBoolean("closings_homepage_alerts", true));
                closingsAlertPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        if ((boolean)newValue) {
                            Prefs.putBoolean("closings_homepage_alerts", true);
                        } else {
                            Prefs.putBoolean("closings_homepage_alerts", false);
                        }
                        return true;
                    }
                });
                homepage.addPreference(closingsAlertPreference);
                haveChild = true;
            }
            if (!haveChild) {
                // With neither feature configured, the whole category is removed so that no empty
                // heading is shown.
                getPreferenceScreen().removePreference(homepage);
            }
        }

        private void bindNotificationPreferences() {
            final Activity activity = getActivity();
            PreferenceCategory notificationCategory = (PreferenceCategory)getPreferenceManager().findPreference(getString(frn_setting_key_notifications));
            final PushManager pushManager = PushManager.getInstance(activity);
            final PushProvider provider = pushManager.getActiveProvider();
            // Without an active provider the whole category is disabled, and both later blocks are
            // skipped, since each of them tests the provider for null.
            notificationCategory.setEnabled(provider != null);

            Preference activePreference = notificationCategory.findPreference(getString(setting_key_enable_notification));
            // The master switch turns push on or off through the push manager and reports the
            // change. Its key is what every topic switch and the quiet time entry depend on.
            activePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean enabled = (boolean)newValue;
                    pushManager.setActive(enabled);
                    AnalyticsTracker.trackUpdateSettings(getString(frn_notifications), preference.getTitle().toString(), enabled);
                    return true;
                }
            });

            // Topic switches are built only when the provider reports that push is enabled and the
            // config carries segmentation tags.
            if (provider != null && provider.isPushEnabled()) {
                Set<String> enabledTags = provider.getTags();
                String activePreferenceKey = getString(setting_key_enable_notification);
                final AppConfig appConfig = AppConfigManager.getInstance().getConfig();
                final PushConfig pushConfig = appConfig.pushBehavior;
                if (pushConfig != null && pushConfig.pushSegmentationTags != null) {
                    // The config's tags are copied into a new list, so that adding the closings
                    // and weather entries does not change the config itself.
                    List<PushConfig.PushTag> topicsData = new ArrayList<>();
                    topicsData.addAll(pushConfig.pushSegmentationTags);
                    final String checkedOrganization = Prefs.getString("checked_organization", "");
                    // The stored organizations are one comma-separated string, so "a,b" splits
                    // into {"a","b"}. When the string is empty, no closings entry is added below.
                    final String[] organizations = checkedOrganization.split(",");
                    final String closingsTitle = getString(frn_closings);
                    if (!TextUtils.isEmpty(checkedOrganization)) {
                        PushConfig.PushTag subscribeClose = new PushConfig.PushTag();
                        subscribeClose.title = closingsTitle;
                        // A null tag marks this entry as the closings entry, and the default-value
                        // check below tests for it.
                        subscribeClose.tag = null;
                        topicsData.add(subscribeClose);
                    }
                    final String severeWeatherTitle = getString(frn_severe_weather);
                    ConditionsLocation location = appConfig.getSelectedLocation();
                    // A weather entry is added only when the config has weather conditions and the
                    // selected location has a non-empty postal code, which becomes the entry's
                    // tag.
                    if (appConfig.hasWeatherConditions() && location != null) {
                        String postalCode = location.postalCode;
                        if (!TextUtils.isEmpty(postalCode)) {
                            PushConfig.PushTag subscribeWeather = new PushConfig.PushTag();
                            subscribeWeather.title = severeWeatherTitle;
                            subscribeWeather.tag = postalCode;
                            topicsData.add(subscribeWeather);
                        }
                    }
                    for (final PushConfig.PushTag topicData : topicsData) {
                        final String title = topicData.title;
                        final String tag = topicData.tag;
                        Preference tagPreference = new SwitchPreference(activity);
                        tagPreference.setTitle(title);
                        // Defaults differ by kind. The closings and severe weather entries read
                        // their own Prefs flags, with true as the fallback. A plain config topic
                        // starts on exactly when the provider's current tag set contains its tag.
                        if (StringUtils.equals(title, closingsTitle) && tag == null) {
                            tagPreference.setDefaultValue(Prefs.getBoolean("closing_push_notification_enabled", true));
                        } else if (StringUtils.equals(title, severeWeatherTitle)) {
                            tagPreference.setDefaultValue(Prefs.getBoolean("severe_weather_push_notification_enabled", true));
                        } else {
                            tagPreference.setDefaultValue(enabledTags.contains(tag));
                        }
                        tagPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                            @Override
                            public boolean onPreferenceChange(Preference preference, Object newValue) {
                                boolean enabled = (boolean)newValue;
                                AnalyticsTracker.trackUpdateSettings(getString(frn_notifications), preference.getTitle().toString(), enabled);

                                // The branch is chosen by title. For closings, the captured
                                // organizations are subscribed, and only a successful subscription
                                // records the flag and adds each organization as a provider tag. A
                                // failure writes nothing. The switch itself already shows the new
                                // state, because the listener returns true at once.
                                if (enabled) {
                                    if (StringUtils.equals(title, closingsTitle)) {
                                        ClosingPushSubscriber.subscribe(Arrays.asList(organizations), new ClosingPushSubscriber.ClosingPushListener() {
                                            @Override
                                            public void onSuccess() {
                                                Prefs.putBoolean("closing_push_notification_enabled", true);
                                                for (String organization : organizations) {
                                                    provider.addTag(organization);
                                                }
                                            }

                                            @Override
                                            public void onFailure() {
                                            }
                                        });
                                    } else if (StringUtils.equals(title, severeWeatherTitle)) {
                                        // The stored weather flag is written first.
                                        // WeatherPushHelper.fetchPostalCode is then called only
                                        // when the current config still has weather conditions.
                                        Prefs.putBoolean("severe_weather_push_notification_enabled", true);
                                        if (AppConfigManager.getInstance().getConfig().hasWeatherConditions()) {
                                            WeatherPushHelper.fetchPostalCode();
                                        }
                                    } else {
                                        // A plain topic maps directly to its provider tag.
                                        provider.addTag(tag);
                                    }
                                } else {
                                    if (StringUtils.equals(title, closingsTitle)) {
                                        // Disabling mirrors enabling. On success, the flag is
                                        // cleared and the same organizations captured when the
                                        // screen was built are removed as tags.
                                        ClosingPushSubscriber.unsubscribe(new ClosingPushSubscriber.ClosingPushListener() {
                                            @Override
                                            public void onSuccess() {
                                                Prefs.putBoolean("closing_push_notification_enabled", false);
                                                for (String organization : organizations) {
                                                    provider.removeTag(organization);
                                                }
                                            }

                                            @Override
                                            public void onFailure() {
                                            }
                                        });
                                    } else if (StringUtils.equals(title, severeWeatherTitle)) {
                                        Prefs.putBoolean("severe_weather_push_notification_enabled", false);
                                        if (AppConfigManager.getInstance().getConfig().hasWeatherConditions()) {
                                            WeatherPushHelper.refreshSubscriptions(true);
                                        }
                                    } else {
                                        provider.removeTag(tag);
                                    }
                                }
                                return true;
                            }
                        });
                        // Each topic switch depends on the master switch, so it is disabled while
                        // notifications are off.
                        notificationCategory.addPreference(tagPreference);
                        tagPreference.setDependency(activePreferenceKey);
                    }
                }
            }
            // The quiet time entry is added only for a provider that reports itself as silent, and
            // it too depends on the master switch.
            if (provider != null && provider.isSilent()) {
                PreferenceScreen subscreen = getPreferenceManager().createPreferenceScreen(activity);
                subscreen.setTitle(getString(frn_quiet_time_title));
                subscreen.setDependency(getString(setting_key_enable_notification));
                QuietTimeFragment fragment = new QuietTimeFragment();
                // Only the class name is used. A click goes through the activity's
                // onPreferenceStartFragment, which builds its own QuietTimeFragment by reflection
                // and pushes it.
                subscreen.setFragment(fragment.getClass().getName());
                notificationCategory.addPreference(subscreen);
            }
        }

        private class ContactClickListener implements Preference.OnPreferenceClickListener {
            private final String title;
            private final String contact;

            private ContactClickListener(String title, String contact) {
                this.title = title;
                this.contact = contact;
            }

            @Override
            public boolean onPreferenceClick(Preference preference) {
                boolean handled = false;
                Activity activity = getActivity();
                // Patterns are tried in the order email, web URL, phone, so a value that looks
                // like an email is never treated as a URL. If none matches, the click returns
                // false and nothing is started.
                if (Patterns.EMAIL_ADDRESS.matcher(contact).matches()) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    // The mail is addressed through a mailto URI, and the subject is the clicked
                    // preference's title.
                    intent.setData(Uri.parse("mailto:" + contact));
                    intent.putExtra(Intent.EXTRA_SUBJECT, preference.getTitle());
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activity, getString(frn_error_no_email_client), Toast.LENGTH_SHORT).show();
                    }
                    handled = true;
                } else if (Patterns.WEB_URL.matcher(contact).matches()) {
                    // The page opens in the app's WebActivity, titled with the title captured at
                    // bind time.
                    Intent intent = WebActivity.newIntent(activity, title, contact, false);
                    startActivity(intent);
                    handled = true;
                } else if (Patterns.PHONE.matcher(contact).matches()) {
                    try {
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call. Building the URI from parts keeps characters in the
                        // number from being read as URI syntax.
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", contact, null)));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activity, R.string.frn_error_message_unable_to_call, Toast.LENGTH_SHORT).show();
                    }
                    handled = true;
                }
                return handled;
            }
        }

        private class EmailClickListener implements Preference.OnPreferenceClickListener {
            private final String email;

            public EmailClickListener(String email) {
                this.email = email;
            }

            @Override
            public boolean onPreferenceClick(Preference preference) {
                boolean handled = false;
                // A value that does not match the email pattern makes the click return false
                // without starting anything.
                if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    final Activity activity = getActivity();
                    final Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:" + email));
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(frn_message_bug_report, DeviceInfo.getAppName()));

                    // The user lookup runs on a background thread, while onPostExecute runs on the
                    // main thread, where the chooser can be started.
                    new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            String userId = null;
                            UserManager userManager = UserManager.getInstance(activity);
                            try {
                                // An IOException leaves userId null, and the report is then sent
                                // with the subject only.
                                userId = userManager.getUser().getId();
                            } catch (IOException ignored) {
                            }
                            return userId;
                        }

                        @Override
                        protected void onPostExecute(String userId) {
                            // The report body is added only when a user id was obtained. It fills
                            // the resource template with the id, the app and device details and
                            // the push token.
                            if (!TextUtils.isEmpty(userId)) {
                                PushProvider provider = PushManager.getInstance(activity).getActiveProvider();
                                // An empty string stands in for the token when no push provider is
                                // active.
                                String pushTokenOrError = provider != null ? provider.getToken() : "";
                                String bugReportBody = getString(frn_report_bug_body,
                                                                 userId,
                                                                 DeviceInfo.getAppName(),
                                                                 DeviceInfo.getAppVersionName(),
                                                                 DeviceInfo.getFrameworkVersion(),
                                                                 DeviceInfo.getDeviceModel(),
                                                                 DeviceInfo.getOsVersion(),
                                                                 pushTokenOrError);
                                intent.putExtra(Intent.EXTRA_TEXT, bugReportBody);
                            }
                            try {
                                // The chooser lets the user pick among the apps that can send the
                                // mail. The intent built before the task started is reused here
                                // through the captured final variable.
                                startActivity(Intent.createChooser(intent, getString(frn_send_email)));
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(activity, getString(frn_error_no_email_client), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.execute();
                    handled = true;
                }
                return handled;
            }
        }
    }

    public static class CaptionFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Loads its preferences from XML only and binds no listeners.
            addPreferencesFromResource(R.xml.frn_settings_caption);
        }
    }

    public static class QuietTimeFragment extends PreferenceFragment {
        /**
         * Both keys are resolved through the application context once, when the class is first
         * loaded, and are then shared by the listeners below.
         */
        private static final String QUIET_TIME_FROM_KEY = App.getAppContext().getResources().getString(R.string.frn_setting_key_quiet_time_from);
        private static final String QUIET_TIME_TO_KEY = App.getAppContext().getResources().getString(R.string.frn_setting_key_quiet_time_to);

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.frn_settings_quiet_time);
            String quietTimeEnableKey = getString(R.string.frn_setting_key_enable_quiet_time);
            // Turning quiet time on first saves the stored window, or the defaults when none is
            // stored. Turning it off only passes the flag on and leaves the stored times as they
            // are.
            findPreference(quietTimeEnableKey).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean enabled = (boolean)newValue;
                    if (enabled) {
                        long quietTimeFrom = Prefs.getLong(QUIET_TIME_FROM_KEY, QuietTimePreference.getDefaultStartMillis());
                        long quietTimeTo = Prefs.getLong(QUIET_TIME_TO_KEY, QuietTimePreference.getDefaultEndMillis());
                        saveQuietTime(quietTimeFrom, quietTimeTo);
                    }
                    q.a().p().b(enabled);
                    return true;
                }
            });

            String quietTimeFromKey = getString(R.string.frn_setting_key_quiet_time_from);
            QuietTimePreference quietTimeFromPref = (QuietTimePreference)findPreference(quietTimeFromKey);
            quietTimeFromPref.restoreTime(QuietTimePreference.getDefaultStartMillis());
            quietTimeFromPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Example: choosing a start equal to the stored end, such as both at the same
                    // minute in millis, shows a toast and returns false, so the preference rejects
                    // the change. Any other start is saved together with the stored end.
                    long from = (long)newValue;
                    // The other end of the window is read from Prefs under its key, falling back
                    // to the default end time.
                    long to = Prefs.getLong(QUIET_TIME_TO_KEY, QuietTimePreference.getDefaultEndMillis());
                    boolean timeHasChanged = (from != to);
                    if (timeHasChanged) {
                        saveQuietTime(from, to);
                    } else {
                        Toast.makeText(App.getAppContext(), getString(R.string.frn_alert_quiet_time), Toast.LENGTH_SHORT).show();
                    }
                    return timeHasChanged;
                }
            });

            String quietTimeToKey = getString(R.string.frn_setting_key_quiet_time_to);
            QuietTimePreference quietTimeToPref = (QuietTimePreference)findPreference(quietTimeToKey);
            quietTimeToPref.restoreTime(QuietTimePreference.getDefaultEndMillis());
            quietTimeToPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    long to = (long)newValue;
                    // Mirrors the start listener: the stored start, or the default start, is
                    // paired with the new end, and an empty window is refused in the same way.
                    long from = Prefs.getLong(QUIET_TIME_FROM_KEY, QuietTimePreference.getDefaultStartMillis());
                    boolean timeHasChanged = (from != to);
                    if (timeHasChanged) {
                        saveQuietTime(from, to);
                    } else {
                        Toast.makeText(App.getAppContext(), getString(R.string.frn_alert_quiet_time), Toast.LENGTH_SHORT).show();
                    }
                    return timeHasChanged;
                }
            });
        }

        private void saveQuietTime(long from, long to) {
            // The millisecond values are wrapped as Date objects before being handed on.
            q.a().p().a(new Date(from), new Date(to));
        }
    }
}
