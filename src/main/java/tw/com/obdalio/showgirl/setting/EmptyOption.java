/*
 * Fills a menu slot with nothing: its private binder ignores icon, text and click listener, so the
 * slot's view stays as the layout inflated it, and clicks do nothing.
 */
package tw.com.obdalio.showgirl.setting;

import android.view.View;

class EmptyOption implements Option {

    @Override
    public ViewBinder getViewBinder() {
        return EmptyViewBinder.getInstance();
    }

    @Override
    public int getIconRes() {
        // 0 is never a valid resource id, and the no-op binder never reads it.
        return 0;
    }

    @Override
    public int getTitleRes() {
        return 0;
    }

    @Override
    public void onClick(View v) {
    }

    private static class EmptyViewBinder implements ViewBinder {

        /**
         * One stateless binder, created when the class loads and shared by every EmptyOption.
         */
        private static EmptyViewBinder binder = new EmptyViewBinder();

        static ViewBinder getInstance() {
            return binder;
        }

        @Override
        public void bindIcon(View view, Option option) {
        }

        @Override
        public void bindText(View view, Option option) {
        }

        @Override
        public void bindClickListener(View view, View.OnClickListener l) {
        }
    }
}
