/*
 * Shows a spinner that turns with no progress value, labelled "Loading" for screen readers.
 */
package im.getsocial.sdk.core.UI.components;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * The spinner shown while something loads.
 */
public class LoadingIndicator extends ProgressBar {
    public LoadingIndicator(Context context) {
        super(context);
        setIndeterminate(true);
        setContentDescription("Loading");
    }
}
