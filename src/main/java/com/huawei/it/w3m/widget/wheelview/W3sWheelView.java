/*
 * Wheel picker whose background image depends on a stored position type, so wheels placed side by
 * side can show left, center or right pieces of one scroll image. The type starts as left, is
 * changed with setWheelType and is read on each drawBgDrawable call.
 */
package com.huawei.it.w3m.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.huawei.it.w3m.widget.R;

public class W3sWheelView extends WheelView
{
    /**
     * Position codes for setWheelType; any other value gets the generic scroll image.
     */
    public final static int WHEEL_TYPE_LEFT = 0;
    public final static int WHEEL_TYPE_CENTER = 1;
    public final static int WHEEL_TYPE_RIGHT = 2;
    
    private int wheelType = WHEEL_TYPE_LEFT;
    
    public W3sWheelView( Context context )
    {
        super( context );
    }
    
    public W3sWheelView( Context context, AttributeSet attrs )
    {
        this( context, attrs, 0 );
    }
    
    public W3sWheelView( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
    }
    
    public int getWheelType()
    {
        return wheelType;
    }
    
    public void setWheelType( int wheelType )
    {
        this.wheelType = wheelType;
    }
    
    @Override
    protected void drawBgDrawable( Canvas canvas )
    {
        // Fallback when the type is outside 0 to 2; after setWheelType(5), no case matches and
        // this resource stays.
        int resId = R.mipmap.w3_widget_date_scroll;
        switch( getWheelType() )
        {
            case WHEEL_TYPE_LEFT:
                resId = R.mipmap.w3_widget_date_scroll_left;
                break;
            case WHEEL_TYPE_CENTER:
                resId = R.mipmap.w3_widget_date_scroll_center;
                break;
            case WHEEL_TYPE_RIGHT:
                resId = R.mipmap.w3_widget_date_scroll_right;
                break;
        }
        Drawable scroll = getContext().getResources().getDrawable(resId);
        // Stretch the image to the view's current size so it fills the whole wheel.
        scroll.setBounds( 0, 0, getWidth(), getHeight() );
        scroll.draw( canvas );
    }
}
