/*
 * Holds the property items of the detail grid and decides which show when folded and which only
 * when expanded. Stored preferences decide which properties start visible; they are read into a
 * static map shared by every instance. The constructor builds the shown list, then the full list,
 * and hands the shown list to the adapter. DetailViewController sends data updates and fold clicks
 * here, and this class calls back into the controller's animate methods. On collapse, each item's
 * sticky state is written back to preferences, so the next load shows the same set.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.huawei.devcloudmobile.Util.PreferencesUtils;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DetailViewModel {

    /**
     * Keys enter in propertyKeys order on the first fill. Later loads overwrite values without
     * changing that order, and this order sets item order in both lists.
     */
    private static Map<String,Boolean> visibilityMap = new LinkedHashMap<>();
    private static String [] propertyKeys =
            {
                    "status",
                    "assigned_to",
                    "start_date",
                    "due_date",
                    "project",
                    "severity",
                    "priority",
                    "iteration",
                    "module",
                    "domain",
                    "tags",
                    "parent_issue"
            };

    /**
     * Every item, shown ones included, because buildHiddenItems copies shownItems in first.
     */
    private List<DetailItemViewModel> allItems = new ArrayList<>();
    private List<DetailItemViewModel> shownItems = new ArrayList<>();
    /**
     * True while only shownItems is in the adapter; updateItems uses it to choose which list to
     * redisplay.
     */
    private Boolean showingDefault = true;
    private DetailViewController viewController;
    private DetailRecyclerAdapter adapter;

    DetailViewModel(DetailViewController viewController,DetailRecyclerAdapter adapter)
    {
        this.viewController = viewController;
        this.adapter = adapter;
        initData();
    }

    /**
     * Order matters: buildHiddenItems copies shownItems, so the shown list must be built first.
     */
    private void initData(){
        loadPreferences();
        buildShownItems();
        buildHiddenItems();
        adapter.addData(shownItems);
    }

    /**
     * A key is visible only when its stored string is exactly "true". If no key is, status and
     * assigned_to are turned on as the default pair.
     */
    private void loadPreferences()
    {
        Boolean hasPreferences = false;
        for (int i =0;i<propertyKeys.length;i++)
        {
            String key = propertyKeys[i];
            Boolean isSelected;
            if("true".equals(PreferencesUtils.getString(viewController.getContext(),key)))
            {
                isSelected = true;
                if(!hasPreferences)
                {
                    hasPreferences = true;
                }
            }else
            {
                isSelected = false;
            }
            visibilityMap.put(key,isSelected);
        }

        if(!hasPreferences){
            visibilityMap.put("status",true);
            visibilityMap.put("assigned_to",true);
        }
    }

    private void buildHiddenItems()
    {
        allItems.addAll(shownItems);
        for(Map.Entry<String,Boolean> entry:visibilityMap.entrySet())
        {
            if(!entry.getValue())
                allItems.add(new DetailItemViewModel(entry.getKey(),entry.getValue(),viewController.getContext()));
        }
    }

    private void buildShownItems(){
        for(Map.Entry<String,Boolean>entry: visibilityMap.entrySet())
        {
            if(entry.getValue())
            {
                shownItems.add(new DetailItemViewModel(entry.getKey(),entry.getValue(),viewController.getContext()));
            }
        }
    }



    /**
     * Feeds the JSON to every item and clears its refreshing flag, then redisplays the list that
     * matches the current fold state.
     */
    public void updateItems(JSONObject issueDetail)
    {
        for(DetailItemViewModel model:allItems)
        {
            model.setData(issueDetail);
            model.setRefreshing(false);
        }
        for (DetailItemViewModel model:shownItems)
        {
            model.setData(issueDetail);
            model.setRefreshing(false);
        }
        if(showingDefault)
        {
            adapter.replaceData(shownItems);

        }
        else
        {
            adapter.replaceData(allItems);
        }
    }



    /**
     * Starts the grow animation toward the full item count, marks every item pending, and swaps in
     * allItems at once. The listener's end callback does nothing.
     */
    void expandItems(){

        viewController.animateExpand(allItems, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        for (DetailItemViewModel model : allItems)
        {
            model.setPending(true);
        }
        adapter.replaceData(allItems);

        showingDefault = false;
    }

    /**
     * The adapter keeps showing allItems until the collapse animation ends, and showingDefault
     * flips only then. An updateItems call during the animation therefore still redisplays
     * allItems.
     */
    void collapseItems()
    {
        //如果点击收起时，没有置顶项，读取上次的置顶项
        if(DetailItemViewModel.getStickyCount() == 0)
        {
            for(DetailItemViewModel model:allItems)
            {
                String isSticky = PreferencesUtils.getStringWithDefault(viewController.getContext(), model.getKey(), "false");
                if("true".equals(isSticky))
                {
                    model.setSticky(true);
                }
            }
        }

        //如果点击收起时没有置顶项，置顶状态和负责人项
        if(DetailItemViewModel.getStickyCount() == 0)
        {
            for(DetailItemViewModel model : allItems)
            {
                if(model.getKey().equals("status")) {
                    model.setSticky(true);
                }
                if(model.getKey().equals("assigned_to")) {
                    model.setSticky(true);
                }
            }
        }

        //收起动画时，取消StickyItem的pending，记录置顶项
        for(DetailItemViewModel model:allItems)
        {
            model.setPending(false);
            model.setHighlighted(false);
            // Written for every item, so non-sticky keys store "false" and loadPreferences hides
            // them on the next load.
            PreferencesUtils.putString(viewController.getContext(), model.getKey(), model.getSticky().toString());

        }
        // Must run before animateCollapse, which takes its target height from the rebuilt
        // shownItems.
        sortItems();
        viewController.animateCollapse(shownItems, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                adapter.replaceData(shownItems);
                showingDefault = true;
            }
        });
    }

    /**
     * Rebuilds shownItems from the sticky items, with status placed first and the rest in allItems
     * order, then moves those items to the front of allItems. Example: sticky priority, status and
     * tags, in that order, become status, priority, tags.
     */
    private void sortItems()
    {
        shownItems.clear();
        List<DetailItemViewModel> stickyModels = new ArrayList<>();
        for(DetailItemViewModel model : allItems)
        {
            if(model.getSticky()&&model.getKey().equals("status"))
            {
                stickyModels.add(0,model);
            }else if(model.getSticky()&&!model.getKey().equals("status"))
            {
                stickyModels.add(model);
            }
        }
        shownItems.addAll(stickyModels);
        allItems.removeAll(stickyModels);
        allItems.addAll(0,stickyModels);

    }

    /**
     * Searches allItems, so hidden items are found too; returns null when no key matches.
     */
    public DetailItemViewModel findItem(String itemName){
        for(DetailItemViewModel model:allItems)
        {
            if(model.getKey().equals(itemName))
            {
                return model;
            }
        }
        return null;
    }


    /**
     * Only items the adapter holds right now are updated; a matching item that isn't displayed
     * keeps its flag.
     */
    void setRefreshing(String key,Boolean isRefreshing)
    {
        DevCloudLog.debug("DetailViewModel","setRefreshing");
        for(DetailItemViewModel mode: adapter.getData())
        {
            if(mode.getKey().equals(key)){
                DevCloudLog.debug("DetailViewModel","setRefreshing:" + key);
                mode.setRefreshing(isRefreshing);
            }
        }

    }

    void setRefreshingAll(Boolean isRefreshing)
    {
        DevCloudLog.debug("DetailViewModel","setRefreshingAll");
        for(DetailItemViewModel mode:adapter.getData())
        {
            mode.setRefreshing(isRefreshing);
        }
    }



}
