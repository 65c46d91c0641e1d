/*
 * Provides a search screen for work items. onCreateView restyles the platform SearchView's inner
 * icon, clear button, text field and plate by looking up their android ids by name, then attaches
 * a query listener. Submitting a query stores it in queryText and calls searchIssues. searchIssues
 * picks a request name and a parameter map from the "search_type" value in UserInfoStorage and
 * sends them through MobileHttpService with a SearchListCallBack. The callback parses the JSON
 * body and hands a successful result to showResults, which builds a fresh adapter and switches
 * between the result list and the hint layout. When the fragment becomes visible again with a
 * non-empty queryText, the same search runs again; the cancel button clears "search_type" and
 * closes the page.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment;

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

import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.Factory.ListItemFactory;
import com.huawei.devcloudmobile.FragmentController.BaseFragment;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.Utils;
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

public class SearchFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "SearchFragment";

    private SearchView searchView;
    private LinearLayout rootView;

    private TextView cancelButton;

    private ListView resultListView;
    private TextView listHintText;
    // 列表空白时显示Layout
    private LinearLayout listHintLayout;
    /**
     * Last submitted query. It starts empty, so setUserVisibleHint does not search again until a
     * query has been submitted.
     */
    private String queryText = "";
    /**
     * A new instance is made on every showResults call. It stays null until the first successful
     * response, which is why setUserVisibleHint checks it for null before clearing.
     */
    private ListItemAdapter resultAdapter;

    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null (which
     * is the default implementation).  This will be called between
     * {@link #onCreate(Bundle)} and {@link #onActivityCreated(Bundle)}.
     * <p>
     * <p>If you return a View from here, you will later be called in
     * {@link #onDestroyView} when the view is being released.
     *
     * @param inflater The LayoutInflater object that can be used to inflate
     *                 any views in the fragment,
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        rootView = (LinearLayout) View.inflate(getContext(), R.layout.fragment_search, null);
        //设置搜索View
        LinearLayout searchContainer = (LinearLayout) rootView.findViewById(R.id.search_container);
        // Only on API level 23 (M) and above is the search container's margin adjusted by the
        // status bar height through WindowUtils; older versions keep the margins from the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowUtils.setMargins(searchContainer, 0, 0, WindowUtils.getStatusBarHeight(getContext()), 0);
        }
        // The SearchView's inner magnifier icon has no public accessor, so its id is resolved by
        // name from the android package at runtime.
        int magId = rootView.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null);
        ImageView magImage = (ImageView) rootView.findViewById(magId);
        magImage.setImageResource(R.mipmap.search_icon);//设置图标
        // The icon keeps its own width, fills the plate's height, and gets a zero start margin.
        LinearLayout.LayoutParams magIconParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
        magIconParams.setMarginStart(0);
        magImage.setLayoutParams(magIconParams);

        int closeId = rootView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeImage = (ImageView) rootView.findViewById(closeId);
        closeImage.setImageResource(R.drawable.search_clear_selector);//设置图标
        // These padding values are raw pixels, not dp.
        closeImage.setPadding(12, 0, 12, 0);//设置内边距
        closeImage.setBackground(null);

        int srcId = rootView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView srcText = (TextView) rootView.findViewById(srcId);
        srcText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        srcText.setTextColor(getActivity().getResources().getColor(R.color.search_text_color));//设置输入文字颜色
        srcText.setHintTextColor(getActivity().getResources().getColor(R.color.search_hint_color));//设置hint文字颜色
        // The text field width is 750 divided by the screen density, and the cast truncates. For
        // example, density 2.0 gives 375 pixels and density 3.0 gives 250.
        LinearLayout.LayoutParams queryTextParams = new LinearLayout.LayoutParams((int)(750.0F/WindowUtils.getDensity(getContext())), ViewGroup.LayoutParams.MATCH_PARENT);
        queryTextParams.setMargins(0, 0, 0, 0);
        srcText.setLayoutParams(queryTextParams);


        // This is the same name-based lookup, here for the search plate, resolved through the
        // fragment's own resources rather than the root view's context.
        int plateId = getResources().getIdentifier("android:id/search_plate", null, null);
        LinearLayout mSearchEditFrame = (LinearLayout) rootView.findViewById(plateId);
        mSearchEditFrame.setBackgroundResource(R.drawable.search_bg);//设置输入框背景色

        resultListView = (ListView) rootView.findViewById(R.id.search_list_view);

        listHintText = (TextView) rootView.findViewById(R.id.search_list_hint_text);
        listHintLayout = (LinearLayout) rootView.findViewById(R.id.search_list_hint);


        cancelButton = (TextView) rootView.findViewById(R.id.search_cancel);
        cancelButton.setOnClickListener(this);

        searchView = (SearchView) rootView.findViewById(R.id.search_view);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.d(TAG, "QueryTextSubmit: " + query);
                queryText = query;
                searchIssues(query);
                if (searchView != null) {
                    searchView.clearFocus();
                }
                WindowUtils.hideSoftKeyboard(getActivity());
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Only a field cleared to "" resets the screen to the search hint and hides the
                // list. Other edits do nothing until the query is submitted, and returning false
                // leaves the change to SearchView's default handling.
                Log.d(TAG, "QueryTextChange: " + newText);
                if (TextUtils.equals(newText, "")) {
                    listHintLayout.setVisibility(View.VISIBLE);
                    listHintText.setText(getResources().getString(R.string.search_workitem));
                    resultListView.setVisibility(View.GONE);
                }
                return false;
            }
        });
        return rootView;
    }

    //查询议题
    private void searchIssues(String query) {
        // The branch is chosen by "search_type" in UserInfoStorage. Any other value, including the
        // empty default that the cancel button writes, sends no request.
        if (TextUtils.equals(UserInfoStorage.getString("search_type", ""), "workItem")) {
            Map map = new HashMap();
            // The plain query goes in first and is then overwritten by the encoded form. If
            // encoding throws, the unencoded query stays in the map.
            map.put("subject", query);

            try {
                // 编码两次
                map.put("subject", URLEncoder.encode(URLEncoder.encode(query, "utf-8"), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                DevCloudLog.debug(TAG, e.getMessage());
            }

            // Scrum项目
            if (TextUtils.equals(UserInfoStorage.getString("project_type", ""), "scrum")) {
                map.put("tracker_id", "2,3,6,7");

                map.put("issueQuery", "7");
            }

            // Falls back to an empty string when no project_uuid is stored.
            map.put("project_uuid", UserInfoStorage.getString("project_uuid", ""));
            // The maximum number of issues in each page
            map.put("page_size", "100");
            // The number of pages start from 1
            map.put("page_no", "1");
            // Each request gets its own callback instance, so responses are handled independently.
            MobileHttpService.getInstance().request(new SearchListCallBack(), "hQueryIssue", map);
        } else if (TextUtils.equals(UserInfoStorage.getString("search_type", ""), "awaitWorkItem")) {
            // Starts from the shared filter parameters and adds the search keys on top; any key of
            // the same name already in that map is overwritten.
            Map map = Utils.getAwaitFilterParams();
            map.put("search", query);
            try {
                // 编码三次
                map.put("search", URLEncoder.encode(URLEncoder.encode(URLEncoder.encode(query, "utf-8"), "utf-8"), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                DevCloudLog.debug(TAG, e.getMessage());
            }
            map.put("query", "0");
            map.put("type_id", "1,2,3,6,7");
            map.put("status_id", "!5");
            // The maximum number of issues in each page
            map.put("page_size", "100");
            // The number of pages start from 1
            map.put("page_no", "1");
            MobileHttpService.getInstance().request(new SearchListCallBack(), "hGetAwaitIssuesSearch", map);
        }
    }

    /**
     * Ignores an empty or null body. A JSONException from parsing or from missing keys is only
     * logged, so nothing changes on screen in that case.
     */
    private class SearchListCallBack extends MobileHttpService.BaseHttpCallback {
        @Override
        public void onResponse(RetrofitResponse<String> retrofitResponse) {
            super.onResponse(retrofitResponse);
            String str = retrofitResponse.getBody();
            DevCloudLog.debug(TAG, "retrofitResponse.getBody(): " + retrofitResponse.getBody());
            if (!TextUtils.isEmpty(str)) {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // A "success" status shows the results. Any other status shows the
                    // error.reason text as an alert. If "status", "error" or "reason" is missing,
                    // the catch below logs it and no alert appears.
                    if (TextUtils.equals(jsonObject.getString("status"), "success")) {
                        showResults(jsonObject);
                    } else {
                        getFragmentManagement().showAlert(jsonObject.getJSONObject("error").getString("reason"));
                    }
                } catch (JSONException e) {
                    DevCloudLog.debug(TAG, e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(BaseException e) {
            // Failures are left to the base callback; this screen keeps its current state.
            super.onFailure(e);
        }
    }

    private void showResults(JSONObject jsonObject) {
        // A new factory and adapter on every call means results from an earlier search are never
        // merged with new ones.
        ListItemFactory listItemFactory = new ListItemFactory();
        resultAdapter = new ListItemAdapter(getContext(), listItemFactory);
        try {
            // The total value is not kept. If "result" or "total" is missing, this throws, and the
            // outer catch skips the whole display.
            jsonObject.getJSONObject("result").getInt("total");
            JSONArray array = null;
            try {
                array = jsonObject.getJSONObject("result").getJSONArray("issues");
                if (array != null) {
                    // An empty issues array shows the "no match" hint in place of the list.
                    if (array.length() == 0) {
                        listHintLayout.setVisibility(View.VISIBLE);
                        listHintText.setText(getResources().getString(R.string.nomatchworkitem));
                        resultListView.setVisibility(View.GONE);
                    } else {
                        listHintLayout.setVisibility(View.GONE);
                        resultListView.setVisibility(View.VISIBLE);
                        // Each issue object becomes one item with the search-result executor and
                        // category 8. The adapter is attached only after all items are added.
                        for (int i = 0; i < array.length(); i++) {
                            ListItemBuilder builder = ListItemBuilder.of(array.getJSONObject(i))
                                    .setExecutor(ListItemExecutor.createExecutor(ListItemExecutor.ExecutorType.SEARCH_RESULT_LIST))
                                    .setCategory(8);
                            resultAdapter.add(builder.build());
                        }
                        resultListView.setAdapter(resultAdapter);
                    }
                }
            } catch (JSONException e) {
                DevCloudLog.debug(TAG, e.getMessage());
            }
        } catch (JSONException e) {
            DevCloudLog.debug(TAG, e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // 这个方法为可选操作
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
        // Runs only when the fragment becomes visible after a query has been submitted. It clears
        // the old items and repeats the same search so the list reflects current data.
        if (isVisibleToUser && !TextUtils.isEmpty(queryText)) {
            if (resultAdapter != null) {
                resultAdapter.clear();
            }
            searchIssues(queryText);
        }
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_cancel:
                // Clearing "search_type" before closing makes any later searchIssues call match
                // neither branch until something stores a type again.
                UserInfoStorage.putString("search_type", "");
                closePage();
                break;
        }
    }

    // 这里是fragment被销毁时会被调用，并非真的销毁
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
