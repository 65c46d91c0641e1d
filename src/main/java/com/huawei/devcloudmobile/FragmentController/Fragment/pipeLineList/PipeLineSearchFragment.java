/*
 * Builds a pipeline search screen. onCreateView inflates the layout, restyles the SearchView's own
 * child views, and wires the cancel button and the query listener. Submitting a query stores it in
 * query and calls search, which sends a "hGetPipelineFilter" request. SearchListCallBack parses
 * the reply and hands a successful result to showResults, which fills a fresh ListItemAdapter or
 * shows a no-match hint. Clearing the text restores the initial hint, and setUserVisibleHint
 * reruns the stored query each time the fragment becomes visible again.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.pipeLineList;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.huawei.devcloudmobile.Factory.ListItemFactory;
import com.huawei.devcloudmobile.FragmentController.BaseFragment;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.WindowUtils;
import com.huawei.devcloudmobile.View.Adapter.ListItemAdapter;
import com.huawei.devcloudmobile.View.Executor.ListItemExecutor;
import com.huawei.devcloudmobile.View.Item.ItemBuilder.ListItemBuilder;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PipeLineSearchFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "SearchFragment";

    private LinearLayout rootLayout;
    private SearchView searchView;
    private TextView cancelButton;
    private ListView resultList;
    private ListItemAdapter adapter;
    private TextView hintText;
    private LinearLayout hintLayout;
    /**
     * Holds the last submitted query. It starts empty, so setUserVisibleHint skips searching until
     * a query has been submitted, and clearing the text box does not reset it.
     */
    private String query = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (LinearLayout) View.inflate(getContext(), R.layout.fragment_search, null);
        LinearLayout searchContainer = (LinearLayout) rootLayout.findViewById(R.id.search_container);
        // On API 23 and later the search container gets a margin equal to the status bar height,
        // as computed by WindowUtils.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowUtils.setMargins(searchContainer, 0, 0, WindowUtils.getStatusBarHeight(getContext()), 0);
        }
        // The magnifier, close button, text field and plate are SearchView's own children, so each
        // is found by looking up its framework id by name and then restyled in place.
        int mag_image_id = rootLayout.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null);
        ImageView mag_image = (ImageView) rootLayout.findViewById(mag_image_id);
        mag_image.setImageResource(R.mipmap.search_icon);//更改icon


        // Wrap-width, full-height params with no start margin replace the icon's existing layout
        // params.
        LinearLayout.LayoutParams layoutParamsSearchMag = new LinearLayout.LayoutParams(LinearLayout.

                LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams. MATCH_PARENT);
        layoutParamsSearchMag.setMarginStart(0);
        mag_image.setLayoutParams(layoutParamsSearchMag);


        int close_btn_id = rootLayout.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView close_btn = (ImageView)rootLayout.findViewById(close_btn_id);
        close_btn.setImageResource(R.drawable.search_clear_selector);
        close_btn.setPadding(12,0,12,0);
        close_btn.setBackground(null);

        int search_mag_id = rootLayout.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView search_mag = (TextView)rootLayout.findViewById(search_mag_id);
        search_mag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        search_mag.setTextColor(getActivity().getResources().getColor(R.color.search_text_color));
        search_mag.setHintTextColor(getActivity().getResources().getColor(R.color.search_hint_color));

        // The text field width is computed from the screen scale reported by WindowUtils, and all
        // of its margins are zeroed.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                (int) (750f/WindowUtils.getScreenScale(getContext())),
                LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0,0,0,0);
        search_mag.setLayoutParams(layoutParams);

        int searchEditFrameId = getResources().getIdentifier("android:id/search_plate", null, null);
        LinearLayout  searchEditFrame =  rootLayout.findViewById(searchEditFrameId);
        searchEditFrame.setBackgroundResource(R.drawable.search_bg);

        resultList = rootLayout.findViewById(R.id.search_list_view);
        hintText = rootLayout.findViewById(R.id.search_list_hint_text);
        hintLayout = rootLayout.findViewById(R.id.search_list_hint);
        hintText.setText(R.string.search_pipeline);
        cancelButton = rootLayout.findViewById(R.id.search_cancel);
        cancelButton.setOnClickListener(this);
        searchView = (SearchView) rootLayout.findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.d(TAG, "QueryTextSubmit: " + query);
                // The query is stored before searching so that a later setUserVisibleHint can
                // repeat the same search.
                PipeLineSearchFragment.this.query = query;
                search(query);
                // Focus is cleared and the keyboard hidden after the request is sent; returning
                // true tells SearchView the submit was handled.
                if (searchView != null) {
                    searchView.clearFocus();
                }
                WindowUtils.hideSoftKeyboard(PipeLineSearchFragment.this.getActivity());
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.d(TAG, "QueryTextChange: " + newText);
                // Only an empty string resets the view to the initial hint and hides the list.
                // Other edits do nothing until submit, and returning false leaves default handling
                // to SearchView.
                if(TextUtils.equals(newText,"")) {
                    hintLayout.setVisibility(View.VISIBLE);
                    hintText.setText(getResources().getString(R.string.search_pipeline));
                    resultList.setVisibility(View.GONE);
                }
                return false;
            }
        });
        return rootLayout;
    }

    /**
     * Requests the first page, of up to 20 results, of pipelines whose name matches text; the
     * reply arrives asynchronously in SearchListCallBack.
     */
    private void search(String text) {

        Map<String, Object> urlParams = new HashMap<>();
        try {
            // The name is URL-encoded twice, so a space becomes "+" and then "%2B", and each "%"
            // from the first pass becomes "%25". If encoding throws, the key is left out and the
            // request is still sent.
            urlParams.put("pipelineName", URLEncoder.encode(URLEncoder.encode(text,"utf-8"),"utf-8"));
        } catch (UnsupportedEncodingException e) {
            DevCloudLog.debug(TAG,e.getMessage());
        }
        urlParams.put("recordNum", "20");
        urlParams.put("pageIndex", "0");

        MobileHttpService.getInstance().request(new SearchListCallBack(),
                "hGetPipelineFilter", urlParams);
    }

    /**
     * Handles the search reply. An empty body is ignored and status "success" goes to showResults.
     * Any other status shows error.reason in an alert, and malformed JSON or missing keys are only
     * logged.
     */
    private class SearchListCallBack extends MobileHttpService.BaseHttpCallback {
        @Override
        public void onResponse(RetrofitResponse<String> retrofitResponse) {
            super.onResponse(retrofitResponse);
            String responseBody = retrofitResponse.getBody();
            DevCloudLog.debug(TAG, "retrofitResponse.getBody(): " + retrofitResponse.getBody());
            if (!TextUtils.isEmpty(responseBody)) {
                try {
                    JSONObject result = new JSONObject(responseBody);
                    if (TextUtils.equals(result.getString("status"), "success")) {
                        showResults(result);
                    } else {
                        getFragmentManagement().showAlert(result.getJSONObject("error").getString("reason"));
                    }
                } catch (JSONException e) {
                    DevCloudLog.debug(TAG, e.getMessage());
                }
            }
        }

        /**
         * A failure only goes through the base callback; the list and hint are left as they were.
         */
        @Override
        public void onFailure(BaseException e) {
            super.onFailure(e);
        }
    }

    /**
     * Builds a new adapter on every call, so earlier results are dropped rather than merged.
     */
    private void showResults(JSONObject result) {
        ListItemFactory factory = new ListItemFactory();
        adapter = new ListItemAdapter(getContext(), factory);
        try {
            JSONObject pipelineResponse = result.getJSONObject("result");
            JSONArray pipelineArray = pipelineResponse.getJSONArray("pipelineResult");
            if(pipelineArray!=null){
                // An empty pipelineResult switches the hint to the no-match text and hides the
                // list.
                if (pipelineArray.length() == 0) {
                    hintLayout.setVisibility(View.VISIBLE);
                    hintText.setText(R.string.no_match_pipeline);
                    resultList.setVisibility(View.GONE);
                } else {
                    hintLayout.setVisibility(View.GONE);
                    resultList.setVisibility(View.VISIBLE);
                    // Each entry becomes one list row, built from its JSON with the search
                    // executor attached; the adapter is set on the list once all rows are added.
                    for (int i = 0; i < pipelineArray.length(); i++) {
                        JSONObject pipelineData = pipelineArray.getJSONObject(i);
                        ListItemBuilder builder = ListItemBuilder.of(pipelineData).setExecutor(
                                ListItemExecutor.createExecutor(
                                        ListItemExecutor.ExecutorType.SEARCH_PIPELINELIST)).
                                setCategory(10);
                        adapter.add(builder.build());
                    }
                    resultList.setAdapter(adapter);
                }
            }
        } catch (JSONException e) {
            DevCloudLog.debug(TAG, e.getMessage());
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible with a stored query, the previous rows are
        // cleared and the same query is sent again. With no stored query nothing happens.
        if (isVisibleToUser && !TextUtils.isEmpty(query)) {
            // the adapter only exists once a search response has been shown
            if (adapter != null) {
                adapter.clear();
            }
            search(query);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button id is handled; any other view id falls through to the empty
        // default.
        switch (v.getId()) {
            case R.id.search_cancel:
                closePage();
                break;
            default:
                break;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
