/*
 * A follow badge for one entity. setCoreEntity hides it for the signed-in user's own entity;
 * otherwise it subscribes to the entity's relationship status and redraws the selected state and
 * badge image on each change. A click only toggles following through the entity, and the redraw
 * comes from the status observer.
 */
package im.getsocial.sdk.core.UI.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.observers.ResourceChangedObserver;
import im.getsocial.sdk.core.resources.RelationshipStatus;
import im.getsocial.sdk.core.resources.entities.CoreEntity;

@SuppressLint("ViewConstructor")
public class Follow extends ImageView implements View.OnClickListener {

    private RelationshipStatus relationshipStatus;
    private ResourceChangedObserver relationshipStatusChangedObserver;
    private CoreEntity coreEntity;

    public Follow(Context context, boolean light) {
        super(context);

        setContentDescription("Follow");

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(GetSocial.getConfiguration().scaleHardcodedValue(48), GetSocial.getConfiguration().scaleHardcodedValue(30));

        setLayoutParams(params);
        setScaleType(ScaleType.CENTER_INSIDE);

        setOnClickListener(this);
    }

    public void setCoreEntity(CoreEntity coreEntity) {
        // Compares guids with the session user. On a match the method returns before any observer
        // or the stored entity is changed.
        if (Session.getInstance().has(Session.Entity.Type.USER) && coreEntity.getGuid().equals(Session.getInstance().get(Session.Entity.Type.USER).getGuid())) {
            setVisibility(View.INVISIBLE);
            return;
        }

        // Detaches from the previous status before the field is reassigned below, so the old
        // entity's changes no longer repaint this badge.
        if (relationshipStatusChangedObserver != null) {
            relationshipStatus.removeResourceChangedObserver(relationshipStatusChangedObserver);
        }

        setVisibility(View.VISIBLE);
        this.coreEntity = coreEntity;

        relationshipStatus = coreEntity.getRelationshipStatus();
        relationshipStatus.addResourceChangedObserver(relationshipStatusChangedObserver = new ResourceChangedObserver(true) {

            @Override
            protected void onResourceChanged() {
                setSelected(relationshipStatus.isFollowing());
                setImageBitmap(GetSocial.getConfiguration().getBitmap(relationshipStatus.isFollowing() ? "follow-badge.bg-image-selected" : "follow-badge.bg-image-normal"));
            }
        });
        // Asks the new observer to run right away, so the badge shows the current status without
        // waiting for a change.
        relationshipStatusChangedObserver.callOnResourceChanged();
    }

    public void onClick(View view) {
        // Needs an earlier setCoreEntity call that did not return early; coreEntity is null until
        // then.
        coreEntity.toggleFollow(getContext());
    }
}
