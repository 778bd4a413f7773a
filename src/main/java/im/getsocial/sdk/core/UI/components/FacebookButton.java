/*
 * A Facebook-blue login button with a logo slot and a bold label, wired to the login plugin found
 * for the "facebook" provider. A click first tells the optional FacebookButtonObserver that login
 * started, then asks the plugin to log in with loginObserver. That observer reports success or
 * failure back through the controller's post, and errors are also logged.
 */
package im.getsocial.sdk.core.UI.components;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.plugins.LoginPlugin;
import im.getsocial.sdk.core.plugins.PluginManager;
import im.getsocial.sdk.core.strings.Localisation;
import im.getsocial.sdk.core.util.CompatibilityManager;
import im.getsocial.sdk.core.util.Log;

public class FacebookButton extends LinearLayout {
    /**
     * Optional: every callback checks it for null, so with no observer the button still starts a
     * login but reports nothing.
     */
    private FacebookButtonObserver facebookButtonObserver;

    public interface FacebookButtonObserver {
        void onFacebookLoginStarted();

        void onFacebookLoginSuccess();

        void onFacebookLoginFailure();
    }

    public void setFacebookButtonObserver(FacebookButtonObserver facebookButtonObserver) {
        this.facebookButtonObserver = facebookButtonObserver;
    }

    public FacebookButton(Context context) {
        super(context);

        setContentDescription("Facebook Login");

        StateListDrawable backgroundDrawable = new StateListDrawable();
        RoundedDrawable normalDrawable = new RoundedDrawable(0xff3b5998, GetSocial.getConfiguration().scaleHardcodedValue(3));

        // A StateListDrawable uses the first entry whose states match, so the pressed entry comes
        // first. While pressed there is no background; otherwise the RoundedDrawable is shown.
        backgroundDrawable.addState(new int[]{android.R.attr.state_pressed}, null);
        backgroundDrawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);

        CompatibilityManager.viewSetBackground(this, backgroundDrawable);

        ImageView facebookLogo = new ImageView(context);
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(GetSocial.getConfiguration().scaleHardcodedValue(40), GetSocial.getConfiguration().scaleHardcodedValue(40));

        facebookLogo.setLayoutParams(logoParams);
        facebookLogo.setPadding(GetSocial.getConfiguration().scaleHardcodedValue(8), GetSocial.getConfiguration().scaleHardcodedValue(8), GetSocial.getConfiguration().scaleHardcodedValue(8), GetSocial.getConfiguration().scaleHardcodedValue(8));
        facebookLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        addView(facebookLogo);

        // Zero width with weight 1 lets the label take all the width left after the 40-unit logo.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);

        textParams.weight = 1;

        TextView textView = new TextView(context);
        textView.setLayoutParams(textParams);
        textView.setText(Localisation.getStrings().LogInConnectWithFacebook);
        textView.setTextSize(16);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextColor(0xffffffff);
        textView.setGravity(Gravity.CENTER);

        addView(textView);

        // handle the click to open the plugin
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (facebookButtonObserver!=null) {
                    facebookButtonObserver.onFacebookLoginStarted();
                }
                LoginPlugin loginPlugin = PluginManager.getInstance().findPluginForProvider("facebook", LoginPlugin.class);
                // With no plugin for the provider nothing more happens: the observer has been told
                // login started but receives neither success nor failure.
                if (loginPlugin != null) {
                    // get the user to log in to whatever service the plugin expects
                    loginPlugin.login(getContext(), loginObserver, true);
                }
            }
        });
    }

    /**
     * One callback object is shared by every click. Results are handed to the controller's post
     * rather than delivered directly from the plugin's callback.
     */
    GetSocial.LoginObserver loginObserver = new GetSocial.LoginObserver() {
        @Override
        public void onComplete() {
            if (facebookButtonObserver!=null) {
                GetSocial.getController().post(new Runnable() {
                    @Override
                    public void run() {
                        facebookButtonObserver.onFacebookLoginSuccess();
                    } });
            }
        }

        @Override
        public void onError(final Exception error) {
            if (facebookButtonObserver!=null) {
                GetSocial.getController().post(new Runnable() {
                    @Override
                    public void run() {
                        facebookButtonObserver.onFacebookLoginFailure();
                    }
                });
            }
            // Logged whether or not an observer is set.
            Log.e("GetSocial FacebookButton", error.toString());
        }
    };
}
