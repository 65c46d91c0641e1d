/*
 * Holds the state of one pipeline card: the pipeline JSON with its latest build and last run, its
 * items and grouped items, and its running-state view models and their adapter. It also keeps the
 * card's view, title, and expanded and selected flags. There is no logic of its own; every member
 * is a plain field read or written through getters and setters.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.pipeLineList.pipeline;

import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class CardModel {
    private JSONObject pipeline;
    private JSONObject latestBuild;
    private JSONObject lastRun;
    /**
     * Returned directly by getItems and has no setter, so callers add to this list in place.
     */
    private ArrayList<JSONObject> items = new ArrayList<>();
    /**
     * A LinkedHashMap, so groups come back in the order they were first put; like items, it is
     * filled through the getter.
     */
    private Map<String, ArrayList<JSONObject>> groupedItems = new LinkedHashMap<>();
    private Boolean expanded = true;
    private View view;
    private Boolean selected = false;
    /**
     * Starts empty rather than null.
     */
    private String title = "";

    public void setExpanded(Boolean expanded) {
        this.expanded = expanded;
    }

    public JSONObject getPipeline() {
        return pipeline;
    }



    public void setPipeline(JSONObject pipeline) {
        this.pipeline = pipeline;
    }

    public JSONObject getLatestBuild() {
        return latestBuild;
    }

    public void setLatestBuild(JSONObject latestBuild) {
        this.latestBuild = latestBuild;
    }

    public JSONObject getLastRun() {
        return lastRun;
    }

    public void setLastRun(JSONObject lastRun) {
        this.lastRun = lastRun;
    }

    public ArrayList<JSONObject> getItems() {
        return items;
    }

    public Map<String, ArrayList<JSONObject>> getGroupedItems(){
        return groupedItems;
    }

    public void setRunningStateAdapter(PipeLineRunningStateAdapter runningStateAdapter) {
        this.runningStateAdapter = runningStateAdapter;
    }

    private PipeLineRunningStateAdapter runningStateAdapter;

    public ArrayList<PipeLineRunningStateViewModel> getRunningStates() {
        return runningStates;
    }

    public void setRunningStates(ArrayList<PipeLineRunningStateViewModel> runningStates) {
        this.runningStates = runningStates;
    }

    /**
     * Null until setRunningStates is called.
     */
    private ArrayList<PipeLineRunningStateViewModel> runningStates;

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
