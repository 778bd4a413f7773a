/*
 * Builds a text entry bar: an EditText and a post button in one row, between two dividers that
 * stay hidden until shown. The post button is off until text is typed and turns off again when the
 * field is emptied. A click optionally hides the keyboard, applies the character limit, then
 * passes the text to the OnSubmitListener if the bar is enabled. Styling comes from configuration
 * keys, and views added with addInputAction go above the row.
 */
package im.getsocial.sdk.core.UI.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.configuration.Configuration;
import im.getsocial.sdk.core.configuration.TextStyle;
import im.getsocial.sdk.core.util.CompatibilityManager;

@SuppressLint("ViewConstructor")
public class Input extends LinearLayout {
    private LinearLayout container;
    private EditText editText;
    private AssetButton postButton;
    private View topDivider;
    private View bottomDivider;
    /**
     * Gates only the submit call; it is set through setEnabled.
     */
    private boolean enabled = true;
    private boolean keepKeyBoardOpen = false;
    /**
     * Checked only when the post button is clicked, so typing past it is allowed.
     */
    private Integer limit = null;

    public Input(Context context, String hintText, final OnSubmitListener onSubmitListener) {
        super(context);

        Configuration configuration = GetSocial.getConfiguration();

        setOrientation(LinearLayout.VERTICAL);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, configuration.getDimension("divider.height"));

        topDivider = new View(getContext());
        topDivider.setLayoutParams(params);
        topDivider.setBackgroundColor(configuration.getColor("divider.bg-color"));
        topDivider.setVisibility(View.GONE);

        addView(topDivider);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        container = new LinearLayout(getContext());
        container.setGravity(Gravity.CENTER);

        addView(container);

        params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);

        params.setMargins(GetSocial.getConfiguration().scaleHardcodedValue(8), GetSocial.getConfiguration().scaleHardcodedValue(8), 0, GetSocial.getConfiguration().scaleHardcodedValue(8));
        params.weight = 1;

        final GradientDrawable drawable = new GradientDrawable();

        drawable.setStroke(configuration.getDimension("input-field.border-size"), configuration.getColor("input-field.border-color"));
        drawable.setCornerRadius(configuration.getDimension("input-field.radius"));
        drawable.setColor(configuration.getColor("input-field.bg-color"));

        TextStyle textStyle = configuration.getTextStyle("input-field.text-style");

        // Back pressed while this field has focus goes to GetSocial's back handling, and its
        // result decides whether the key is consumed.
        editText = new EditText(getContext()) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return GetSocial.getInstance().handleBackButtonPressed();
                }

                return super.onKeyDown(keyCode, event);
            }
        };

        // When suggestions are off in the configuration, the input type becomes multi-line text
        // without suggestions; otherwise the EditText keeps its default type.
        if (!GetSocial.getConfiguration().getInputTextSuggestionsEnabled()) {
            editText.setInputType(
                    InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_FLAG_MULTI_LINE |
                            InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }

        editText.setLayoutParams(params);

        CompatibilityManager.viewSetBackground(editText, drawable);
        // Padding is 10 scaled units on the left, the border size on top, the existing right
        // padding, and 2 at the bottom.
        editText.setPadding(GetSocial.getConfiguration().scaleHardcodedValue(10), configuration.getDimension("input-field.border-size"), editText.getPaddingRight(), GetSocial.getConfiguration().scaleHardcodedValue(2));
        editText.setMinHeight(GetSocial.getConfiguration().scaleHardcodedValue(40));
        editText.setMaxLines(3);
        Utilities.setTextStyle(editText, textStyle);
        editText.setHintTextColor(configuration.getColor("input-field.hint-color"));
        editText.setHint(hintText);
        editText.setContentDescription("Post text");
        container.addView(editText);

        params = new LayoutParams(GetSocial.getConfiguration().scaleHardcodedValue(60), GetSocial.getConfiguration().scaleHardcodedValue(40));
        params.setMargins(GetSocial.getConfiguration().scaleHardcodedValue(8), GetSocial.getConfiguration().scaleHardcodedValue(8), GetSocial.getConfiguration().scaleHardcodedValue(8), GetSocial.getConfiguration().scaleHardcodedValue(8));
        // The button keeps to the bottom of the row, so it stays level with the last line as the
        // field grows to up to three lines.
        params.gravity = Gravity.BOTTOM;

        postButton = new AssetButton(getContext(), configuration, "post-button.bg-image-normal", "post-button.bg-image-pressed");

        postButton.setContentDescription("Send button");
        postButton.setLayoutParams(params);
        // Starts off because the field starts empty; the TextWatcher below turns it on and off.
        postButton.setEnabled(false);
        postButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hide soft keyboard
                if (!keepKeyBoardOpen) {
                    InputMethodManager m = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    m.hideSoftInputFromWindow(getWindowToken(), 0);
                }
                // Over-limit text shows a toast and is not submitted. With a limit of 140, 141
                // chars are rejected and 140 pass. The keyboard has already been hidden at this
                // point.
                if (limit != null && editText.getText().toString().length() > limit) {
                    Toast.makeText(getContext(), "Please do not exceed " + limit + " characters.", Toast.LENGTH_LONG).show();
                    return;
                }
                // When disabled, a click still hides the keyboard and checks the limit, but
                // nothing is submitted.
                if (enabled) {
                    onSubmitListener.onSubmit(Input.this, editText.getText().toString());
                }
            }
        });

        container.addView(postButton);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, configuration.getDimension("divider.height"));

        bottomDivider = new View(getContext());
        bottomDivider.setLayoutParams(params);
        bottomDivider.setBackgroundColor(configuration.getColor("divider.bg-color"));
        bottomDivider.setVisibility(View.GONE);

        addView(bottomDivider);

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // before == 0 means characters were only inserted, none replaced. Typing "a" into
                // an empty field enables the button.
                if (before == 0) {
                    postButton.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // nothing we do care about
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Deleting back to empty, including via clear(), disables the button;
                // whitespace-only text leaves it on.
                if (TextUtils.isEmpty(s)) {
                    postButton.setEnabled(false);
                }
            }
        });
    }

    public interface OnSubmitListener {
        void onSubmit(Input input, String text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the flag and the EditText change here; the post button keeps its own enabled state.
        super.setEnabled(enabled);
        this.enabled = enabled;
        editText.setEnabled(enabled);
    }

    /***
     * Set null to avoid limiting.
     **/
    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public void setKeepKeyBoardOpen(boolean keepKeyBoardOpen) {
        this.keepKeyBoardOpen = keepKeyBoardOpen;
    }

    public void setBackgroundConfiguration(Configuration configuration, String key) {
        CompatibilityManager.viewSetBackground(container, configuration.getDrawable(key));
    }

    public void showTopDivider() {
        topDivider.setVisibility(View.VISIBLE);
    }

    public void showBottomDivider() {
        bottomDivider.setVisibility(View.VISIBLE);
    }

    public void addInputAction(View view) {
        // add at the second to last position
        addView(view, getChildCount() - 2);
    }

    public void clear() {
        // Empty text fires afterTextChanged, which turns the post button off.
        editText.setText("");
    }

    public String getText() {
        return editText.getText().toString();
    }

    public boolean isPostEnabled() {
        // The text is trimmed, so whitespace-only text reports false even though the post button
        // may be enabled.
        return !TextUtils.isEmpty(editText.getText().toString().trim());
    }
}
