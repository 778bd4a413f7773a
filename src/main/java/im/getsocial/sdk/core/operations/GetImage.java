/*
 * Fetches the url with a plain Communication and decodes the body with
 * Utilities.getBitmapFromStream, passing the requested size along; the one-argument constructor
 * passes -1 for both width and height.
 */
package im.getsocial.sdk.core.operations;

import android.graphics.Bitmap;

import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.operation.OperationBase;

import java.io.ByteArrayInputStream;

/**
 * Downloads an image. With a width and height above 0 the bitmap is scaled to fit them.
 */
public class GetImage extends OperationBase {
    public Bitmap bitmap;
    private final String url;
    private final int width;
    private final int height;

    public GetImage(String url) {
        this(url, -1, -1);
    }

    public GetImage(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    @Override
    protected boolean execute() {
        // A null or empty url fails at once, with no request made.
        if (url == null || url.isEmpty()) {
            return false;
        }
        Communication request = new Communication(Communication.Method.GET, url, null);
        request.run();
        if (request.isSuccessful()) {
            bitmap = Utilities.getBitmapFromStream(new ByteArrayInputStream(request.getResponseBody()), width, height);
        }
        // Success is judged by the bitmap, not by the request, so a null result from decoding also
        // fails.
        return bitmap != null;
    }
}
