/*
 * The caller sets bitmap before execute. upload encodes it as PNG, then as base64 without line
 * breaks, posts it as JSON and keeps the url from the answer's data object. Subclasses reuse
 * upload with another path.
 */
package im.getsocial.sdk.core.operations;

import android.graphics.Bitmap;
import android.util.Base64;

import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.operation.OperationBase;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

/**
 * Uploads a bitmap as a PNG image; the server answers with the url it serves it at.
 */
public class UploadImage extends OperationBase {
    public Bitmap bitmap;
    public String url;

    @Override
    protected boolean execute() throws Exception {
        return upload("images");
    }

    protected boolean upload(String uri) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG ignores the quality argument; a null bitmap throws here, and the handler reports
        // failure.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        JSONObject body = new JSONObject().put("image", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        if (!run(new GetSocialCommunication(Communication.Method.POST, uri, body.toString()))) {
            return false;
        }
        url = communication.getResponseBodyAsJSONObject().getJSONObject("data").getString("url");
        return true;
    }
}
