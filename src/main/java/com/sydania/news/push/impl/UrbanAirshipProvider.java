/*
 * Adapts the Airship push library to the app's PushProvider interface. initialize builds a
 * configuration from the supplied appKey, appSecret and gcmSender when the provider id is
 * "urbanAirship", and from fixed keys otherwise. It then stores the q object passed to its
 * callback; setActive and isReady read that object, and pushEnabled carries any earlier request.
 * The tag methods write the tag set back and mirror each change as an active flag in a JSON list
 * kept in Prefs. Static helpers pull a validated story URL from inbox messages or launch intents,
 * and the inner listener passes unread counts to registered PushListeners.
 */
package com.sydania.news.push.impl;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sydania.news.R;
import com.sydania.news.push.PushListener;
import com.sydania.news.push.PushProvider;
import com.sydania.news.model.config.PushConfig;
import com.sydania.news.util.ColorUtils;
import com.sydania.news.util.DeviceInfo;
import com.sydania.news.util.Prefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.urbanairship.actions.l;
import com.urbanairship.actions.n;
import com.urbanairship.actions.o;
import com.urbanairship.actions.s;
import com.urbanairship.c_2;
import com.urbanairship.q;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class UrbanAirshipProvider implements PushProvider
{

  /**
   * The shown code only ever adds listeners, so registering the same listener twice makes it
   * receive each count twice.
   */
  private List<PushListener> listeners = new ArrayList<>();
  /**
   * Stays null until the callback passed to q.a in initialize runs, which is why setActive and
   * isReady test for null.
   */
  private q airship = null;
  /**
   * Keeps the last requested state, so a setActive call made before the callback runs is applied
   * once it does.
   */
  private boolean pushEnabled = true;

  @Override
  public String getProviderId() {
    return "urbanAirship";
  }

  @Override
  public void initialize(Context context, Map<String, String> parameters, String providerId, final ProviderCallback callback) {
    final Application application = (Application) context.getApplicationContext();

    // Without Urban Airship parameters, fall back to dummy keys
    c_2 config;
    // Configured keys are used only with a non-null map and this provider's id. A key absent from
    // the map passes null into the builder.
    if (parameters != null && StringUtils.equals(providerId, "urbanAirship")) {
      config = new c_2.a_2()
                     .a(parameters.get("appKey"))
                     .b(parameters.get("appSecret"))
                     .h(parameters.get("gcmSender"))
                     .a(true)
                     .a();
    }
    else {
      config = new c_2.a_2().a("1234").b("1234").a(true).a();
    }

    q.b();
    q.a(application, config, new q.a_2()
    {
      @Override
      public void a(q airship)
      {
        UrbanAirshipProvider.this.airship = airship;

        com.urbanairship.push.a.b_2 builder = new com.urbanairship.push.a.b_2(application);
        builder.a(getIconResId());
        // Pre-Lollipop devices get 0 instead of the primary color, the same version split
        // getIconResId uses for the icon.
        if (DeviceInfo.isLollipopOrLater()) {
          builder.b(ColorUtils.getPrimaryColor());
        }
        else {
          builder.b(0);
        }
        airship.p().a(builder);
        // Applies whatever state setActive recorded before the airship field was set.
        airship.p().a(pushEnabled);
        airship.q().a(new InboxUpdateListener());

        unregisterActions();
        if (callback != null) {
          callback.onRegistered();
        }
      }
    });
  }

  private int getIconResId() {
    if (DeviceInfo.isLollipopOrLater()) {
      return R.drawable.ic_notification;
    }
    else {
      return R.drawable.client_ic_launcher;
    }
  }

  @Override
  public void setActive(boolean state) {
    this.pushEnabled = state;
    if (this.airship != null) {
      this.airship.p().a(state);
    }
  }

  @Override
  public boolean isReady()
  {
    return airship != null && airship.p().d();
  }

  @Override
  public void setNotificationsEnabled(boolean enabled) {
    setActive(enabled);
  }

  @Override
  public boolean supportsUnreadCount()
  {
    return true;
  }

  @Override
  public int getUnreadCount() {
    return q.a().q().f();
  }

  @Override
  public void setUnreadListener(PushListener listener) {
    listeners.add(listener);
  }

  @Override
  public boolean isPushEnabled()
  {
    return true;
  }

  @Override
  public boolean isSilent()
  {
    return true;
  }

  @Override
  public Set<String> getTags()
  {
    return q.a().p().k();
  }

  @Override
  public void addTag(String tagName)
  {
    // The tag joins the existing tags, and the whole set is written back.
    Set<String> tags = getTags();
    // Adding a tag that is already present leaves the set unchanged, but the set is still written
    // back and the stored entry is still marked active.
    tags.add(tagName);
    q.a().p().a(tags);

    // Update preferences
    String jsonString = Prefs.getString("push_segmentation_tag_list", "");
    // The anonymous TypeToken subclass keeps the generic element type, so Gson builds PushTag
    // objects rather than maps.
    Type listType = new TypeToken<List<PushConfig.PushTag>>(){}.getType();
    List<PushConfig.PushTag> tagList = new Gson().fromJson(jsonString, listType);
    // Gson returns null for the empty default string, so a missing preference becomes an empty
    // list and "[]" is written back.
    if (tagList == null) tagList = new ArrayList<>();
    // Only the first stored entry with the same tag is marked active. A tag missing from the
    // stored list is not added to it.
    for (PushConfig.PushTag tag : tagList) {
      if (tag.tag.equals(tagName)) {
        tag.active = true;
        break;
      }
    }
    Prefs.putString("push_segmentation_tag_list", new Gson().toJson(tagList, listType));
  }

  @Override
  public void removeTag(String tagName)
  {
    // Mirror of addTag: drops the tag and marks the first matching stored entry inactive.
    Set<String> tags = getTags();
    // Removing a tag that is absent still writes the unchanged set back.
    tags.remove(tagName);
    q.a().p().a(tags);

    // Update preferences
    String jsonString = Prefs.getString("push_segmentation_tag_list", "");
    Type listType = new TypeToken<List<PushConfig.PushTag>>(){}.getType();
    List<PushConfig.PushTag> tagList = new Gson().fromJson(jsonString, listType);
    if (tagList == null) tagList = new ArrayList<>();
    for (PushConfig.PushTag tag : tagList) {
      if (tag.tag.equals(tagName)) {
        tag.active = false;
        break;
      }
    }
    Prefs.putString("push_segmentation_tag_list", new Gson().toJson(tagList, listType));
  }

  @Override
  public void setTags(Set<String> tags)
  {
    q.a().p().a(tags);
  }

  @Override
  public String getToken()
  {
    return q.a().p().v();
  }

  /**
   * For VIEW_RICH_PUSH_MESSAGE the inbox message id is the scheme-specific part of the intent's
   * data URI. A push opened through UAirshipPushIntentReceiver carries its payload as extras, its
   * message already removed from the inbox. Any other intent gives null.
   */
  public static String getStoryUrlFromIntent(Intent intent) {
    String url = null;
    if ("com.urbanairship.VIEW_RICH_PUSH_MESSAGE".equals(intent.getAction())) {
      String inboxMessageId = intent.getData().getSchemeSpecificPart();
      url = getStoryUrl(q.a().q().b(inboxMessageId));
    } else if (intent.getBooleanExtra("push_intent", false)) {
      url = intent.getStringExtra("story_url");
    }
    return url;
  }

  public static String getStoryUrl(com.urbanairship.richpush.c_2 message) {
    String url = null;
    if (message != null) {
      Bundle bundle = message.h();
      String candidate = bundle.getString("story_url");
      // An empty or missing story_url falls back to the listing field. The fallback is also
      // checked below.
      if (TextUtils.isEmpty(candidate)) {
        candidate = bundle.getString("com.urbanairship.listing.field2");
      }
      try {
        // The URL object is discarded. A candidate that does not parse, such as the relative path
        // "/story/1" which has no scheme, leaves url null.
        new URL(candidate); // Only validate
        url = candidate;
      }
      catch (MalformedURLException e) {
        // Not a valid URL; leave it null
      }
    }

    return url;
  }

  private class InboxUpdateListener implements com.urbanairship.richpush.b_2.b_3
  {
    @Override
    public void a()
    {
      // Get the latest count
      int unreadCount = getUnreadCount();
      for (PushListener listener : listeners) {
        listener.onUnreadCountChanged(unreadCount);
      }
    }
  }

  public static void registerActions() {
    // Each action is registered under a long name and a short caret alias. unregisterActions
    // passes the same eight names, so the two lists have to change together.
    q.a().w().a(new o(), "open_external_url_action");
    q.a().w().a(new o(), "^u");
    q.a().w().a(new l(), "deep_link_action");
    q.a().w().a(new l(), "^d");
    q.a().w().a(new n(), "landing_page_action");
    q.a().w().a(new n(), "^p");
    q.a().w().a(new s(), "share_action");
    q.a().w().a(new s(), "^s");
  }

  public static void unregisterActions() {
    q.a().w().b("deep_link_action");
    q.a().w().b("^d");
    q.a().w().b("open_external_url_action");
    q.a().w().b("^u");
    q.a().w().b("landing_page_action");
    q.a().w().b("^p");
    q.a().w().b("share_action");
    q.a().w().b("^s");
  }
}
