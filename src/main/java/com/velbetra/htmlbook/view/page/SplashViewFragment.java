/*
 * Fades out the logo, then switches the app state to CONTENT. A flag set when the activity is
 * created guards that switch, so repeated animation ends change the state only once per creation.
 */
package com.velbetra.htmlbook.view.page;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbetra.htmlbook.R;
import com.velbetra.htmlbook.view.base.BaseFragment;
import com.velbetra.htmlbook.viewstate.ViewStateEnum;

public class SplashViewFragment extends BaseFragment {

    private ImageView logoImageView;
    private TextView messageTextView;

    private FrameLayout leftStroke;
    private FrameLayout rightStroke;

    /**
     * True from onActivityCreated until the first tryOpenMenu call acts on it, then false.
     */
    private boolean isAnimationFirstStarted;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.splash_layout, null);
        logoImageView = root.findViewById(com.velbetra.carstructure.R.id.logoImageView);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isAnimationFirstStarted = true;
    }

    @Override
    public void init() {
        startAnimation();
    }

    /**
     * The logo is reset to visible and fully opaque before animating, so a restart begins from the
     * same point. It waits 750 ms, then fades to transparent over 2000 ms, so the end callback
     * fires about 2.75 s after the start.
     */
    private void startAnimation(){
        logoImageView.setVisibility(View.VISIBLE);
        logoImageView.setAlpha(1.0f);
        logoImageView.animate().alpha(0.0f).setStartDelay(750).setDuration(2000).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animationEnded();
            }
        }).start();
    }

    private void animationEnded(){
        tryOpenMenu();
    }

    /**
     * If init runs again before another onActivityCreated, the flag is already false and the state
     * is left as it is. Animator also delivers onAnimationEnd after a cancel, so a cancelled fade
     * still switches the state.
     */
    private void tryOpenMenu(){
        if (isAnimationFirstStarted){
            controller.setState(ViewStateEnum.CONTENT);
            isAnimationFirstStarted = false;
        }
    }
}
