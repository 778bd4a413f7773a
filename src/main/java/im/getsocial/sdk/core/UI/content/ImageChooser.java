/*
 * Builds its scrolling content from the device's image store at construction time, with one
 * full-width tile per image. Each tile's click handler closes the chooser, then hands the image
 * over. It sends the file path when the file exists, or else reads the content URI into a bitmap
 * of the requested size.
 */
package im.getsocial.sdk.core.UI.content;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.strings.Localisation;
import im.getsocial.sdk.core.util.Log;

import java.io.File;

/**
 * Lets the user pick one of the device's images. A picked file reaches the listener by its path;
 * an image without one is read, fitted to size x size, and reaches it as a bitmap. Then the chooser
 * closes.
 */
public class ImageChooser extends ContentView {
    public interface OnImageListener {
        void onImagePath(String path);

        void onImageBitmap(Bitmap bitmap);
    }

    public ImageChooser(Context context, final int size, final OnImageListener onImageListener) {
        super(context);
        setTitle(Localisation.getStrings().ImageChooserTitle);
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The column order is _ID, then DATA, which the index reads below rely on.
        Cursor cursor = context.getContentResolver().query(images, new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null, null);
        // A null cursor, which happens when the query cannot run, leaves the screen with no tiles.
        while (cursor != null && cursor.moveToNext()) {
            final String path = cursor.getString(1);
            // The content URI is built from the row ID and is used when there is no file path.
            final Uri uri = ContentUris.withAppendedId(images, cursor.getLong(0));
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setContentDescription("Image");
            if (path != null && new File(path).isFile()) {
                // Thumbnails are 96 scaled pixels on each side. A tile with no readable file is
                // left blank.
                image.setImageBitmap(Utilities.getBitmapFromPath(path, scale(96), scale(96), true));
            }
            image.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The chooser is closed before the listener is called, so a listener that
                    // opens another screen does so from the previous one.
                    previous();
                    // The file is checked again at click time, since it may have gone since the
                    // tile was built.
                    if (path != null && new File(path).isFile()) {
                        onImageListener.onImagePath(path);
                    } else {
                        try {
                            // Only this branch uses size. A path is handed over as it is, without
                            // resizing.
                            onImageListener.onImageBitmap(Utilities.getBitmapFromStream(getContext().getContentResolver().openInputStream(uri), size, size));
                        } catch (Exception e) {
                            // A failed read is only logged, and the listener is not called.
                            Log.e(e, "Could not read " + uri);
                        }
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(96));
            params.setMargins(scale(8), scale(8), scale(8), 0);
            image.setLayoutParams(params);
            addScrollingView(image);
        }
        // Closed only after every row has been read into a tile.
        if (cursor != null) {
            cursor.close();
        }
    }
}
