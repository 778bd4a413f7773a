/*
 * Builds a sign-up form with these parts in order: a Facebook login button, then username, email,
 * password and repeat-password fields, each followed by a hidden error row, then a sign-up button
 * and a tappable terms text. Pressing sign-up clears every error row and checks the four fields
 * locally in checkInputs. Only if all checks pass does it send an AuthenticateUserWithRegistration
 * operation, whose observer maps server error codes back onto field errors. The four update
 * helpers are the one place that sets a field's trailing icon, text colour and error row, and the
 * TextWatcher calls them with nulls to reset a field as soon as it is edited. The view leaves
 * through previous() after a 200 response, after a Facebook login success, or when the session
 * first gains a user.
 */
package im.getsocial.sdk.core.UI.content;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.UI.components.BorderedTextView;
import im.getsocial.sdk.core.UI.components.FacebookButton;
import im.getsocial.sdk.core.UI.components.Or;
import im.getsocial.sdk.core.UI.components.RoundedButton;
import im.getsocial.sdk.core.UI.components.RoundedDrawable;
import im.getsocial.sdk.core.UI.components.RoundedEditText;
import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.error.ErrorManager;
import im.getsocial.sdk.core.observers.EntityChangedObserver;
import im.getsocial.sdk.core.observers.OperationObserver;
import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.operations.AuthenticateUserWithRegistration;
import im.getsocial.sdk.core.strings.Localisation;
import im.getsocial.sdk.core.util.CompatibilityManager;
import im.getsocial.sdk.core.util.Internet;
import im.getsocial.sdk.core.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticateWithEmailRegister extends ContentView {
    /**
     * Reset to true at the start of every checkInputs call, cleared by any failing check, and
     * returned at the end.
     */
    private boolean isInputValid;
    private RoundedEditText username;
    private RoundedEditText email;
    private RoundedEditText password;
    private RoundedEditText passwordRepeated;
    /**
     * Built once in the constructor; the last 19 characters of the localised terms text get bold
     * and colour spans.
     */
    SpannableStringBuilder termsSpan;
    /**
     * The leading icons stay fixed per field, while error_icon and tick_icon are swapped into the
     * trailing slot by the update helpers and checkInputs.
     */
    private Drawable user_icon;
    private Drawable email_icon;
    private Drawable password_icon;
    private Drawable error_icon;
    private Drawable tick_icon;
    /**
     * Each error row sits directly under its field and starts GONE; it is shown only when its
     * update helper receives a non-null message.
     */
    private BorderedTextView email_error;
    private BorderedTextView username_error;
    private BorderedTextView password_error;
    private BorderedTextView password_repeated_error;



    public AuthenticateWithEmailRegister(final Context context) {
        super(context);
        this.setTitle(Localisation.getStrings().SignUpTitle);


        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                scale(40)
        );
        layoutParams.setMargins(scale(8), scale(16), scale(8), 0);
        FacebookButton facebook = new FacebookButton(getContext());
        facebook.setLayoutParams(layoutParams);

        // Loading shows while the Facebook flow runs. Success closes this view, while failure
        // reports a plugin error and clears loading so the form can be used again.
        facebook.setFacebookButtonObserver(new FacebookButton.FacebookButtonObserver() {
            @Override
            public void onFacebookLoginStarted() { setLoading(true); }
            @Override
            public void onFacebookLoginSuccess()
            {
                previous();
            }
            @Override
            public void onFacebookLoginFailure()
            {
                ErrorManager.error(getContext(), ErrorManager.Error.InternalFacebookPlugin);
                setLoading(false);
            }
        });
        addScrollingView(facebook);

        layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                scale(33)
        );
        layoutParams.setMargins(scale(8), 0, scale(8), 0);
        Or or = new Or(getContext());
        or.setLayoutParams(layoutParams);
        or.setText(Localisation.getStrings().OrText);
        addScrollingView(or);

        layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(scale(8), 0, scale(8), 0);
        // All inputs and error rows stack vertically inside this one container, which has a single
        // rounded background.
        LinearLayout inputContainer = new LinearLayout(getContext());
        inputContainer.setLayoutParams(layoutParams);
        inputContainer.setOrientation(LinearLayout.VERTICAL);
        CompatibilityManager.viewSetBackground(
                inputContainer,
                new RoundedDrawable(0, scale(3), RoundedDrawable.ROUND_TYPE.ROUNDED)
        );
        addScrollingView(inputContainer);

        // Each input gets a bottom margin of 1 scaled unit and each error row a top margin of -1,
        // so an error row meets the field above it with no gap.
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));
        layoutParams.setMargins(0, 0, 0, scale(1));

        username = new RoundedEditText(getContext(), 0);
        username.setLayoutParams(layoutParams);
        // Usernames are capped at 16 characters as they are typed, so checkInputs only has to test
        // for emptiness.
        username.setFilters(new InputFilter[] {new InputFilter.LengthFilter(16)});
        username.setPadding(scale(9), 0, scale(12), 0);
        username.setInputType(InputType.TYPE_CLASS_TEXT);
        username.setHint(Localisation.getStrings().SignUpUsernamePlaceholder);
        username.setContentDescription("Username Input Field");
        username.setGravity(Gravity.CENTER_VERTICAL);
        // Each field gets its own watcher instance, and the watcher compares its stored view with
        // the four fields to pick which one to reset.
        username.addTextChangedListener(new TextWatcher(username));

        inputContainer.addView(username);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));
        layoutParams.setMargins(0, -scale(1), 0, 0);
        username_error = new BorderedTextView(getContext());
        username_error.setLayoutParams(layoutParams);
        username_error.setPadding(scale(9), 0, scale(12), scale(9));
        username_error.setContentDescription("Username Error");
        // This text is replaced by updateUsername before the row is ever made visible, because the
        // row is shown only from there.
        username_error.setText(Localisation.getStrings().SignUpUsernameInUseErrorMessage);
        username_error.setVisibility(View.GONE);
        inputContainer.addView(username_error);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));
        layoutParams.setMargins(0, 0, 0, scale(1));
        email = new RoundedEditText(getContext(), 2);
        email.setLayoutParams(layoutParams);
        email.setPadding(scale(9), 0, scale(12), 0);
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        email.setContentDescription("Email Input Field");
        email.setHint(Localisation.getStrings().EmailTitle);
        email.setGravity(Gravity.CENTER_VERTICAL);
        email.addTextChangedListener(new TextWatcher(email));

        inputContainer.addView(email);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));
        layoutParams.setMargins(0, -scale(1), 0, 0);
        email_error = new BorderedTextView(getContext());
        email_error.setLayoutParams(layoutParams);
        email_error.setContentDescription("Email Error");
        email_error.setPadding(scale(9), 0, scale(12), scale(9));
        email_error.setText(Localisation.getStrings().SignUpEmailInUseErrorMessage);
        email_error.setVisibility(View.GONE);
        inputContainer.addView(email_error);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));
        layoutParams.setMargins(0, 0, 0, scale(1));
        password = new RoundedEditText(getContext(), 2);
        password.setLayoutParams(layoutParams);
        password.setPadding(scale(9), 0, scale(12), 0);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Password input types otherwise switch the field to a monospace face, so setting DEFAULT
        // makes it match the other fields.
        password.setTypeface(Typeface.DEFAULT);
        password.setContentDescription("Password Input Field");
        password.setHint(Localisation.getStrings().PasswordTitle);
        password.setGravity(Gravity.CENTER_VERTICAL);
        password.setEllipsize(TextUtils.TruncateAt.START);
        password.addTextChangedListener(new TextWatcher(password));
        inputContainer.addView(password);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));
        layoutParams.setMargins(0, -scale(1), 0, 0);
        password_error = new BorderedTextView(getContext());
        password_error.setContentDescription("Password Error");
        password_error.setLayoutParams(layoutParams);
        password_error.setPadding(scale(9), 0, scale(12), scale(9));
        // This row has no initial text because updatePassword always sets the message before
        // showing it.
        password_error.setVisibility(View.GONE);

        inputContainer.addView(password_error);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));
        passwordRepeated = new RoundedEditText(getContext(), 1);
        passwordRepeated.setLayoutParams(layoutParams);
        passwordRepeated.setPadding(scale(9), 0, scale(12), 0);
        passwordRepeated.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordRepeated.setTypeface(Typeface.DEFAULT);
        passwordRepeated.setContentDescription("Password Confirmation Field");
        passwordRepeated.setHint(Localisation.getStrings().SignUpPassword2Placeholder);
        passwordRepeated.setGravity(Gravity.CENTER_VERTICAL);
        passwordRepeated.setEllipsize(TextUtils.TruncateAt.START);
        passwordRepeated.setCompoundDrawable(password_icon, null, null, null);
        passwordRepeated.addTextChangedListener(new TextWatcher(passwordRepeated));
        inputContainer.addView(passwordRepeated);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));
        layoutParams.setMargins(0, -scale(1), 0, 0);
        password_repeated_error = new BorderedTextView(getContext());
        password_repeated_error.setLayoutParams(layoutParams);
        password_repeated_error.setContentDescription("Repeated Password Error");
        password_repeated_error.setPadding(scale(9), 0, scale(12), scale(9));
        password_repeated_error.setVisibility(View.GONE);
        inputContainer.addView(password_repeated_error);

        layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                scale(42));
        layoutParams.setMargins(scale(8), scale(16), scale(8), 0);
        RoundedButton registerWithEmailButton = new RoundedButton(getContext(), RoundedButton.BUTTON_STYLE.BUTTON_CALL_TO_ACTION);
        registerWithEmailButton.setLayoutParams(layoutParams);
        registerWithEmailButton.setText(Localisation.getStrings().SignUpTitle);
        registerWithEmailButton.setTextSize(16);
        registerWithEmailButton.setTypeface(Typeface.DEFAULT_BOLD);
        registerWithEmailButton.setTextColor(Color.WHITE);
        registerWithEmailButton.setContentDescription("Sign Up");
        registerWithEmailButton.setGravity(Gravity.CENTER);
        registerWithEmailButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 0);
                username_error.setVisibility(View.GONE);
                email_error.setVisibility(View.GONE);
                password_error.setVisibility(View.GONE);
                password_repeated_error.setVisibility(View.GONE);

                // The command and its observer are built on every tap, even when validation then
                // fails and nothing is sent.
                AuthenticateUserWithRegistration command = new AuthenticateUserWithRegistration();
                command.setObserver(new OperationObserver(true) {
                    @Override
                    protected void onSuccess(OperationBase operation) {
                        // Loading is cleared first, so it ends whatever the response holds,
                        // including a parse failure below.
                        setLoading(false);
                        try {
                            JSONObject response = ((AuthenticateUserWithRegistration) operation).communication.getResponseBodyAsJSONObject();
                            // A responseCode of 200 means the account was created; any other code
                            // is read from data.errorCode and turned into a field error.
                            if (response.getInt("responseCode") == 200) {
                                previous();
                            } else {
                                // Code 12001 marks the username with a fixed English message and
                                // 2001 marks the username as in use. Every other code clears the
                                // username error and marks the email as in use instead.
                                switch (response.getJSONObject("data").getInt("errorCode")) {
                                    case 12001:
                                        updateUsername(error_icon, "Invalid username");
                                        break;
                                    case 2001:
                                        updateUsername(error_icon, Localisation.getStrings().SignUpUsernameInUseErrorMessage);
                                        break;
                                    default:
                                        updateUsername(error_icon, null);
                                        updateEmail(error_icon, Localisation.getStrings().SignUpEmailInUseErrorMessage);
                                }
                            }
                        } catch (JSONException e) {
                            // A missing key in the response ends up here; it is only logged, so
                            // the form shows no message.
                            Log.e("AuthenticateWithEmailRegister", e, "Could not parse response");
                        }
                    }

                    @Override
                    protected void onFailure(OperationBase operation) {
                        setLoading(false);
                        // Which message appears depends on whether the device is connected at the
                        // moment this callback runs.
                        if (!Internet.isConnected()) {
                            ErrorManager.error(getContext(), ErrorManager.Error.NoInternetConnection);
                        } else {
                            ErrorManager.error(getContext(), ErrorManager.Error.GenericErrorOccurred);
                        }
                    }
                });

                // The field text is copied into the command only after every check passes; then
                // loading starts and operationHandler sends the operation.
                if (checkInputs(username, email, password, passwordRepeated)) {
                    command.username = username.getText().toString();
                    command.email = email.getText().toString();
                    command.password = password.getText().toString();
                    command.passwordRepeated = passwordRepeated.getText().toString();
                    setLoading(true);
                    operationHandler.sendOperation(command);
                }
            }
        });
        addScrollingView(registerWithEmailButton);


        // An empty spacer between the button and the terms text, 16 scaled units tall with layout
        // weight 1.
        LinearLayout.LayoutParams stubParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, scale(16));
        View stub = new View(getContext());
        stubParams.weight = 1f;
        stub.setLayoutParams(stubParams);
        addScrollingView(stub);

        // Both spans start 19 characters before the end of the localised text, so that text must
        // be at least 19 characters long or setSpan throws. For example, a 60-character string
        // styles characters 41 to 59.
        termsSpan = new SpannableStringBuilder(Localisation.getStrings().TermsAndConditionsText);
        termsSpan.setSpan(
                new StyleSpan(Typeface.BOLD),
                Localisation.getStrings().TermsAndConditionsText.length() - 19,
                termsSpan.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        termsSpan.setSpan(
                new ForegroundColorSpan(0xFF333333),
                Localisation.getStrings().TermsAndConditionsText.length() - 19,
                termsSpan.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView terms = new TextView(getContext());
        // The base style comes from the link.text-style configuration entry, and the spans above
        // override the tail of the text.
        Utilities.setTextStyle(terms, GetSocial.getConfiguration().getTextStyle("link.text-style"));
        RelativeLayout.LayoutParams termParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        termParams.setMargins(0, scale(16), 0, 0);
        termParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        terms.setLayoutParams(termParams);
        terms.setText(termsSpan);
        terms.setBackgroundColor(Color.WHITE);
        terms.setContentDescription(Localisation.getStrings().TermsAndConditions);
        terms.setPadding(scale(8), scale(8), scale(8), scale(8));
        terms.setGravity(Gravity.CENTER);
        terms.setIncludeFontPadding(false);
        addScrollingView(terms);
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Tapping the terms shows a FloatingWebView, titled with the localised terms
                // label, through the GetSocial controller.
                GetSocial.getController().showContentView(new FloatingWebView(getContext(), Localisation.getStrings().TermsAndConditions, "http://www.app.example/terms-conditions"));

                JSONObject link_properties = new JSONObject();
                try {
                    link_properties.put("domain", "http://www.app.example/terms-conditions/");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Any change of the USER entity from no value to a value closes this view, whichever flow
        // created the user.
        Session.addEntityChangedObserver(new EntityChangedObserver(true) {
                                             @Override
                                             protected void onEntityChanged(final Session.Entity.Type type, final Session.Entity before, Session.Entity after) {
                                                 if (type == Session.Entity.Type.USER && before == null) {
                                                     previous();
                                                 }
                                             }
                                         }
        );
    }

    /**
     * Runs every check without stopping at the first failure, so all invalid fields are marked in
     * one pass. It returns true only when no check failed.
     */
    private boolean checkInputs(
            RoundedEditText username,
            RoundedEditText email,
            RoundedEditText password,
            RoundedEditText password_repeated
    ) {
        isInputValid = true;

        // The username is only checked for emptiness. A valid one gets the tick set directly
        // rather than through updateUsername, so its text colour and error row are not touched
        // here.
        if (TextUtils.isEmpty(username.getText())) {
            updateUsername(error_icon, Localisation.getStrings().SignUpUsernameEmptyErrorMessage);
            isInputValid = false;
        } else {
            username.setCompoundDrawable(user_icon, null, tick_icon, null);
        }

        // The email must be non-empty and match Patterns.EMAIL_ADDRESS; empty input and malformed
        // input get different messages.
        if (!TextUtils.isEmpty(email.getText()) && Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
            updateEmail(tick_icon, null);
        } else {
            if (TextUtils.isEmpty(email.getText())) {
                updateEmail(error_icon, Localisation.getStrings().SignUpEmailEmptyErrorMessage);
            } else {
                updateEmail(error_icon, Localisation.getStrings().SignUpEmailInvalidErrorMessage);
            }
            isInputValid = false;
        }

        // The password rules are checked in order and stop at the first failure: empty, then
        // shorter than 6, then different from the repeat. For example, "abc" fails on length and
        // the repeat is never compared, while "abcdef" against "abcdeg" marks only the repeat
        // field. Both fields get a tick only when all three rules pass.
        if (TextUtils.isEmpty(password.getText())) {
            updatePassword(error_icon, Localisation.getStrings().SignUpPasswordEmptyErrorMessage);
            isInputValid = false;
        } else if (password.getText().length() < 6) {
            updatePassword(error_icon, Localisation.getStrings().SignUpPasswordInvalidErrorMessage);
            isInputValid = false;
        } else if (!password.getText().toString().equals(password_repeated.getText().toString())) {
            updatePasswordRepeated(error_icon, Localisation.getStrings().SignUpPasswordMismatchErrorMessage);
            isInputValid = false;
        }else{
            updatePassword(tick_icon, null);
            updatePasswordRepeated(tick_icon, null);
        }

        return isInputValid;
    }

    /**
     * The given drawable goes in the trailing slot after the fixed user icon. A non-null error
     * switches to the error colour and shows the row with that message, while null restores the
     * normal colour and hides the row.
     */
    private void updateUsername(Drawable drawable, String error)
    {
        username.setCompoundDrawable(user_icon, null, drawable, null);
        username.setTextColor((error != null) ? 0xFFFA5A59 : 0xFF333333);
        username_error.setText(error);
        username_error.setVisibility((error != null) ? View.VISIBLE : View.GONE);
    }

    /**
     * Applies the same contract as updateUsername to the email field and its error row.
     */
    private void updateEmail(Drawable drawable, String error)
    {
        email.setCompoundDrawable(email_icon, null, drawable, null);
        email.setTextColor((error != null) ? 0xFFFA5A59 : 0xFF333333);
        email_error.setText(error);
        email_error.setVisibility((error != null) ? View.VISIBLE : View.GONE);
    }

    /**
     * Applies the same contract as updateUsername to the password field and its error row.
     */
    private void updatePassword(Drawable drawable, String error)
    {
        password.setCompoundDrawable(password_icon, null, drawable, null);
        password.setTextColor((error != null) ? 0xFFFA5A59 : 0xFF333333);
        password_error.setText(error);
        password_error.setVisibility((error != null) ? View.VISIBLE : View.GONE);
    }

    /**
     * Applies the same contract to the repeat field; checkInputs uses it for the mismatch message,
     * so that error appears under the repeat field.
     */
    private void updatePasswordRepeated(Drawable drawable, String error)
    {
        passwordRepeated.setCompoundDrawable(password_icon, null, drawable, null);
        passwordRepeated.setTextColor((error != null) ? 0xFFFA5A59 : 0xFF333333);
        password_repeated_error.setText(error);
        password_repeated_error.setVisibility((error != null) ? View.VISIBLE : View.GONE);
    }

    /**
     * Named like the Android interface it implements, so the interface is written with its full
     * package name here. Each edit clears its field's trailing icon and error.
     */
    private class TextWatcher implements android.text.TextWatcher
    {
        private View watching;

        public TextWatcher(View v)
        {
            this.watching = v;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable editable)
        {
            // Matches by reference against the four field references, and a view that is none of
            // them is ignored.
            if (watching == username) {
                updateUsername(null, null);
            } else if (watching == email) {
                updateEmail(null, null);
            } else if (watching == password) {
                updatePassword(null, null);
            } else if (watching == passwordRepeated) {
                updatePasswordRepeated(null, null);
            }
        }
    }
}
