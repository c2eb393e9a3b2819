package com.telvolio.webapp.activity;

import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvolio.kcxtdzq.R;
import com.telvolio.webapp.utils.Utils;

/**
 * 关于：应用图标、名称、版本号和版权信息
 */
public class AboutActivity extends BaseActivity {

    @Override
    public void initView() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(this);
        icon.setImageResource(getApplicationInfo().icon);
        layout.addView(icon);
        layout.addView(text(getString(R.string.app_name)));
        layout.addView(text("V" + Utils.longVersionName(this)));
        layout.addView(text(getString(R.string.copyright)));
        setContentView(layout);
    }

    /**
     * Each text line gets its own centered TextView with 16 raw pixels (not dp) of top padding,
     * which spaces the lines apart.
     */
    private TextView text(String value) {
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 16, 0, 0);
        tv.setText(value);
        return tv;
    }
}
