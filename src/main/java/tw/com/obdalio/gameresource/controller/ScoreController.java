/*
 * A clickable button whose stub content is a title and a value, both drawn in Arial Bold. Text is
 * set through TextViewHandler, either as a string or from a resource ID resolved through the
 * context first.
 */
package tw.com.obdalio.gameresource.controller;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import tw.com.obdalio.gameresource.R;
import tw.com.obdalio.gameresource.util.TextUtil;
import tw.com.obdalio.gameresource.view.handler.TextViewHandler;

public class ScoreController extends ClickableBtnController {

    private TextView mTitle;
    private TextView mContent;

    public ScoreController(Context context, View view, int resId) {
        super(context, view, resId);

        // The stub is inflated here, so the title and content views exist before they are looked
        // up below; setStub must not be called again on this controller.
        setStub(R.layout.view_score);

        Typeface face = TextUtil.getArialBold(context);
        mTitle = (TextView) getChildView(R.id.view_score_title);
        mTitle.setTypeface(face);
        mContent = (TextView) getChildView(R.id.view_score_content);
        mContent.setTypeface(face);
    }

    /**
     * Only for an English locale the title gets the fixed width from dimens; other languages keep
     * the layout's width.
     */
    public void setTitleWidth(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        if(language.equalsIgnoreCase(Locale.ENGLISH.getLanguage())){
            int w = (int)context.getResources().getDimension(R.dimen.view_score_text_en_fit_default_w);
            mTitle.getLayoutParams().width = w;
        }
    }

    public void setTitle(int resId) {
        setTitle(getContext().getResources().getString(resId));
    }

    public void setTitle(String text) {
        new TextViewHandler(mTitle).handleText(text);
    }

    public void setContent(int resId) {
        setContent(getContext().getResources().getString(resId));
    }

    public void setContent(String text) {
        new TextViewHandler(mContent).handleText(text);
    }
}
