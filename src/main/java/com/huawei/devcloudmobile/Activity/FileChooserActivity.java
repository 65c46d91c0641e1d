/*
 * Lets the user pick files from external storage. Each folder is a FileListFragment tagged with
 * its absolute path; opening a subfolder replaces it on the back stack, and a back stack listener
 * copies the top fragment's tag into the path bar. The list fragments call selectFile and
 * deselectFile, and selectedFiles keeps the choice while folders change. The select-all button
 * asks the current fragment to toggle and then reads back its state. Confirm drops files that no
 * longer exist before returning a copy of the list.
 */
package com.huawei.devcloudmobile.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.devcloudmobile.Media.FileExplorers.FileEntity;
import com.huawei.devcloudmobile.Media.FileExplorers.FileListFragment;
import com.huawei.devcloudmobile.Media.FileExplorers.callback.OnCheckAllListener;
import com.huawei.devcloudmobile.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Browses the external storage one folder at a time (back goes up) and collects checked files
 * across folders. "Confirm" returns them in the extra "paths" (ArrayList of File).
 */
public class FileChooserActivity extends BaseActivity implements FileListFragment.Callbacks {

    /**
     * Holds files from any folder in the order chosen; selectFile skips duplicates.
     */
    private final List<File> selectedFiles = new ArrayList<>();
    private TextView checkAllButton;
    private TextView pathView;
    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_chooser);
        findViewById(R.id.iv_file_chooser_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        pathView = (TextView) findViewById(R.id.tv_file_path);
        checkAllButton = (TextView) findViewById(R.id.tv_file_check_all);
        checkAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.file_chooser_container);
                // Only a fragment implementing OnCheckAllListener can toggle; its state is read
                // after the toggle, so the label matches the new selection.
                if (fragment instanceof OnCheckAllListener) {
                    ((OnCheckAllListener) fragment).refreshCheckAll();
                    updateAllCheckButton(((OnCheckAllListener) fragment).getSelectState());
                }
            }
        });
        confirmButton = (Button) findViewById(R.id.btn_file_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs at confirm time, so files removed after being checked are not returned.
                removeMissingFiles();
                Intent data = new Intent();
                data.putExtra("paths", (Serializable) new ArrayList<>(selectedFiles));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        refreshConfirmButton();

        // Fires on both push and pop, so the path bar follows both opening a folder and going back
        // up.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                showCurrentPath();
            }
        });
        // After a recreation the fragment manager restores the current fragment, so the root is
        // added only on a first start; otherwise a second root list would stack in the container.
        if (savedInstanceState == null) {
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            // The root is added without a back stack entry, so back from the root closes the
            // activity.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.file_chooser_container, FileListFragment.newInstance(root), root)
                    .commit();
            // Set directly, because adding the root leaves the back stack unchanged and so does
            // not trigger the listener.
            pathView.setText(root);
        }
    }

    @Override
    public void onDirectoryOpened(FileEntity entity) {
        String path = entity.getFile().getAbsolutePath();
        // The path serves as both the fragment tag and the back stack name; showCurrentPath reads
        // the tag, so opening /sdcard/DCIM shows that path.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.file_chooser_container, FileListFragment.newInstance(path), path)
                .addToBackStack(path)
                .commit();
    }

    private void showCurrentPath() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.file_chooser_container);
        // A fragment without a tag leaves the previous path in place.
        if (fragment != null && fragment.getTag() != null) {
            pathView.setText(fragment.getTag());
        }
    }

    public void selectFile(File file) {
        if (!selectedFiles.contains(file)) {
            selectedFiles.add(file);
        }
        refreshConfirmButton();
    }

    public void deselectFile(File file) {
        // Removing a file that is not in the list changes nothing but still refreshes the button.
        selectedFiles.remove(file);
        refreshConfirmButton();
    }

    public List<File> getSelectedFiles() {
        return selectedFiles;
    }

    /**
     * Drops chosen files that were deleted or moved meanwhile.
     */
    public void removeMissingFiles() {
        Iterator<File> iterator = selectedFiles.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().exists()) {
                iterator.remove();
            }
        }
        refreshConfirmButton();
    }

    /**
     * The select-all button of the current folder: hidden without files, else select or deselect.
     */
    public void updateAllCheckButton(OnCheckAllListener.CurrentListSelectState state) {
        // NO_FILE hides the button but keeps its space, as INVISIBLE does; ALL_SELECTED offers
        // deselect, and every other state offers select.
        if (state == OnCheckAllListener.CurrentListSelectState.NO_FILE) {
            checkAllButton.setVisibility(View.INVISIBLE);
        } else {
            checkAllButton.setVisibility(View.VISIBLE);
            checkAllButton.setText(state == OnCheckAllListener.CurrentListSelectState.ALL_SELECTED
                    ? R.string.media_deselect_all : R.string.media_select_all);
        }
    }

    private void refreshConfirmButton() {
        confirmButton.setText(getString(R.string.media_confirm_count, selectedFiles.size()));
        // Confirm is enabled only when at least one file is chosen.
        confirmButton.setEnabled(!selectedFiles.isEmpty());
    }
}
