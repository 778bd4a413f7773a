/*
 * Describes one invite channel taken from a JSON object. Its display fields and order are
 * required, while the invite content and properties are optional.
 */
package im.getsocial.sdk.core.resources;

import im.getsocial.sdk.core.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteProvider extends Resource {
  public String provider;
  public String title;
  public String description;
  public String imageUrl;
  public int displayOrder;
  public String inviteSubject;
  public String inviteText;
  public String inviteImageUrl;
  public JSONObject properties;

  @Override
  protected void parse(final JSONObject inviteProviderJson) throws JSONException {
    // The keys id, name, description, image_url and display_order must all be present, because
    // each get call throws JSONException on a missing key and stops the parse.
    provider = inviteProviderJson.getString("id");
    title = inviteProviderJson.getString("name");
    description = inviteProviderJson.getString("description");
    imageUrl = inviteProviderJson.getString("image_url");
    displayOrder = inviteProviderJson.getInt("display_order");
    // isNull is true both for a missing key and for a JSON null value, so either case yields an
    // empty string instead of text derived from the null.
    inviteSubject = inviteProviderJson.isNull("invite_subject") ? "" : inviteProviderJson.optString("invite_subject", "");
    inviteText = inviteProviderJson.isNull("invite_text") ? "" : inviteProviderJson.optString("invite_text", "");
    inviteImageUrl = inviteProviderJson.optString("invite_image_url", "");
    // properties stays null when the key is absent or is not an object.
    properties = inviteProviderJson.optJSONObject("properties");
  }
}
