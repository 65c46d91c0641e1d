/*
 * Builds a row of tappable text options inside the middle layout provided by the parent navigation
 * bar and keeps one of them highlighted. setOptionNames rebuilds the row from scratch, with one
 * wrapper per name holding a label and an underline, and wires each label's click to
 * setCurrentOption. setCurrentOption finds the previous and the new option by child position,
 * restyles them, records the index and reports it to the registered listener. Both methods share
 * currentIndex, which starts at 0, so the first option is highlighted when the row is first built.
 */
package com.huawei.it.w3m.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.it.w3m.core.system.SystemUtil;
import com.huawei.it.w3m.core.utility.DisplayUtils;

public class MPOptionsNavigationBar extends MPNavigationBar {
    /**
     * Base for label view ids: label i gets 100 + i, so the underline's BELOW rule can point at
     * the label in the same wrapper.
     */
    private static final int OPTION_TEXT_ID = 100;

    private String[] optionNames;

    private OnSelectedOptionChangedLisenter optionChangedLisenter;

    /**
     * Index of the highlighted option. It is not reset by setOptionNames, so a rebuilt row
     * highlights the same position.
     */
    private int currentIndex;

    public MPOptionsNavigationBar(Context context) {
        super(context);
    }

    public MPOptionsNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
    }

    public String[] getOptionNames() {
        return optionNames;
    }

    public void setOptionNames(String[] newOptionNames) {
        // Null or empty input leaves the previous names and views as they were.
        if (newOptionNames == null || newOptionNames.length == 0) {
            return;
        }

        optionNames = newOptionNames;

        LinearLayout naviLayout = getMiddleNaviLayout();
        // Old wrappers are removed so that child position i always matches optionNames[i], which
        // setCurrentOption relies on when it casts and restyles children by position.
        naviLayout.removeAllViews();

        for (int i = 0; i < newOptionNames.length; i++) {
            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            LinearLayout.LayoutParams relativeLayoutParam =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            DisplayUtils.dip2px(getContext(), 44));
            // Puts a 20dp gap between neighbouring options and none before the first.
            if (i != 0)
                relativeLayoutParam.leftMargin = DisplayUtils.dip2px(getContext(), 20);
            relativeLayout.setLayoutParams(relativeLayoutParam);
            TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setId(OPTION_TEXT_ID + i);
            textView.setTextColor(SystemUtil.getApplicationContext().getResources()
                    .getColor(R.color.w3_widget_loading_view_text_x999999));
            textView.setText(newOptionNames[i]);
            textView.setTextSize(17);
            RelativeLayout.LayoutParams textViewParams =
                    new RelativeLayout.LayoutParams(DisplayUtils.dip2px(getContext(), 75),
                            DisplayUtils.dip2px(getContext(), 24));
            textViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            textView.setLayoutParams(textViewParams);
            View underline = new View(getContext());
            underline.setBackgroundColor(Color.TRANSPARENT);
            RelativeLayout.LayoutParams underlineParams =
                    new RelativeLayout.LayoutParams(DisplayUtils.dip2px(getContext(), 75),
                            DisplayUtils.dip2px(getContext(), 3));
            underlineParams.addRule(RelativeLayout.BELOW, OPTION_TEXT_ID + i);
            underlineParams.topMargin = DisplayUtils.dip2px(getContext(), 7);
            underline.setLayoutParams(underlineParams);
            // The highlight is applied while building because the setCurrentOption call at the end
            // returns early when the index is unchanged, so it neither restyles nor notifies the
            // listener.
            if (currentIndex == i) {
                textView.setTextColor(SystemUtil.getApplicationContext().getResources()
                        .getColor(R.color.w3_widget_white));
                underline.setBackgroundColor(SystemUtil.getApplicationContext().getResources()
                        .getColor(R.color.w3_widget_dialog_text_xf04b3d));
            }
            relativeLayout.addView(textView);
            relativeLayout.addView(underline);
            final int finalIndex = i;
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setCurrentOption(finalIndex);
                }
            });
            naviLayout.addView(relativeLayout);
        }
        setCurrentOption(currentIndex);
    }

    public void setCurrentOption(int index) {
        // A repeated index, missing names, or an index past the end is ignored without notifying
        // the listener. A negative index passes this check, clears the old highlight and
        // highlights nothing.
        if (currentIndex == index || optionNames == null || index >= optionNames.length) {
            return;
        }

        // Only two wrappers are restyled. For example, moving from 0 to 2 greys label 0 and clears
        // its underline, then whitens label 2 and colours its underline. In each wrapper, child 0
        // is the label and child 1 the underline, in the order they were added.
        for (int i = 0; i < optionNames.length; i++) {
            RelativeLayout relativeLayout = (RelativeLayout) getMiddleNaviLayout().getChildAt(i);
            if (i == currentIndex) {
                ((TextView) relativeLayout.getChildAt(0)).setTextColor(SystemUtil.getApplicationContext()
                        .getResources().getColor(R.color.w3_widget_loading_view_text_x999999));
                relativeLayout.getChildAt(1).setBackgroundColor(Color.TRANSPARENT);
            } else if (i == index) {
                ((TextView) relativeLayout.getChildAt(0))
                        .setTextColor(SystemUtil.getApplicationContext().getResources()
                                .getColor(R.color.w3_widget_white));
                relativeLayout.getChildAt(1).setBackgroundColor(
                        SystemUtil.getApplicationContext().getResources()
                                .getColor(R.color.w3_widget_dialog_text_xf04b3d));
            }
        }
        // Updated only after the loop, because the loop uses the old value to find the option to
        // un-highlight.
        currentIndex = index;

        if (optionChangedLisenter != null) {
            optionChangedLisenter.onOptionSelected(currentIndex);
        }
    }


    public OnSelectedOptionChangedLisenter getOptionChangedLisenter() {
        return optionChangedLisenter;
    }

    public void setOptionChangedLisenter(
            OnSelectedOptionChangedLisenter optionChangedLisenter) {
        this.optionChangedLisenter = optionChangedLisenter;
    }

    public interface OnSelectedOptionChangedLisenter {
        void onOptionSelected(int index);
    }
}
