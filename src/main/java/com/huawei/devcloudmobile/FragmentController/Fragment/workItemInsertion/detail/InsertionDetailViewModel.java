/*
 * Keeps two lists of per-field item view models for the work item insertion form: a four-field
 * basic list and a twelve-field extended list. initItems builds both lists and hands the basic one
 * to the adapter. bindData pushes a JSON work item into every item of both lists, then redisplays
 * the list chosen by the extended flag. setExtended animates and swaps between the lists, and
 * findItem searches only the list the adapter holds now. initItems must run first, or the other
 * methods work on empty lists.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.workItemInsertion.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * model to custom add work item attibutes
 *
 */

public class InsertionDetailViewModel {

    private final InsertionDetailViewController viewController;
    private final InsertionDetailAdapter adapter;

    /**
     * Separate instances from basicItems, even for the four fields both lists share, so each list
     * has to be bound on its own.
     */
    private List<InsertionDetailItemViewModel> extendedItems = new ArrayList<>();
    private List<InsertionDetailItemViewModel> basicItems = new ArrayList<>();
    /**
     * Starts false and is changed only by setExtended; bindData reads it to decide which list to
     * put back in the adapter.
     */
    private boolean extended;

    public InsertionDetailViewModel(InsertionDetailViewController viewController, InsertionDetailAdapter adapter) {
        this.viewController = viewController;
        this.adapter = adapter;

    }

    /**
     * Builds both item lists and shows the basic items.
     */
    public void initItems(boolean extendableField) {
        // Both lists are built before the adapter gets data. The builders only insert, so a second
        // initItems call leaves each field in its list twice.
        buildExtendedItems(extendableField);
        buildBasicItems(extendableField);
        adapter.addData(basicItems);
    }

    public void bindData(JSONObject object) {
        // The hidden list is bound too, so switching modes later shows items already filled from
        // the same object.
        for (InsertionDetailItemViewModel item : extendedItems) {
            item.setData(object);
        }
        for (InsertionDetailItemViewModel item : basicItems) {
            item.setData(object);
        }

        if (extended) {
            adapter.replaceData(extendedItems);
        } else {
            adapter.replaceData(basicItems);
        }
    }

    private void buildBasicItems(boolean extendableField) {
        // The same four fields that open the extended list, in the same order.
        String[] types = {"project", "type", "due_date", "assigned_to"};
        for (int i = 0; i < types.length; i++) {
            // When extendableField is true, only project gets false as its first constructor
            // argument; when it is false, all four get true.
            if (extendableField && types[i].equals("project")) {
                basicItems.add(i, new InsertionDetailItemViewModel(false, 0, types[i], "", viewController.getContext()));
            } else {
                basicItems.add(i, new InsertionDetailItemViewModel(true, 0, types[i], "", viewController.getContext()));
            }
        }
    }

    private void buildExtendedItems(boolean extendableField) {
        String[] types;
        // Both branches list the same twelve fields; extendableField only changes the constructor
        // arguments chosen below.
        if (extendableField) {
            types = new String[]{"project", "type", "due_date", "assigned_to", "start_date", "severity",
                    "priority", "iteration", "module", "domain", "tags", "parent"};
        } else {
            types = new String[]{"project", "type", "due_date", "assigned_to", "start_date", "severity",
                    "priority", "iteration", "module", "domain", "tags", "parent"};
        }
        for (int i = 0; i < types.length; i++) {
            // tags is the only field built with 1 as the second argument, and it always gets true,
            // whatever extendableField is.
            if (TextUtils.equals(types[i], "tags")) {
                extendedItems.add(i, new InsertionDetailItemViewModel(true, 1, types[i], "", viewController.getContext()));
            } else {
                // Example: with extendableField true, project and parent get false; with it false,
                // every field except tags falls through to true with 0.
                if (extendableField && (types[i].equals("project") || types[i].equals("parent"))) {
                    extendedItems.add(i, new InsertionDetailItemViewModel(false, 0, types[i], "", viewController.getContext()));
                } else {
                    extendedItems.add(i, new InsertionDetailItemViewModel(true, 0, types[i], "", viewController.getContext()));
                }
            }
        }
    }

    /**
     * if  extended is true,add more attribute
     */
    public void setExtended(boolean extended) {
        // Stored first so a later bindData redisplays the list this call selects.
        this.extended = extended;
        if (extended) {
            viewController.animateOpen(extendedItems, new AnimatorListenerAdapter() {
                // Only calls super, so nothing waits for the animation; the adapter swap below
                // runs right after the animation is started.
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            adapter.replaceData(extendedItems);
        } else {
            viewController.animateClose(basicItems, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            adapter.replaceData(basicItems);
        }
    }

    /**
     * @return item view model of the given type shown by the adapter, or null
     */
    public InsertionDetailItemViewModel findItem(String type) {
        // Only the adapter's current data is searched: in basic mode findItem("tags") returns
        // null, and it finds the item only after setExtended(true).
        for (InsertionDetailItemViewModel item : adapter.getData()) {
            if (item.getFieldName().equals(type)) {
                return item;
            }
        }
        return null;
    }

}
