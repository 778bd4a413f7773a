/*
 * Builds one list row from an avatar, a name and two trailing controls, a check box and a follow
 * button, both hidden until a caller shows one. The name comes from the row's tag. The avatar
 * shows a default image until a loaded image for the latest requested URL arrives. setChecked,
 * setUnChecked and setDisabled reveal the check box, and setEntity reveals or hides the follow
 * button.
 */
package im.getsocial.sdk.core.UI.components;

import android.content.Context;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.observers.OperationObserver;
import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.operation.OperationHandler;
import im.getsocial.sdk.core.operations.GetImage;
import im.getsocial.sdk.core.resources.entities.CoreEntity;

/**
 * A row of a list of users: avatar, name (the row's tag), and either a check box when picking or
 * a follow button for its entity.
 */
public class UserRow extends LinearLayout {
    private final AvatarView avatar;
    private final TextView name;
    private final CheckBox check;
    private final Follow follow;

    public UserRow(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        int margin = GetSocial.getConfiguration().scaleHardcodedValue(8);
        setPadding(margin, margin, margin, margin);

        avatar = new AvatarView(context);
        avatar.setRoundSquare(true);
        avatar.setBitmap(GetSocial.getConfiguration().getBitmap("avatar.default-image"));
        int size = GetSocial.getConfiguration().scaleHardcodedValue(36);
        // 36 scaled pixels square, with the same scaled 8 used as padding around the row.
        addView(avatar, new LayoutParams(size, size));

        name = new TextView(context);
        Utilities.setTextStyle(name, GetSocial.getConfiguration().getTextStyle("entity-name.text-style"));
        name.setPadding(margin, 0, margin, 0);
        // Zero width with weight 1 lets the name take all the room the avatar and controls leave.
        addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        check = new CheckBox(context);
        // Not clickable or focusable, so taps reach the list's item click handler and not the box.
        // The row decides the checked state.
        check.setClickable(false);
        check.setFocusable(false);
        check.setVisibility(GONE);
        addView(check);

        // The follow button is also unfocusable, for the same reason as the check box.
        follow = new Follow(context, false);
        follow.setFocusable(false);
        follow.setVisibility(GONE);
        addView(follow, new LayoutParams(GetSocial.getConfiguration().scaleHardcodedValue(48), GetSocial.getConfiguration().scaleHardcodedValue(30)));
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        // The name always shows the tag as text, so a null tag shows "null".
        name.setText(String.valueOf(tag));
    }

    public void setAvatar(final String url) {
        // The default image is set before each load, so a reused row does not keep the last user's
        // avatar while the new one loads.
        avatar.setBitmap(GetSocial.getConfiguration().getBitmap("avatar.default-image"));
        GetImage getImage = new GetImage(url);
        getImage.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                // Only the observer of the most recent request matches the avatar's tag. An older,
                // slower load for a row that has since been reused is dropped.
                if (avatar.getTag() == this) {
                    avatar.setBitmap(((GetImage) operation).bitmap);
                }
            }

            @Override
            protected void onFailure(OperationBase operation) {
            }
        });
        // The tag is set before the operation is sent, so the check in onSuccess always has the
        // current observer to compare against.
        avatar.setTag(getImage.getObserver());
        OperationHandler.getInstance().sendOperation(getImage);
    }

    public void setChecked() {
        setCheck(true, true);
    }

    public void setUnChecked() {
        setCheck(false, true);
    }

    public void setDisabled() {
        // Disabled shows the box ticked but unusable, and fades the whole row to half opacity.
        setCheck(true, false);
    }

    private void setCheck(boolean checked, boolean enabled) {
        check.setVisibility(VISIBLE);
        check.setChecked(checked);
        check.setEnabled(enabled);
        // Checked and unchecked rows are set back to full opacity, undoing an earlier setDisabled.
        setAlpha(enabled ? 1f : 0.5f);
    }

    /**
     * With an entity the row offers to follow it; with null it offers nothing.
     */
    public void setEntity(CoreEntity entity) {
        if (entity == null) {
            follow.setVisibility(GONE);
        } else {
            follow.setVisibility(VISIBLE);
            follow.setCoreEntity(entity);
        }
    }
}
