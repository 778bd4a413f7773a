package im.getsocial.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.UI.builder.ActivitiesViewBuilder;
import im.getsocial.sdk.core.plugins.PluginManager;
import im.getsocial.sdk.core.util.Authenticator;
import im.getsocial.stub.FacebookLoginStandIn;

/**
 * The game's part: it starts the SDK with its id and key, then opens one of the SDK's views.
 */
public class ExampleGame extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView game = new TextView(this);
        game.setText("Example game");
        setContentView(game);

        GetSocial.getInstance(this).init("demo-game", "demo-key");
        PluginManager.getInstance().registerPlugin("facebook", new FacebookLoginStandIn());
    }

    public void open(String view) {
        switch (view) {
            case "feed":
                ActivitiesViewBuilder.construct().show();
                break;
            case "signup":
                Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback() {
                    public void onAuthenticatedUser() {
                    }
                });
                break;
            default:
                throw new IllegalArgumentException("Unknown view: " + view);
        }
    }
}
