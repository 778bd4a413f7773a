/*
 * Stores UI styling values keyed by strings such as "element.property", loaded from a JSON file or
 * URL through JsonConfigurationParser, or from the bundled "default.json" when nothing has been
 * loaded yet. Writes go through set() into a pending map that only exists between
 * beginTransaction() and endTransaction(). endTransaction() binds the base design to dimensions,
 * text styles and insets and then copies them into the committed map that every getter reads.
 * Getters return fixed defaults for absent keys. Bitmaps are kept in an LRU cache. The static
 * Scaler turns design units into device pixels from metrics captured by adjustToActivity(), which
 * must run before any scaling call.
 */
package im.getsocial.sdk.core.configuration;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.observers.OperationObserver;
import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.operation.OperationHandler;
import im.getsocial.sdk.core.operations.GetExternalResource;
import im.getsocial.sdk.core.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Configuration {
    private static final String BASE_DESIGN = "base-design";
    private static final String ASSETS_BASE_PATH = "assets-base-path";
    private static final String LAYER_TYPE = "layer-type";

    /**
     * Committed values read by get(); null means not initialized, and get() then loads the
     * defaults.
     */
    private Map<String, Object> storage;
    /**
     * Pending values written by set(); non-null only between beginTransaction() and
     * endTransaction().
     */
    private Map<String, Object> transactionStorage;
    /**
     * Decoded bitmaps keyed by element id only, so the size requested on the first load is what
     * later calls receive.
     */
    private LruCache<String, Bitmap> memoryCache;
    private int layerType = 0;
    private boolean inputTextSuggestionsEnabled = true;

    public Configuration() {
        initCache();
    }

    /**
     * A valid URL is fetched asynchronously and applied in the success callback, so the old
     * configuration stays in effect until the response arrives. Any other string is read
     * synchronously as a file and applied before returning. Both paths throw RuntimeException when
     * the source cannot be read or parsed.
     */
    public void setConfiguration(final String fileOrUrl) {
        if (URLUtil.isValidUrl(fileOrUrl)) {
            GetExternalResource getExternalResource = new GetExternalResource(Communication.Method.GET, fileOrUrl, null);
            getExternalResource.setObserver(new OperationObserver(false) {
                @Override
                protected void onSuccess(OperationBase operation) {
                    byte[] responseBody = ((GetExternalResource)operation).getResponseBody();
                    try {
                        // The JSONObject is built before clearConfiguration(), so a malformed
                        // response throws before the current values are dropped.
                        JSONObject responseBodyAsJSONObject = new JSONObject(new String(responseBody));
                        clearConfiguration();
                        JsonConfigurationParser.parse(responseBodyAsJSONObject);
                        Log.d("Configuration successfully loaded from " + fileOrUrl);
                    } catch (JSONException e) {
                        throw new RuntimeException(String.format("loading configuration file failed, file = %s", fileOrUrl));
                    }
                }

                @Override
                protected void onFailure(OperationBase operation) {
                    throw new RuntimeException(String.format("loading configuration file failed, file = %s", fileOrUrl));
                }
            });

            OperationHandler.getInstance().sendOperation(getExternalResource);
        } else {
            // An empty string is passed as the base path for a local configuration file.
            InputStream inputStream = Utilities.getFileInputStream(fileOrUrl, "");
            if (inputStream == null) {
                throw new RuntimeException(String.format("loading configuration file failed, file = %s", fileOrUrl));
            }
            JSONObject json = getJSONObjectFromInputStream(inputStream);
            if (json == null) {
                throw new RuntimeException(String.format("loading configuration file failed, file = %s", fileOrUrl));
            }
            // The old values and cached bitmaps are discarded only after the file has parsed into
            // a JSONObject.
            clearConfiguration();
            JsonConfigurationParser.parse(json);
        }
    }

    /**
     * Joins the lines with '\n' and parses them into one JSONObject. It returns null on a null
     * stream or on any read or parse exception. The finally block closes the reader and the stream
     * on every path.
     */
    private static JSONObject getJSONObjectFromInputStream(InputStream inputStream) {
        if (inputStream != null) {
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));

            StringBuilder content = new StringBuilder();
            try {
                String line;
                while ((line = br.readLine()) != null) {
                    content.append(line);
                    content.append('\n');
                }
                return new JSONObject(content.toString());
            } catch (Exception e) {
                Log.e(e, e.getMessage());
            } finally {
                try {
                    br.close();
                    inputStream.close();
                } catch (Exception e) {
                    Log.e(e, e.getMessage());
                }
            }
        }

        return null;
    }

    /**
     * Resets to only the values from "default.json", dropping all customisation and cached
     * bitmaps.
     */
    public void clear() {
        clearConfiguration();
        applyDefaultConfiguration();
    }

    private void applyDefaultConfiguration() {
        // A missing or unparsable default file is ignored, so the configuration may stay
        // uninitialized.
        InputStream inputStream = Utilities.getFileInputStream("default.json", null);
        if (inputStream != null) {
            JSONObject json = getJSONObjectFromInputStream(inputStream);
            if (json != null) {
                JsonConfigurationParser.parse(json);
            }
        }
    }

    /**
     * Transactions cannot nest; a second call before endTransaction() throws.
     */
    public void beginTransaction() {
        if (transactionStorage != null) {
            throw new IllegalStateException("beginTransaction() was called while in a transaction");
        }
        transactionStorage = new HashMap<>();
    }

    public void endTransaction() {
        if (transactionStorage == null) {
            throw new IllegalStateException("endTransaction() was called while not in a transaction");
        }

        // On the first commit, the defaults must land in storage before the pending values so the
        // pending values can overwrite them. The pending map is set aside and transactionStorage
        // nulled so that loading the defaults can open its own transaction without tripping the
        // check in beginTransaction(). The map is then restored.
        if (storage == null) { // we need to apply default configuration before customization one
            storage = new HashMap<>();
            Map<String, Object> temp = transactionStorage;
            transactionStorage = null;
            applyDefaultConfiguration();
            transactionStorage = temp;
        }

        // A base design set in this transaction takes priority over the committed one. With
        // neither, the commit throws and the pending values stay uncommitted, because
        // transactionStorage is not cleared.
        BaseDesign baseDesign = (BaseDesign)transactionStorage.get(BASE_DESIGN);
        if (baseDesign == null) {
            baseDesign = (BaseDesign)storage.get(BASE_DESIGN);
            if (baseDesign == null) {
                throw new IllegalStateException("endTransaction() was called without a prior call to setBaseDesign");
            }
        }

        // Each Dimension, TextStyle and Insets gets the base design that is current at commit
        // time; values committed earlier keep the design they were bound to then.
        for (String key : transactionStorage.keySet()) {
            Object value = transactionStorage.get(key);
            if (value instanceof  Dimension) {
                Dimension dim = (Dimension)value;
                dim.baseDesign = baseDesign;
                // A window width or height between 0 and 1 is read as a fraction of the base
                // design size. For example, "window.width" = 0.5 with a design width of 1080
                // becomes 540 design units. Values above 1 are kept as absolute units.
                if ((key.equals("window.width") || key.equals("window.height")) &&
                    dim.value >= 0 && dim.value <= 1) {
                    dim.value *= (key.equals("window.width") ? baseDesign.width : baseDesign.height);
                }
            } else if(value instanceof TextStyle) {
                TextStyle ts = (TextStyle)value;
                ts.setBaseDesign(baseDesign);
            } else if(value instanceof Insets) {
                Insets ins = (Insets)value;
                ins.baseDesign = baseDesign;
                // Only keys whose suffix is "text-insets" are marked as padding; getInsets()
                // scales the two kinds differently.
                ins.isPadding = isPaddings(key);
            }
            storage.put(key, value);
        }

        transactionStorage = null;
    }

    /**
     * Drops both maps and evicts every cached bitmap; System.gc() is only a request to the runtime
     * to reclaim the freed bitmaps.
     */
    private void clearConfiguration() {
        this.storage = null;
        this.transactionStorage = null;
        memoryCache.evictAll();
        System.gc();
    }

    public boolean isInitialized() {
        return storage != null;
    }

    /**
     * Splits on a literal dot, which Pattern.quote ensures since split takes a regex. Only ids
     * with exactly two parts yield a suffix, so "button.height" gives "height" while "height" or
     * "a.b.height" give "".
     */
    protected String getElementSuffix(String id) {
        String[] components = id.split(Pattern.quote("."));
        if (components.length == 2) {
            return components[1];
        }
        return "";
    }

    /**
     * The is* predicates below classify a key only by its suffix, so ids with no dot or more than
     * one dot match none of them.
     */
    protected boolean isDimension(String elementID) {
        String suffix = getElementSuffix(elementID);
        if (suffix.equals("height") ||
            suffix.equals("width") ||
            suffix.equals("margin-top") ||
            suffix.equals("margin-bottom") ||
            suffix.equals("margin-left") ||
            suffix.equals("margin-right") ||
            suffix.equals("text-y-offset-normal") ||
            suffix.equals("text-y-offset-pressed") ||
            suffix.equals("radius") ||
            suffix.equals("border-radius") ||
            suffix.equals("border-size")) {
            return true;
        }

        return false;
    }

    protected boolean isColor(String elementID) {
        String suffix = getElementSuffix(elementID);
        if (suffix.equals("bg-color") ||
            suffix.equals("tint-color") ||
            suffix.equals("bar-color") ||
            suffix.equals("hint-color") ||
                suffix.equals("border-color") ||
            suffix.equals("bg-color-normal") ||
            suffix.equals("bg-color-pressed") ||
            suffix.equals("bg-color-selected") ||
            suffix.equals("bg-color-even") ||
            suffix.equals("bg-color-odd") ||
            suffix.equals("bg-color-read")||
            suffix.equals("bg-color-unread")) {
            return true;
        }

        return false;
    }

    protected boolean isDrawable(String elementID) {
        String suffix = getElementSuffix(elementID);
        if (suffix.equals("bg-image") ||
            suffix.equals("bg-image-normal") ||
            suffix.equals("bg-image-selected") ||
            suffix.equals("bg-image-pressed") ||
            suffix.equals("default-image")) {
            return true;
        }

        return false;
    }

    protected boolean isAnimationStyle(String elementID) {
        String suffix = getElementSuffix(elementID);
        if (suffix.equals("animation-style")) {
            return true;
        }

        return false;
    }

    protected boolean isTextStyle(String elementID) {
        String suffix = getElementSuffix(elementID);
        if (suffix.equals("text-style") ||
            suffix.equals("text-style-normal") ||
            suffix.equals("text-style-selected")) {
            return true;
        }

        return false;
    }

    protected boolean isAspectRatio(String elementID) {
       String suffix = getElementSuffix(elementID);
        if (suffix.equals("aspect-ratio")) {
            return true;
        }

        return false;
    }

    protected boolean isInsets(String elementID) {
        String suffix = getElementSuffix(elementID);
        if (suffix.equals("bg-image-insets") ||
            suffix.equals("bg-image-normal-insets") ||
            suffix.equals("bg-image-pressed-insets") ||
            suffix.equals("text-insets")) {
            return true;
        }

        return false;
    }

    /**
     * Padding keys are a subset of inset keys: "text-insets" satisfies both this check and
     * isInsets().
     */
    protected boolean isPaddings(String elementID) {
        String suffix = getElementSuffix(elementID);
        if (suffix.equals("text-insets")) {
            return true;
        }

        return false;
    }

    /**
     * Throws unless beginTransaction() was called first; a later put with the same key replaces
     * the earlier pending value.
     */
    public void set(String key, Object value) {
        if (transactionStorage == null) {
            throw new IllegalStateException("Can not modify configuration outside of a transaction, call beginTransaction() first");
        }
        transactionStorage.put(key, value);
    }

    /**
     * The first read on an uninitialized configuration triggers clear(), which loads
     * "default.json".
     */
    public Object get(String key) {
        if (storage == null) {
            clear();
        }
        return storage.get(key);
    }

    public void setBaseDesign(int width, int height, int ppi, String scaleMode) {
        set(BASE_DESIGN, new BaseDesign(width, height, ppi, scaleMode));
    }

    /**
     * Reads the committed base design, which only exists after a transaction that called
     * setBaseDesign() has been ended.
     */
    private BaseDesign getBaseDesign() {
        return (BaseDesign)get(BASE_DESIGN);
    }

    public int getBaseDesignWidth() {
        return getBaseDesign().width;
    }

    public int getBaseDesignHeight() {
        return getBaseDesign().height;
    }

    public int getBaseDesignPPI() {
        return getBaseDesign().ppi;
    }

    public String getBaseDesignScaleMode() {
        return getBaseDesign().scaleMode;
    }

    /*
    *
    * Animation styles
    *
    * */
    public void setAnimationStyle(String id, int animationStyle) {
        set(id, animationStyle);
    }

    /**
     * Absent keys give animation style 1.
     */
    public int getAnimationStyle(String id) {
        Object animationStyle = get(id);
        return animationStyle == null ? 1 : (Integer)animationStyle;
    }

    /*
    *
    * General properties
    *
    * */

    public void setFlag(String id, boolean value) {
        set(id, Boolean.valueOf(value));
    }

    /**
     * Absent keys give false.
     */
    public boolean getFlag(String id) {
        Object flag = get(id);
        return flag == null ? false : (Boolean)flag;
    }

    public void setDimension(String id, float dimension) {
        set(id, new Dimension(dimension));
    }

    /**
     * Absent keys give 0; otherwise the value is scaled to device pixels with the base design
     * bound at commit.
     */
    public int getDimension(String id) {
        Dimension dimension = (Dimension)get(id);
        return dimension == null ? 0 : Scaler.scale(dimension);
    }

    /**
     * Guarantees a trailing slash so file names can be appended directly: " assets/ui " becomes
     * "assets/ui/". An empty path stays empty.
     */
    public void setBasePath(String basePath) {
        basePath = basePath.trim();
        if (!basePath.isEmpty() && !(basePath.endsWith("/"))) {
            basePath += "/";
        }

        set(ASSETS_BASE_PATH, basePath);
    }

    /*
    *
    * Colors
    *
    * */

    public void setColor(String id, int color) {
        set(id, color);
    }

    /**
     * The path is resolved later in getBitmap() against the assets base path.
     */
    public void setImagePath(String id, String path) {
        set(id, path);
    }

    /**
     * Absent or non-Integer values give 0, which is fully transparent black.
     */
    public int getColor(String id) {
        Object object = get(id);
        if (object != null && object instanceof Integer) {
            return (Integer)object;
        }
        return 0;
    }

    /*
    *
    * Drawables
    *
    * */

    public Drawable getDrawable(String id) {
        return getDrawable(id, -1, -1);
    }

     /**
      * An Integer value is treated as a colour and drawn as a ColorDrawable. Anything else goes
      * through getBitmap(), with width and height of -1 passed on by the shorter overload.
      */
     public Drawable getDrawable(String id, int width, int height) {
        Object object = get(id);
        if (object instanceof Integer) {
            return new ColorDrawable((Integer)object);
        }

        Bitmap bitmap = getBitmap(id, width, height);
        if (bitmap != null) {
            return new BitmapDrawable(GetSocial.getApplicationContext().getResources(), bitmap);
        }
        return new ColorDrawable(0);
    }

    /*
    *
    * Bitmaps
    *
    * */

    private void initCache() {
        // maxMemory() is in bytes; dividing by 1024 gives kilobytes. One eighth of that is the
        // cache capacity, so a 256 MB heap gives 262144 KB and a 32768 KB cache.
        final int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;

        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Each entry's size is divided by 1024 to match the kilobyte units of the
                // capacity.
                return Utilities.getBitmapSize(bitmap) / 1024;
            }
        };
    }

    public Bitmap getBitmap(String id) {
        return getBitmap(id, -1, -1);
    }
    /**
     * The cache is checked first, and the width and height only matter on a miss. The stored value
     * picks the source: a ResourceId is decoded from the current activity's resources; a String is
     * a path resolved against the assets base path; with neither, the file "<id>.png" is tried.
     */
    public Bitmap getBitmap(String id, int width, int height) {
        Bitmap bitmap = memoryCache.get(id);
        if (bitmap == null) {
            Object object = get(id);
            InputStream inputStream = null;
            if (object instanceof ResourceId) {
                bitmap = BitmapFactory.decodeResource(GetSocial.getController().getActivity().getResources(), ((ResourceId)object).resourceId);
            } else if (object instanceof String) {
                String path = (String)object;
                String assetsBasePath = (String)get(ASSETS_BASE_PATH);
                inputStream = Utilities.getFileInputStream(path, assetsBasePath);
                if (inputStream != null) {
                    bitmap = Utilities.getBitmapFromStream(inputStream, width, height);
                }
            } else {
                String relativePath = id + ".png";
                inputStream = Utilities.getFileInputStream(relativePath, null);
                if (inputStream != null) {
                    bitmap = Utilities.getBitmapFromStream(inputStream, width, height);
                }
            }

            // Only successfully decoded bitmaps are cached, so a missing image is looked up again
            // on every call.
            if (bitmap != null) {
                memoryCache.put(id, bitmap);
            }
            if (bitmap == null) {
                // The fallback is a 1x1 fully transparent bitmap, so callers never receive null.
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                bitmap.setPixel(0, 0, 0x00000000);
            }
        }

        return bitmap;
    }

    /*
    *
    * Text styles
    *
    * */

    public void setTextStyle(String id, Typeface typeface, float textSize, int textColor) {
        setTextStyle(id, typeface, textSize, textColor, 0, 0, 0, 0);
    }

    /**
     * The TextStyle gets its base design only when endTransaction() runs.
     */
    public void setTextStyle(String id, Typeface typeface, float textSize, int textColor, int textStrokeColor, float textStrokeSize, float textShadowXOffset, float textShadowYOffset) {
        set(id, new TextStyle(typeface,  textSize, textColor, textStrokeColor, textStrokeSize, textShadowXOffset, textShadowYOffset));
    }

    public void setTextStyle(String id, String typefacePath, float textSize, int textColor) {
        setTextStyle(id, typefacePath, textSize, textColor, 0, 0, 0, 0);
    }

    public void setTextStyle(String id, String typefacePath, float textSize, int textColor, int textStrokeColor, float textStrokeSize, float textShadowXOffset, float textShadowYOffset) {
        set(id, new TextStyle(typefacePath, textSize, textColor, textStrokeColor, textStrokeSize, textShadowXOffset, textShadowYOffset));
    }

    public TextStyle getTextStyle(String id) {
        return (TextStyle)get(id);
    }

    /**
     * Opens the font relative to the assets base path and returns null when the file cannot be
     * opened.
     */
    protected Typeface getTypeface(String path) {
        String assetsBasePath = (String)get(ASSETS_BASE_PATH);

        InputStream inputStream = null;
        Typeface tf = null;
        inputStream = Utilities.getFileInputStream(path, assetsBasePath != null ? assetsBasePath : null);
        if (inputStream != null) {
            tf = Utilities.getTypefaceFromStream(inputStream);
        }

        return tf;
    }

    /*
    *
    * Aspect ratio
    *
    * */

    public void setAspectRatio(String id, float aspectRatio) {
        set(id, aspectRatio);
    }

    /**
     * Absent keys give an aspect ratio of 1.0.
     */
    public float getAspectRatio(String id) {
        Object value = get(id);
        return value == null ? 1.0f : (Float)value;
    }

    /*
     *
     * Insets and paddings
     *
     * */

    public void setInsets(String id, int top, int right, int bottom, int left) {
        set(id, new Insets(new Rect(left, top, right, bottom)));
    }

    /**
     * Padding is scaled like any other dimension, using the bound base design. Image insets use
     * the fixed 1440x2560 / 640 PPI reference and only the design's scale mode. Absent keys give
     * an all-zero Rect.
     */
    public Rect getInsets(String id) {
        Insets insets = (Insets)get(id);
        if (insets != null) {
            if (insets.isPadding) {
                int paddingLeft = this.scaleDimension(new Dimension((float)insets.value.left, insets.baseDesign));
                int paddingTop = this.scaleDimension(new Dimension((float)insets.value.top, insets.baseDesign));
                int paddingRight = this.scaleDimension(new Dimension((float)insets.value.right, insets.baseDesign));
                int paddingBottom = this.scaleDimension(new Dimension((float)insets.value.bottom, insets.baseDesign));

                return new Rect(paddingLeft, paddingTop, paddingRight, paddingBottom);
            } else { // insets
                int insetsLeft = Scaler.scaleResizableImageHardcodedValue(insets.baseDesign.scaleMode, insets.value.left);
                int insetsTop = Scaler.scaleResizableImageHardcodedValue(insets.baseDesign.scaleMode, insets.value.top);
                int insetsRight = Scaler.scaleResizableImageHardcodedValue(insets.baseDesign.scaleMode, insets.value.right);
                int insetsBottom = Scaler.scaleResizableImageHardcodedValue(insets.baseDesign.scaleMode, insets.value.bottom);

                return new Rect(insetsLeft, insetsTop, insetsRight, insetsBottom);
            }
        }
        return new Rect(0, 0, 0, 0);
    }

    /*
    *
    * Helper classes
    *
    * */

    protected class BaseDesign {
        private int width;
        private int height;
        private int ppi;
        private String scaleMode;

        public BaseDesign(int width, int height, int ppi, String scaleMode) {
            this.width = width;
            this.height = height;
            this.ppi = ppi;
            this.scaleMode = scaleMode;
        }
    }

    /**
     * A length in design units. The one-argument constructor is used before commit, with
     * baseDesign filled in by endTransaction(). The two-argument form is used for values scaled on
     * the spot.
     */
    protected class Dimension {
        private BaseDesign baseDesign;
        private float value;

        public Dimension(float value) {
            this.value = value;
        }

        public Dimension(float value, BaseDesign baseDesign) {
            this.value = value;
            this.baseDesign = baseDesign;
        }
    }

    /**
     * Inset rectangle in design units, with the base design and padding flag assigned when the
     * transaction is committed.
     */
    protected class Insets {
        private BaseDesign baseDesign;
        private Rect value;
        private boolean isPadding;

        public Insets(Rect value) {
           this.value = value;
        }

        public Insets(Rect value, BaseDesign baseDesign, boolean isPadding) {
            this.value = value;
            this.baseDesign = baseDesign;
            this.isPadding = isPadding;
        }
    }

    /**
     * Wraps an Android resource id; getBitmap() decodes such values from the current activity's
     * resources.
     */
    private class ResourceId {
        private int resourceId;

        private ResourceId(int resourceId) {
            this.resourceId = resourceId;
        }
    }

    /**
     * Static state shared by all Configuration instances. decorView and availablePPI are set only
     * by adjustToActivity(), and every method that reads them depends on that call.
     */
    private static class Scaler {
        private static int availablePPI;
        private static View decorView;

        private static void adjustToActivity(Activity activity) {
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            decorView = activity.getWindow().getDecorView();

            availablePPI = displayMetrics.densityDpi;
        }

        /**
         * Rounds half up by adding 0.5 before truncating: 11 design units at a factor of 1.5 give
         * 16.5 + 0.5 = 17 pixels.
         */
        private static int scale(Dimension dimension) {
            float scaleFactor = getScaleFactor(dimension.baseDesign.scaleMode, dimension.baseDesign.width, dimension.baseDesign.height, dimension.baseDesign.ppi);
            return (int) ((dimension.value * scaleFactor) + 0.5);
        }

        /**
         * Ignores the base design size and uses a 320x640 reference at 160 PPI, swapped to 640x320
         * when the decor view is wider than it is tall.
         */
        private static int scaleHardcodedValue(String scaleMode, float value) {
            float scaleFactor;

            if (decorView.getWidth() < decorView.getHeight()) {
                scaleFactor = getScaleFactor(scaleMode, 320, 640, 160.0f);
            } else {
                scaleFactor = getScaleFactor(scaleMode, 640, 320, 160.0f);
            }

            return (int) ((value * scaleFactor) + 0.5);
        }

        /**
         * Same as scaleHardcodedValue() but against a 1440x2560 reference at 640 PPI, for values
         * measured on resizable image assets.
         */
        private static int scaleResizableImageHardcodedValue(String scaleMode, float value) {
            float scaleFactor;

            if (decorView.getWidth() < decorView.getHeight()) {
                scaleFactor = getScaleFactor(scaleMode, 1440, 2560, 640.0f);
            } else {
                scaleFactor = getScaleFactor(scaleMode, 2560, 1440, 640.0f);
            }

            return (int) ((value * scaleFactor) + 0.5);
        }

        /**
         * The font factor is the inverse of the density ratio. In density mode the two cancel:
         * design 320 PPI on a 480 PPI device gives 1.5 × 0.667 = 1, so text size is unchanged. In
         * screen-size mode the size-fit factor is multiplied by designPPI / availablePPI.
         */
        private static float scaleTextSize(Configuration.Dimension textSize) {
            final float scaleFactor = getScaleFactor(textSize.baseDesign.scaleMode, textSize.baseDesign.width, textSize.baseDesign.height, textSize.baseDesign.ppi);
            final float fontScaleFactor = getFontScaleFactor(textSize.baseDesign.ppi);
            return textSize.value * scaleFactor * fontScaleFactor;
        }

        /**
         * "scale-with-screen-size" fits the design inside the usable screen using the smaller axis
         * ratio: 1080x1776 usable against a 720x1280 design gives min(1.5, 1.3875) = 1.3875. Any
         * other mode uses device PPI divided by design PPI. Non-positive design values fall back
         * to 1.0.
         */
        private static float getScaleFactor(String scaleMode, int designWidth, int designHeight, float designPPI) {
            float scaleFactor = 1.0f;

            final float effectiveDecorViewHeight = getEffectiveDecorViewHeight();
            final float effectiveDecorViewWidth =  getEffectiveDecorViewWidth();

            if (scaleMode.equals("scale-with-screen-size")) {
                if (designWidth > 0 && designHeight > 0) {
                    scaleFactor = Math.min(effectiveDecorViewWidth / (float) designWidth, effectiveDecorViewHeight / (float) designHeight);
                }
            } else {
                if (designPPI > 0) {
                    scaleFactor = (float) availablePPI / designPPI;
                }
            }

            return scaleFactor;
        }

        private static float getFontScaleFactor(float designPPI) {
            float scaleFactor = 1.0f;

            if (designPPI > 0) {
                scaleFactor = designPPI / (float) availablePPI;
            }

            return scaleFactor;
        }

        /**
         * In landscape on API 14 or later, the full display width is used instead of the decor
         * view width. In every other case the decor view's current width is used, which is 0
         * before layout.
         */
        private static float getEffectiveDecorViewWidth() {
            final Resources resources = decorView.getContext().getResources();
            if (resources.getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE && android.os.Build.VERSION.SDK_INT >= 14) {
                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) decorView.getContext().getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getMetrics(metrics);

                return metrics.widthPixels;
            } else {
                return decorView.getWidth();
            }
        }

        /**
         * The status bar height, or 0 if the platform dimension is not found, is subtracted from
         * the display height on API 14 or later, and from the decor view height otherwise.
         */
        private static float getEffectiveDecorViewHeight() {
            final Resources resources = decorView.getContext().getResources();
            int statusBarHeight = 0;
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = resources.getDimensionPixelSize(resourceId);
            }

            if (android.os.Build.VERSION.SDK_INT >= 14) {
                DisplayMetrics metrics = new DisplayMetrics();

                WindowManager windowManager = (WindowManager) decorView.getContext().getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getMetrics(metrics);
                final int usableHeight = metrics.heightPixels;

                return usableHeight - statusBarHeight;
            } else {
                return decorView.getHeight() - statusBarHeight;
            }
       }
    }

    protected float scaleTextSize(Dimension textSize) {
        return Scaler.scaleTextSize(textSize);
    }

    protected int scaleDimension(Dimension value) {
        return Scaler.scale(value);
    }

    /**
     * Uses the committed base design's scale mode, so a configuration must be initialized and
     * adjustToActivity() called first.
     */
    public int scaleHardcodedValue(float value) {
        return Scaler.scaleHardcodedValue(getBaseDesignScaleMode(), value);
    }

    public int scaleResizableImageHardcodedValue(float value) {
        return Scaler.scaleResizableImageHardcodedValue(getBaseDesignScaleMode(), value);
    }

    /**
     * Must be called with the current activity before any dimension, text size or inset is scaled.
     */
    public void adjustToActivity(Activity activity) {
        Scaler.adjustToActivity(activity);
    }

    /**
     * Layer type and text suggestions are plain fields outside the transaction maps, so they
     * change immediately and survive clear().
     */
    public void setLayerType(int layerType) {
        this.layerType = layerType;
    }

    public int getLayerType() {
        return layerType;
    }

    public void setInputTextSuggestionsEnabled(boolean inputTextSuggestionsEnabled) {
        this.inputTextSuggestionsEnabled = inputTextSuggestionsEnabled;
    }

    public boolean getInputTextSuggestionsEnabled() {
        return inputTextSuggestionsEnabled;
    }
}
