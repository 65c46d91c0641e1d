/*
 * Wraps an inflated search layout made of a query field, a clear icon and a start-search control,
 * and forwards edits and submissions to an optional query listener. setupViews runs from each
 * constructor, looks up the child views by id and attaches all handlers, so the setters below act
 * on views that already exist. Typing shows or hides the clear icon and reports each change. The
 * Enter or Search key and a tap on the start control hide the soft keyboard and submit the current
 * text. The clear icon empties the field and then notifies the close listener.
 */
package com.huawei.it.w3m.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.it.w3m.core.system.SystemUtil;

public class MPSearchView extends LinearLayout {
    protected final String LOG_TAG = this.getClass().getSimpleName();

    private LinearLayout contentView;

    private LinearLayout searchview;

    private ImageView closeIcon;

    private EditText queryEditText;

    /**
     * When false, the clear icon stays hidden as the text changes.
     */
    private boolean closeIconEnable = true;

    private OnCloseListener onCloseListener;

    private OnQueryTextListener onQueryTextListener;

    public MPSearchView(Context context) {
        super(context);
        setupViews();
    }

    public MPSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    private void setupViews() {
        // Uses the application context's inflater and attaches the layout directly under this
        // view.
        LayoutInflater inflater =
                (LayoutInflater) SystemUtil.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.w3_widget_searchview, this);
        contentView = (LinearLayout) findViewById(R.id.searchview_contentview);
        searchview = (LinearLayout) findViewById(R.id.searchview_start_query);
        closeIcon = (ImageView) findViewById(R.id.searchview_closeicon);
        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText fires onTextChanged at once, so the query listener receives an empty
                // change before onClose runs.
                queryEditText.setText("");
                closeIcon.setVisibility(View.GONE);
                if (onCloseListener != null) {
                    onCloseListener.onClose();
                }
            }
        });
        queryEditText = (EditText) findViewById(R.id.searchview_query);
        queryEditText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release counts, so one press submits once. The down event returns
                // false. Without a query listener the key is not consumed at all.
                if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH)
                        && event.getAction() == KeyEvent.ACTION_UP && onQueryTextListener != null) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(queryEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    onQueryTextListener.onQueryTextSubmit(queryEditText.getText());
                    return true;
                } else
                    return false;
            }
        });
        queryEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The icon shows only for non-empty text while enabled. For example, deleting the
                // last character hides it.
                if (s != null && !s.toString().equals("") && closeIconEnable) {
                    closeIcon.setVisibility(View.VISIBLE);
                } else {
                    closeIcon.setVisibility(View.GONE);
                }
                if (onQueryTextListener != null) {
                    onQueryTextListener.onQueryTextChange(s);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Unlike the key path, this tap hides the keyboard even when no query listener is set.
        findViewById(R.id.searchview_start_query).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(queryEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                if (onQueryTextListener != null) {
                    onQueryTextListener.onQueryTextSubmit(queryEditText.getText());
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Matches the content view's height to this view's measured height. The content view was
        // already measured with its old params, so the new height applies the next time it is
        // measured.
        LinearLayout.LayoutParams contentLayoutParams = getContentLayoutParams();
        contentLayoutParams.height = this.getMeasuredHeight();
        this.setContentLayoutParams(contentLayoutParams);
    }

    public void setQuery(CharSequence query) {
        // A null query is ignored, so this method cannot clear the field.
        if (query != null && queryEditText != null) {
            queryEditText.setText(query);
        }
    }

    public EditText getInputTextView() {
        return queryEditText;
    }

    public void setSearchLayoutVisibility(boolean isVisibility) {
        if (isVisibility) {
            searchview.setVisibility(VISIBLE);
        } else {
            searchview.setVisibility(GONE);

        }
    }

    public void setQueryTextColor(int color) {
        if (queryEditText != null) {
            queryEditText.setTextColor(color);
        }
    }

    public void setQueryTextSize(float size) {
        if (queryEditText != null) {
            queryEditText.setTextSize(size);
        }
    }

    public void setQueryHint(CharSequence hint) {
        if (hint != null && queryEditText != null) {
            queryEditText.setHint(hint);
        }
    }

    public void setQueryHintColor(int color) {
        if (queryEditText != null) {
            queryEditText.setHintTextColor(color);
        }
    }

    /**
     * Enabling shows the icon at once, even when the field is empty. Later text changes
     * re-evaluate its visibility.
     */
    public void setCloseEnabled(boolean enabled) {
        if (closeIcon != null) {
            closeIconEnable = enabled;
            if (closeIconEnable) {
                closeIcon.setVisibility(View.VISIBLE);
            } else {
                closeIcon.setVisibility(View.GONE);
            }
        }
    }

    public void setCloseIcon(Drawable icon) {
        if (icon != null && closeIcon != null) {
            closeIcon.setImageDrawable(icon);
        }
    }

    public ImageView getCloseIconView() {
        return closeIcon;
    }


    public void setOnCloseListener(OnCloseListener listener) {
        onCloseListener = listener;
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        onQueryTextListener = listener;
    }

    public void setOnQueryTextFocusChangeListener(OnFocusChangeListener listener) {
        // A null listener is ignored rather than clearing the existing one.
        if (queryEditText != null && listener != null) {
            queryEditText.setOnFocusChangeListener(listener);
        }
    }

    public interface OnCloseListener {
        public void onClose();
    }

    public interface OnQueryTextListener {
        public void onQueryTextChange(CharSequence newText);

        public void onQueryTextSubmit(CharSequence query);
    }

    protected int dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating so positive values round to the nearest pixel. At density
        // 2.0, 20.3dp gives 41.1, which becomes 41.
        return (int) (dpValue * scale + 0.5f);
    }

    public LinearLayout.LayoutParams getContentLayoutParams() {
        return (LinearLayout.LayoutParams) contentView.getLayoutParams();
    }

    public void setContentLayoutParams(LinearLayout.LayoutParams params) {
        contentView.setLayoutParams(params);
    }

    public String getQueryText() {
        return queryEditText.getText().toString();
    }

}
