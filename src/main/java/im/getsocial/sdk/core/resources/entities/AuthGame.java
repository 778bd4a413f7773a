/*
 * Extends Game with the data needed for an authenticated game session: the developer, push
 * notification summary, invite providers, chat summary and invite URL. Several getters read flags
 * from the inherited properties object, each with its own default. Game's parse runs first, then
 * each nested object is required, and a missing one throws.
 */
package im.getsocial.sdk.core.resources.entities;

import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.ChatSummary;
import im.getsocial.sdk.core.resources.InviteProvider;
import im.getsocial.sdk.core.resources.PushNotificationsSummary;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Game extension for authenticated game
 */
public class AuthGame extends Game {
  private String inviteUrl;
  private Developer developer;
  private PushNotificationsSummary pushNotificationsSummary;
  private ResourceFactory<InviteProvider> inviteProviders;
  private ChatSummary chatSummary;

  public Developer getDeveloper() {
    return developer;
  }

  public PushNotificationsSummary getPushNotificationsSummary() {
    return pushNotificationsSummary;
  }

  public ResourceFactory<InviteProvider> getInviteProviders() {
    return inviteProviders;
  }

  public ChatSummary getChatSummary() {
    return chatSummary;
  }

  public String getInviteUrl() {
    return inviteUrl;
  }

  public String getInviteSubject() {
    // optString gives an empty string when the key is missing, and the same holds for the invite
    // text and image getters.
    return getProperties().optString("invite_subject");
  }

  public String getInviteText() {
    return getProperties().optString("invite_text");
  }

  public String getInviteImage() {
    return getProperties().optString("invite_image");
  }

  public boolean isSdkDisabled() { return getProperties().optBoolean("sdk_disabled", false); }

  /**
   * Chat counts as enabled unless chat_disabled is explicitly true. A missing flag gives true.
   */
  public boolean isChatEnabled() { return !getProperties().optBoolean("chat_disabled", false); }

  public JSONArray getAnalyticsDisabledEvents() {
    // Returns null when the key is missing or is not an array.
    return getProperties().optJSONArray("analytics_disabled_events");
  }

  public boolean getAnalyticsTrackPeople() {
    // Tracking defaults to true when analytics_track_people is absent.
    return getProperties().optBoolean("analytics_track_people", true);
  }

  @Override
  protected void parse(final JSONObject json) throws Exception {
    super.parse(json);
    developer = new ResourceFactory<>(Developer.class, json.getJSONObject("developer")).get(0);
    pushNotificationsSummary = new ResourceFactory<>(PushNotificationsSummary.class, json.getJSONObject("pushNotificationsSummary")).get(0);
    // The whole factory is kept, not just element 0, so every parsed invite provider stays
    // reachable through getInviteProviders.
    inviteProviders = new ResourceFactory<>(InviteProvider.class, json.getJSONObject("inviteProviders"));
    chatSummary = new ResourceFactory<>(ChatSummary.class, json.getJSONObject("chatSummary")).get(0);
    inviteUrl = json.getJSONObject("game").getJSONObject("data").getString("invite_url");
  }
}
