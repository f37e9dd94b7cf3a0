/*
 * Builds a date picker dialog that opens on today's date, limits selection to the range given by
 * start_date_s and end_date_s, and reports the chosen date through callBack. Both bounds are
 * parsed only in onCreateDialog, so they must be set in "yyyy/M/d" form before the dialog is
 * created. onDateChanged keeps date_str in that same form as the picker moves.
 */
package mo.gov.consumer.cc_certifiedshop.Receipt;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerFragment extends DialogFragment implements
        DatePicker.OnDateChangedListener {

    /**
     * Passed straight to DatePickerDialog, which calls it when a date is set.
     */
    public DatePickerDialog.OnDateSetListener callBack;
    public String date_str = "";
    /**
     * Lower and upper selectable dates, read once when the dialog is built.
     */
    public String start_date_s = "";
    public String end_date_s = "";
    public DialogInterface.OnClickListener okHandler;
    public DialogInterface.OnClickListener cancelHandler;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                callBack, year, month, day);

        DateFormat formatter = new SimpleDateFormat("yyyy/M/d", Locale.ENGLISH);
        Date minDate = new Date();
        Date maxDate = new Date();

        // A bound that fails to parse, such as the empty default, stays at the current moment;
        // with neither bound set, the range collapses to today.
        try {
            minDate = formatter.parse(start_date_s);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        DateFormat formatter2 = new SimpleDateFormat("yyyy/M/d", Locale.ENGLISH);
        try {
            maxDate = formatter2.parse(end_date_s);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Fixed window size in pixels.
        datePickerDialog.getWindow().setLayout(320, 480);
        datePickerDialog.getDatePicker().setMinDate(minDate.getTime());
        datePickerDialog.getDatePicker().setMaxDate(maxDate.getTime());

        // Replaces the negative button, labelled in Chinese, with an empty handler, so pressing it
        // only dismisses the dialog.
        datePickerDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {
                    // 按下取消按鈕之後要做的
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        return datePickerDialog;
    }

    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
        // DatePicker months count from 0, so monthOfYear 0 becomes "1"; parts are not zero-padded,
        // matching the "yyyy/M/d" pattern used for the bounds.
        date_str = String.valueOf(year) + "/"
                + String.valueOf(monthOfYear + 1) + "/"
                + String.valueOf(dayOfMonth);
    }

}
