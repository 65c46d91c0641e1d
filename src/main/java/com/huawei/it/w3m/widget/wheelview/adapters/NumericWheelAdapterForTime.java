package com.huawei.it.w3m.widget.wheelview.adapters;

import android.content.Context;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapterForTime extends AbstractWheelTextAdapter
{
    
    /** The default max value */
    public static final int DEFAULT_MAX_VALUE = 9;
    
    /** The default min value */
    private static final int DEFAULT_MIN_VALUE = 0;
    
    // Values
    private int minValue;
    
    private int maxValue;

    // format
    private String format;

    /**
     * Constructor
     * 
     * @param context the current context
     */
    public NumericWheelAdapterForTime( Context context )
    {
        this( context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE );
    }
    
    /**
     * Constructor
     * 
     * @param context the current context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     */
    public NumericWheelAdapterForTime( Context context, int minValue, int maxValue )
    {
        this( context, minValue, maxValue, null );
    }
    
    /**
     * Constructor
     * 
     * @param context the current context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     * @param format the format string
     */
    public NumericWheelAdapterForTime( Context context, int minValue, int maxValue, String format )
    {
        super( context );
        
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }
    
    @Override
    public CharSequence getItemText( int index )
    {
        CharSequence txt = null;
        
        // Indexes outside 0..count-1 yield null rather than a label.
        if( index >= 0 && index < getItemsCount() )
        {
            int value = minValue + index;
            // Values below 10 get a leading zero, e.g. 5 shows as "05". The zero goes before any
            // formatted text.
            if( value < 10 )
            {
                txt = "0" + ( format != null ? String.format( format, value ) : Integer.toString( value ) );
            }
            else
            {
                txt = format != null ? String.format( format, value ) : Integer.toString( value );
            }
        }
        
        return txt;
    }
    
    @Override
    public int getItemsCount()
    {
        // Both ends are inclusive: 0..59 gives 60 items, and the default 0..9 gives 10. If max is
        // below min, the count is zero or negative and no index is valid.
        return maxValue - minValue + 1;
    }
    
}
