/*
 * Reads a leaderboard's descriptive fields from JSON and turns its string-coded direction and
 * published flags into an int and a boolean.
 */
package im.getsocial.sdk.core.resources;

import im.getsocial.sdk.core.resource.Resource;

import org.json.JSONObject;

public class LeaderboardMetaData extends Resource {
  private String leaderboardId;
  private String name;
  private String units;
  private int direction;
  private String format;
  private boolean published;

  public String getLeaderboardId() {
    return leaderboardId;
  }

  public String getName() {
    return name;
  }

  public String getUnits() {
    return units;
  }

  public int getDirection() {
    return direction;
  }

  public String getFormat() {
    return format;
  }

  public boolean isPublished() {
    return published;
  }

  @Override
  protected void parse(final JSONObject leaderboardJSON) throws Exception {
    leaderboardId = leaderboardJSON.getString("dev_id_string");
    name = leaderboardJSON.getString("name");
    units = leaderboardJSON.getString("units");
    // 2 = descending, 1 = ascending
    direction = leaderboardJSON.getString("direction").equals("DESC") ? 2 : 1;
    format = leaderboardJSON.getString("format");
    // Only the string "1" marks the leaderboard as published. "0", "true" or any other value
    // leaves it false.
    published = leaderboardJSON.getString("published").equals("1");
  }
}
