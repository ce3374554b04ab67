/*
 * Lets the user pick one of the languages listed in settings and returns the choice to the caller.
 * populateCountryList turns the setting strings into SupportLanguage constants, the adapter shows
 * them, and a tap returns RESULT_OK with the chosen constant's name under RESULT_CONTRYCODE and
 * finishes.
 */
package tw.com.obdalio.showgirl.activity;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import tw.com.obdalio.adapter.CountryListArrayAdapter;
import tw.com.obdalio.manager.GoogleAnalyticsManager;
import tw.com.obdalio.manager.LanguageManager;
import tw.com.obdalio.manager.SettingManager;

/**
 * 國碼.
 */
public class CountrycodeActivity extends ListActivity {
    
	/**
	 * Extra key for the chosen constant's name(); a reader can rebuild the constant with
	 * SupportLanguage.valueOf.
	 */
	public static String RESULT_CONTRYCODE = "languagecode";
	
	private List<LanguageManager.SupportLanguage> countryList;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleAnalyticsManager.getInstance().showScreen(getClass().getName());
        
        populateCountryList();  // 取得可選的語言
        
        setListAdapter(new CountryListArrayAdapter(this, countryList));
        
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (countryList.get(position) == LanguageManager.getInstance().getCurrentLanguage()) {            	
                	finish();               	
                }
                Intent langIntent = new Intent();
                // The extra holds the enum constant's name, not its position in the list.
                langIntent.putExtra(RESULT_CONTRYCODE, countryList.get(position).name());
                setResult(Activity.RESULT_OK, langIntent);
                finish();
			}
        });
    }

    private void populateCountryList() {
    	countryList = new ArrayList<LanguageManager.SupportLanguage>();    	
    	// The list keeps the order of the settings array, and valueOf throws
    	// IllegalArgumentException for any string that matches no constant.
    	for (String lang : SettingManager.getInstance().getLanguageArray())
    		countryList.add(LanguageManager.SupportLanguage.valueOf(lang));
    }
}
