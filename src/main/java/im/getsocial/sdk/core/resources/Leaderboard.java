/*
 * Combines a leaderboard's metadata with the current player's score. Each part is parsed through
 * ResourceFactory, and the element at index 0 is kept.
 */
package im.getsocial.sdk.core.resources;

import im.getsocial.sdk.core.resource.Resource;
import im.getsocial.sdk.core.resource.ResourceFactory;

import org.json.JSONObject;

public class Leaderboard extends Resource {
  private LeaderboardMetaData leaderboardMetaData;
  private LeaderboardScore currentScore;

  public LeaderboardMetaData getLeaderboardMetaData() {
    return leaderboardMetaData;
  }

  public LeaderboardScore getCurrentScore() {
    return currentScore;
  }

  @Override
  protected void parse(final JSONObject leaderboardJSON) throws Exception {
    // The "leaderboard" object is required, and getJSONObject throws if it is missing.
    leaderboardMetaData = new ResourceFactory<>(LeaderboardMetaData.class, leaderboardJSON.getJSONObject("leaderboard")).get(0);

    // The "myScore" object must exist even when it carries no score, because getJSONObject throws
    // otherwise. Only its "data" member is optional.
    final JSONObject myScoreContainer = leaderboardJSON.getJSONObject("myScore");
    final JSONObject currentScoreObj = myScoreContainer.optJSONObject("data");
    // currentScore is null when myScore has no "data" object, so callers must check it before
    // use.
    currentScore = null;
    if (currentScoreObj != null) {
      currentScore = new ResourceFactory<>(LeaderboardScore.class, leaderboardJSON.getJSONObject("myScore")).get(0);
    }
  }
}
