/*
 * Countdown bar for the multi-table view: it inflates a layout with a single progress bar into
 * itself. The countdown thread in TimeBarView sets the bar's max and progress through setProgress,
 * and callers set them through setTime.
 */
package tw.com.obdalio.gameresource.view.timebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import tw.com.obdalio.gameresource.R;

public class TimeBarMultitable extends TimeBarView {

	private ProgressBar mProgress;

	public TimeBarMultitable(Context context) {
		this(context, null);
	}

	public TimeBarMultitable(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public TimeBarMultitable(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.net_bet_view_time_bar_multitable, this, true);
		mProgress = (ProgressBar) v.findViewById(R.id.baccarat_view_time_bar_multitable_progress);
	}


	@Override
	protected void setProgress(int max, int progress) {
		// Max goes first so the new progress is not clamped to a smaller old max.
		mProgress.setMax(max);
		mProgress.setProgress(progress);
	}

	public void setTime(int max, int progress) {
		mProgress.setMax(max);
		mProgress.setProgress(progress);
	}
}
