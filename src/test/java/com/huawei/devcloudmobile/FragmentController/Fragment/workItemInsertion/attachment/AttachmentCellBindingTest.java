/*
 * Two Robolectric tests drive the attachment cell and its adapter on a bare Activity, with no
 * server and no app screen. The first binds one view model by hand and advances the main looper to
 * see a selection change land. The second lays out a four-column grid of three models and reads
 * each holder's binding.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.workItemInsertion.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.databinding.ItemWorkitemInsertionAttachmentBinding;
import com.huawei.devcloudmobile.lib.DevcloudBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The attachment grid of the new work item screen. The cell's binding finds the views of its
 * layout by their tags, shows the attachment's view model, and follows a change of the model's
 * selection on the next frame; the grid's adapter shows the add entry and the attachments.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DevcloudBaseApplication.class)
public class AttachmentCellBindingTest {

    @Test
    public void theCellShowsItsAttachmentAndFollowsTheSelection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Inflated without a parent, so the cell is bound directly and not through the adapter.
        View cell = LayoutInflater.from(activity).inflate(R.layout.item_workitem_insertion_attachment, null, false);
        ItemWorkitemInsertionAttachmentBinding binding = ItemWorkitemInsertionAttachmentBinding.bind(cell, null);
        // The root is put in the activity's window, so the rebind that the binding schedules for a
        // frame has an attached view to run on.
        activity.setContentView(binding.getRoot());

        // The name shown is the last part of the path: report.doc from
        // /sdcard/devcloud/report.doc.
        InsertionAttachmentItemViewModel attachment =
                new InsertionAttachmentItemViewModel(activity, "/sdcard/devcloud/report.doc", 2048, 1);
        binding.setViewModel(attachment);
        // Applies the model now instead of on the next frame, so the asserts below read its
        // values.
        binding.executePendingBindings();

        assertEquals("report.doc", binding.tvName.getText().toString());
        assertNotNull("the document icon is shown", binding.ivStatus.getDrawable());
        assertEquals(View.GONE, binding.ivAttachment.getVisibility());

        attachment.setSelected(true);
        // The change is applied on the next frame, not at once.
        assertEquals(View.GONE, binding.ivAttachment.getVisibility());
        // The paused main looper runs the frame callback only when its clock moves, and 100 ms is
        // well past one frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, binding.ivAttachment.getVisibility());
    }

    @Test
    public void theGridShowsTheAddEntryAndEachAttachment() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 4));
        activity.setContentView(grid);

        List<InsertionAttachmentItemViewModel> items = new ArrayList<>();
        // An empty path with zeros is the entry at position 0, which the adapter gives view type
        // 0.
        items.add(new InsertionAttachmentItemViewModel(activity, "", 0, 0));
        items.add(new InsertionAttachmentItemViewModel(activity, "/sdcard/devcloud/plan.xlsx", 4096, 1));
        items.add(new InsertionAttachmentItemViewModel(activity, "/sdcard/devcloud/notes.txt", 512, 1));
        InsertionAttachmentAdapter adapter = new InsertionAttachmentAdapter(items);
        grid.setAdapter(adapter);
        // Measured and laid out by hand at 1080 x 1920, which leaves room for all three cells in
        // one row of four, so each position has a view and a holder.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);

        assertEquals(3, grid.getChildCount());
        assertEquals(0, grid.findViewHolderForAdapterPosition(0).getItemViewType());
        assertEquals("plan.xlsx", nameAt(grid, 1));
        assertEquals("notes.txt", nameAt(grid, 2));
    }

    /** The file name the attachment cell at this position shows. */
    private static String nameAt(RecyclerView grid, int position) {
        // Called only for positions 1 and 2, the attachment cells; a holder is found because
        // layout gave every position a view.
        InsertionAttachmentAdapter.BindingViewHolder holder =
                (InsertionAttachmentAdapter.BindingViewHolder) grid.findViewHolderForAdapterPosition(position);
        return ((ItemWorkitemInsertionAttachmentBinding) holder.getBinding()).tvName.getText().toString();
    }
}
