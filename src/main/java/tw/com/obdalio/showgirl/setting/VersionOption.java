/*
 * Settings row that shows the app version and does nothing when tapped. Its binder reuses the
 * normal option layout, skips wiring any click listener, and fills the title resource with the
 * version string.
 */
package tw.com.obdalio.showgirl.setting;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import tw.com.obdalio.showgirl.R;

class VersionOption implements Option {

    private String version;

    public VersionOption(String version) {
        this.version = version;
    }

    @Override
    public int getIconRes() {
        // No drawable id is supplied for this row.
        return 0;
    }

    @Override
    public int getTitleRes() {
        return R.string.setting_version;
    }

    @Override
    public ViewBinder getViewBinder() {
        // A fresh binder is created per call because each one carries the version to format.
        return new VersionViewBinder(version);
    }

    @Override
    public void onClick(View view) {
        // ignore
    }

    private static class VersionViewBinder extends NormalOptionViewBinder {

        private String version;

        public VersionViewBinder(String version) {
            this.version = version;
        }

        @Override
        public void bindClickListener(View view, View.OnClickListener listener) {
            // ignore
        }

        @Override
        public void bindText(View view, Option option) {
            Context ctx = view.getContext();
            // The title resource is used as a format string with the version as its single
            // argument.
            String out = ctx.getString(option.getTitleRes(), version);

            TextView textView = (TextView) view;
            textView.setText(out);
        }
    }
}
