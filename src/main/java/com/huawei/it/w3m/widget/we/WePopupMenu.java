/*
 * Builds a popup menu as a TableLayout with one row per MenuItem, holds it in a PopupWindow, and
 * drops it below an anchor view. The constructor inflates the table, lets setupPopView add a text
 * row or an icon row for each item while tracking the widest row, and then wraps the table in a
 * focusable, outside-touchable PopupWindow. The showLocation overloads place the menu so that its
 * right edge ends 6 dp past the anchor's right edge, and row clicks go to whatever
 * OnItemClickListener is set at click time.
 */
package com.huawei.it.w3m.widget.we;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.huawei.it.w3m.core.log.LogTool;
import com.huawei.it.w3m.core.system.SystemUtil;
import com.huawei.it.w3m.core.utility.DisplayUtils;
import com.huawei.it.w3m.widget.R;
import com.huawei.it.w3m.widget.we.actionmenu.MenuItem;

import java.util.List;

/**
 * 浮动菜单
 */
public class WePopupMenu {

    /**
     * Here this is also the width counted for an icon: setupPopView subtracts it from menuWidth
     * for icon rows' params and adds it to an icon row's measured width.
     */
    public static final int ITEM_HEIGHT_DIP = 48;

    // 弹出的菜单项
    private List<MenuItem> items;

    // 上下文
    private Context context;

    // 弹出的浮动菜单window
    private PopupWindow popupWin;

    private TableLayout tablePopView;

    private int drawable;

    private OnItemClickListener onItemClickListener;

    private float maxWidth = 0;

    // 菜单宽度
    private int menuWidth;

    // 实际测量出来菜单宽度
    private int measuredMenuWidth;

    private String TAG = this.getClass().getSimpleName();

    /**
     * One instance is made per row and holds that row's item. The outer listener is read at click
     * time, so setting it after construction still works, and with no listener set the click is
     * ignored. The popup is not dismissed here.
     */
    class WePopupMenuClickListener implements View.OnClickListener {
        public MenuItem item;

        public WePopupMenuClickListener(MenuItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            if (onItemClickListener != null) {
                onItemClickListener.onClick(item);
            }
        }
    }

    /**
     * menuWidth is either a pixel width or the WRAP_CONTENT or MATCH_PARENT constant. It is used
     * both for the row params and as the PopupWindow width. Rows are built only once, here.
     */
    public WePopupMenu(Context context, List<MenuItem> items, int menuWidth, int height) {
        this.context = context;
        this.items = items;
        this.menuWidth = menuWidth;
        // 设置内部弹出view
        tablePopView = (TableLayout) View.inflate(SystemUtil.getApplicationContext(), R.layout.w3_widget_we_popup_menu, null);
        setupPopView(context, items);
        popupWin = new PopupWindow(tablePopView, menuWidth, height);
        popupWin.setFocusable(true);
        popupWin.setTouchable(true);
        popupWin.setOutsideTouchable(true);
        // On older Android versions a PopupWindow only handles outside touches when it has a
        // background, so an empty BitmapDrawable is set.
        popupWin.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * One LayoutParams object is chosen and shared by every row. WRAP_CONTENT and MATCH_PARENT
     * menus get it up front; otherwise the first row decides it. For example, with menuWidth 300
     * px and 48 dp equal to 96 px, an icon first item gives all rows a width of 204 px, while a
     * text first item gives 300 px. A null list adds no rows.
     */
    private void setupPopView(Context context, List<MenuItem> items) {
        if (items != null) {
            TableRow tableRow;
            TableLayout.LayoutParams lastLayoutParams = null;
            if (menuWidth == TableLayout.LayoutParams.WRAP_CONTENT) {
                lastLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
            } else {
                if (menuWidth == TableLayout.LayoutParams.MATCH_PARENT) {
                    lastLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                }
            }
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).imgId != 0) {
                    tableRow = (TableRow) View.inflate(SystemUtil.getApplicationContext(), R.layout.w3_widget_we_popup_menu_icon_item, null);
                    if (lastLayoutParams == null && menuWidth > DisplayUtils.dip2px(context, ITEM_HEIGHT_DIP)) {
                        int width = menuWidth - DisplayUtils.dip2px(context, ITEM_HEIGHT_DIP);
                        lastLayoutParams = new TableLayout.LayoutParams(width, TableLayout.LayoutParams.WRAP_CONTENT);
                    }
                    ((ImageView) tableRow.findViewById(R.id.iv_menu_item_icon)).setImageDrawable(context.getResources().getDrawable(items.get(i).imgId));
                } else {
                    tableRow = (TableRow) View.inflate(SystemUtil.getApplicationContext(), R.layout.w3_widget_we_popup_menu_item, null);
                }
                if (lastLayoutParams == null) {
                    lastLayoutParams = new TableLayout.LayoutParams(menuWidth, TableLayout.LayoutParams.WRAP_CONTENT);
                }
                ((TextView) tableRow.findViewById(R.id.tv_menu_item_text)).setText(items.get(i).text);
                tableRow.setOnClickListener(new WePopupMenuClickListener(items.get(i)));
                tablePopView.addView(tableRow, lastLayoutParams);
                // Each row is measured with the shared params, and icon rows add 48 dp to the
                // result. measuredMenuWidth keeps the largest value, which showLocation uses when
                // menuWidth is negative.
                measureView(tableRow);
                int width = 0;
                if (items.get(i).imgId != 0) {
                    width = tableRow.getMeasuredWidth() + DisplayUtils.dip2px(context, ITEM_HEIGHT_DIP);
                } else {
                    width = tableRow.getMeasuredWidth();
                }
                measuredMenuWidth = measuredMenuWidth > width ? measuredMenuWidth : width;
            }
        }
    }

    /**
     * Each show method only logs when the constructor's context is not an Activity, even the View
     * overloads, which need no lookup.
     */
    public void showLocation(int resourceId) {
        if (!(context instanceof Activity)) {
            LogTool.e(TAG, "showLocation by resuoreId, context is not a activity!");
        } else {
            Activity activity = (Activity) context;
            View view = activity.findViewById(resourceId);
            showLocation(view);
        }
    }

    public void showLocation(View view) {
        if (!(context instanceof Activity)) {
            LogTool.e(TAG, "showLocation by view, context is not a activity!");
        } else {
            showLocation(view, 0, 0);
        }
    }

    /**
     * Offsets are counted from the anchor's bottom-left corner. For example, with a 40 dp anchor
     * and a 150 dp menu, x is 40 + 12 - (150 + 6) = -104 dp, so the menu spans -104 to 46 dp and
     * sits 8 dp below the anchor, before the caller's offsets are added.
     */
    public void showLocation(View view, int xOffset, int yOffset) {
        if (!(context instanceof Activity)) {
            LogTool.e(TAG, "showLocation by view , xOffset, yOffset, context is not a activity!");
        } else {
            measureView(view);
            int x = 0;
            int y = 0;
            int viewWitdh = view.getMeasuredWidth();

            x = viewWitdh + DisplayUtils.dip2px(context, 12) - ((menuWidth < 0 ? measuredMenuWidth : menuWidth) + DisplayUtils.dip2px(context, 6));
            y = DisplayUtils.dip2px(context, 8);

            popupWin.showAsDropDown(view, x + xOffset, y + yOffset);
        }
    }

    public void showLocation(int resourceId, int xOffset, int yOffset) {
        if (!(context instanceof Activity)) {
            LogTool.e(TAG, "showLocation by resourceId , xOffset, yOffset, context is not a activity!");
        } else {
            Activity activity = (Activity) context;
            View view = activity.findViewById(resourceId);
            showLocation(view, xOffset, yOffset);
        }
    }

    /**
     * No alignment is computed here: resourceModId and resourceImgId are passed as the raw x and y
     * offsets.
     */
    public void showAtPosition(int resourceId, int resourceModId, int resourceImgId) {
        if (!(this.context instanceof Activity)) {
            LogTool.e("WePopupMenu", "context is not a activity!");
        } else {
            Activity activity = (Activity) this.context;
            popupWin.showAsDropDown(activity.findViewById(resourceId), resourceModId, resourceImgId);
        }
    }

    public List<MenuItem> getItems() {
        return items;
    }

    /**
     * Only the stored list is replaced; the rows and their listeners keep the items given to the
     * constructor.
     */
    public void setItems(List<MenuItem> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public PopupWindow getPopupWindow() {
        return popupWin;
    }

    public interface OnItemClickListener {

        /**
         * click item
         *
         * @param item
         */
        void onClick(MenuItem item);
    }

    /**
     * 测量view的宽高
     *
     * @param view
     */
    private void measureView(View view) {
        // A positive width or height becomes an exact spec, while 0, MATCH_PARENT and WRAP_CONTENT
        // stay unspecified so the view reports its natural size. Views without params are not
        // measured.
        if (view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            if (lp != null) {
                if (lp.width > 0) {
                    width = View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY);
                }
                if (lp.height > 0) {
                    height = View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY);
                }
                view.measure(width, height);
            }
        }
    }
}
