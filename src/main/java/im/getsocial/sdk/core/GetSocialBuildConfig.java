/*
 * Exposes the SDK build settings (API version, environment name, version name and version code) by
 * reading public static fields of a BuildConfig class through reflection. The reading happens
 * once, in the static initializer. Any value whose class or field is missing or inaccessible falls
 * back to a fixed default. isMasterEnvironment compares the resolved environment with "master",
 * ignoring case.
 */
package im.getsocial.sdk.core;

public class GetSocialBuildConfig
{
    public static final String ENV_MASTER = "master";
    public static final String ENV_STAGING = "staging";
    public static final String ENV_TESTING = "testing";

    public static final String API_VERSION;
    public static final String ENVIRONMENT;
    public static final String VERSION_NAME;
    public static final int VERSION_CODE;

    static {
        // The class is looked up once, and the result, possibly null, is passed to every field
        // read, so a missing class gives every constant its default.
        Class<?> buildConfig = getBuildConfig();
        API_VERSION = getStringField(buildConfig, "API_VERSION", "25");
        ENVIRONMENT = getStringField(buildConfig, "ENVIRONMENT", ENV_TESTING);
        VERSION_NAME = getStringField(buildConfig, "VERSION_NAME", "4.0.0");
        VERSION_CODE = getIntField(buildConfig, "VERSION_CODE", 1);
    }

    public static boolean isMasterEnvironment()
    {
        return ENVIRONMENT.equalsIgnoreCase(ENV_MASTER);
    }

    private static Class<?> getBuildConfig()
    {
        Class<?> buildConfig = null;
        try {
            buildConfig = Class.forName("im.getsocial.sdk.core.BuildConfig");
        }
        catch (ClassNotFoundException e) {
            // Do nothing
        }
        return buildConfig;
    }

    private static String getStringField(Class<?> buildConfig, String name, String defaultValue)
    {
        if (buildConfig == null) {
            return defaultValue;
        }

        try {
            // get(null) reads a static field. Only a missing or inaccessible field is caught and
            // falls back to the default below.
            return (String) buildConfig.getField(name).get(null);
        }
        catch (NoSuchFieldException e) {
            // Do nothing
        }
        catch (IllegalAccessException e) {
            // Do nothing
        }
        return defaultValue;
    }

    private static int getIntField(Class<?> buildConfig, String name, int defaultValue)
    {
        if (buildConfig == null) {
            return defaultValue;
        }

        try {
            // The cast unboxes the Integer field value into the int result.
            return (Integer) buildConfig.getField(name).get(null);
        }
        catch (NoSuchFieldException e) {
            // Do nothing
        }
        catch (IllegalAccessException e) {
            // Do nothing
        }
        return defaultValue;
    }
}
