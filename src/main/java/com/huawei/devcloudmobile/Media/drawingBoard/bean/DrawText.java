/*
 * A plain holder pairing a text string with the int color it is drawn in; both fields are public
 * and mutable.
 */
package com.huawei.devcloudmobile.Media.drawingBoard.bean;

/**
 * 添加文字 Bean
 */
public class DrawText {
    /**
     * 文字
     */
    public String text;

    /**
     * 画笔颜色
     */
    public int color;

    public DrawText(int color, String text) {
        this.color = color;
        this.text = text;
    }
}
