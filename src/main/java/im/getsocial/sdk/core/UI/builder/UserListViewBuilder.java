/*
 * Builds a picker over the users that the current session user follows, shown in a CoreEntityList.
 * A pick or a cancel is reported to two places in order: first to the optional UserListObserver
 * given to the factory, then to the base class's action observer as a named action with a string
 * payload. The invite-button flag and the title are read only when the view is built.
 */
package im.getsocial.sdk.core.UI.builder;

import android.content.Context;

import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.UI.ViewBuilder;
import im.getsocial.sdk.core.UI.content.CoreEntityList;
import im.getsocial.sdk.core.UserIdentity;
import im.getsocial.sdk.core.operations.GetCoreEntityList;
import im.getsocial.sdk.core.resources.entities.CoreEntity;
import im.getsocial.sdk.core.resources.entities.User;

public class UserListViewBuilder extends ViewBuilder {

  /**
   * Action names sent to the action observer with each selection or cancel event.
   */
  private static final String ACTION_DID_SELECT_USER = "didSelectUser";
  private static final String ACTION_DID_CANCEL_SELECTING_USER = "didCancel";

  private boolean showInviteButton = true;
  private UserListObserver userListObserver;

  public static UserListViewBuilder construct(final UserListObserver userListObserver) {
    final UserListViewBuilder userListViewBuilder = new UserListViewBuilder();
    userListViewBuilder.userListObserver = userListObserver;

    return userListViewBuilder;
  }

  protected UserListViewBuilder() {
  }

  @Override
  public UserListViewBuilder setTitle(String title) {
    super.setTitle(title);
    return this;
  }

  @Override
  protected boolean needsAuthenticatedUser() {
    return true;
  }

  @Override
  protected ContentView getContentView(Context context) {
    final CoreEntityList coreEntityList = new CoreEntityList(context);

    // The list is keyed by the session user's guid, so a session user is needed, and
    // needsAuthenticatedUser reports true to match.
    coreEntityList.setGuid(Session.getInstance().get(Session.Entity.Type.USER).getGuid());
    coreEntityList.setListType(GetCoreEntityList.EntityListType.FOLLOWING, false);
    coreEntityList.setShowInviteButton(showInviteButton);
    // An empty title is treated like no title and leaves the list's title unset.
    if (getTitle() != null && !getTitle().isEmpty()) {
      coreEntityList.setTitle(getTitle());
    }
    coreEntityList.setOnCoreEntitySelectedListener(new CoreEntityList.OnCoreEntitySelectedListener() {
      @Override
      public void onCoreEntitySelected(CoreEntity coreEntity) {
        // Entries in this FOLLOWING list are treated as User. The identity is built once and
        // shared by both observers.
        final User user = (User) coreEntity;
        final UserIdentity userIdentity = new UserIdentity(user.getGuid(), user.getDisplayName(), user.getAvatar(), user.getIdentities());

        if (userListObserver != null) {
          userListObserver.onUserSelected(userIdentity);
        }
        if (getViewBuilderActionObserver() != null) {
          getViewBuilderActionObserver().onAction(ACTION_DID_SELECT_USER, userIdentity.serialize());
        }
      }

      @Override
      public void onCancel() {
        if (userListObserver != null) {
          userListObserver.onCancel();
        }
        if (getViewBuilderActionObserver() != null) {
          // Cancel carries no data, so the payload is an empty string.
          getViewBuilderActionObserver().onAction(ACTION_DID_CANCEL_SELECTING_USER, "");
        }
      }
    });

    return coreEntityList;
  }

  /**
   * Not chainable. Call it before the view is built, because getContentView reads the flag at that
   * point; it defaults to true.
   */
  public void setShowInviteButton(boolean showInviteButton) {
    this.showInviteButton = showInviteButton;
  }

  public interface UserListObserver {
    void onUserSelected(UserIdentity userIdentity);

    void onCancel();
  }
}
