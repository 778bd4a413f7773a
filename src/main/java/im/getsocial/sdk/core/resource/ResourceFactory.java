/*
 * Builds an ordered, typed list of Resource objects from JSON. A static registry keyed by "uri"
 * holds weak references, so every factory that sees the same uri while the object is still
 * reachable updates and shares one instance. The constructor accepts either an object whose "data"
 * is an array, which yields one entry per element, or a single object. The list methods change
 * only this factory's own list, never the registry.
 */
package im.getsocial.sdk.core.resource;

import im.getsocial.sdk.core.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceFactory<X extends Resource> implements Iterable<X> {

    /**
     * Shared by all factories of every type. Entries stay in the map after their resource is
     * collected, leaving a cleared reference.
     */
    private static HashMap<String, WeakReference<Resource>> resources = new HashMap<>();

    /**
     * Returns null for a uri that was never registered and also for one whose resource has been
     * collected.
     */
    public static Class<? extends Resource> getType(String uri) {
        WeakReference<Resource> ref = resources.get(uri);
        if (ref != null) {
            Resource resource = ref.get();
            return resource == null ? null : resource.getClass();
        }
        return null;
    }

    private Class<X> type;
    private ArrayList<X> myResources = new ArrayList<>();

    public ResourceFactory(Class<X> type) {
        this.type = type;
    }

    public ResourceFactory(Class<X> type, JSONObject data) throws ParsingException {
        this.type = type;

        // A null data object leads to instance(null), so the list holds a single null entry and
        // size() is 1.
        JSONArray array = data == null ? null : data.optJSONArray("data");
        JSONObject singleObject = data;
        try {
            if (array == null) {
                this.instance(singleObject);
            } else {
                for (int i = 0; i < array.length(); ++i) {
                    singleObject = array.getJSONObject(i);
                    this.instance(singleObject);
                }
            }
        } catch (Exception e) {
            // ParsingException passes through unchanged. Any other exception, including the
            // RuntimeException from instance, is logged and wrapped.
            if (e instanceof ParsingException) {
                throw (ParsingException) e;
            }
            // Logging is guarded because getString("uri") throws when the failing object has no
            // uri.
            try {
                Log.e("ResourceFactory", "ResourceFactory encountered an exception during instancing for the following data");
                Log.e("ResourceFactory", singleObject.getString("uri"));
                Log.e("ResourceFactory", singleObject.toString(4));
                Log.e("ResourceFactory", e, e.getMessage());
            } catch (Exception ignore) {
            }
            throw new ParsingException(e);
        }

    }

    private X instance(JSONObject object) throws Exception {
        if (object == null) {
            myResources.add(null);
            //noinspection ConstantConditions
            return null;
        }

        X resource;
        String uri = object.getString("uri");
        WeakReference<Resource> ref = resources.get(uri);
        if (ref == null || (resource = (X) ref.get()) == null) {
            try {
                // The type needs a no-argument constructor that newInstance can call. Failure is
                // rethrown as a RuntimeException.
                resources.put(uri, new WeakReference<>((Resource) (resource = type.newInstance())));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // A reused instance is also updated, so new data reaches every holder of that object and
        // notifies its observers when the hash changes.
        resource.update(object);
        myResources.add(resource);
        return resource;
    }

    public int size() {
        return myResources.size();
    }

    public X get(int index) {
        // An index past the end returns null instead of throwing.
        if (index > myResources.size() - 1) {
            //noinspection ConstantConditions
            return null;
        }
        return myResources.get(index);
    }

    public boolean has(X resource) {
        return myResources.indexOf(resource) != -1;
    }

    /**
     * Unlike add(X), this goes through the registry, so it reuses or registers the instance for
     * the object's uri.
     */
    public void add(JSONObject object) throws Exception {
        this.instance(object);
    }

    public boolean add(X resource) {
        return myResources.add(resource);
    }

    /**
     * Copies the element references from the other factory, so both lists share the same Resource
     * objects.
     */
    public boolean addAll(int index, ResourceFactory<? extends X> other) {
        return myResources.addAll(index, other.myResources);
    }

    public boolean prepend(ResourceFactory<? extends X> other) {
        return myResources.addAll(0, other.myResources);
    }

    public boolean append(ResourceFactory<? extends X> other) {
        return myResources.addAll(other.myResources);
    }

    public boolean remove(X resource) {
        return myResources.remove(resource);
    }

    public boolean removeAll(Collection<? extends X> other) {
        return myResources.removeAll(other);
    }

    public void clear() {
        myResources.clear();
    }

    public void reverse() {
        Collections.reverse(myResources);
    }

    @Override
    public Iterator<X> iterator() {
        return myResources.iterator();
    }

    /**
     * Shallow copy: the new list can be changed independently of this one, but its elements are
     * the same objects.
     */
    public List<X> copy() {
        return new ArrayList<>(this.myResources);
    }
}
