/*
 * Binds a list of FileEntity rows to list items and turns checkbox changes into callbacks. The
 * entity list is held by reference and read by position. getView recycles rows through ViewHolder.
 * Directories show a folder icon and their visible child count; files show a thumbnail and a
 * formatted size. Only files get a checkbox. A checkbox tap or toggleItemChecked flips the
 * entity's checked flag and then tells the listener, so the listener must be set before either can
 * happen.
 */
package com.huawei.devcloudmobile.Media.FileExplorers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.devcloudmobile.Media.FileExplorers.utils.FileUtils;
import com.huawei.devcloudmobile.Media.FileExplorers.utils.GlideUtil;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;

    /**
     * Starts empty so getCount is 0 before the first setEntities call.
     */
    private List<FileEntity> entities = new ArrayList<>();

    private OnItemCheckedChangeListener checkedChangeListener;

    public FileListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Used for taps on the row itself rather than on the checkbox; notifyDataSetChanged makes the
     * row's checkbox show the new flag.
     */
    public void toggleItemChecked(int position) {
        FileEntity entity = getEntity(position);
        if (entity != null) {
            entity.setChecked(!entity.isChecked());
            checkedChangeListener.onItemChecked(entity.isChecked(), entity.getFile());
            notifyDataSetChanged();
        }
    }

    public void clear() {
        entities.clear();
        notifyDataSetChanged();
    }

    public FileEntity getEntity(int position) {
        // Reads the list directly, so a position outside 0..getCount()-1 throws
        // IndexOutOfBoundsException.
        return entities.get(position);
    }

    @Override
    public Object getItem(int i) {
        return getEntity(i);
    }

    @Override
    public long getItemId(int i) {
        // Rows have no stable identity, so the position doubles as the id.
        return i;
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    /**
     * Returns the live list, so callers that change checked flags must call notifyDataSetChanged
     * themselves to update the rows.
     */
    public List<FileEntity> getEntities() {
        return entities;
    }

    public void setEntities(List<FileEntity> data) {
        // Keeps the caller's list itself rather than a copy, so later changes to that list show on
        // the next notify.
        this.entities = data;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A null convertView means no recycled row is available; otherwise the holder stored in
        // the tag avoids repeated findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.file_chooser_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final FileEntity entity = getEntity(position);

        DevCloudLog.debug("FileChoose"," getView FileChoose file : "+entity.getFile().getPath());
        if (entity.getFile().isDirectory()) {
            viewHolder.icon.setImageResource(R.mipmap.ico_folder);
            // A directory whose count is 5 shows "5项".
            String children = entity.getNotHiddenChildCount() + "项";
            viewHolder.size.setText(children);
        } else {
            GlideUtil.displayFileImage(viewHolder.icon, entity.getFile());
            String size = FileUtils.formatFileSize(entity.getFile().length());
            viewHolder.size.setText(size);
        }

        viewHolder.name.setText(entity.getFile().getName());
        viewHolder.modifyTime.setText(FileUtils.formatDateTime(entity.getFile().lastModified()));

        // Directories are opened rather than selected, so their checkbox is hidden.
        int checkBoxStatus = entity.getFile().isDirectory() ? View.GONE : View.VISIBLE;
        viewHolder.checkBox.setVisibility(checkBoxStatus);

        // The listener is replaced before setChecked runs. Any change event fired when the
        // recycled box takes this row's state then updates this row's entity, not the entity of
        // the row the view last showed.
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                entity.setChecked(checked);
                checkedChangeListener.onItemChecked(checked, entity.getFile());
            }
        });
        viewHolder.checkBox.setChecked(entity.isChecked());

        return convertView;
    }

    public void setOnItemCheckedChangeListener(OnItemCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    /**
     * Caches the child views of one inflated row; it is stored in the row's tag.
     */
    static class ViewHolder {
        private ImageView icon;
        private TextView name;
        private TextView size;
        private TextView modifyTime;
        private CheckBox checkBox;

        public ViewHolder(View view) {
            icon = view.findViewById(R.id.iv_file_icon);
            name = view.findViewById(R.id.tv_file_name);
            size = view.findViewById(R.id.tv_file_size);
            modifyTime = view.findViewById(R.id.tv_file_modify_time);
            checkBox = view.findViewById(R.id.cb_check);
        }
    }

    /**
     * Receives the new checked state and the file for every check change, from a checkbox tap or
     * from toggleItemChecked.
     */
    interface OnItemCheckedChangeListener {
        void onItemChecked(boolean checked, File file);
    }

}
