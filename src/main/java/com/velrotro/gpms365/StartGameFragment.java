/*
 * Shows the start-game screen and logs in with a token passed in through the fragment arguments.
 * getInstance stores the token in a Bundle. onAttach reads it back and keeps the host activity as
 * IMainActivity. onViewCreated starts LoginHelper.tokenLogin with this fragment as the listener,
 * and onComplete forwards the returned Intent to the activity's gotoGameHall only while the
 * fragment is still in use.
 */
package com.velrotro.gpms365;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelviria.ghapimodel.LoginResponseEntity;
import com.pelviria.networklibs.WebError;

import tw.com.obdalio.showgirl.LoginHelper;

public class StartGameFragment extends BaseFragment implements LoginHelper.LoginHelperListener {
    final String TAG = StartGameFragment.class.getSimpleName();

    private final String LANGUAGE_CN = "CN";
    private final String LANGUAGE_ENG = "ENG";

    private View rootView;
    private String token;
    private IMainActivity mainInterface;
    private LoginResponseEntity loginEntity;

    public final static String INTNET_TOKEN = "INTNET_TOKEN";

    /**
     * Use this factory instead of the constructor: onAttach calls getArguments() without a null
     * check, so a fragment created with new and no arguments throws there.
     */
    public static StartGameFragment getInstance(String token){
        Bundle bundle = new Bundle();
        bundle.putString(INTNET_TOKEN, token);
        StartGameFragment fragment = new StartGameFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mainInterface stays null when the host does not implement IMainActivity, and onComplete
        // then throws when it calls gotoGameHall.
        if (context instanceof IMainActivity) {
            mainInterface = (IMainActivity) context;
        }
        // A missing token becomes "", which shows a toast. Login still starts in onViewCreated
        // with that empty token.
        token = getArguments().getString(INTNET_TOKEN, "");
        Log.d(TAG, "onAttach token is " + token);
        if(TextUtils.isEmpty(token)) {
            Toast.makeText(context, "No token input",Toast.LENGTH_SHORT).show();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.activity_start_game, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LoginHelper loginHelper = new LoginHelper();
        // Login starts every time the view is created, so recreating the view sends another login
        // request.
        loginHelper.tokenLogin("1.27.357", token, this);
    }

    private boolean checkNotInUse() {
        // Returns true once the fragment is detached, not added or being removed. onComplete uses
        // it to drop callbacks that arrive after the user has left.
        return isDetached() || !isAdded() || isRemoving();
    }

    @Override
    public Context provideContext() {
        return getActivity();
    }


    @Override
    public void onGameListFailed(WebError error) {

    }

    @Override
    public void onComplete(Intent intent) {
        // The login finishes asynchronously; without this check, gotoGameHall could run for a
        // fragment that is no longer attached.
        if(checkNotInUse()) {
            return;
        }

        mainInterface.gotoGameHall(intent);
    }
}
