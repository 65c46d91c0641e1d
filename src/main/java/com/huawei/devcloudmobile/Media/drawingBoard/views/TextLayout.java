/*
 * Overlays the drawing board with a dimmed panel: a top bar with cancel on the left and done on
 * the right, an edit box in the vertical centre, and a colour row pinned to the bottom. Picking a
 * colour in the ColorLayout recolours the typed text at once. Tapping either button hides the
 * keyboard and the panel first and only then calls the TextListener. The panel resets only when it
 * goes from not visible to visible through setVisibility, which then calls onPageShow to clear the
 * box, focus it and ask for the keyboard.
 */
package com.huawei.devcloudmobile.Media.drawingBoard.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.Media.drawingBoard.bean.DrawText;
import com.huawei.devcloudmobile.Media.drawingBoard.listener.PageState;
import com.huawei.devcloudmobile.Media.drawingBoard.listener.TextListener;
import com.huawei.devcloudmobile.R;

/**
 * Text input over the drawing board: an edit box, a colour row and cancel/done. Done hands the text
 * with the chosen colour to the TextListener; the page is emptied each time it is shown.
 */
public class TextLayout extends FrameLayout implements PageState, View.OnClickListener {
    private final EditText editText;
    private final ColorLayout colorLayout;
    private final TextView cancelButton;
    private final TextView doneButton;
    private TextListener textListener;

    public TextLayout(Context context) {
        super(context);
        // ARGB black with alpha 0xCC out of 0xFF, so the board stays visible but dimmed behind the
        // panel.
        setBackgroundColor(0xCC000000);
        // Consumes touches so the board below does not draw while text is entered.
        setClickable(true);

        LinearLayout topBar = new LinearLayout(context);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        cancelButton = createButton(context, R.string.cancel);
        doneButton = createButton(context, R.string.media_done);
        View space = new View(context);
        topBar.addView(cancelButton);
        // A zero-width spacer with weight 1 takes all leftover width, which pushes cancel to the
        // left edge and done to the right.
        topBar.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
        topBar.addView(doneButton);
        addView(topBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP));

        colorLayout = new ColorLayout(context);
        editText = new EditText(context);
        editText.setBackground(null);
        editText.setTextSize(20);
        // Starts the text in the colour the ColorLayout already reports, so the preview matches
        // the colour read on done even before any pick.
        editText.setTextColor(colorLayout.getColor());
        editText.setGravity(Gravity.TOP | Gravity.START);
        LayoutParams editParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        addView(editText, editParams);

        // 48 dp turned into pixels for the colour row's height, e.g. density 3 gives 144 px.
        int colorsHeight = (int) (48 * getResources().getDisplayMetrics().density);
        addView(colorLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, colorsHeight, Gravity.BOTTOM));
        colorLayout.setOnColorListener(new com.huawei.devcloudmobile.Media.drawingBoard.listener.ColorLayoutListener() {
            @Override
            public void onColorSelected(int color) {
                editText.setTextColor(color);
            }
        });
    }

    /**
     * Both buttons use this view as their click listener; onClick tells them apart by object
     * identity with doneButton.
     */
    private TextView createButton(Context context, int textRes) {
        TextView button = new TextView(context);
        // 14 dp of padding on every side enlarges the touch area, e.g. 42 px at density 3.
        int padding = (int) (14 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setTextColor(Color.WHITE);
        button.setTextSize(16);
        button.setText(textRes);
        button.setOnClickListener(this);
        return button;
    }

    public void setTextListener(TextListener textListener) {
        this.textListener = textListener;
    }

    @Override
    public void onClick(View v) {
        // The panel closes even when no listener is set; the listener runs with the panel already
        // gone.
        hideKeyboard();
        setVisibility(GONE);
        if (textListener == null) {
            return;
        }
        if (v == doneButton) {
            // The colour comes from the colour row, not the edit box; trimming removes leading and
            // trailing whitespace, so blank input is passed on as an empty string.
            textListener.onTextAdded(new DrawText(colorLayout.getColor(), editText.getText().toString().trim()));
        } else {
            textListener.onTextCancel();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Must be worked out before super.setVisibility, since afterwards getVisibility already
        // returns VISIBLE; repeated VISIBLE calls therefore keep the typed text.
        boolean showing = visibility == VISIBLE && getVisibility() != VISIBLE;
        super.setVisibility(visibility);
        if (showing) {
            onPageShow();
        }
    }

    @Override
    public void onPageShow() {
        editText.setText("");
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onPageHide() {
        hideKeyboard();
        setVisibility(GONE);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
