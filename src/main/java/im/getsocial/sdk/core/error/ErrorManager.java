/*
 * Maps each Error to its localised message and shows it as a long Toast; any case not listed, such
 * as GenericErrorOccurred, gets the generic text.
 */
package im.getsocial.sdk.core.error;

import android.content.Context;
import android.widget.Toast;

import im.getsocial.sdk.core.strings.Localisation;

/**
 * Tells the user that something failed.
 */
public class ErrorManager {
    public enum Error {
        GenericErrorOccurred, NoInternetConnection, InternalFacebookPlugin
    }

    public static void error(Context context, Error error) {
        Localisation.Strings strings = Localisation.getStrings();
        String message;
        switch (error) {
            case NoInternetConnection:
                message = strings.ErrorNoInternet;
                break;
            case InternalFacebookPlugin:
                message = strings.ErrorFacebook;
                break;
            default:
                message = strings.ErrorGeneric;
        }
        // A Toast must be shown from a thread with a Looper, normally the main thread.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
