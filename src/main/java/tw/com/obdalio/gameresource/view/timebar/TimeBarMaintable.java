/*
 * Countdown bar for the main table: it inflates a layout holding a label and a progress bar into
 * itself and gives the label a bold Arial face. The countdown thread in TimeBarView drives the bar
 * through setProgress, while setTime and setText let callers set the bar and the label directly.
 */
package tw.com.obdalio.gameresource.view.timebar;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import tw.com.obdalio.gameresource.R;
import tw.com.obdalio.gameresource.util.TextUtil;

public class TimeBarMaintable extends TimeBarView {

	private TextView mText;
	private ProgressBar mProgress;

	public TimeBarMaintable(Context context) {
		this(context, null);
	}

	public TimeBarMaintable(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public TimeBarMaintable(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater inflater = LayoutInflater.from(context);
		// attachToRoot is true, so the layout's children join this view and v is this view itself.
		View v = inflater.inflate(R.layout.net_bet_view_time_bar_maintable, this, true);
		Typeface tf = TextUtil.getArialBold(context);

		mText = (TextView) v.findViewById(R.id.ba_view_time_bar_maintable_text);
		mText.setTypeface(tf);
		mProgress = (ProgressBar) v.findViewById(R.id.ba_view_time_bar_maintable_progress);
	}

	public void setText(String text) {
		mText.setText(text);
	}

	@Override
	protected void setProgress(int max, int progress) {
		// Max is set before progress because ProgressBar clamps progress to the current max. With
		// an old max of 100, setting progress 250 first would store 100 before max rose to 300.
		mProgress.setMax(max);
		mProgress.setProgress(progress);
	}

	public void setTime(int max, int progress) {
		mProgress.setMax(max);
		mProgress.setProgress(progress);
	}
}
