/*
 * One shared registry maps provider names to plug-in objects of any type; every method locks the
 * instance. Lookups by provider check the wanted type, and the reverse lookup finds the provider
 * an object was registered under.
 */
package im.getsocial.sdk.core.plugins;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The plug-ins the game registered, each for a provider such as "facebook".
 */
public class PluginManager {
    private static final PluginManager instance = new PluginManager();

    private final Map<String, Object> plugins = new LinkedHashMap<>();

    public static PluginManager getInstance() {
        return instance;
    }

    /**
     * Registering again for the same provider replaces its plug-in.
     */
    public synchronized void registerPlugin(String provider, Object plugin) {
        plugins.put(provider, plugin);
    }

    /**
     * Null when no plug-in of that type is registered for the provider.
     */
    public synchronized <T> T findPluginForProvider(String provider, Class<T> pluginType) {
        Object plugin = plugins.get(provider);
        return pluginType.isInstance(plugin) ? pluginType.cast(plugin) : null;
    }

    public synchronized String getProviderForPlugin(Object plugin) {
        for (Map.Entry<String, Object> entry : plugins.entrySet()) {
            // Matches by identity; if one object is registered under several providers, the first
            // in registration order wins.
            if (entry.getValue() == plugin) {
                return entry.getKey();
            }
        }
        return null;
    }
}
