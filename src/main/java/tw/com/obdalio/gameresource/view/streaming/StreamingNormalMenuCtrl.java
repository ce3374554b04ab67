/*
 * Controls the normal-view streaming menu. It binds the shared source buttons plus a full-screen
 * button, and shows its panel only while the shared isNormalMenuShowing flag is true.
 */
package tw.com.obdalio.gameresource.view.streaming;

import android.view.View;
import android.widget.ImageButton;

import tw.com.obdalio.gameresource.R;

public class StreamingNormalMenuCtrl extends StreamingMenuCtrl {

	private ImageButton btnFull;
	private View menu;

	public StreamingNormalMenuCtrl(View menu) {
		super(menu);

		this.menu = menu.findViewById(R.id.video_menu_normal);

		findWidget(this.menu);
		setListener();
	}

	@Override
	protected void findWidget(View view) {
		super.findWidget(view);
		btnFull = (ImageButton) view.findViewById(R.id.btn_video_full);
	}

	@Override
	protected void setListener() {
		super.setListener();
		btnFull.setOnClickListener(onClickFull);
	}

	private View.OnClickListener onClickFull = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			clickStatusListener.onClickFull();
			hideMenu();
			// Clearing the flag after hiding hands the next showMenu to the full-screen
			// controller.
			isNormalMenuShowing = false;
		}
	};

	@Override
	public void showMenu() {
		if (isNormalMenuShowing) {
			showIntegrateMenu();
			menu.setVisibility(View.VISIBLE);
		} else
			menu.setVisibility(View.GONE);
	}
}
