/*
 * Supplies UserRow views for CoreEntity items held in a ResourceFactory, with getCount and getItem
 * reading straight from it. When a selected set is given, each row is shown checked, disabled or
 * unchecked and never receives its entity. Without a selected set, rows receive their entity only
 * while enableToggleFollow is true.
 */
package im.getsocial.sdk.core.UI.content;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.UI.components.UserRow;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.entities.CoreEntity;

public class CoreEntityAdapter extends BaseAdapter {
    private Context context;
    private ResourceFactory<CoreEntity> users;
    private ResourceFactory<CoreEntity> selected;
    private ResourceFactory<CoreEntity> disabled;
    private boolean enableToggleFollow = true;

    public CoreEntityAdapter(Context context , ResourceFactory<CoreEntity> users)
    {
        this.context   = context;
        this.users     = users;
    }

    public void setEnableToggleFollow(boolean enableToggleFollow)
    {
        this.enableToggleFollow = enableToggleFollow;
    }

    public void setSelected(ResourceFactory<CoreEntity> selected)
    {
        this.selected = selected;
    }

    public void setDisabled(ResourceFactory<CoreEntity> disabled)
    {
        this.disabled = disabled;
    }

    @Override
    public int getCount() {
        return this.users.size();
    }

    @Override
    public CoreEntity getItem(int i) {
        return this.users.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the id 0.
        return 0;
    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty even when getCount() returns 0.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup)
    {
        final CoreEntity entity = getItem(position);

        // Recycled rows are reused as UserRow, so every visual state is set again below on each
        // call.
        UserRow row = (UserRow)convertView;
        if (row == null) {
            row = new UserRow(this.context);
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
        }
        // Position 0 uses the odd colour key and position 1 the even key, alternating from there.
        row.setBackgroundColor(((position % 2 == 0) ? GetSocial.getConfiguration().getColor("list-item.bg-color-odd") : GetSocial.getConfiguration().getColor("list-item.bg-color-even")));
        row.setTag(entity.getDisplayName());
        row.setAvatar(entity.getAvatar());
        if (this.selected != null) {
            // Selected is checked before disabled, so an entity in both sets shows as checked.
            if (this.selected.has(entity)) {
                row.setChecked();
            } else if (this.disabled != null && this.disabled.has(entity)) {
                row.setDisabled();
            } else {
                row.setUnChecked();
            }
            row.setEntity(null);
        } else {
            if (enableToggleFollow) {
                row.setEntity(entity);
            } else {
                row.setEntity(null);
            }
        }

        return row;
    }
}
