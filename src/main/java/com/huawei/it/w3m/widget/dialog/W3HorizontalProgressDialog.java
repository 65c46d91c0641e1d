/*
 * Progress dialog that puts a numeric horizontal progress bar in the body of a W3Dialog and a
 * title plus subtitle layout in its title area. setupDialog runs from each constructor after the
 * parent is built: it inflates both layouts, hands them to the parent and caches the bar and the
 * two text views. Callers then drive it with setMax and setProgress and label it with setTitleText
 * and setSubTitleText.
 */
package com.huawei.it.w3m.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.it.w3m.core.system.SystemUtil;
import com.huawei.it.w3m.core.utility.DisplayUtils;
import com.huawei.it.w3m.widget.R;

public class W3HorizontalProgressDialog extends W3Dialog {

    private NumberProgressBar progressBar;
    private TextView titleTextView;
    private TextView subTitleTextView;

    public W3HorizontalProgressDialog(Context context) {
        super(context);
        setupDialog();
    }

    public W3HorizontalProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setupDialog();
    }

    private void setupDialog(){
        Context context = SystemUtil.getApplicationContext();
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.w3_widget_dialog_horizontal_progress_layout, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        super.setBodyContentView(view, layoutParams);
        // With 1 dp of horizontal padding and a zero top margin the bar spans almost the full body
        // width; the new LinearLayout params replace the body's previous ones.
        getBodyLayout().setPadding(DisplayUtils.dip2px(context, 1.0f), 0, DisplayUtils.dip2px(context, 1.0f), 0);
        LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bodyParams.topMargin = 0;
        getBodyLayout().setLayoutParams(bodyParams);
        // The dialog-wide lookup finds the bar only because setBodyContentView has already placed
        // the view in the content.
        progressBar = (NumberProgressBar) findViewById(R.id.number_progress);

        View titleContentInflate = mInflater.inflate(R.layout.we_widget_dialog_horizontal_progress_title_layout, null);
        super.setTitleContentView(titleContentInflate, layoutParams);
        // These lookups must follow setTitleContentView, since the title views are in the dialog
        // only after that call.
        titleTextView = (TextView)findViewById(R.id.title_text);
        subTitleTextView = (TextView) findViewById(R.id.sub_title_text);
        // Widens the dialog to 318 dp and hides the separator line.
        setDialogWidth(318);
        setSeparatorLineVisibility(View.GONE);

        progressBar = (NumberProgressBar) view.findViewById(R.id.number_progress);
    }

    public void setProgress(int progress) {
        // Calls are ignored while the bar is null, and getProgress then reports 0.
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    public int getProgress() {
        if (progressBar != null) {
            return progressBar.getProgress();
        } else {
            return 0;
        }
    }

    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
        }
    }

    @Override
    public W3Dialog setTitleText(CharSequence text) {
        // Empty or null text is skipped, so the previous title stays; the text goes only to the
        // custom title view.
        if(!TextUtils.isEmpty(text)) {
            titleTextView.setText(text);
        }
        return this;
    }

    public W3Dialog setSubTitleText(CharSequence text) {
        // Same rule as the title: empty or null text leaves the current subtitle unchanged.
        if (!TextUtils.isEmpty(text)) {
            subTitleTextView.setText(text);
        }
        return this;
    }
}
