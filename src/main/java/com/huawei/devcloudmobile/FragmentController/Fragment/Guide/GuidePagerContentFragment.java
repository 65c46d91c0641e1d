/*
 * Shows one page of the first-run guide. newInstance stores the page index in the fragment
 * arguments, and onCreateView inflates the page layout. initView then reads that index back and
 * uses it to pick a background from the Chinese or the English array, depending on
 * LanguageUtils.isZh().
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.Guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.huawei.devcloudmobile.R;
import com.huawei.it.w3m.core.utility.LanguageUtils;

//向导页具体页面内容
public class GuidePagerContentFragment extends Fragment {
    private RelativeLayout pageContainer;//显示向导页背景的布局
    private int pageIndex;

    /**
     * Both arrays are indexed by pageIndex and hold three entries each, so any index outside 0 to
     * 2 throws ArrayIndexOutOfBoundsException in initView.
     */
    private Integer[] zhBackgrounds = {R.mipmap.guide_bg_1, R.mipmap.guide_bg_2, R.mipmap.guide_bg_3};
    private Integer[] enBackgrounds = {R.mipmap.guide_en_bg_1, R.mipmap.guide_en_bg_2, R.mipmap.guide_en_bg_3};

    public static GuidePagerContentFragment newInstance(int index) {
        GuidePagerContentFragment fragment = new GuidePagerContentFragment();
        Bundle bundle = new Bundle();
        // Fragment arguments are kept when the system recreates the fragment, so the index is
        // still there when initView reads it.
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.we_guide_pager_content_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View convertView) {
        pageContainer = convertView.findViewById(R.id.rl_page_img_container);
        pageIndex = getArguments().getInt("index");
        //根据语言显示不同的向导页背景
        if (LanguageUtils.isZh()) {
            pageContainer.setBackgroundResource(zhBackgrounds[pageIndex]);
        } else {
            pageContainer.setBackgroundResource(enBackgrounds[pageIndex]);
        }
    }
}
