/*
 * TextView that inserts its own line breaks so that every line fits the measured width. During
 * measurement, when both dimensions are exact and non-zero, it rewraps the current text by
 * measured pixel width, one code point at a time, and sets the result before normal measuring
 * continues. setAutoSplitEnabled turns the rewrapping off.
 */
package com.huawei.devcloudmobile.View;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.huawei.devcloudmobile.lib.DevCloudLog;

public class AutoSplitTextView extends TextView {

    private boolean autoSplitEnabled = true;

    private int splitWidth;

    public AutoSplitTextView(Context context) {
        super(context);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAutoSplitEnabled(boolean result) {
        this.autoSplitEnabled = result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Splitting reads the width from the measure spec, so it runs only when both dimensions
        // are exact and non-zero.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                && MeasureSpec.getSize(widthMeasureSpec) > 0
                && MeasureSpec.getSize(heightMeasureSpec) > 0 ) {
            if (autoSplitEnabled) {
                splitWidth = MeasureSpec.getSize(widthMeasureSpec);
                String str = splitText(this);
                if (!TextUtils.isEmpty(str)) {
                    setText(str);
                }
            }
        }
        DevCloudLog.debug("autoSplitText","autoSplitText");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private String splitText(TextView textView) {

        String text = textView.getText().toString();


        Paint paint = textView.getPaint();
        // The usable width excludes horizontal padding; for example, a 300 px width with 16 px
        // padding on each side leaves 268 px.
        float drawWidth = splitWidth - textView.getPaddingLeft() - textView.getPaddingRight();

        // Carriage returns are dropped and existing newlines are kept as paragraph breaks; a
        // paragraph that already fits is copied whole.
        String[] paragraphs = text.replaceAll("\r" ,"").split("\n");
        StringBuilder stringBuilder = new StringBuilder();
        for (String paragraph : paragraphs) {
            if (paint.measureText(paragraph) <= drawWidth) {
                stringBuilder.append(paragraph);
            } else {

                float width = 0;
                char c;
                // i steps through the paragraph one code point at a time, and index mirrors i so
                // the loop ends at the paragraph length.
                for (int i = 0, index = 0; index != paragraph.length(); ++i, ++index) {
                    c = paragraph.charAt(i);
                    String s = paragraph.substring(i, paragraph.offsetByCodePoints(i, 1));
                    float charWidth = paint.measureText(s);
                    width += charWidth;
                    // 行首的字符即使超宽也要放下, 否则会无限换行
                    if (width <= drawWidth || width == charWidth) {
                        stringBuilder.append(s);
                        // Moves past the extra char of a surrogate pair, so the loop's increment
                        // lands on the next code point.
                        index = i += s.length() - 1;
                    } else {
                        stringBuilder.append("\n");

                        // Steps back one so the loop's increment retries the same code point on
                        // the new line. Example: width 100 with 40 px chars keeps two chars at 80,
                        // breaks on the third at 120, then places that third char at 40.
                        index = --i;
                        width = 0;
                    }
                }
            }
            stringBuilder.append("\n");
        }

        // Every paragraph got a trailing newline; the last one is removed unless the source text
        // ended with one. Empty text therefore comes back empty.
        if (!text.endsWith("\n")) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }

        return stringBuilder.toString();
    }
}
