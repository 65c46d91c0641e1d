/*
 * Plain holder for one action menu row: the text to show, a text color resource from the constants
 * in WeActionMenu, and an optional icon id.
 */
package com.huawei.it.w3m.widget.we.actionmenu;

/**
 * We内部菜单对象
 */
public class MenuItem
{

    /**
     * 字体颜色设置具体参照：{@link WeActionMenu}的静态常量
     */
    public int textColor = WeActionMenu.TEXT_COLOR_DEFAULT;
    /**
     * 要显示的文字
     */
    public String text;
    
    /**
     * 图标id
     */
    public int imgId = 0;

    /**
     * Leaves imgId at 0, which the row treats as having no icon.
     */
    public MenuItem(String text, int textColor)
    {
        this.text = text;
        this.textColor = textColor;
    }
    
    public MenuItem(String text, int textColor,int imgId)
    {
        this.text = text;
        this.textColor = textColor;
        this.imgId = imgId;

    }

}
