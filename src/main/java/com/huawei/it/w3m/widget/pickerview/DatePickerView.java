/*
 * Year, month and day wheel picker added over the activity's content frame, with ranges bounded by
 * a start and an end date. The Builder collects the listener, range, initial date, button colors,
 * wheel gravity and cycling. The constructor inflates the views, clamps the initial date into the
 * range and fills the wheels. Picking a year or a month rebuilds the wheels below it. show and
 * dismiss add and remove the view with slide animations.
 */
package com.huawei.it.w3m.widget.pickerview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;

import com.huawei.it.w3m.widget.R;
import com.huawei.it.w3m.widget.pickerview.adapter.NumericWheelAdapter;
import com.huawei.it.w3m.widget.pickerview.lib.WheelView;

import java.util.Calendar;
import java.util.Date;

/**
 * A year / month / day picker that slides up from the bottom of the activity over a dimmed
 * screen. Only dates inside the range can be picked; "submit" hands the picked day (at 00:00) to
 * the listener, "cancel" or a tap on the dimmed area closes it.
 */
public class DatePickerView {

    public interface OnDateSelectListener {
        void onDateSelect(Date date, View v);
    }

    private final Context context;
    private final OnDateSelectListener listener;
    private final ViewGroup decorView;
    private final ViewGroup rootView;
    private final ViewGroup contentContainer;
    private final WheelView wvYear;
    private final WheelView wvMonth;
    private final WheelView wvDay;
    private final Calendar startDate;
    private final Calendar endDate;
    /**
     * True from the start of the slide-out until the posted removal runs; during that time
     * isShowing reports false, so a repeated dismiss does nothing.
     */
    private boolean dismissing;

    private DatePickerView(Builder builder) {
        context = builder.context;
        listener = builder.listener;
        // Without a range, the wheels run from the first day of 1900 to the last day of 2100;
        // Calendar months are 0-based, so 11 is December.
        startDate = builder.startDate != null ? builder.startDate : newCalendar(1900, 0, 1);
        endDate = builder.endDate != null ? builder.endDate : newCalendar(2100, 11, 31);

        decorView = (ViewGroup) findActivity(context).getWindow().getDecorView().findViewById(android.R.id.content);
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = (ViewGroup) inflater.inflate(R.layout.layout_basepickerview, decorView, false);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        contentContainer = (ViewGroup) rootView.findViewById(R.id.content_container);
        rootView.findViewById(R.id.outmost_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        inflater.inflate(R.layout.pickerview_date, contentContainer);

        Button btnSubmit = (Button) contentContainer.findViewById(R.id.btnSubmit);
        Button btnCancel = (Button) contentContainer.findViewById(R.id.btnCancel);
        // A color of 0 counts as unset and keeps the layout's color, so fully transparent black
        // can't be chosen.
        if (builder.submitColor != 0) {
            btnSubmit.setTextColor(builder.submitColor);
        }
        if (builder.cancelColor != 0) {
            btnCancel.setTextColor(builder.cancelColor);
        }
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the date before the slide-out starts, and its View argument is
                // null here.
                if (listener != null) {
                    listener.onDateSelect(getSelectedDate(), null);
                }
                dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        wvYear = (WheelView) contentContainer.findViewById(R.id.year);
        wvMonth = (WheelView) contentContainer.findViewById(R.id.month);
        wvDay = (WheelView) contentContainer.findViewById(R.id.day);
        wvYear.setLabel(context.getString(R.string.pickerview_year));
        wvMonth.setLabel(context.getString(R.string.pickerview_month));
        wvDay.setLabel(context.getString(R.string.pickerview_day));
        wvYear.setGravity(builder.yearGravity);
        wvMonth.setGravity(builder.monthGravity);
        wvDay.setGravity(builder.dayGravity);
        wvYear.setCyclic(builder.cyclic);
        wvMonth.setCyclic(builder.cyclic);
        wvDay.setCyclic(builder.cyclic);

        // The builder's calendar is cloned so that clamping never changes the caller's object, and
        // a date clamped to a bound is a clone of that bound. With no initial date, the current
        // moment is used.
        Calendar date = builder.date != null ? (Calendar) builder.date.clone() : Calendar.getInstance();
        if (date.before(startDate)) {
            date = (Calendar) startDate.clone();
        } else if (date.after(endDate)) {
            date = (Calendar) endDate.clone();
        }
        // The year wheel lists every year from the start year to the end year, so an item's index
        // is its year minus the start year; the start year is item 0.
        int year = startDate.get(Calendar.YEAR);
        wvYear.setAdapter(new NumericWheelAdapter(year, endDate.get(Calendar.YEAR)));
        wvYear.setCurrentItem(date.get(Calendar.YEAR) - year);
        // Months must be filled before days, because updateDays reads the month from the month
        // wheel; months are passed 1-based, as the wheels show them.
        updateMonths(date.get(Calendar.MONTH) + 1);
        updateDays(date.get(Calendar.DAY_OF_MONTH));

        wvYear.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // A new year rebuilds the months and then the days, each keeping the old value
                // clamped into its new bounds; the index argument is not used.
                updateMonths(selected(wvMonth));
                updateDays(selected(wvDay));
            }
        });
        wvMonth.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                updateDays(selected(wvDay));
            }
        });
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity is found; an application context unwraps
        // to a plain Context, which ends the loop and throws.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        throw new IllegalArgumentException("DatePickerView needs an activity context");
    }

    private static Calendar newCalendar(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes the time fields, so the result is the start of that day in the default time
        // zone.
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }

    private static int selected(WheelView wheelView) {
        // Reads the number at the wheel's current item; the cast requires the adapter's items to
        // be Integer values.
        return (Integer) wheelView.getAdapter().getItem(wheelView.getCurrentItem());
    }

    /**
     * Months of the selected year that lie in the range; keeps the given month when it is one.
     */
    private void updateMonths(int month) {
        int year = selected(wvYear);
        // Bounds are 1 to 12 except in the start and end years. Example: if the range starts in
        // May (MONTH 4, shown as 5) and 2 is passed, the wheel holds 5 to 12 and 2 is clamped to
        // 5, which is item 0.
        int min = year == startDate.get(Calendar.YEAR) ? startDate.get(Calendar.MONTH) + 1 : 1;
        int max = year == endDate.get(Calendar.YEAR) ? endDate.get(Calendar.MONTH) + 1 : 12;
        wvMonth.setAdapter(new NumericWheelAdapter(min, max));
        wvMonth.setCurrentItem(Math.max(min, Math.min(max, month)) - min);
    }

    /**
     * Days of the selected month that lie in the range; keeps the given day when it is one.
     */
    private void updateDays(int day) {
        int year = selected(wvYear);
        int month = selected(wvMonth);
        Calendar first = newCalendar(year, month - 1, 1);
        int min = 1;
        // getActualMaximum gives the real length of the month, including 29 for a leap February,
        // so a day 31 carried into a 30-day month lands on 30.
        int max = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (year == startDate.get(Calendar.YEAR) && month == startDate.get(Calendar.MONTH) + 1) {
            min = startDate.get(Calendar.DAY_OF_MONTH);
        }
        if (year == endDate.get(Calendar.YEAR) && month == endDate.get(Calendar.MONTH) + 1) {
            max = endDate.get(Calendar.DAY_OF_MONTH);
        }
        wvDay.setAdapter(new NumericWheelAdapter(min, max));
        wvDay.setCurrentItem(Math.max(min, Math.min(max, day)) - min);
    }

    private Date getSelectedDate() {
        // The wheels show months 1-based while Calendar counts them from 0, hence the minus one;
        // the time is 00:00 because newCalendar clears it.
        return newCalendar(selected(wvYear), selected(wvMonth) - 1, selected(wvDay)).getTime();
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        // Resetting dismissing here lets a fresh show count as visible.
        dismissing = false;
        decorView.addView(rootView);
        contentContainer.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom));
    }

    public boolean isShowing() {
        return rootView.getParent() != null && !dismissing;
    }

    public void dismiss() {
        if (!isShowing()) {
            return;
        }
        dismissing = true;
        Animation out = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The removal is posted rather than done inside onAnimationEnd, which runs during
                // the view's drawing; once it runs, the picker can be shown again.
                decorView.post(new Runnable() {
                    @Override
                    public void run() {
                        decorView.removeView(rootView);
                        dismissing = false;
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        contentContainer.startAnimation(out);
    }

    public static class Builder {
        private final Context context;
        private final OnDateSelectListener listener;
        private boolean cyclic;
        private int submitColor;
        private int cancelColor;
        private int yearGravity = Gravity.CENTER;
        private int monthGravity = Gravity.CENTER;
        private int dayGravity = Gravity.CENTER;
        private Calendar startDate;
        private Calendar endDate;
        private Calendar date;

        public Builder(Context context, OnDateSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder isCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        /**
         * Text gravity of the year, month and day wheels.
         */
        public Builder setGravity(int yearGravity, int monthGravity, int dayGravity) {
            this.yearGravity = yearGravity;
            this.monthGravity = monthGravity;
            this.dayGravity = dayGravity;
            return this;
        }

        /**
         * Both bounds are kept as the same objects, not copied; a null for either one leaves that
         * bound at its default.
         */
        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public DatePickerView build() {
            return new DatePickerView(this);
        }
    }
}
