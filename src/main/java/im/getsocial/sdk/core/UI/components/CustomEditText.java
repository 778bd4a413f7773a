/*
 * An EditText built on the platform Theme that keeps the keyboard's action key and makes Back only
 * close the soft keyboard.
 */
package im.getsocial.sdk.core.UI.components;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class CustomEditText extends EditText {
    
    public CustomEditText(Context context) {
        super(new ContextThemeWrapper(context, android.R.style.Theme));
    }
    
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        final InputConnection connection = super.onCreateInputConnection(outAttrs);
        // super has already filled outAttrs; clearing IME_FLAG_NO_ENTER_ACTION lets the keyboard
        // show its action key instead of a plain enter key.
        if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        
        return connection;
    }
    
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // Returning true consumes Back before the IME or the window sees it, so the press
            // hides the keyboard and goes no further.
            return true;
        }
        
        return super.onKeyPreIme(keyCode, event);
    }
}
