/*
 * Controls the full-screen streaming menu. It binds the shared source buttons plus a button that
 * returns to normal view, and shows its panel only while the shared isNormalMenuShowing flag is
 * false.
 */
package tw.com.obdalio.gameresource.view.streaming;

import android.view.View;
import android.widget.ImageButton;

import tw.com.obdalio.gameresource.R;

public class StreamingFullMenuCtrl extends StreamingMenuCtrl {

	private ImageButton btnNormal;
	private View menu;

	public StreamingFullMenuCtrl(View menu) {
		super(menu);

		this.menu = menu.findViewById(R.id.video_menu_full);

		findWidget(this.menu);
		setListener();
	}

	@Override
	protected void findWidget(View view) {
		super.findWidget(view);
		btnNormal = (ImageButton) view.findViewById(R.id.btn_video_normal);
	}

	@Override
	protected void setListener() {
		super.setListener();
		btnNormal.setOnClickListener(onClickNormal);
	}

	private View.OnClickListener onClickNormal = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			clickStatusListener.onClickNormal();
			hideMenu();
			// Setting the flag after hiding makes the next showMenu, on either controller, pick
			// the normal menu.
			isNormalMenuShowing = true;
		}
	};

	@Override
	public void showMenu() {
		if (isNormalMenuShowing)
			menu.setVisibility(View.GONE);
		else {
			showIntegrateMenu();
			menu.setVisibility(View.VISIBLE);
		}
	}
}
