/*
 * Describes an activities screen as a builder that can save its optional group and tag filter to
 * JSON, restore it, and then build the matching content view. The factories set the fields.
 * onSerialize and onDeserialize add "group" and "tags" to the base JSON. getContentView reads the
 * fields to choose between a filtered and an unfiltered Activities view.
 */
package im.getsocial.sdk.core.UI.builder;

import android.content.Context;
import android.text.TextUtils;

import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.UI.ViewBuilder;
import im.getsocial.sdk.core.UI.content.Activities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesViewBuilder extends ViewBuilder {

  private String group;
  private String[] tags;

  public static ActivitiesViewBuilder construct() {
    return new ActivitiesViewBuilder();
  }

  public static ActivitiesViewBuilder construct(final String group, final String[] tags) {
    final ActivitiesViewBuilder activitiesViewBuilder = new ActivitiesViewBuilder();
    activitiesViewBuilder.group = group;
    activitiesViewBuilder.tags = tags;
    return activitiesViewBuilder;
  }

  protected ActivitiesViewBuilder() {
  }

  @Override
  public ActivitiesViewBuilder setTitle(final String title) {
    super.setTitle(title);
    return this;
  }

  @Override
  public void onSerialize(final JSONObject jsonObject) throws JSONException {
    super.onSerialize(jsonObject);
    // putOpt skips null values, so an unset group or tag array leaves no key at all rather than a
    // JSON null.
    jsonObject.putOpt("group", group);
    jsonObject.putOpt("tags", tags != null ? new JSONArray(tags) : null);
  }

  @Override
  public void onDeserialize(final JSONObject jsonObject) throws JSONException {
    super.onDeserialize(jsonObject);
    group = jsonObject.optString("group", null);
    final JSONArray jsonArray = jsonObject.optJSONArray("tags");
    // A missing "tags" array leaves the current tags untouched instead of clearing them.
    if (jsonArray != null) {
      tags = new String[jsonArray.length()];
      for (int i = 0; i < tags.length; i++) {
        tags[i] = jsonArray.getString(i);
      }
    }
  }

  @Override
  protected boolean needsAuthenticatedUser() {
    return false;
  }

  @Override
  protected ContentView getContentView(final Context context) {
    final Activities activities;

    // Tags only apply together with a group, and a null group means they are ignored. Tags
    // {"a","b"} are passed as "a,b".
    if (group != null) {
      final String joinedTags = tags != null ? TextUtils.join(",", tags) : null;
      activities = new Activities(context, group, joinedTags);
    } else {
      activities = new Activities(context);
    }

    if (getTitle() != null) {
      activities.setTitle(getTitle());
    }

    return activities;
  }
}
