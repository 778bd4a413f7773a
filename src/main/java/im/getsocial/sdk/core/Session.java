/*
 * Keeps the client's authenticated entities (session, game, user and others) keyed by Entity.Type
 * ordinal. It persists each entity's guid, secret and resource URI, plus a request counter, in the
 * "Session" shared preferences, and uses them to sign outgoing requests. Access to entities and
 * counter goes through a TransferableLock. ensureSession and ensureGame take that lock and hand it
 * to a worker thread, which restores from storage or runs CreateSession or AuthenticateGame, then
 * hands it back before unlocking. Statically registered observers are told of each entity change
 * with the before and after values. ensureGame does nothing until a session exists.
 */
package im.getsocial.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.observers.EntityChangedObserver;
import im.getsocial.sdk.core.operation.OperationHandler;
import im.getsocial.sdk.core.operations.AuthenticateGame;
import im.getsocial.sdk.core.operations.CreateSession;
import im.getsocial.sdk.core.resource.Resource;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.entities.AuthGame;
import im.getsocial.sdk.core.resources.entities.AuthUser;
import im.getsocial.sdk.core.util.Log;
import im.getsocial.sdk.core.util.TransferableLock;

import java.util.ArrayList;
import java.util.Locale;

public class Session {
    private static final String LOG_TAG = "Session";

    /**
     * Preference keys are the type name plus a suffix, e.g. SESSION with GUID_SUFFIX gives
     * "SESSION_guid". COUNTER holds the last request counter used.
     */
    private static final String COUNTER = "counter";
    private static final String GUID_SUFFIX = "_guid";
    private static final String SECRET_SUFFIX = "_secret";
    private static final String URI_SUFFIX = "_uri";
    private static final String TERRIBLE_HACK_FOR_QUICKBLOX_SUFFIX = "_terribleHackForQuickBlox";

    private static Session singleton;

    /**
     * The first call fixes the context; later calls ignore their argument and return the existing
     * instance. All three factories use the GetSocial.class monitor.
     */
    public static Session getInstance(Context applicationContext) {
        if (singleton == null) {
            synchronized (GetSocial.class) {
                if (singleton == null) {
                    singleton = new Session(applicationContext);
                }
            }
        }
        return singleton;
    }

    /**
     * Throws NullPointerException until a context-taking factory has created the instance.
     */
    public static Session getInstance() {
        if (singleton == null) {
            synchronized (GetSocial.class) {
                if (singleton == null) {
                    throw new NullPointerException();
                }
            }
        }
        return singleton;
    }

    /**
     * Replaces the singleton unconditionally, dropping the old instance's in-memory entities and
     * lock. Stored preferences stay, so ensureSession can restore them, and the static observers
     * carry over.
     */
    public static Session getNewInstance(Context applicationContext) {
        synchronized (GetSocial.class) {
            singleton = new Session(applicationContext);
        }

        return singleton;
    }

    /**
     * Shared by all instances. Both registration and every notification loop synchronize on this
     * list.
     */
    private static ArrayList<EntityChangedObserver> observers = new ArrayList<EntityChangedObserver>();

    public static void addEntityChangedObserver(EntityChangedObserver onEntityChangedObserver) {
        synchronized (observers) {
            observers.add(onEntityChangedObserver);
        }
    }

    public static void removeOnEntityChangedObserver(EntityChangedObserver onEntityChangedObserver) {
        synchronized (observers) {
            observers.remove(onEntityChangedObserver);
        }
    }

    private TransferableLock transferableLock = new TransferableLock();

    private SharedPreferences sharedPreferences;

    /**
     * Incremented before each signed request and written to preferences, so a restored session
     * continues from the last value.
     */
    private int counter = 0;

    private SparseArray<Entity> entities = new SparseArray<Entity>();

    private Session(Context context) {
        sharedPreferences = context.getSharedPreferences("Session", Context.MODE_PRIVATE);
    }

    public void lock(String id) {
        transferableLock.lock(id);
    }

    public void unlock(String id) {
        transferableLock.unlock(id);
    }

    public TransferableLock getLock() {
        return transferableLock;
    }

    /**
     * The caller locks, then transfers ownership to the worker before starting it, so restoring or
     * creating the session happens under the lock on the worker's behalf. If a session is already
     * present this returns at once without locking.
     */
    public void ensureSession() {
        if (!has(Entity.Type.SESSION)) {
            transferableLock.lock("ensureSession");
            final Thread returnLockTo = Thread.currentThread();

            Thread thread = new Thread() {
                public void run() {
                    Entity entity = getEntityFromSharedPreferences(Entity.Type.SESSION);

                    // Restoring needs a stored session. Without one nothing else is restored and
                    // CreateSession runs instead.
                    if (entity != null) {
                        entities.put(Entity.Type.SESSION.ordinal(), entity);
                        Log.d(LOG_TAG, "Restored session from persistent storage: " + entities.get(Entity.Type.SESSION.ordinal()));

                        counter = sharedPreferences.getInt(COUNTER, 0);
                        Log.d(LOG_TAG, "Restored session counter from persistent storage: " + counter);

                        for (Entity.Type type : Entity.Type.values()) {
                            if (type != Entity.Type.SESSION) {
                                // Other types are put even when their stored data is absent, so
                                // any in-memory entry for such a type becomes null.
                                entities.put(type.ordinal(), entity = getEntityFromSharedPreferences(type));
                                if (entity != null)
                                    Log.d(LOG_TAG, "Restored entity from persistent storage: " + type.name() + ", " + entities.get(type.ordinal()));
                            }
                        }

                        // Fetches each restored entity's resource. A type whose fetch or parse
                        // throws is dropped from memory before observers are notified.
                        getEntityResources();

                        // Each entity still present is reported with before as null, as if it had
                        // just been added.
                        synchronized (observers) {
                            for (Entity.Type type : Entity.Type.values()) {
                                entity = get(type);

                                if (entity != null)
                                    for (EntityChangedObserver observer : observers)
                                        observer.callOnEntityChanged(type, null, entity);
                            }
                        }
                    }
                    else {
                        OperationHandler.getInstance().execute(new CreateSession());
                    }

                    // The lock goes back to the calling thread first, then this unlock matches the
                    // caller's lock("ensureSession").
                    transferableLock.transfer(returnLockTo);
                    transferableLock.unlock("ensureSession");
                }
            };

            transferableLock.transfer(thread);
            thread.start();
        }
    }

    public void ensureGame(final String gameId, final String gameKey) {
        // Runs only when a session exists and no game does; otherwise it returns immediately
        // without locking.
        if (has(Entity.Type.SESSION) && !has(Entity.Type.GAME)) {
            transferableLock.lock("ensureGame");

            final Thread returnLockTo = Thread.currentThread();

            Thread thread = new Thread() {
                public void run() {
                    OperationHandler.getInstance().execute(new AuthenticateGame(gameId, gameKey));

                    transferableLock.transfer(returnLockTo);
                    transferableLock.unlock("ensureGame");
                }
            };

            transferableLock.transfer(thread);
            thread.start();
        }
    }

    private Entity getEntityFromSharedPreferences(Entity.Type type) {
        String guid = sharedPreferences.getString(type.name() + GUID_SUFFIX, null);
        String secret = sharedPreferences.getString(type.name() + SECRET_SUFFIX, null);
        String uri = sharedPreferences.getString(type.name() + URI_SUFFIX, null);

        // guid, secret and uri must all be stored; a partly stored entity counts as absent. The
        // QuickBlox value below is optional and may be null.
        if (guid == null || secret == null || uri == null) {
            return null;
        }

        String terribleHackForQuickBlox = sharedPreferences.getString(type.name() + TERRIBLE_HACK_FOR_QUICKBLOX_SUFFIX, null);
        return new Entity(type, guid, secret, uri, terribleHackForQuickBlox);
    }

    private void getEntityResources() {
        for (Entity.Type type : Entity.Type.values()) {
            if (has(type)) {
                Entity entity = get(type);
                GetSocialCommunication getSocialCommunication = new GetSocialCommunication(entity.getUri());
                // The game resource is requested with cache preference off; every other type is
                // requested with it on.
                getSocialCommunication.setPreferCache(type != Entity.Type.GAME);
                getSocialCommunication.run();
                Resource resource = null;

                try {
                    // Only USER and GAME get a resource, built from the first item of the
                    // response. Other types keep a null resource.
                    switch (type) {
                        case USER:
                            resource = new ResourceFactory<AuthUser>(AuthUser.class, getSocialCommunication.getResponseBodyAsJSONObject()).get(0);
                            break;
                        case GAME:
                            resource = new ResourceFactory<AuthGame>(AuthGame.class, getSocialCommunication.getResponseBodyAsJSONObject()).get(0);
                            break;
                        case SESSION:
                            break;
                        case CAUSE:
                            break;
                        case CHARITY:
                            break;
                        case DEVELOPER:
                            break;
                    }
                }
                catch (Exception e) {
                    // Any exception removes this type from memory without notifying observers. Its
                    // stored preferences stay, so a later restore will try again.
                    entities.put(type.ordinal(), null);
                    continue;
                }

                entity.setResource(resource);
            }
        }
    }

    public boolean has(Entity.Type entityType) {
        transferableLock.lock("has");
        boolean has = entities.get(entityType.ordinal()) != null;
        transferableLock.unlock("has");
        return has;
    }

    public Entity get(Entity.Type entityType) {
        transferableLock.lock("get");
        Entity entity = entities.get(entityType.ordinal());
        Log.d(LOG_TAG, "Getting entity with type " + entityType.name() + ": " + entity);
        transferableLock.unlock("get");
        return entity;
    }

    public void put(Entity.Type entityType, String guid, String secret, Resource resource) {
        put(entityType, guid, secret, resource, null);
    }

    /**
     * A non-null guid builds, persists and stores the entity; its resource must then be non-null,
     * since its URI is persisted for later restores. A null guid removes the type from both memory
     * and storage. Observers get the previous and new entity, either of which may be null.
     */
    public void put(Entity.Type entityType, String guid, String secret, Resource resource, String terribleHackForQuickblox) {
        transferableLock.lock("put");

        Log.d(LOG_TAG, "Putting entity with type %s: %s", entityType.name(), guid);

        Entity before = entities.get(entityType.ordinal());
        Entity after = null;

        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (guid != null) {
            after = new Entity(entityType, guid, secret, resource, terribleHackForQuickblox);
            editor.putString(entityType.name() + GUID_SUFFIX, guid);
            editor.putString(entityType.name() + SECRET_SUFFIX, secret);
            editor.putString(entityType.name() + URI_SUFFIX, resource.getUri());

            if (terribleHackForQuickblox != null) {
                editor.putString(entityType.name() + TERRIBLE_HACK_FOR_QUICKBLOX_SUFFIX, terribleHackForQuickblox);
            }
            else {
                editor.remove(entityType.name() + TERRIBLE_HACK_FOR_QUICKBLOX_SUFFIX);
            }
        }
        else {
            editor.remove(entityType.name() + GUID_SUFFIX);
            editor.remove(entityType.name() + SECRET_SUFFIX);
            editor.remove(entityType.name() + URI_SUFFIX);
            editor.remove(entityType.name() + TERRIBLE_HACK_FOR_QUICKBLOX_SUFFIX);
        }

        // commit writes synchronously before the in-memory entry changes and observers are
        // notified.
        editor.commit();

        entities.put(entityType.ordinal(), after);

        synchronized (observers) {
            for (EntityChangedObserver observer : observers) {
                observer.callOnEntityChanged(entityType, before, after);
            }
        }

        transferableLock.unlock("put");
    }

    public void clear() {
        transferableLock.lock("clear");

        // Walks from the end so each removeAt does not disturb the entries still to be visited.
        // Every removed non-null entity is reported with after as null.
        for (int i = entities.size() - 1; i >= 0; i--) {
            Entity before = entities.valueAt(i);
            entities.removeAt(i);

            if (before != null) {
                synchronized (observers) {
                    for (EntityChangedObserver observer : observers) {
                        observer.callOnEntityChanged(before.getType(), before, null);
                    }
                }
            }
        }

        entities.clear();

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.remove(COUNTER);

        // The guid, secret and QuickBlox keys are removed for every type. The URI keys are left,
        // but without a guid nothing is restored from them.
        for (Entity.Type type : Entity.Type.values()) {
            editor.remove(type.name() + GUID_SUFFIX);
            editor.remove(type.name() + SECRET_SUFFIX);
            editor.remove(type.name() + TERRIBLE_HACK_FOR_QUICKBLOX_SUFFIX);
        }

        editor.commit();

        transferableLock.unlock("clear");
    }

    public String signString(String string) {
        transferableLock.lock("signString");
        // Hashes the session secret followed by the input with Utilities.sha1. A session must be
        // present, or the null entity throws NullPointerException.
        string = Utilities.sha1(entities.get(Entity.Type.SESSION.ordinal()).getSecret() + string);
        transferableLock.unlock("signString");
        return string;
    }

    public GetSocialCommunication signCommunication(GetSocialCommunication getSocialCommunication) {
        transferableLock.lock("signCommunication");

        // With no entities the request goes out unsigned and the counter is left as it is.
        if (entities.size() > 0) {
            String CAP = "CAP " + (++counter);
            String secrets = "";

            // Types are visited in enum order. For example, with counter 4 and entities session
            // "s1" and user "u1", CAP becomes "CAP 5 session:s1 user:u1" and secrets is the
            // session secret followed by the user secret.
            for (Entity.Type type : Entity.Type.values()) {
                Entity entity = entities.get(type.ordinal());
                if (entity != null) {
                    CAP += " " + entity.type.name().toLowerCase(Locale.ENGLISH) + ":" + entity.guid;
                    secrets += entity.secret;
                }
            }

            // The signature source is operation, URL with the GetSocial.API prefix length cut off,
            // CAP, body (or empty), and the concatenated secrets, joined by single spaces.
            String CAP_SIG_SRC = String.format("%s %s %s %s %s",
                    getSocialCommunication.getOperation(), getSocialCommunication.getUrl().substring(GetSocial.API.length()), CAP, (getSocialCommunication.getRequestBody() == null) ? "" :
                            getSocialCommunication.getRequestBody(), secrets);

            String CAP_SIG = Utilities.sha1(CAP_SIG_SRC);

            getSocialCommunication.setHeader("CAP", CAP);
            getSocialCommunication.setHeader("CAP_SIG", CAP_SIG);

            SharedPreferences.Editor editor = sharedPreferences.edit();

            // The counter is persisted after each signing so a restored session continues from it.
            editor.putInt(COUNTER, counter);

            editor.commit();
        }

        transferableLock.unlock("signCommunication");

        return getSocialCommunication;
    }

    public static class Entity {
        public enum Type {
            SESSION, GAME, USER, CAUSE, CHARITY, DEVELOPER
        }

        private Type type;
        private String guid;
        private String secret;
        private String uri;
        private Resource resource;
        private String terribleHackForQuickBlox;

        /**
         * Used when restoring from storage. The resource stays null until getEntityResources sets
         * it.
         */
        private Entity(Type type, String guid, String secret, String uri, String terribleHackForQuickBlox) {
            this.type = type;
            this.guid = guid;
            this.secret = secret;
            this.uri = uri;
            this.terribleHackForQuickBlox = terribleHackForQuickBlox;
        }

        private Entity(Type type, String guid, String secret, Resource resource) {
            this(type, guid, secret, resource.getUri(), null);
            this.resource = resource;
        }

        /**
         * The URI is taken from the resource so put can persist it and a later restore can fetch
         * it again.
         */
        private Entity(Type type, String guid, String secret, Resource resource, String terribleHackForQuickBlox) {
            this(type, guid, secret, resource.getUri(), terribleHackForQuickBlox);
            this.resource = resource;
        }

        public Type getType() {
            return type;
        }

        public String getGuid() {
            return guid;
        }

        public String getSecret() {
            return secret;
        }

        private String getUri() {
            return uri;
        }

        public Resource getResource() {
            return resource;
        }

        public String getTerribleHackForQuickBlox() {
            return terribleHackForQuickBlox;
        }

        private void setResource(Resource resource) {
            this.resource = resource;
        }

        /**
         * Only the guid is printed, so the log lines in Session show guids but never secrets.
         */
        @Override
        public String toString() {
            return guid;
        }
    }
}
