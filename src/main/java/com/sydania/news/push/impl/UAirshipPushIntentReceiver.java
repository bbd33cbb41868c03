/*
 * Passes push broadcasts to the AirshipReceiver base class only while PushManager reports
 * "urbanAirship" as the active provider. Two of its overridden callbacks record analytics. Each
 * reads the category, thumbnail and story URL from the inbox message that matches the push's id.
 * The boolean callback also starts LauncherActivity with the push payload as extras. It adds a
 * push_intent flag so that UrbanAirshipProvider.getStoryUrlFromIntent can read the story URL back
 * from that intent.
 */
package com.sydania.news.push.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sydania.news.activity.LauncherActivity;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.push.PushManager;
import com.urbanairship.AirshipReceiver;
import com.urbanairship.push.PushMessage;
import com.urbanairship.q;

import java.util.Collections;
import java.util.Set;

public class UAirshipPushIntentReceiver extends AirshipReceiver
{
  private static final String TAG = UAirshipPushIntentReceiver.class.getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent)
  {
    PushManager mgr = PushManager.getInstance(context);
    // Broadcasts that arrive while another provider is active stop here, so the base class never
    // sees them.
    if ("urbanAirship".equals(mgr.getActiveProviderId())) {
      super.onReceive(context, intent);
    }
  }

  @Override
  protected void a(Context context, String channelId)
  {
  }

  @Override
  protected void a(Context context)
  {
  }

  @Override
  protected void a(Context context, PushMessage message, boolean notificationPosted)
  {
    super.a(context, message, notificationPosted);

    // Both values default to "unknown" so the tracker always gets something when no inbox message
    // matches. A matching message whose story URL fails validation sets url to null instead.
    String category = "unknown";
    String url = "unknown";
    com.urbanairship.richpush.b_2 inbox = q.a().q();
    com.urbanairship.richpush.c_2 rpMessage = inbox.b(message.d());
    if (rpMessage != null) {
      Bundle bundle = rpMessage.h();
      category = bundle.getString("category", "unknown");
      url = UrbanAirshipProvider.getStoryUrl(rpMessage);
    }
    AnalyticsTracker.trackReceiveNotification(category, url);
  }

  @Override
  protected boolean a(Context context, AirshipReceiver.b_2 notificationInfo)
  {
    PushMessage pushMessage = notificationInfo.a();

    String category = "unknown";
    // thumbUrl stays null when no message matches, which selects the story event below rather than
    // the video one.
    String thumbUrl = null;
    String url = "unknown";

    com.urbanairship.richpush.b_2 inbox = q.a().q();
    com.urbanairship.richpush.c_2 rpMessage = inbox.b(pushMessage.d());
    if (rpMessage != null) {
      Bundle bundle = rpMessage.h();
      category = bundle.getString("category", "unknown");
      thumbUrl = bundle.getString("thumb_url");
      url = UrbanAirshipProvider.getStoryUrl(rpMessage);

      // Remove the message from the inbox
      Set<String> messageIdSet = Collections.singleton(rpMessage.a());
      inbox.a(messageIdSet);
    }

    // A thumb_url extra marks the push as video and records trackSelectVideoDefault. Without it, a
    // story select is recorded with "internal_native" and "tap".
    if (thumbUrl == null) {
      AnalyticsTracker.trackSelectStoryDefault("notification",
          "internal_native", category, url, "tap");
    }
    else {
      AnalyticsTracker.trackSelectVideoDefault("notification", category, url);
    }

    Intent subIntent = new Intent(context, LauncherActivity.class);
    // CLEAR_TOP with SINGLE_TOP reuses a running LauncherActivity instead of stacking a new one.
    // NEW_TASK is required because the context here is not an Activity.
    subIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    // getStoryUrlFromIntent checks this flag before it reads story_url from the extras.
    subIntent.putExtra("push_intent", true);

    // Pass the push payload on to the launcher
    subIntent.putExtras(pushMessage.h());

    context.startActivity(subIntent);

    return true;
  }

  @Override
  protected void b(Context context, AirshipReceiver.b_2 notificationInfo)
  {
    super.b(context, notificationInfo);
  }
}
