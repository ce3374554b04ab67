/*
 * Base controller for a streaming menu overlay. A subclass constructor looks up the buttons inside
 * its own panel with findWidget and then calls setListener, in that order, because setListener
 * uses the buttons found. Picking a source stores it in the static currentStreaming, marks and
 * locks its button, notifies the click listener and hides the menu. The static fields are shared
 * by every controller, which lets the normal and full-screen controllers agree on the current
 * panel and source.
 */
package tw.com.obdalio.gameresource.view.streaming;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import tw.com.obdalio.gameresource.R;

public abstract class StreamingMenuCtrl {

	public static interface IClickStatusListener {
		public void onClickLive1();

		public void onClickLive2();

		public void onClickFull();

		public void onClickNormal();

		public void onClickZoomOut();

		public void onClickZoomIn();
	}

	public static interface IMenuHideListener {
		public void onMenuHide();
	}

	public static enum SelectedStreaming {
		LIVE_2, LIVE_1, ZOOM_OUT, ZOOM_IN;
	}

	/**
	 * This is null until a source is picked; showIntegrateMenu switches on it, and a switch on a
	 * null enum throws NullPointerException.
	 */
	public static SelectedStreaming currentStreaming;
	public static boolean isNormalMenuShowing;

	private View integrateMenu;
	private ImageButton btnMenuOver;
	private ImageButton btnLive2;
	private ImageButton btnLive1;
	private ImageButton btnZoomOut;
	private ImageButton btnZoomIn;
	private View beforeSelectedButton;

	private IMenuHideListener menuHideListener;
	protected IClickStatusListener clickStatusListener;

	public StreamingMenuCtrl(View integrateMenu) {
		this.integrateMenu = integrateMenu;
		// Every new controller resets the shared flag to the normal menu.
		isNormalMenuShowing = true;
	}

	protected void showIntegrateMenu() {
		integrateMenu.setVisibility(View.VISIBLE);

		switch (currentStreaming) {
		case LIVE_2:
			setSelectedButton(btnLive2);
			break;
		case LIVE_1:
			setSelectedButton(btnLive1);
			break;
		case ZOOM_OUT:
			setSelectedButton(btnZoomOut);
			break;
		case ZOOM_IN:
			setSelectedButton(btnZoomIn);
			break;
		}
	}

	/**
	 * The listener is called without a check, so setMenuHideListener, like setClickStatusListener
	 * for the button handlers, must be called before any click.
	 */
	protected void hideMenu() {
		integrateMenu.setVisibility(View.GONE);
		menuHideListener.onMenuHide();
	}

	protected void findWidget(View view) {
		btnMenuOver = (ImageButton) view.findViewById(R.id.btn_video_menu_over);
		btnLive2 = (ImageButton) view.findViewById(R.id.btn_video_live2);
		btnLive1 = (ImageButton) view.findViewById(R.id.btn_video_live1);
		btnZoomOut = (ImageButton) view.findViewById(R.id.btn_video_zoom_out);
		btnZoomIn = (ImageButton) view.findViewById(R.id.btn_video_zoom_in);
	}

	protected void setListener() {
		// Clicking the overlay background or the close button hides the menu and leaves the source
		// unchanged.
		integrateMenu.setOnClickListener(onClickMenu);
		btnMenuOver.setOnClickListener(onClickMenu);
		btnLive2.setOnClickListener(onClickLive2);
		btnLive1.setOnClickListener(onClickLive1);
		btnZoomOut.setOnClickListener(onClickZoomOut);
		btnZoomIn.setOnClickListener(onClickZoomIn);
	}

	private View.OnClickListener onClickMenu = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideMenu();
		}
	};

	/**
	 * 用來防止使用者重複點選同一視訊來源的按鈕
	 */
	private View.OnTouchListener preventClick = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Consuming every touch means no click reaches the locked button.
			return true;
		}
	};

	private View.OnClickListener onClickLive2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			currentStreaming = SelectedStreaming.LIVE_2;
			setSelectedButton(v);
			clickStatusListener.onClickLive2();
			hideMenu();
		}
	};

	private View.OnClickListener onClickLive1 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			currentStreaming = SelectedStreaming.LIVE_1;
			setSelectedButton(v);
			clickStatusListener.onClickLive1();
			hideMenu();
		}
	};

	private View.OnClickListener onClickZoomOut = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			currentStreaming = SelectedStreaming.ZOOM_OUT;
			setSelectedButton(v);
			clickStatusListener.onClickZoomOut();
			hideMenu();
		}
	};

	private View.OnClickListener onClickZoomIn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			currentStreaming = SelectedStreaming.ZOOM_IN;
			setSelectedButton(v);
			clickStatusListener.onClickZoomIn();
			hideMenu();
		}
	};

	public void setClickStatusListener(IClickStatusListener listener) {
		clickStatusListener = listener;
	}

	public void setMenuHideListener(IMenuHideListener listener) {
		menuHideListener = listener;
	}

	/**
	 * Only one button is locked at a time: the previous button loses its touch listener and
	 * becomes clickable and unselected before the new one is locked.
	 */
	private void setSelectedButton(View v) {
		if (beforeSelectedButton != null) {
			beforeSelectedButton.setOnTouchListener(null);
			beforeSelectedButton.setSelected(false);
			beforeSelectedButton.setClickable(true);
		}

		v.setOnTouchListener(preventClick);
		v.setSelected(true);
		v.setClickable(false);

		beforeSelectedButton = v;
	}

	public abstract void showMenu();
}
