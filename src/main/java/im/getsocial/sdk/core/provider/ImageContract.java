/*
 * Holds string constants: a base URI, the smart-invite image path segment and a temporary image
 * file name.
 */
package im.getsocial.sdk.core.provider;

public final class ImageContract {

    public static final String URI_BASE = "im.getsocial.sdk.core.provider";
    public static final String URI_SMART_INVITE_IMAGE = "smart-invite.jpg";

    public static final String SMART_INVITE_IMAGE_NAME = "getsocial-smartinvite-tempimage.jpg";
}
