/*
 * Posts one analytics event for each track call to the analytics/events endpoint, queued as an
 * operation through OperationHandler. Before anything is built, the event name is checked against
 * the disabled list of the session's game, but only when that game is an AuthGame. Without an
 * authenticated game, every event is sent.
 */
package im.getsocial.sdk.core.analytics;

import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.operation.OperationHandler;
import im.getsocial.sdk.core.resources.entities.AuthGame;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends events with their properties to the server, unless the authenticated game disables them.
 */
public class Analytics {
    private static final Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }

    public void track(String name, Map<String, Object> properties) {
        Session.Entity game = Session.getInstance().get(Session.Entity.Type.GAME);
        if (game != null && game.getResource() instanceof AuthGame) {
            JSONArray disabled = ((AuthGame) game.getResource()).getAnalyticsDisabledEvents();
            // A null list means no event is disabled; a matching name drops the event silently.
            for (int i = 0; disabled != null && i < disabled.length(); i++) {
                if (name.equals(disabled.optString(i))) {
                    return;
                }
            }
        }

        final JSONObject event = new JSONObject();
        try {
            event.put("name", name);
            event.put("properties", new JSONObject(properties));
            // The time is in whole seconds since the epoch and is taken when track is called. The
            // finished body is captured by the operation, so it keeps that time even if the
            // request goes out later.
            event.put("time", System.currentTimeMillis() / 1000);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        OperationHandler.getInstance().sendOperation(new OperationBase() {
            @Override
            protected boolean execute() {
                return run(new GetSocialCommunication(Communication.Method.POST, "analytics/events", event.toString()));
            }
        });
    }
}
