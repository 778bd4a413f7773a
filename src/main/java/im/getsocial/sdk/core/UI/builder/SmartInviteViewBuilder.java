/*
 * Collects the subject, text, image URI and referral data of an invite, stores them in JSON, and
 * turns them into a SmartInvite view. The source comes from the factory, and onDeserialize sets it
 * to Developer because it is never written out. getContentView loads the image through the
 * ContentResolver before building the view, and a URI it cannot read simply leaves the invite
 * without a picture.
 */
package im.getsocial.sdk.core.UI.builder;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.UI.ViewBuilder;
import im.getsocial.sdk.core.UI.content.SmartInvite;
import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.plugins.utils.PluginUtils;
import im.getsocial.sdk.core.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartInviteViewBuilder extends ViewBuilder {
  private static final String TAG = "SmartInviteViewBuilder";

  /**
   * Not serialized; only the factory or onDeserialize sets it.
   */
  private PluginUtils.Source source;
  private String subject;
  private String text;
  private String imageUriString;
  private Map<String, String> referralData;

  public static SmartInviteViewBuilder construct(final PluginUtils.Source source) {
    final SmartInviteViewBuilder smartInviteViewBuilder = new SmartInviteViewBuilder();
    smartInviteViewBuilder.source = source;
    return smartInviteViewBuilder;
  }

  protected SmartInviteViewBuilder() {
  }

  public SmartInviteViewBuilder setSubject(final String subject) {
    this.subject = subject;
    return this;
  }

  public SmartInviteViewBuilder setText(final String text) {
    this.text = text;
    return this;
  }

  public SmartInviteViewBuilder setImageUrl(final String imageUrl) {
    this.imageUriString = imageUrl;
    return this;
  }

  public SmartInviteViewBuilder setReferralData(final Map<String, String> referralData) {
    this.referralData = referralData;
    return this;
  }

  @Override
  public void onSerialize(final JSONObject jsonObject) throws JSONException {
    super.onSerialize(jsonObject);
    jsonObject.putOpt("subject", subject);
    jsonObject.putOpt("text", text);
    jsonObject.putOpt("image", imageUriString);
    if (referralData != null) {
      // Stored as a nested JSON object, which onDeserialize reads back through its string form and
      // parses again.
      jsonObject.put("referralData", Utilities.mapToJsonObject(referralData));
    }
  }

  @Override
  public void onDeserialize(final JSONObject jsonObject) throws JSONException {
    super.onDeserialize(jsonObject);
    source = PluginUtils.Source.Developer;
    subject = jsonObject.optString("subject", null);
    text = jsonObject.optString("text", null);
    imageUriString = jsonObject.optString("image", null);

    // When the key is absent, the existing referral data stays. When its text does not parse as an
    // object, the data becomes null instead of failing the whole restore.
    if (jsonObject.has("referralData")) {
      try {
        referralData = Utilities.jsonObjectToMap(new JSONObject(jsonObject.getString("referralData")));
      } catch (JSONException e) {
        referralData = null;
      }
    }
  }

  @Override
  protected boolean needsAuthenticatedUser() {
    return false;
  }

  @Override
  protected ContentView getContentView(final Context context) {
    Bitmap bitmap = null;
    if (imageUriString != null) {
      final ContentResolver contentResolver = context.getContentResolver();
      try {
        final InputStream is = contentResolver.openInputStream(Uri.parse(imageUriString));
        // decodeStream gives null for data it cannot decode, and an IOException while opening or
        // closing the stream is only logged. In either case the invite is still built, just with a
        // null bitmap.
        bitmap = BitmapFactory.decodeStream(is);
        if (is != null) {
          is.close();
        }
      } catch (IOException e) {
        Log.w(TAG, "Could not load the selected image - " + e.toString());
      }
    }
    return new SmartInvite(context, subject, text, bitmap, referralData, source);
  }
}
