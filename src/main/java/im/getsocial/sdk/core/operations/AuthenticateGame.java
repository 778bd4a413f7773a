/*
 * Sends the game id and key to the server. When the server accepts them, the answer is parsed into
 * an AuthGame and stored in the Session under GAME, keyed by its guid and paired with its secret.
 */
package im.getsocial.sdk.core.operations;

import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.entities.AuthGame;

import org.json.JSONObject;

/**
 * Authenticates the game by its id and key; the game, with its secret, goes into the Session.
 */
public class AuthenticateGame extends OperationBase {
    private final String gameId;
    private final String gameKey;

    public AuthenticateGame(String gameId, String gameKey) {
        this.gameId = gameId;
        this.gameKey = gameKey;
    }

    @Override
    protected boolean execute() throws Exception {
        JSONObject body = new JSONObject();
        body.put("game_id", gameId);
        body.put("game_key", gameKey);
        // A refused request stops here with no Session change, and the handler reports failure.
        if (!run(new GetSocialCommunication(Communication.Method.POST, "games/authenticate", body.toString()))) {
            return false;
        }

        JSONObject response = communication.getResponseBodyAsJSONObject();
        AuthGame game = new ResourceFactory<>(AuthGame.class, response).get(0);
        // The secret is read from data.game.data of the raw answer; a missing key throws a
        // JSONException, which the handler reports as failure.
        String secret = response.getJSONObject("data").getJSONObject("game").getJSONObject("data").getString("secret");
        Session.getInstance().put(Session.Entity.Type.GAME, game.getGuid(), secret, game);
        return true;
    }
}
