/*
 * A CoreEntity that passes "developer" to its base constructor and adds nothing else.
 */
package im.getsocial.sdk.core.resources.entities;

public class Developer extends CoreEntity {
  public Developer() {
    super("developer");
  }
}
