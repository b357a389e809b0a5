/*
 * Dialog that shows a horizontal progress bar with a percentage label and a message line; both
 * constructors inflate the same layout and bind the same three views.
 */
package com.lorrevo.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrevo.R;

public class MyHorizontalProDlg extends Dialog {

	private TextView percentTxt;
	private TextView currentTxt;
	private ProgressBar progressBar;

	public MyHorizontalProDlg(Context context) {
		super(context);
		View view = View.inflate(getContext(), R.layout.public_horizontal_progress_dialog, null);
		setContentView(view);
		percentTxt = (TextView) view.findViewById(R.id.percent);
		currentTxt = (TextView) view.findViewById(R.id.current);
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
	}

	public MyHorizontalProDlg(Context context, int theme) {
		super(context, theme);
		View view = View.inflate(getContext(), R.layout.public_horizontal_progress_dialog, null);
		setContentView(view);
		percentTxt = (TextView) view.findViewById(R.id.percent);
		currentTxt = (TextView) view.findViewById(R.id.current);
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
	}

	public void setProgress(int value) {
		// Passes value to the bar unchanged and shows it with a percent sign, e.g. 42 becomes
		// "42%"; no range check is made here.
		progressBar.setProgress(value);
		percentTxt.setText(value + "%");
	}

	public void setMessage(String value) {
		currentTxt.setText(value);
	}

}
