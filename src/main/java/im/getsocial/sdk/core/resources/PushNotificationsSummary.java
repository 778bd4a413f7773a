/*
 * Parses nothing: any summary object is accepted and no state is kept.
 */
package im.getsocial.sdk.core.resources;

import im.getsocial.sdk.core.resource.Resource;

import org.json.JSONObject;

/**
 * The game's push notification settings. Nothing in the SDK reads them yet.
 */
public class PushNotificationsSummary extends Resource {
  @Override
  protected void parse(final JSONObject pushNotificationsSummaryJSON) {
  }
}
