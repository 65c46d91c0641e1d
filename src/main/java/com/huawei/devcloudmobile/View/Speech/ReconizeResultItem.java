/*
 * A row widget with a recognized-text label and a close control. Tapping close passes this item to
 * the registered OnRecognizeCloseListener. Only the two-argument constructor, the one used when
 * inflating from XML, inflates the layout and looks up the children. setText and the close
 * handling rely on that setup.
 */
package com.huawei.devcloudmobile.View.Speech;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.R;

public class ReconizeResultItem extends RelativeLayout implements View.OnClickListener {

    private TextView textView;
    private TextView closeButton;
    private OnRecognizeCloseListener closeListener;

    public ReconizeResultItem(Context context) {
        super(context);
    }

    /**
     * Android uses this constructor when the widget is declared in an XML layout, which is how the
     * voice list rows create it.
     */
    public ReconizeResultItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.recognize_result_item, this, true);
        textView = (TextView) findViewById(R.id.recognize_text);
        closeButton = (TextView) findViewById(R.id.recognize_close);
        closeButton.setOnClickListener(this);
    }

    public ReconizeResultItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A listener must be registered before close can be tapped, because closeListener is
            // called without a null check.
            case R.id.recognize_close:
                closeListener.onClose(this);
                break;
        }
    }

    public void setOnRecognizeCloseListener(OnRecognizeCloseListener listener) {
        this.closeListener = listener;
    }

    /**
     * The callback receives the item itself, so one listener can serve many rows. VoiceAdapter
     * reads the item's tag to find its position.
     */
    public interface OnRecognizeCloseListener {
        void onClose(ReconizeResultItem view);
    }

}
