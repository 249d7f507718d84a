/*
 * Lets the user pick a date, or a date and time, inside a fixed range from a dialog at the bottom
 * of the screen. The constructor resolves the range ends and builds the dialog and wheels once;
 * show seeds the wheels from a time text, and every wheel change runs updateRanges, which cascades
 * from year to minute, narrowing each wheel while the earlier ones sit on a range end. setRange is
 * the single place that changes a wheel's bounds and value. Confirm formats the wheel values for
 * the handler; cancel only closes.
 */
package com.drasalor.tdwt.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;

import com.drasalor.tdwt.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Bottom dialog with year/month/day (and, when asked, hour/minute) wheels limited to the range
 * [startDate, endDate]. Confirm hands the chosen time to the ResultHandler as "yyyy-MM-dd HH:mm:ss"
 * (seconds 00), or "yyyy-MM-dd" when the hour and minute wheels are hidden.
 */
public class DatePickerPopupWindow implements View.OnClickListener, NumberPicker.OnValueChangeListener {

    /** Receives the chosen time text. */
    public interface ResultHandler {
        void handle(String time);
    }

    /**
     * Tried in order by parse; the date-only layout comes last because DateFormat.parse(String)
     * accepts trailing text and would otherwise match the longer forms too, losing the time.
     */
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    private Context context;
    private ResultHandler handler;
    private Calendar startCalendar;
    private Calendar endCalendar;
    private Dialog datePickerDialog;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    /**
     * Decides whether confirm includes hour and minute; set together with the wheels' visibility
     * in showSpecificTime.
     */
    private boolean specificTime = false;
    /**
     * Kept so setRange can reapply wrapping after each bound change.
     */
    private boolean loop = true;

    public DatePickerPopupWindow(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        this.context = context;
        this.handler = resultHandler;
        this.startCalendar = parse(startDate);
        this.endCalendar = parse(endDate);
        // An unreadable start falls back to the calendar set below; an unreadable end, or one
        // before the start, falls back to now.
        if (startCalendar == null) {
            startCalendar = Calendar.getInstance();
            startCalendar.set(1970, Calendar.JANUARY, 1, 0, 0, 0);
        }
        if (endCalendar == null || endCalendar.before(startCalendar)) {
            endCalendar = Calendar.getInstance();
        }
        initDialog();
    }

    private void initDialog() {
        if (datePickerDialog == null) {
            datePickerDialog = new Dialog(context, R.style.time_dialog);
            datePickerDialog.setCancelable(false);
            datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            datePickerDialog.setContentView(R.layout.dialog_date_picker);
            datePickerDialog.setCanceledOnTouchOutside(true);
            Window window = datePickerDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams params = window.getAttributes();
            // Full display width, so the bottom dialog spans the screen edge to edge.
            params.width = dm.widthPixels;
            window.setAttributes(params);
            initView();
        }
    }

    private void initView() {
        yearPicker = (NumberPicker) datePickerDialog.findViewById(R.id.year_picker);
        monthPicker = (NumberPicker) datePickerDialog.findViewById(R.id.month_picker);
        dayPicker = (NumberPicker) datePickerDialog.findViewById(R.id.day_picker);
        hourPicker = (NumberPicker) datePickerDialog.findViewById(R.id.hour_picker);
        minutePicker = (NumberPicker) datePickerDialog.findViewById(R.id.minute_picker);
        NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.US, "%02d", value);
            }
        };
        for (NumberPicker picker : new NumberPicker[]{yearPicker, monthPicker, dayPicker, hourPicker, minutePicker}) {
            // Keeps the wheels' text field from taking focus, so values change only by scrolling
            // and no keyboard opens.
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            picker.setOnValueChangedListener(this);
            if (picker != yearPicker) {
                // Months, days, hours and minutes show two digits, e.g. 3 as "03"; the year shows
                // as it is.
                picker.setFormatter(twoDigits);
            }
        }
        Button cancelBtn = (Button) datePickerDialog.findViewById(R.id.cancel_btn);
        Button confirmBtn = (Button) datePickerDialog.findViewById(R.id.confirm_btn);
        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        // Date-only by default; callers call showSpecificTime(true) after construction to get the
        // time wheels.
        showSpecificTime(false);
    }

    /** Shows or hides the hour and minute wheels. */
    public void showSpecificTime(boolean show) {
        specificTime = show;
        int visibility = show ? View.VISIBLE : View.GONE;
        hourPicker.setVisibility(visibility);
        minutePicker.setVisibility(visibility);
    }

    /** Whether the wheels wrap around from the last value to the first. */
    public void setIsLoop(boolean isLoop) {
        loop = isLoop;
        // The pickers exist from the constructor on, so this can be called before show.
        for (NumberPicker picker : new NumberPicker[]{yearPicker, monthPicker, dayPicker, hourPicker, minutePicker}) {
            picker.setWrapSelectorWheel(isLoop);
        }
    }

    /** Opens the dialog with the wheels on the given time (clamped to the range). */
    public void show(String time) {
        Calendar selected = parse(time);
        if (selected == null) {
            // An unreadable time starts on the range end; the clamp below then keeps any time
            // inside the range.
            selected = (Calendar) endCalendar.clone();
        }
        if (selected.before(startCalendar)) {
            selected = (Calendar) startCalendar.clone();
        } else if (selected.after(endCalendar)) {
            selected = (Calendar) endCalendar.clone();
        }
        // The year wheel must be set first, because updateRanges reads the year from it.
        setRange(yearPicker, startCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.YEAR), selected.get(Calendar.YEAR));
        updateRanges(selected.get(Calendar.MONTH) + 1, selected.get(Calendar.DAY_OF_MONTH),
                selected.get(Calendar.HOUR_OF_DAY), selected.get(Calendar.MINUTE));
        datePickerDialog.show();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Whatever wheel moved, every later wheel is recomputed from the current values, so a year
        // change can pull month and day back inside the range.
        updateRanges(monthPicker.getValue(), dayPicker.getValue(), hourPicker.getValue(), minutePicker.getValue());
    }

    /**
     * Narrows each wheel to the values allowed by the wheels before it and the range ends, and
     * keeps the wanted values where they are still allowed.
     */
    private void updateRanges(int month, int day, int hour, int minute) {
        int year = yearPicker.getValue();
        // atStart and atEnd stay true only while every earlier wheel sits on that end: with the
        // range starting in month 3 on day 15, the start year limits months to 3..12, and month 3
        // then limits days to 15 up to the month's end.
        boolean atStart = year == startCalendar.get(Calendar.YEAR);
        boolean atEnd = year == endCalendar.get(Calendar.YEAR);
        month = setRange(monthPicker, atStart ? startCalendar.get(Calendar.MONTH) + 1 : 1,
                atEnd ? endCalendar.get(Calendar.MONTH) + 1 : 12, month);

        atStart = atStart && month == startCalendar.get(Calendar.MONTH) + 1;
        atEnd = atEnd && month == endCalendar.get(Calendar.MONTH) + 1;
        Calendar monthCalendar = Calendar.getInstance();
        monthCalendar.clear();
        monthCalendar.set(year, month - 1, 1);
        // The chosen month's real length, e.g. 29 for month 2 of a leap year, so a day 31 carried
        // over from month 1 clamps to 29.
        int daysInMonth = monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        day = setRange(dayPicker, atStart ? startCalendar.get(Calendar.DAY_OF_MONTH) : 1,
                atEnd ? endCalendar.get(Calendar.DAY_OF_MONTH) : daysInMonth, day);

        atStart = atStart && day == startCalendar.get(Calendar.DAY_OF_MONTH);
        atEnd = atEnd && day == endCalendar.get(Calendar.DAY_OF_MONTH);
        hour = setRange(hourPicker, atStart ? startCalendar.get(Calendar.HOUR_OF_DAY) : 0,
                atEnd ? endCalendar.get(Calendar.HOUR_OF_DAY) : 23, hour);

        atStart = atStart && hour == startCalendar.get(Calendar.HOUR_OF_DAY);
        atEnd = atEnd && hour == endCalendar.get(Calendar.HOUR_OF_DAY);
        setRange(minutePicker, atStart ? startCalendar.get(Calendar.MINUTE) : 0,
                atEnd ? endCalendar.get(Calendar.MINUTE) : 59, minute);
    }

    private int setRange(NumberPicker picker, int min, int max, int value) {
        // setMinValue/setMaxValue adjust the current value; the order avoids min > max in between.
        if (min > picker.getMaxValue()) {
            picker.setMaxValue(max);
            picker.setMinValue(min);
        } else {
            picker.setMinValue(min);
            picker.setMaxValue(max);
        }
        // Older platforms turn wrapping back on when the range changes.
        picker.setWrapSelectorWheel(loop);
        // Clamped here so the caller gets the value the wheel really shows.
        int clamped = Math.max(min, Math.min(max, value));
        picker.setValue(clamped);
        return clamped;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm_btn) {
            String time;
            if (specificTime) {
                // Seconds are always 00; %02d pads, e.g. month 3 becomes "03", matching the
                // "yyyy-MM-dd HH:mm:ss" layout.
                time = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:00", yearPicker.getValue(),
                        monthPicker.getValue(), dayPicker.getValue(), hourPicker.getValue(), minutePicker.getValue());
            } else {
                time = String.format(Locale.US, "%04d-%02d-%02d", yearPicker.getValue(),
                        monthPicker.getValue(), dayPicker.getValue());
            }
            // Dismissed before the handler runs, so a handler that shows this dialog again finds
            // it closed.
            datePickerDialog.dismiss();
            if (handler != null) {
                handler.handle(time);
            }
        } else if (v.getId() == R.id.cancel_btn) {
            datePickerDialog.dismiss();
        }
    }

    private static Calendar parse(String text) {
        if (text == null) {
            return null;
        }
        for (String pattern : PATTERNS) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setLenient(false);
                Calendar calendar = Calendar.getInstance();
                // Non-lenient and in the default zone, so day 30 of month 2 fails every layout and
                // gives null.
                calendar.setTime(format.parse(text.trim()));
                return calendar;
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        // null lets callers apply their own fallback: the constructor's defaults or show's range
        // end.
        return null;
    }
}
