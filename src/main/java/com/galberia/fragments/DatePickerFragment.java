/*
 * Lets the user pick a date with an inline DatePicker and a time through a TimePickerDialog opened
 * by a button. Each change is reported as text to the host activity through
 * OfferActionCallback.onSuccess. The host must implement that callback; onAttach casts it and
 * calls onFinish right away. The chosen date and time are kept in fields that start at the current
 * moment, and both listeners rebuild dateTimeText from them, so either picker updates the same
 * string.
 */
package com.galberia.fragments;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.galberia.R;

import java.util.Calendar;

public class DatePickerFragment extends androidx.fragment.app.Fragment {

    private View view = null;
    private int day;
    private int month;
    private int year;
    private int hour;
    private int minute;
    private String dateTimeText = null;
    private OfferActionCallback listener = null;
    private DatePicker datePicker = null;
    private DatePicker.OnDateChangedListener dateChangedListener = null;
    private Context context;
    private Button setTimeButton;
    private String amPm = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_date_time, container, false);
        datePicker = (DatePicker) view.findViewById(R.id.additional_info_datePicker);
        setTimeButton=(Button)view.findViewById(R.id.btn_setTime);
        context=getActivity();
        Calendar today=Calendar.getInstance();
        year= today.get(today.YEAR);
        month= today.get(today.MONTH);
        day=today.get(today.DAY_OF_MONTH);
        hour=today.get(today.HOUR_OF_DAY);
        minute=today.get(today.MINUTE);
        // Month is zero-based, so it is shifted and zero-padded, while hour (0 to 23) and minute
        // are not padded. For example, the fifth day of the third month at 14:07 gives year-03-05
        // 14:7 PM.
        dateTimeText = year + "-" + String.format("%02d", month + 1) + "-" + String.format("%02d", day) + " "+ hour  +":"+minute+ " "+ getAmPm(hour, minute);
         dateChangedListener = new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int month, int day) {
                DatePickerFragment.this.year = year;
                DatePickerFragment.this.month = month;
                DatePickerFragment.this.day = day;
                // Unlike the time path, this text ends with a trailing space and has no AM/PM
                // marker. It reuses the last chosen hour and minute.
                dateTimeText = DatePickerFragment.this.year + "-" + String.format("%02d", DatePickerFragment.this.month + 1) + "-" + String.format("%02d", DatePickerFragment.this.day) + " "+ hour+":"+minute +" ";
                // listener is set in onAttach, which runs before onCreateView, so it is not null
                // here.
                listener.onSuccess(dateTimeText);
            }
        };
        datePicker.init(year, month, day, dateChangedListener);

        setTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Calendar mcurrentTime = Calendar.getInstance();
                // The dialog always opens at the current clock time, not at the hour and minute
                // chosen earlier.
                int currentHour = mcurrentTime.get(mcurrentTime.HOUR_OF_DAY);

                int currentMinute = mcurrentTime.get(mcurrentTime.MINUTE);

                TimePickerDialog  mTimePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        hour=selectedHour;
                        minute=selectedMinute;

                        dateTimeText = DatePickerFragment.this.year + "-" + String.format("%02d", DatePickerFragment.this.month + 1) + "-" + String.format("%02d", DatePickerFragment.this.day) + " "+ selectedHour+":"+minute+ " "+ getAmPm(selectedHour, minute);
                        Toast.makeText(context, dateTimeText,Toast.LENGTH_SHORT).show();
                        listener.onSuccess(dateTimeText);

                    }
                }, currentHour, currentMinute, false);
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();

            }
        });
        return view;
    }
    /**
     * Hours 0 to 11 give AM and hours 12 to 23 give PM; for example, 0 gives AM and 12 gives PM.
     * min is not read. The result is also stored in the amPm field.
     */
    public String getAmPm(int hour,int min){
        if(hour==0)
            amPm = "AM";
        else if(hour==12){
            amPm = "PM";
        }
        else if(hour>12){
            amPm = "PM";
        }
        else{
            amPm = "AM";
        }
        return amPm;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OfferActionCallback) activity;
            // The host is notified as soon as the fragment attaches, before any date or time is
            // chosen.
            listener.onFinish();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onDataPass");
        }
    }
}
