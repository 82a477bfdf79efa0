/*
 * Dialog that seeds a DatePicker and a 24-hour TimePicker from a millisecond time and, on confirm,
 * reports the picked minute back as milliseconds. The title follows choice: 1 shows the start-time
 * string, any other value the end-time string. Cancel only dismisses; confirm calls the listener
 * but does not dismiss, so closing is left to the listener.
 */
package com.bm.yz.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bm.yz.R;

import java.util.Calendar;

/**
 * 选择日期和时间的对话框；choice 1 选开始时间，2 选结束时间
 */
public class DateTimePickerDialog extends Dialog {

	public interface OnDateTimeSetListener {
		/** date：选中的毫秒时间 */
		void OnDateTimeSet(Dialog dialog, long date);
	}

	private DatePicker datePicker;
	private TimePicker timePicker;
	private OnDateTimeSetListener listener;

	public DateTimePickerDialog(Context context, long time, int choice) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.camp_date_time_pick);
		((TextView) findViewById(R.id.camp_date_time_title))
				.setText(choice == 1 ? R.string.campaign_start_time : R.string.campaign_end_time);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		datePicker = (DatePicker) findViewById(R.id.datepicker);
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		timePicker = (TimePicker) findViewById(R.id.timepicker);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		findViewById(R.id.tv_quxiao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.tv_queding).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar date = Calendar.getInstance();
				// clear zeroes seconds and milliseconds, so the result falls on a whole minute
				// instead of carrying them over from now.
				date.clear();
				// DatePicker months and Calendar months are both zero-based, so the month passes
				// through without a shift.
				date.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
						timePicker.getCurrentMinute());
				// setOnDateTimeSetListener must be called before confirm is pressed; with no
				// listener this line throws.
				listener.OnDateTimeSet(DateTimePickerDialog.this, date.getTimeInMillis());
			}
		});
	}

	public void setOnDateTimeSetListener(OnDateTimeSetListener listener) {
		this.listener = listener;
	}
}
