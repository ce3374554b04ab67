/*
 * A dialog fragment that turns the configured language list into clickable entries and switches
 * the app language when a different one is picked. When the view is created, each name in the
 * settings' language array becomes an enum value, and the view at the matching consecutive id is
 * filled in and shown. A click changes the language in the language manager and then notifies the
 * host activity and the parameter provider. Every handled click dismisses the dialog.
 */
package tw.com.obdalio.showgirl.controller;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tw.com.obdalio.manager.LanguageManager;
import tw.com.obdalio.manager.SettingManager;
import tw.com.obdalio.showgirl.R;
import tw.com.obdalio.showgirl.setting.SettingOptionConverter;

public class SelectLanguageDialog extends DialogFragment implements View.OnClickListener {
    final String TAG = SelectLanguageDialog.class.getSimpleName();

    private SettingOptionConverter.OptionParamProvider mProvider;
    /**
     * Set in onAttach only when the activity implements ISelectLanguage; otherwise it stays null.
     */
    private ISelectLanguage mToggle;
    private LinearLayout ll_dialog;
    private View mainView;

    /**
     * Languages in settings order; rebuilt on each processLanguage call.
     */
    private List<LanguageManager.SupportLanguage> countryList;


    public static SelectLanguageDialog getInstance(){
        SelectLanguageDialog dialog = new SelectLanguageDialog();
        Bundle bundle = new Bundle();
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setParamProvider(SettingOptionConverter.OptionParamProvider provider){
        this.mProvider = provider;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The click handler calls this listener, so the host activity needs to implement the
        // interface for a language change to go through.
        if (ISelectLanguage.class.isInstance(activity)) {
            mToggle = (ISelectLanguage) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.view_languagedialog_fragment, container,
                false);

        ll_dialog = (LinearLayout) mainView.findViewById(R.id.text);

        processLanguage();

        return mainView;
    }

    private void processLanguage(){
        this.countryList = new ArrayList<>();

        // With no configured languages, no entry is shown and countryList stays empty.
        if (SettingManager.getInstance().getLanguageArray() == null){
            return;
        }

        int i = 0;
        for (String s : SettingManager.getInstance().getLanguageArray()){
            // valueOf throws IllegalArgumentException if a configured name is not a
            // SupportLanguage constant.
            LanguageManager.SupportLanguage language = LanguageManager.SupportLanguage.valueOf(s);
            this.countryList.add(language);
            // The i-th language fills the i-th slot view, so the layout must have at least as many
            // slots as there are configured languages.
            TextView textView = (TextView) mainView.findViewById(getLanguageLayoutId(i));
            textView.setOnClickListener(this);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, language.getSelectRes(), 0, 0);
            textView.setText(language.getTitleRes());
            textView.setTag(language);
            textView.setVisibility(View.VISIBLE);
            i++;
        }
    }

    private int getLanguageLayoutId(int index){
        // Relies on the slot ids being consecutive in R; index 2 gives tv_language_0 + 2.
        return R.id.tv_language_0 + index;
    }

    @Override
    public void onClick(View v) {
        // Ignores views whose tag is not a SupportLanguage, which covers any untagged view.
        if (v.getTag() == null || !(v.getTag() instanceof  LanguageManager.SupportLanguage)){
            return;
        }

        LanguageManager.SupportLanguage language = (LanguageManager.SupportLanguage)v.getTag();

        // Compared by enum name; picking the current language skips the change and only dismisses.
        if (!LanguageManager.getInstance().getCurrentLanguage().name().equals(language.name())){
            LanguageManager.getInstance().changeLanguage(language, getContext());
            mToggle.changeLanguage(language);
            mProvider.changeView(language);

            Log.d(TAG, "改變語言");
        }

        getDialog().dismiss();
    }

    //状态栏的高度
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is not found, so the height then stays 0.
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    public interface ISelectLanguage{
        void changeLanguage(LanguageManager.SupportLanguage language);
    }
}
