/*
 * A bottom-sheet style popup that shows a list of menu rows with an optional title and a cancel
 * button, and dims its host window while shown. The constructors inflate the layout and store the
 * views that the setters use later. Callers supply the adapter and click listeners themselves.
 * Title visibility depends on call order: setMenuAdpater hides the title bar when the title text
 * is empty at that moment, while setTitleText always shows it. showAtLocation darkens the host
 * window to half alpha, and dismiss restores full alpha.
 */
package com.huawei.it.w3m.widget.we.actionmenu;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.it.w3m.core.system.SystemUtil;
import com.huawei.it.w3m.widget.R;

/**
 * Action菜单控件
 */
public class WeActionMenu extends PopupWindow
{

    /**
     * 红色
     */
    public static final int TEXT_COLOR_RED = R.color.w3_widget_dialog_text_xf04b3d;

    /**
     * 蓝色
     */
    public static final int TEXT_COLOR_BLUE = R.color.w3_widget_dialog_text_x039be5;
    
    /**
     * 默认颜色
     */
    public static final int TEXT_COLOR_DEFAULT = R.color.w3_widget_dialog_text_x333333;
    
    private TextView titleView;

    private TextView cancelView;

    private ListView menuListView;

    private LinearLayout titleContainer;

    private Context context;

    
    /**
     * The popup itself is built on the application context, while the given context is kept only
     * so setBackgroundAlpha can dim its window when it is an Activity.
     */
    public WeActionMenu(Context context){
            super(SystemUtil.getApplicationContext());
        this.context = context;
        setupView();
    }

    public WeActionMenu(Context context, AttributeSet attrs)
    {
        super(SystemUtil.getApplicationContext(), attrs);
        this.context = context;
        setupView();
    }

    /**
     * Fills the screen width and wraps the height of its content. A touch outside the popup closes
     * it.
     */
    public void setupView()
    {
        setContentView(initContentView());
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(SystemUtil.getApplicationContext().getResources()
                .getDrawable(R.drawable.w3_widget_action_menu));
        
        // Focus is needed so the content view receives key events for the MENU handler below.
        setFocusable(true);
        setAnimationStyle(R.style.PopupMenu_Animation);

        /* 设置菜单按键可销毁 */
        this.getContentView().setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
            	boolean result = false;
                // Consumes only the first MENU key-down, so a repeated key-down or the key-up
                // passes through. Pressing MENU toggles the menu closed instead of reopening it.
                if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                	result = true;
                    if (isShowing()) {
                        dismiss();
                    }
                }
                return result;
            }
        });
    }

    /**
     * Caches the title, cancel, list and title container views for the setters. It runs once from
     * setupView.
     */
    private View initContentView()
    {
        View view = View.inflate(SystemUtil.getApplicationContext(), R.layout.w3_widget_action_menu, null);
        titleView = (TextView) view.findViewById(R.id.tv_menu_title);
        cancelView = (TextView) view.findViewById(R.id.tv_menu_cancel);
        menuListView = (ListView) view.findViewById(R.id.lv_action_menu_item_list);
        titleContainer = (LinearLayout) view.findViewById(R.id.ll_title_contaienr);
        return view;
    }

    /**
     * 设置菜单适配器，标题为空时隐藏标题栏
     * 
     * @param adapter
     *            菜单适配器
     */
    public void setMenuAdpater(BaseAdapter adapter)
    {
        menuListView.setAdapter(adapter);
        // The check reads the title text as it is now, so call setTitleText before this. For
        // example, with no title set the bar is hidden, but a later setTitleText("") shows it
        // again, empty.
        if(TextUtils.isEmpty(titleView.getText())){

            titleContainer.setVisibility(View.GONE);
        }else{
            titleContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 设置取消按钮监听
     * 
     * @param menuItemListener
     */
    public void setOnCancelLisenter(final View.OnClickListener menuItemListener)
    {
        cancelView.setOnClickListener(menuItemListener);

    }

    /**
     * 设置菜单项点击监听器
     * 
     * @param menuItemListener
     */
    public void setOnMenuItemClick(AdapterView.OnItemClickListener menuItemListener)
    {
        menuListView.setOnItemClickListener(menuItemListener);
    }

    /**
     * 设置Title文本内容
     * 
     * @param titleText
     */
    public void setTitleText(String titleText)
    {
        // Always shows the title container, even when titleText is null or empty.
        titleView.setText(titleText);
        titleContainer.setVisibility(View.VISIBLE);

    }
    
    /**
     * Changes the alpha of the host Activity's whole window. For any other context it does
     * nothing, so no dimming happens.
     */
    public void setBackgroundAlpha(float alpha)
    {
        if (context instanceof Activity)
        {
            Activity activity = (Activity) context;
            WindowManager.LayoutParams localLayoutParams = activity.getWindow().getAttributes();
            localLayoutParams.alpha = alpha;
            activity.getWindow().setAttributes(localLayoutParams);
        }
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after every dismiss, including a dismiss from an outside touch or the MENU key.
        setBackgroundAlpha(1f);
    }
    
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Dimming is applied only on this show path.
        setBackgroundAlpha(0.5f);
    }

}
