/*
 * Shows a list of entities that it fetches on the first resume, from a GUID and list type that the
 * caller sets. Taps either hand the entity to a listener or open a user. The selected flag links
 * the tap handler to onDestroy, so a picker reports either one choice or one cancel when it
 * closes. An optional invite button sits above the list.
 */
package im.getsocial.sdk.core.UI.content;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.UI.components.InviteButton;
import im.getsocial.sdk.core.operations.GetCoreEntityList;
import im.getsocial.sdk.core.plugins.utils.PluginUtils;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.entities.CoreEntity;
import im.getsocial.sdk.core.resources.entities.User;

/**
 * A list of entities, such as an activity's likers or the users someone follows. With a listener
 * it is a picker: choosing a row hands its entity over and closes the list, and closing it without
 * a choice cancels. Without one, choosing a user opens that user.
 */
public class CoreEntityList extends ContentView {
    private final ResourceFactory<CoreEntity> entities = new ResourceFactory<>(CoreEntity.class);
    private final CoreEntityAdapter adapter;
    /**
     * Both GUID and list type must be set before the first resume, since that is when they are
     * read into the request.
     */
    private String guid;
    private GetCoreEntityList.EntityListType listType;
    private final InviteButton inviteButton;
    private OnCoreEntitySelectedListener onCoreEntitySelectedListener;
    /**
     * Guards resume, so coming back to this screen does not fetch and append the list a second
     * time.
     */
    private boolean loaded;
    /**
     * Set once an entity is chosen, so onDestroy does not also report a cancel.
     */
    private boolean selected;

    public interface OnCoreEntitySelectedListener {
        void onCoreEntitySelected(CoreEntity coreEntity);

        void onCancel();
    }

    public CoreEntityList(Context context) {
        super(context);
        inviteButton = new InviteButton(context);
        inviteButton.setSource(PluginUtils.Source.FriendList);
        // 48 scaled pixels high, filling the width.
        inviteButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(48)));
        inviteButton.setVisibility(GONE);
        addStaticView(inviteButton);

        adapter = new CoreEntityAdapter(context, entities);
        ListView list = new ListView(context);
        list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CoreEntity entity = adapter.getItem(position);
                if (onCoreEntitySelectedListener != null) {
                    // The flag is set before the listener runs and before previous() closes the
                    // screen, so the destroy that follows sees the choice was made.
                    selected = true;
                    onCoreEntitySelectedListener.onCoreEntitySelected(entity);
                    previous();
                } else if (entity instanceof User) {
                    GetSocial.getInstance().onUserAvatarClickIntent((User) entity);
                }
            }
        });
        addStaticView(list);
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * enableToggleFollow lets each row follow or unfollow its entity.
     */
    public void setListType(GetCoreEntityList.EntityListType listType, boolean enableToggleFollow) {
        this.listType = listType;
        // This is passed to the adapter, which builds the rows.
        adapter.setEnableToggleFollow(enableToggleFollow);
    }

    public void setShowInviteButton(boolean showInviteButton) {
        inviteButton.setVisibility(showInviteButton ? VISIBLE : GONE);
    }

    public void setOnCoreEntitySelectedListener(OnCoreEntitySelectedListener onCoreEntitySelectedListener) {
        this.onCoreEntitySelectedListener = onCoreEntitySelectedListener;
    }

    @Override
    public void resume() {
        super.resume();
        if (loaded) {
            return;
        }
        // Set before the request goes out, so a second resume while it is still loading does not
        // start another.
        loaded = true;
        final GetCoreEntityList getCoreEntityList = new GetCoreEntityList();
        getCoreEntityList.guid = guid;
        getCoreEntityList.type = listType;
        load(getCoreEntityList, new Runnable() {
            public void run() {
                // Appends to the store the adapter reads, then redraws it.
                entities.append(getCoreEntityList.entities);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without a listener nothing is reported. With one, closing with no choice calls onCancel
        // exactly once.
        if (onCoreEntitySelectedListener != null && !selected) {
            onCoreEntitySelectedListener.onCancel();
        }
    }
}
