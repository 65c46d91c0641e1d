/*
 * Shows one directory's folders and files in a list with per-file checkboxes, and keeps the
 * hosting chooser activity's selection in step. A FileLoader, built from the path argument and the
 * activity's current selection, fills the FileListAdapter. Each check change from the adapter
 * calls selectFile or deselectFile on the activity and then reports the aggregate state through
 * updateAllCheckButton; the select-all toggle changes the selection the same way. Clicking a
 * directory hands it to the Callbacks host instead of checking it. A progress view covers the list
 * until a load finishes, and each resume marks the loader's content as changed so the directory is
 * read again.
 */
package com.huawei.devcloudmobile.Media.FileExplorers;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import com.huawei.devcloudmobile.Activity.FileChooserActivity;
import com.huawei.devcloudmobile.DevCloudApp;
import com.huawei.devcloudmobile.Media.FileExplorers.callback.OnCheckAllListener;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.LoadingDialog.DevCloudLoadingView;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.io.File;
import java.util.List;

public class FileListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<FileEntity>>, OnCheckAllListener {

    /**
     * The fragment uses one loader, so a fixed id lets initLoader and the lookup in onResume reach
     * the same instance.
     */
    private final static int LOADER_ID = 0;
    private Callbacks callbacks;
    private FileChooserActivity activity;
    private FileListAdapter adapter;
    private String path;
    private View progressContainer;
    private View listContainer;
    private boolean contentShown;

    /**
     * The directory travels in the arguments bundle; onCreate falls back to the external storage
     * root when no arguments are set.
     */
    public static FileListFragment newInstance(String path) {
        FileListFragment fragment = new FileListFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast when the host does not implement Callbacks, rethrown with a message
            // naming the host.
            callbacks = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString() + " must implement FileListFragment.Callbacks");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This typed reference is what the check listener, the loader creation and the select-all
        // code call into.
        if (getActivity() instanceof FileChooserActivity) {
            activity = (FileChooserActivity) getActivity();
        }
        adapter = new FileListAdapter(getActivity());
        adapter.setOnItemCheckedChangeListener(new FileListAdapter.OnItemCheckedChangeListener() {
            @Override
            public void onItemChecked(boolean checked, File file) {
                // true adds the file to the activity's selection and false removes it; the
                // select-all state is recomputed after every single change.
                if (checked) {
                    activity.selectFile(file);
                } else {
                    activity.deselectFile(file);
                }
                activity.updateAllCheckButton(getSelectState());
            }
        });

        if (getArguments() != null) {
            path = getArguments().getString("path");
        } else {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_container, container, false);
        listContainer = root.findViewById(R.id.listContainer);
        progressContainer = root.findViewById(R.id.progressContainer);

        ((ViewGroup) progressContainer).addView(new DevCloudLoadingView(DevCloudApp.getInstance()));
        // Starts as shown so the setListShown(false) call in onActivityCreated really switches to progress.
        // setContentShown ignores calls that don't change the state.
        contentShown = true;

        return root;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The adapter and the progress state are set before the loader starts, so a result
        // delivered at once still finds the adapter in place and switches from progress to list.
        setListAdapter(adapter);
        setListShown(false);
        getLoaderManager().initLoader(LOADER_ID, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public CurrentListSelectState getSelectState() {
        boolean hasUnselected = false;
        boolean hasFile = false;
        for (FileEntity fileEntity : adapter.getEntities()) {
            if (fileEntity.getFile().isFile()) {
                if (!fileEntity.isChecked()) {
                    hasUnselected = true;
                    hasFile = true;
                } else {
                    hasFile = true;
                }
            }
        }
        if (!hasFile) {
            return CurrentListSelectState.NO_FILE;
        } else {
            return hasUnselected ? CurrentListSelectState.NOT_ALL_SELECTED : CurrentListSelectState.ALL_SELECTED;
        }
    }

    //刷新全选全不选按钮
    @Override
    public void refreshCheckAll() {
        // Works as a toggle. When every file is already checked, which also holds when there are
        // no files, all files are unchecked and deselected. Otherwise only the unchecked files are
        // checked and selected; three files with two checked make a single selectFile call, for
        // the third.
        List<FileEntity> fileEntities = adapter.getEntities();
        boolean isAllSelected = true;
        for (FileEntity entity : fileEntities) {
            if (entity.getFile().isFile() && !entity.isChecked()) {
                isAllSelected = false;
                break;
            }
        }
        if (isAllSelected) {
            for (FileEntity entity : fileEntities) {
                if (entity.getFile().isFile()) {
                    entity.setChecked(false);
                    activity.deselectFile(entity.getFile());
                }
            }
        } else {
            for (FileEntity entity : fileEntities) {
                if (entity.getFile().isFile()) {
                    if (!entity.isChecked()) {
                        entity.setChecked(true);
                        activity.selectFile(entity.getFile());
                    }
                }
            }
        }
        // The flags were changed on the entities directly, so the adapter must be told to rebind
        // the checkboxes.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {
        final FileListAdapter adapter = (FileListAdapter) listView.getAdapter();
        if (adapter != null) {
            final FileEntity entity = adapter.getEntity(position);
            // Directories are opened through the host; files toggle their check, which reaches the
            // activity through the same listener as a checkbox tap.
            if (entity.getFile().isDirectory()) {
                callbacks.onDirectoryOpened(entity);
            } else {
                adapter.toggleItemChecked(position);
            }
        }
    }

    @Override
    public Loader<List<FileEntity>> onCreateLoader(int id, Bundle args) {
        DevCloudLog.debug("Loader", "onCreateLoader,id = " + id);
        // Passing the activity's current selection lets the loader mark files that were already
        // chosen as checked.
        return new FileLoader(getActivity(), path, activity.getSelectedFiles());
    }

    @Override
    public void onLoadFinished(Loader<List<FileEntity>> loader, List<FileEntity> data) {

        adapter.setEntities(data);
        // Animates only when the fragment is resumed; a result that arrives earlier switches to
        // the list without animation.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }

        // Must come after setEntities, because getSelectState reads the adapter's new list.
        activity.updateAllCheckButton(getSelectState());
        activity.removeMissingFiles();
    }

    @Override
    public void onLoaderReset(Loader<List<FileEntity>> loader) {
        // Empties the list when the loader's data is reset, so the adapter holds no entities from
        // it.
        adapter.clear();
    }

    @Override
    public void onResume() {
        Loader loader = getLoaderManager().getLoader(LOADER_ID);
        if (loader != null) {
            // Loader.onContentChanged forces a new load when the loader is started, and otherwise
            // flags a reload for its next start.
            loader.onContentChanged();
        }
        super.onResume();
    }

    public void setContentShown(boolean shown, boolean animate) {
        // Does nothing when the requested state equals the current one, so repeated calls don't
        // restart the animations.
        if (contentShown != shown) {
            contentShown = shown;
            if (contentShown) {
                if (animate) {
                    progressContainer.startAnimation(AnimationUtils.loadAnimation(
                            getActivity(), android.R.anim.fade_out));
                    listContainer.startAnimation(AnimationUtils.loadAnimation(
                            getActivity(), android.R.anim.fade_in));
                } else {
                    progressContainer.clearAnimation();
                    listContainer.clearAnimation();
                }
                progressContainer.setVisibility(View.GONE);
                listContainer.setVisibility(View.VISIBLE);
            } else {
                if (animate) {
                    progressContainer.startAnimation(AnimationUtils.loadAnimation(
                            getActivity(), android.R.anim.fade_in));
                    listContainer.startAnimation(AnimationUtils.loadAnimation(
                            getActivity(), android.R.anim.fade_out));
                } else {
                    progressContainer.clearAnimation();
                    listContainer.clearAnimation();
                }
                progressContainer.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the list's layout space while the progress view
                // is shown.
                listContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void setListShown(boolean shown) {
        // Animated variant. setListShownNoAnimation below switches without animation.
        setContentShown(shown, true);
    }

    @Override
    public void setListShownNoAnimation(boolean shown) {
        setContentShown(shown, false);
    }

    /**
     * The host activity must implement this, as onAttach checks; it is called only for taps on
     * directory rows.
     */
    public interface Callbacks {
        void onDirectoryOpened(FileEntity entity);
    }
}
