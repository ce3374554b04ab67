/*
 * Adapter that shows each supported language as a row with its title and flag in a list dialog. It
 * inflates a row layout once per recycled view and caches the two child views in a ViewHolder
 * stored as the view's tag, so later binds only set text and image from the language at that
 * position.
 */
package tw.com.obdalio.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tw.com.obdalio.manager.LanguageManager;
import tw.com.obdalio.showgirl.R;

public class CountryListArrayAdapter extends ArrayAdapter<LanguageManager.SupportLanguage> {
    private final Activity context;
    private final List<LanguageManager.SupportLanguage> list;

    public CountryListArrayAdapter(Activity context, List<LanguageManager.SupportLanguage> list) {
        // The layout id given to the superclass goes unused for display, because getView()
        // inflates rows itself.
        super(context, R.layout.gamehall_login_listdialog_layout, list);
        this.context = context;
        this.list = list;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        protected TextView name;
        protected ImageView flag;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            // Inflating with a null parent means layout parameters on the row's root element are
            // ignored.
            view = inflater.inflate(R.layout.gamehall_login_listdialog_layout, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.name = (TextView) view.findViewById(R.id.gamehall_dialog_country_name);
            viewHolder.flag = (ImageView) view.findViewById(R.id.gamehall_dialog_country_icon);
            view.setTag(viewHolder);
        } else {
            view = convertView;
        }
        // Assumes any convertView was created by this adapter, so its tag is a ViewHolder.
        ViewHolder holder = (ViewHolder) view.getTag();
        // Both the title and the flag are resource ids taken from the language at this position.
        holder.name.setText(list.get(position).getTitleRes());
        holder.flag.setImageResource(list.get(position).getFlagRes());
        return view;
    }
}
