/*
 * Subclasses say whether a signed-in user is needed and build the page. show either goes on at
 * once or waits for Authenticator's callback. It then posts the build to the main thread through
 * WindowController, so the page is created in whichever activity is current when the post runs.
 * Title and action observer are fluent settings. serialize and deserialize carry only the title as
 * JSON, and subclasses extend onSerialize and onDeserialize for their own fields.
 */
package im.getsocial.sdk.core.UI;

import android.content.Context;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.util.Authenticator;
import im.getsocial.sdk.core.util.SerializableToJson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one of the SDK's views and shows it in the SDK's window. A view that needs a signed-in
 * user is shown once there is one.
 */
public abstract class ViewBuilder implements SerializableToJson {
    private String title;
    private ViewBuilderActionObserver viewBuilderActionObserver;

    public interface ViewBuilderActionObserver {
        void onAction(String action, String data);
    }

    public ViewBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ViewBuilder setViewBuilderActionObserver(ViewBuilderActionObserver viewBuilderActionObserver) {
        this.viewBuilderActionObserver = viewBuilderActionObserver;
        return this;
    }

    public ViewBuilderActionObserver getViewBuilderActionObserver() {
        return viewBuilderActionObserver;
    }

    public void show() {
        if (needsAuthenticatedUser()) {
            Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback() {
                public void onAuthenticatedUser() {
                    showContentView();
                }
            });
        } else {
            showContentView();
        }
    }

    /**
     * getContentView runs inside the posted runnable, so pages are always built on the main
     * looper's thread.
     */
    private void showContentView() {
        final WindowController controller = GetSocial.getController();
        controller.post(new Runnable() {
            public void run() {
                controller.showContentView(getContentView(controller.getActivity()));
            }
        });
    }

    protected abstract boolean needsAuthenticatedUser();

    protected abstract ContentView getContentView(Context context);

    @Override
    public String serialize() {
        JSONObject jsonObject = new JSONObject();
        try {
            onSerialize(jsonObject);
        } catch (JSONException e) {
            // Wraps the checked JSONException in an unchecked one, so callers of serialize need no
            // throws clause.
            throw new RuntimeException(e);
        }
        return jsonObject.toString();
    }

    @Override
    public void onSerialize(JSONObject jsonObject) throws JSONException {
        // putOpt skips a null title, so an untitled builder serializes to {}.
        jsonObject.putOpt("title", title);
    }

    @Override
    public void deserialize(JSONObject jsonObject) {
        try {
            onDeserialize(jsonObject);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDeserialize(JSONObject jsonObject) throws JSONException {
        // A missing title key leaves title null rather than an empty string.
        title = jsonObject.optString("title", null);
    }
}
