/*
 * Starts the SDK when the activity is created, registers plug-in objects under three keys, and
 * later opens one SDK view chosen by name. onCreate must run before open. It hands the activity to
 * GetSocial.getInstance(Context), which the no-argument getInstance calls and the window
 * controller rely on. Game authentication that init starts finishes on another thread, so a caller
 * should wait for it before opening views. The profile, group and signup names first make sure a
 * user is signed in; the others go straight to their view builders.
 */
package im.getsocial.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.UI.builder.ActivitiesViewBuilder;
import im.getsocial.sdk.core.UI.builder.NotificationsViewBuilder;
import im.getsocial.sdk.core.UI.builder.SmartInviteViewBuilder;
import im.getsocial.sdk.core.UI.builder.UserListViewBuilder;
import im.getsocial.sdk.core.UI.content.GroupProfile;
import im.getsocial.sdk.core.UserIdentity;
import im.getsocial.sdk.core.plugins.PluginManager;
import im.getsocial.sdk.core.plugins.utils.PluginUtils;
import im.getsocial.sdk.core.resources.entities.User;
import im.getsocial.sdk.core.util.Authenticator;
import im.getsocial.stub.FacebookLoginStandIn;
import im.getsocial.stub.InvitePluginStandIn;

/**
 * The game's part: it starts the SDK with its id and key, hands in its plug-ins, then opens one of
 * the SDK's views.
 */
public class ExampleGame extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView game = new TextView(this);
        game.setText("Example game");
        setContentView(game);

        // init returns at once. The session and game steps run on a background thread, so Session
        // may not hold the game yet when onCreate ends. Passing this, an Activity, also makes it
        // the window controller's current activity.
        GetSocial.getInstance(this).init("demo-game", "demo-key");
        PluginManager.getInstance().registerPlugin("facebook", new FacebookLoginStandIn());
        // The email and sms keys each get their own InvitePluginStandIn instance of the same
        // class.
        PluginManager.getInstance().registerPlugin("email", new InvitePluginStandIn());
        PluginManager.getInstance().registerPlugin("sms", new InvitePluginStandIn());
    }

    /**
     * Any name not matched here throws IllegalArgumentException. A null name throws
     * NullPointerException from the string switch itself.
     */
    public void open(String view) {
        switch (view) {
            case "feed":
                ActivitiesViewBuilder.construct().show();
                break;
            case "signup":
            case "profile":
            case "group":
                // For signup the callback does nothing more; the only effect is whatever
                // ensureAuthenticatedUser shows before it calls back.
                Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback() {
                    public void onAuthenticatedUser() {
                        // view is read inside the anonymous callback, which Java allows because
                        // the parameter is never reassigned.
                        if (view.equals("profile")) {
                            // Takes the signed-in user from the session and routes it through
                            // onUserAvatarClickIntent. If the game has set an avatar listener,
                            // that listener gets the user in place of the profile page.
                            GetSocial.getInstance().onUserAvatarClickIntent((User) Session.getInstance().get(Session.Entity.Type.USER).getResource());
                        } else if (view.equals("group")) {
                            GetSocial.getController().showContentView(new GroupProfile(ExampleGame.this));
                        }
                    }
                });
                break;
            case "picker":
                UserListViewBuilder.construct(new UserListViewBuilder.UserListObserver() {
                    public void onUserSelected(UserIdentity userIdentity) {
                        System.out.println("Picked " + userIdentity.getDisplayName());
                    }

                    public void onCancel() {
                        System.out.println("Picking cancelled");
                    }
                }).show();
                break;
            case "invite":
                // Uses the same Source.Developer value that InviteButton uses by default.
                SmartInviteViewBuilder.construct(PluginUtils.Source.Developer).show();
                break;
            case "notifications":
                NotificationsViewBuilder.construct().show();
                break;
            default:
                throw new IllegalArgumentException("Unknown view: " + view);
        }
    }
}
