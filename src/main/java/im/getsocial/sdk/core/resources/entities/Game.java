/*
 * A CoreEntity that passes "game" to its base constructor and adds nothing else.
 */
package im.getsocial.sdk.core.resources.entities;

public class Game extends CoreEntity {
  public Game() {
    super("game");
  }
}
