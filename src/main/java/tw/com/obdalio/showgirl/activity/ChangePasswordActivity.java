/*
 * Runs the change-password screen. It logs the screen view and applies the saved language, then
 * inflates the layout and gathers its views into a ViewModel for ChangePasswordController. From
 * then on it passes every lifecycle callback and the back press to that controller. The controller
 * is built in onCreate, and all the later callbacks use it.
 */
package tw.com.obdalio.showgirl.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import tw.com.obdalio.BaseActivity;
import tw.com.obdalio.manager.GoogleAnalyticsManager;
import tw.com.obdalio.manager.LanguageManager;
import tw.com.obdalio.showgirl.R;
import tw.com.obdalio.showgirl.controller.ChangePasswordController;

public class ChangePasswordActivity extends BaseActivity {
	public static final int REQ_CODE_CHANGE_PASSWORD = 881;
	public static final String INTENT_BOOLEAN_IS_FIRST_TIME = "INTENT_BOOLEAN_IS_FIRST_TIME";
	private ChangePasswordController mController;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GoogleAnalyticsManager.getInstance().showScreen(getClass().getName());
		// The language is applied before the layout is inflated, so the inflated text uses the
		// current language setting.
		LanguageManager.getInstance().changeLanguage(LanguageManager.getInstance().getCurrentLanguage(), this);		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gh_change_password);
		// This has to run after setContentView, because findViewById returns null until the layout
		// is set.
		ChangePasswordController.ViewModel model = createViewModel();
		mController = new ChangePasswordController(this, model);
		mController.onCreate();
	}	
	
	@Override
	protected void onStart() {
		super.onStart();
		mController.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mController.onResume();
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		mController.onPostResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mController.onPause();
	}
		
	@Override
	protected void onStop() {
		// On the way down the controller runs before super, the reverse of the start-side
		// callbacks, so it tears down while the activity is still in its earlier state.
		mController.onStop();
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		mController.onDestroy();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so back does not finish the activity by itself;
		// whether and how to leave is up to the controller.
		mController.onBackClick();
	}
	
	private ChangePasswordController.ViewModel createViewModel(){
		EditText newPasswordEditText = (EditText)findViewById(R.id.changePassword_newPasswordEditText);
		EditText confirmPasswordEditText = (EditText)findViewById(R.id.changePassword_confirmPasswordEditText);
		TextView notice1 = (TextView) findViewById(R.id.changePassword_notice1);
		TextView notice2 = (TextView) findViewById(R.id.changePassword_notice2);
		View backButton = findViewById(R.id.changePassword_backButton);
		View submitButton = findViewById(R.id.changePassword_submitButton);
		View loadingLayout = findViewById(R.id.loading_layout);
		return new ChangePasswordController.ViewModel(newPasswordEditText, confirmPasswordEditText, notice1, notice2, backButton, submitButton, loadingLayout);
	}	
}
