/*
 * Full-screen dialog that pages through guide images listed in resources and, when closed,
 * announces through EventBus that the guide is done. onCreate sets the no-title full-screen style,
 * onCreateView inflates the layout and hooks the back key, and onActivityCreated builds the banner
 * pages. The enterType string decides how the guide may be left: "0" allows both swiping past the
 * last page and tapping its button, "1" only the button, and "2" only the swipe. Either path ends
 * in myDismiss.
 */
package com.telvolio.webapp.fragment;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvolio.kcxtdzq.R;
import com.telvolio.webapp.banner.BGABanner;
import com.telvolio.webapp.banner.transformer.DefaultPageTransformer;
import com.telvolio.webapp.modes.CheckUpdate;
import com.telvolio.webapp.utils.ResourcesUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GuideFragment extends DialogFragment implements View.OnClickListener, BGABanner.OnLastItemTouch {
    private String enterType = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Back finishes the whole host activity instead of only closing the dialog, so the back
        // key does not lead past the guide into the app.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().finish();
                    return true;
                } else {
                    return false; //默认返回 false
                }
            }
        });
        return inflater.inflate(R.layout.activity_guide, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setCancelable(true);
    }

    //get bannerview
    private BGABanner bannerView;

    public void initView() {
        enterType = getResources().getString(R.string.enterType);
        // getView() is non-null here because initView is called from onActivityCreated, after
        // onCreateView has returned the layout.
        bannerView = getView().findViewById(R.id.banner_splash_pager);
        if (enterType.equals("0") || enterType.equals("2")) {
            bannerView.setOnLastItemTouch(GuideFragment.this);
        }
        bannerView.setTransitionEffect(BGABanner.TransitionEffect.Rotate);
        bannerView.setPageTransformer(new DefaultPageTransformer());
        bannerView.setPageChangeDuration(1000);
        List<View> bannerData = new ArrayList<>();
        String[] guideImages = getResources().getStringArray(R.array.guide_images);
        // Only the final entry gets the last-page layout; with a single image that image is the
        // last page, and an empty array gives an empty banner.
        for (int i = 0; i < guideImages.length; i++) {
            if (i == guideImages.length - 1) {
                bannerData.add(getLastPageView(ResourcesUtil.getMipmapId(getActivity(), guideImages[i])));
            } else {
                bannerData.add(getPageView(ResourcesUtil.getMipmapId(getActivity(), guideImages[i])));
            }
        }
        bannerView.setViews(bannerData);
    }

    @Override
    public void onClick(View view) {
        myDismiss();
    }

    private View getPageView(@DrawableRes int id) {
        ImageView view = new ImageView(getActivity());
        view.setImageResource(id);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return view;
    }

    private View getLastPageView(@DrawableRes int bg) {
        // Inflated without a parent, so layout params declared on the root of bannerview_last are
        // not applied.
        View view = getActivity().getLayoutInflater().inflate(R.layout.bannerview_last, null);
        ((ImageView) view.findViewById(R.id.img_last)).setImageResource(bg);
        // With enterType "2" the button gets no listener and tapping it does nothing.
        if (enterType.equals("0") || enterType.equals("1")) {
            view.findViewById(R.id.btn_last_main).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onLastTouch() {
        myDismiss();
    }

    /**
     * Both exit paths land here: the dialog closes, then a CheckUpdate(0) and the string guideOk1
     * are posted for any subscribers.
     */
    public void myDismiss() {
        dismiss();
        EventBus.getDefault().post(new CheckUpdate(0));
        EventBus.getDefault().post("guideOk1");
    }
}
