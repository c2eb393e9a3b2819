/*
 * Full-screen, non-cancelable launch dialog that decides where startup goes next. onStart reads
 * resource flags and the "isfirst" preference. dismiss overwrites that preference with the current
 * version code, so a mismatch marks a fresh install or upgrade. After redirectTime, a Handler
 * callback shows the guide, shows a cached ad when adveType is "0", or closes the dialog. Ads come
 * from an image named by the "advName" preference in the external cache directory and a serialized
 * AdveMode in "advObject", which a background download service refreshes. Exits run through
 * dismiss, which posts EventBus events and records the version code.
 */
package com.telvolio.webapp.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.os.EnvironmentCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvolio.kcxtdzq.R;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.modes.CheckUpdate;
import com.telvolio.webapp.service.DownloadAdveService;
import com.telvolio.webapp.utils.ObjectSerializer;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;

public class SplashFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Splash length in milliseconds. Being static, onStart overwrites it for every instance from
     * start_page_time in seconds, so "5" becomes 5000.
     */
    public static long delayTime = 3000;
    /**
     * Ad display time, copied from delayTime when the fragment is built. showAdve replaces it with
     * the ad's own delay once a saved AdveMode is read.
     */
    private Long adveShowTime = delayTime;
    /**
     * Delay of redirectByTime: the splash time, plus the ad time when a type "1" ad shows during
     * the splash. Kept apart from delayTime so that the static stays the splash time.
     */
    private long redirectTime;

    private boolean isAdve;
    private boolean is_copyright;
    private boolean mIsGuidImages;

    /**
     * Version code stored at the last dismiss, or 0 when nothing is stored yet.
     */
    private int mIsfirst;
    private TextView mSkip;
    private View adveView;
    private Context context;
    private TextView tv_about;
    private AdveMode adveMode;
    private String adveURL;
    private ImageView mAdveImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        return inflater.inflate(R.layout.activity_splash, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adveView = view.findViewById(R.id.welcomeWithAdv);
        mAdveImage = view.findViewById(R.id.ivAdvertisement);
        mAdveImage.setOnClickListener(this);
        tv_about = view.findViewById(R.id.tv_about);
        mSkip = view.findViewById(R.id.btnSkip);
        mSkip.getBackground().setAlpha(100);
        mSkip.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Together with setCancelable(false), back presses cannot close the dialog, so it only
        // goes away through dismiss.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setCancelable(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        mIsfirst = (int) SPUtils.get(getActivity(), "isfirst", 0);
        String timeString = getResources().getString(R.string.start_page_time);
        if (!TextUtils.isEmpty(timeString))
            delayTime = Integer.parseInt(timeString) * 1000;
        redirectTime = delayTime;
        mIsGuidImages = getResources().getBoolean(R.bool.is_guid_images);
        isAdve = getResources().getBoolean(R.bool.is_adve);
        is_copyright=getResources().getBoolean(R.bool.is_copyright);
        if(is_copyright){
            String versionName = Utils.longVersionName(context);
            String Code = getResources().getString(R.string.inside_version_code);
            String copyright = getResources().getString(R.string.copyright)+" V"+versionName+Code;
            tv_about.setText(copyright);
            tv_about.setVisibility(View.VISIBLE);
        }
        // Type "1" shows the ad during the splash, and only when this is not a first run. showAdve
        // may first set adveShowTime from the saved ad, so a 3000 ms splash with a 5000 ms ad
        // redirects at 8000 ms.
        if (isAdve && getResources().getString(R.string.adveType).equals("1") && Utils.longVersionCode(context) == mIsfirst) {
            showAdve();
            redirectTime += adveShowTime;
        }
        redirectByTime();//根据版本不同跳转至引导页或广告页/主页
        adveURL = getResources().getString(R.string.api_adve);
        // The ad download starts after the redirect is scheduled, so it never delays the redirect.
        if (Utils.isNetworkAvailable(context) != 0) startDownloadAdveService();
    }

    private void redirectByTime() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A version mismatch leads to the guide, but only while the fragment is resumed.
                if (Utils.longVersionCode(context) != mIsfirst) {
                    if (isResumed()) showGuide();
                } else {
                    // getResources needs an attached fragment, hence the activity check before
                    // reading adveType.
                    if (getActivity() == null) return;
                    if (isAdve && getResources().getString(R.string.adveType).equals("0"))
                        showAdve();
                    else
                        dismiss();
                }
            }
        }, redirectTime);
    }


    private void showAdve() {
        // With no stored ad name or with ads disabled, there is nothing to show and startup
        // continues.
        if (TextUtils.isEmpty((String) SPUtils.get(getActivity(), "advName", "")) || !isAdve) {
            dismiss();
            return;
        }
        final File imageDir = context.getExternalCacheDir();
        String fileName = (String) SPUtils.get(getActivity(), "advName", "");
        // The cached image is only read when the cache directory exists and its storage is
        // mounted.
        if (imageDir != null && Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(imageDir))) {
            try {
                File file = new File(imageDir, fileName);
                if (file != null && file.exists()) {
                    Glide.with(context).load(file).fitCenter().into(mAdveImage);
                    String sharedPrefObject = (String) SPUtils.get(context, "advObject", "");
                    mSkip.setVisibility(View.VISIBLE);
                    // Without a saved AdveMode the image still shows, but clicks do nothing and
                    // the default adveShowTime applies.
                    if (TextUtils.isEmpty(sharedPrefObject)) {
                        if (getResources().getString(R.string.adveType).equals("0")) startShowAdve();
                        return;
                    }
                    // A bad string or a missing datas object throws here, and the catch below
                    // dismisses instead.
                    adveMode = (AdveMode) ObjectSerializer.deserialize(sharedPrefObject);
                    adveShowTime = adveMode.getDatas().getAd_delay_time();
                    mSkip.setVisibility(View.VISIBLE);
                    if (getResources().getString(R.string.adveType).equals("0")) startShowAdve();
                } else dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                dismiss();
            }
        } else {
            dismiss();
        }
    }

    private void startDownloadAdveService() {
        // The network and ad flag are checked again so callers need not check them first.
        if (Utils.isNetworkAvailable(context) == 0 || !isAdve) {
            return;
        }
        DownloadAdveService.startDownloadAdve(context);
    }


    /**
     * The guide opens over the splash, and the splash closes one second later.
     */
    public void showGuide() {
        if (mIsGuidImages) {
            GuideFragment guideFragment = new GuideFragment();
            guideFragment.show(getFragmentManager(), "guideFragment");
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();

            }
        }, 1000);
    }

    @Override
    public void dismiss() {
        if (isAdded()) {
            boolean mIsGuidImages = getResources().getBoolean(R.bool.is_guid_images);
            // Whenever the guide is shown (a new install or upgrade with guide images), the guide
            // posts the update check instead of this.
            if (Utils.longVersionCode(context) != mIsfirst && mIsGuidImages) {
            } else {
                EventBus.getDefault().post(new CheckUpdate(0));
            }
            // This is the negation of the condition above, so "splashOk1" is posted in exactly the
            // cases where CheckUpdate(0) is.
            if (Utils.longVersionCode(context) == mIsfirst || !mIsGuidImages) {
                EventBus.getDefault().post("splashOk1");
            }
            // Storing the current version code makes the next launch count as not first.
            SPUtils.put(getActivity(), "isfirst", Utils.longVersionCode(context));
            // Allowing state loss lets dismissal run from delayed Handler callbacks that may fire
            // after the state has been saved.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
    }

    //广告展示时间结束后跳转首页
    private void startShowAdve() {
        // The ad stays visible for adveShowTime, then startup continues.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                dismiss();

            }
        }, adveShowTime);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ivAdvertisement: {
                // Clicks are ignored until an AdveMode has been loaded. The ad URL is sent as a
                // plain string event before closing.
                if (adveMode == null) return;
                EventBus.getDefault().post(adveMode.getDatas().getAd_url());
                dismiss();
            }
            break;
            case R.id.btnSkip: {
                synchronized (SplashFragment.class) {
                    dismiss();
                }
            }
            break;
        }

    }
}
