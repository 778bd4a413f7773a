/*
 * Base class for entities built from JSON. update stores the "uri" and re-parses the "data" object
 * only when its SHA-1 hash changes, and then notifies observers held through weak references. All
 * state changes synchronize on the instance.
 */
package im.getsocial.sdk.core.resource;

import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.observers.ResourceChangedObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public abstract class Resource {
    private String hash;

    public String getUri() {
        return this.uri;
    }

    private String uri;


    /**
     * Sending the same data twice parses and notifies only once. Missing "data" clears the hash
     * and calls parse(null) without notifying, so the next non-null data is always parsed.
     */
    synchronized void update(JSONObject data) throws Exception {
        this.uri = data.optString("uri");
        data = data.optJSONObject("data");
        if (data != null) {
            String newHash = Utilities.sha1(data.toString());
            if (this.hash == null || !this.hash.equalsIgnoreCase(newHash)) {
                this.parse(data);
                this.hash = newHash;
                callOnResourceChanged();
            }
        } else {
            this.hash = null;
            this.parse(null);
        }
    }

    protected abstract void parse(JSONObject data) throws Exception;

    protected synchronized void callOnResourceChanged() {
        int max = observers.size();
        // Cleared references are removed during the walk. Decrementing i and max keeps the next
        // element at the same index.
        for (int i = 0; i < max; ++i) {
            ResourceChangedObserver o = observers.get(i).get();
            if (o != null) {
                o.callOnResourceChanged();
            } else {
                observers.remove(i);
                --i;
                --max;
            }
        }
    }

    /**
     * Weak references mean that registering here does not by itself keep an observer reachable.
     */
    private ArrayList<WeakReference<ResourceChangedObserver>> observers = new ArrayList<>();

    public synchronized void addResourceChangedObserver(ResourceChangedObserver observer) {
        observers.add(new WeakReference<>(observer));
    }

    public synchronized void removeResourceChangedObserver(ResourceChangedObserver observer) {
        // the list holds weak references, so match on the referenced observer
        for (int i = observers.size() - 1; i >= 0; --i) {
            if (observers.get(i).get() == observer) {
                observers.remove(i);
            }
        }
    }
}
