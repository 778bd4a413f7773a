/*
 * Static helpers shared across the SDK: hashing and URL encoding of strings, opening a file or
 * asset as a stream, decoding bitmaps and shrinking them to a bounding box, loading a typeface
 * from a stream, applying a TextStyle to a TextView, and converting between a string map and a
 * JSONObject. Both bitmap readers end in fit, which only ever scales down, never up.
 */
package im.getsocial.sdk.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.widget.TextView;

import im.getsocial.sdk.core.configuration.TextStyle;
import im.getsocial.sdk.core.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class Utilities {

    /**
     * Returns the SHA-1 digest as 40 lowercase hex characters, two per byte. Checked exceptions
     * are rethrown as a RuntimeException.
     */
    public static String sha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask turns a negative byte such as -1 into 255, so it prints as ff instead
                // of a sign-extended value.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String urlEncode(String text) {
        try {
            // A null text encodes as an empty string; URLEncoder does form encoding, so a space
            // becomes a plus sign.
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * An absolute path that names a file opens that file; any other path is read from the assets,
     * under basePath when one is given. Returns null when neither can be opened.
     */
    public static InputStream getFileInputStream(String path, String basePath) {
        if (path == null) {
            return null;
        }
        try {
            // Only an existing regular file is opened directly; a directory or a missing path
            // falls through to the assets lookup.
            if (new File(path).isFile()) {
                return new FileInputStream(path);
            }
            // basePath is prefixed verbatim, so it must end with a separator: base "ui/" and path
            // "a.png" open the asset "ui/a.png".
            return GetSocial.getApplicationContext().getAssets().open((basePath == null ? "" : basePath) + path);
        } catch (Exception e) {
            Log.d("Utilities", "Could not open " + path);
            return null;
        }
    }

    /**
     * With a width and height above 0, the bitmap is scaled down to fit them, keeping its aspect
     * ratio.
     */
    public static Bitmap getBitmapFromStream(InputStream inputStream, int width, int height) {
        // decodeStream returns null for data it can't decode, and fit passes that null straight
        // back.
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        try {
            // The stream is closed here, so the caller hands over ownership and must not reuse it.
            inputStream.close();
        } catch (Exception e) {
            // nothing to release
        }
        return fit(bitmap, width, height, true);
    }

    /**
     * Decodes the file at path, sampled down to about width x height, then scaled to fit them or,
     * unless keepAspectRatio, stretched to them.
     */
    public static Bitmap getBitmapFromPath(String path, int width, int height, boolean keepAspectRatio) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass only reads the image's bounds into outWidth and outHeight, without
        // allocating pixels.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size while one more halving still covers the target. For a 2000x1500
        // image and 400x300, size 2 gives 1000x750 and size 4 gives 500x375; size 8 would give
        // 250, below 400, so it stops at 4. The file decodes to 500x375, and fit scales that to
        // 400x300.
        while (width > 0 && height > 0 && options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return fit(BitmapFactory.decodeFile(path, options), width, height, keepAspectRatio);
    }

    private static Bitmap fit(Bitmap bitmap, int width, int height, boolean keepAspectRatio) {
        // The bitmap comes back untouched when it is null, when either bound is 0 or less, or when
        // it already fits.
        if (bitmap == null || width <= 0 || height <= 0 || (bitmap.getWidth() <= width && bitmap.getHeight() <= height)) {
            return bitmap;
        }
        if (!keepAspectRatio) {
            // Stretches to exactly width x height, so the image can be distorted.
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        // The smaller ratio makes both sides fit: 800x400 into 200x200 gives scale 0.25 and a
        // 200x100 result. Math.max keeps a very thin side from rounding down to 0.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    public static int getBitmapSize(Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    /**
     * A typeface can only be made from a file, so the stream is copied to the cache folder first.
     */
    public static Typeface getTypefaceFromStream(InputStream inputStream) {
        try {
            // createTempFile gives each load its own file name in the app's cache folder.
            File file = File.createTempFile("typeface", ".ttf", GetSocial.getApplicationContext().getCacheDir());
            OutputStream outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            for (int read; (read = inputStream.read(buffer)) != -1; ) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.close();
            inputStream.close();
            Typeface typeface = Typeface.createFromFile(file);
            file.delete();
            return typeface;
        } catch (Exception e) {
            Log.e(e, "Could not load typeface");
            return null;
        }
    }

    public static void setTextStyle(TextView textView, TextStyle textStyle) {
        // A null style leaves the view as it is.
        if (textStyle == null) {
            return;
        }
        if (textStyle.getTypeface() != null) {
            textView.setTypeface(textStyle.getTypeface());
        }
        // The size is set in raw pixels because TextStyle.getTextSize already returns a scaled
        // pixel value.
        textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textStyle.getTextSize());
        textView.setTextColor(textStyle.getTextColor());
        // One shadow layer stands in for both the stroke and the shadow. It is added when either
        // offset or the stroke size is non-zero, using the stroke size (at least 1) as the blur
        // radius and the stroke colour as the shadow colour.
        if (textStyle.getTextShadowXOffset() != 0 || textStyle.getTextShadowYOffset() != 0 || textStyle.getTextStrokeSize() != 0) {
            textView.setShadowLayer(Math.max(textStyle.getTextStrokeSize(), 1), textStyle.getTextShadowXOffset(), textStyle.getTextShadowYOffset(), textStyle.getTextStrokeColor());
        }
    }

    public static String getRelativeTime(long then, long now) {
        // MINUTE_IN_MILLIS is the minimum resolution, so the text never counts seconds.
        return DateUtils.getRelativeTimeSpanString(then, now, DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static JSONObject mapToJsonObject(Map<String, String> map) {
        return new JSONObject(map);
    }

    public static Map<String, String> jsonObjectToMap(JSONObject jsonObject) {
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = jsonObject.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // optString turns each value, numbers and nested objects included, into its string
            // form.
            map.put(key, jsonObject.optString(key));
        }
        return map;
    }
}
