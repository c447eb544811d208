package com.lanravik.crbt2.utils.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Year, month and day wheels of the Persian calendar, starting at today's date. The day wheel
 * follows the chosen month's length.
 */
public class PersianDatePicker extends LinearLayout {
    private static final int MIN_YEAR = 1300;

    private NumberPicker yearPicker, monthPicker, dayPicker;

    public PersianDatePicker(Context context) {
        this(context, null);
    }

    public PersianDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar calendar = Calendar.getInstance();
        PersianDate today = PersianDate.fromGregorian(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

        yearPicker = addPicker(MIN_YEAR, today.getPersianYear(), today.getPersianYear());
        monthPicker = addPicker(1, 12, today.getPersianMonth());
        dayPicker = addPicker(1, 31, today.getPersianDay());

        NumberPicker.OnValueChangeListener onValueChangeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayPicker();
            }
        };
        yearPicker.setOnValueChangedListener(onValueChangeListener);
        monthPicker.setOnValueChangedListener(onValueChangeListener);
        updateDayPicker();
    }

    private NumberPicker addPicker(int minValue, int maxValue, int value) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        picker.setValue(value);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /**
     * A day past the new month's end moves to its last day.
     */
    private void updateDayPicker() {
        dayPicker.setMaxValue(PersianDate.getMonthLength(yearPicker.getValue(), monthPicker.getValue()));
    }

    public PersianDate getDisplayPersianDate() {
        return new PersianDate(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
    }
}
