package com.telvolio.webapp.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telvolio.kcxtdzq.R;
import com.telvolio.webapp.utils.ResourcesUtil;

/**
 * 类说明 加载动画
 */

public class LoadDialog extends Dialog {

    /**
     * 3 * 1000 = 3000 ms. show() closes the dialog on its own after this delay.
     */
    private long delayMillis=3*1000;//延时设置
    private String loadingGif;
    private int shows;//显示次数，超时只关闭它所属的那次显示

    public LoadDialog(Context context) {
        super(context, android.R.style.Theme_Light_Panel);
        LayoutInflater inflater = LayoutInflater.from(context);
        View loadingView = inflater.inflate(R.layout.loading_layout, null);
        ImageView loadingImageView = loadingView.findViewById(R.id.ivLoading);
        loadingGif = context.getResources().getString(R.string.load_animation);
        Glide.with(context).load(ResourcesUtil
                .getMipmapId(context, loadingGif))
                .asGif()
                .into(loadingImageView);
        setCanceledOnTouchOutside(true);
        setContentView(loadingView);
    }

    @Override
    public void show() {
        // Calling show() while the dialog is already visible does nothing. It neither shows it
        // again nor extends the timeout.
        if (!this.isShowing()) {
            super.show();
            // new Handler() binds to the calling thread's Looper, so show() needs a Looper thread.
            // The timer is not cancelled by dismiss(), but it closes only the show that started it.
            final int show = ++shows;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (show == shows) dismiss();
                }
            }, delayMillis);
        }
    }

    @Override
    public void dismiss() {
        // This guard lets the timer, onPause and the Back handler all call dismiss() without harm.
        if (this.isShowing()) {
            super.dismiss();
        }
    }
}
