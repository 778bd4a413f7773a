/*
 * Holds follower and followed counts, including the followed count split by target kind: users,
 * causes, charities, developers and games. All seven values are read from JSON by parse. Only the
 * follower count has a setter, which lets it be adjusted locally between parses while the followed
 * counts stay as last parsed.
 */
package im.getsocial.sdk.core.resources;

import im.getsocial.sdk.core.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class RelationshipsSummary extends Resource {
  private int numberOfFollowers;
  private int numberOfFollowed;
  private int numberOfUsersFollowed;
  private int numberOfCausesFollowed;
  private int numberOfCharitiesFollowed;
  private int numberOfDevelopersFollowed;
  private int numberOfGamesFollowed;

  public int getNumberOfFollowers() {
    return numberOfFollowers;
  }

  public int getNumberOfFollowed() {
    return numberOfFollowed;
  }

  public int getNumberOfUsersFollowed() {
    return numberOfUsersFollowed;
  }

  public int getNumberOfCausesFollowed() {
    return numberOfCausesFollowed;
  }

  public int getNumberOfCharitiesFollowed() {
    return numberOfCharitiesFollowed;
  }

  public int getNumberOfDevelopersFollowed() {
    return numberOfDevelopersFollowed;
  }

  public int getNumberOfGamesFollowed() {
    return numberOfGamesFollowed;
  }

  public void setNumberOfFollowers(final int numberOfFollowers) {
    this.numberOfFollowers = numberOfFollowers;
    // The count is stored before callOnResourceChanged so listeners read the new total. No check
    // keeps the value non-negative.
    callOnResourceChanged();
  }

  @Override
  protected void parse(final JSONObject relationshipSummaryJSON) throws JSONException {
    // Every one of the seven keys is required. Any missing or non-integer value throws
    // JSONException and stops the parse at that key.
    numberOfFollowers = relationshipSummaryJSON.getInt("numberOfFollowers");
    numberOfFollowed = relationshipSummaryJSON.getInt("numberOfFollowed");
    numberOfUsersFollowed = relationshipSummaryJSON.getInt("numberOfUsersFollowed");
    numberOfCausesFollowed = relationshipSummaryJSON.getInt("numberOfCausesFollowed");
    numberOfCharitiesFollowed = relationshipSummaryJSON.getInt("numberOfCharitiesFollowed");
    numberOfDevelopersFollowed = relationshipSummaryJSON.getInt("numberOfDevelopersFollowed");
    numberOfGamesFollowed = relationshipSummaryJSON.getInt("numberOfGamesFollowed");
  }
}
