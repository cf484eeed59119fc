// Stand-in for HoloEverywhere 2's date picker dialog: a DialogFragment showing the framework's
// DatePickerDialog within the min and max dates, reporting the chosen date to its listener.
package org.holoeverywhere.widget.datetimepicker.date;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import org.holoeverywhere.app.DialogFragment;

public class DatePickerDialog extends DialogFragment implements android.app.DatePickerDialog.OnDateSetListener {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener mCallBack;
    private int mYear;
    private int mMonthOfYear;
    private int mDayOfMonth;
    private long mMinDate = -1;
    private long mMaxDate = -1;

    public static DatePickerDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.mCallBack = callBack;
        dialog.mYear = year;
        dialog.mMonthOfYear = monthOfYear;
        dialog.mDayOfMonth = dayOfMonth;
        return dialog;
    }

    public void setMinDate(long minDate) {
        mMinDate = minDate;
    }

    public void setMaxDate(long maxDate) {
        mMaxDate = maxDate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(), this, mYear, mMonthOfYear, mDayOfMonth);
        if (mMinDate != -1) {
            dialog.getDatePicker().setMinDate(mMinDate);
        }
        if (mMaxDate != -1) {
            dialog.getDatePicker().setMaxDate(mMaxDate);
        }
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        mCallBack.onDateSet(this, year, monthOfYear, dayOfMonth);
    }
}
