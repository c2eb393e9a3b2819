/*
 * Side menu fragment whose entries, colors and layout come from the left_menu.json asset and from
 * boolean and array resources. onCreateView inflates the layout and may paint its background.
 * onActivityCreated then runs initView, which sets up the header image, fills the list from JSON,
 * wires the About and Clear Cache rows and optionally requests an ad for the menu. Taps become
 * actions mostly by posting string events on EventBus or by calling the host MainActivity stored
 * in onAttach; unmatched entries post their URL.
 */
package com.telvolio.webapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonParseException;
import com.telvolio.kcxtdzq.R;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.adapterhelper.BaseAdapterHelper;
import com.telvolio.webapp.adapterhelper.QuickAdapter;
import com.telvolio.webapp.api.ServerAPI;
import com.telvolio.webapp.manage.LoginManage;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.modes.MenuItem2;
import com.telvolio.webapp.modes.Menus2;
import com.telvolio.webapp.utils.GsonUtils;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.Utils;
import com.telvolio.webapp.views.CircleImageView;

import de.greenrobot.event.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MenuLeftFragment extends BaseFragment {
    private static final String TAG = "menuleftfragment";
    /**
     * Root view from onCreateView; initView, initTopImage and the ad callback find child views
     * through it.
     */
    private View view;
    private ListView listView;

    /**
     * Kept across view recreation, so loadProperties reuses the existing adapter and its items
     * instead of building a new one.
     */
    protected QuickAdapter<MenuItem2> adapter;
    private LoginManage loginManage;

    private TextView mTextViewAbout;
    private TextView mTextViewClearCache;

    @Override
    protected void initTitle() {
        super.initTitle();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View view) {
    }

    @Override
    protected void initView() {
        // The adapter's convert also colors the About and Clear Cache labels, which are looked up
        // just after the list is filled.
        initTopImage();
        loadProperties();
        LinearLayout mLlAbout = view.findViewById(R.id.mLlAbout);
        LinearLayout mLlClearCache = view.findViewById(R.id.mLlClearCache);
        // When the flag is off the row is hidden but still gets its click listener below.
        boolean is_left_clear_cache = getResources().getBoolean(R.bool.is_left_clear_cache);
        if (!is_left_clear_cache) {
            mLlClearCache.setVisibility(View.GONE);
        }
        mTextViewAbout = view.findViewById(R.id.mTvAbout);
        mTextViewClearCache = view.findViewById(R.id.mTvClearCache);
        mLlAbout.setOnClickListener(this);
        mLlClearCache.setOnClickListener(this);
        boolean is_left_adve = getResources().getBoolean(R.bool.is_left_adve);
        if (is_left_adve) {
            loadLeftAdInfo();
        }
    }

    private void loadLeftAdInfo() {
        ServerAPI serverAPI = MainApplication.getServerAPI();
        final Context mContext = getActivity();
        String api_adve = mContext.getResources().getString(R.string.api_adve);
        String appPackageName = Utils.getAppPackageName(mContext);
        String leftPosition = "sidead";
        // Asks the endpoint named by api_adve for the sidead slot of this app's package; the
        // answer arrives in the callback below.
        Call<AdveMode> call = serverAPI.getAdvInfo(api_adve, appPackageName, leftPosition);
        call.enqueue(new Callback<AdveMode>() {
            @Override
            public void onResponse(Call<AdveMode> call, Response<AdveMode> response) {
                AdveMode body = response.body();
                // A missing body, or any code other than "200", leaves the ad image as the layout
                // defines it; network failures are ignored too.
                if (body == null) {
                    return;
                }
                String code = body.getCode();
                if (code.equals("200")) {
                    Log.d(TAG, "onResponse: " + body.toString());
                    // The ad strip spans the full width and one eighth of the screen height, e.g.
                    // 240 pixels on a screen 1920 pixels high.
                    RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            Utils.screenHeight(MenuLeftFragment.this.context) / 8);
                    final ImageView mIvAdve = MenuLeftFragment.this.view.findViewById(R.id.mIvAdve);
                    mIvAdve.setVisibility(View.VISIBLE);
                    mIvAdve.setLayoutParams(relParams);
                    // Picture and target URL are captured as finals for the image load and the
                    // click handler below.
                    final String ad_pic = body.getDatas().getAd_pic();
                    final String targetUrl = body.getDatas().getAd_url();
                    try {
                        // An exception thrown by the Glide call is printed, and the image view
                        // stays visible without a picture.
                        Glide.with(mContext).load(ad_pic).into(mIvAdve);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Tapping the ad opens its target URL in WebActivity under the extra key url.
                    mIvAdve.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, WebActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", targetUrl);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                }
            }
            @Override
            public void onFailure(Call<AdveMode> call, Throwable t) {
            }
        });
    }

    private MainActivity mMainActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means this fragment can only be attached to MainActivity; the browser,
        // close-menu and quit actions call into it.
        mMainActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_left_menu, container, false);
        boolean is_left_menu_zoom = getResources().getBoolean(R.bool.is_left_menu_zoom);
        boolean is_left_menu_move = getResources().getBoolean(R.bool.is_left_menu_move);
        // The background is set here only when the menu neither zooms nor moves. The array holds a
        // color string first and a mipmap name second: an empty color picks the image, otherwise
        // the color is parsed, so "#000000" paints black.
        if (!is_left_menu_zoom && !is_left_menu_move) {
            String[] main_backgroud = getResources().getStringArray(R.array.main_backgroud);
            if (TextUtils.isEmpty(main_backgroud[0])) {
                view.setBackgroundResource(ResourcesUtil.getMipmapId(getActivity(), main_backgroud[1]));
            } else {
                view.setBackgroundColor(Color.parseColor(main_backgroud[0]));
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initView runs before the super call, so BaseFragment's context field is still unset
        // during it; the code it runs directly uses getActivity() or getContext(), while later
        // callbacks read context.
        initView();
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * 加载并初始化本地json中的属性值
     */
    private void loadProperties() {
        String json = Utils.readJsonFileFromAsset(getContext(), "left_menu.json");
        // A missing or empty asset is treated as fatal: the exception propagates out of
        // onActivityCreated.
        if (TextUtils.isEmpty(json)) {
            throw new JsonParseException("left json exception");
        }
        Menus2 menus2 = GsonUtils.jsonToBean(json, Menus2.class);
        // One color applies to every row and to the About and Clear Cache labels, with white when
        // it is empty; it is read once and captured by convert.
        final String textNormalColor = menus2.getTextNormalColor();


        listView = getView().findViewById(R.id.listView);
        if (adapter == null) {
            adapter = new QuickAdapter<MenuItem2>(getActivity(), R.layout.left_item) {
                @Override
                protected void convert(BaseAdapterHelper helper, MenuItem2 item) {
                    helper.setText(R.id.text, item.getName());
                    TextView name = helper.getView(R.id.text);
                    View divider = helper.getView(R.id.ivDivider);
                    ImageView ivMoreIndicator = helper.getView(R.id.ivMoreIndicator);
                    String rightIcon = item.getRightIcon();
                    // Right icon, divider and font size are optional per item; an empty value
                    // hides the element or leaves the size unchanged.
                    if (TextUtils.isEmpty(rightIcon)) {
                        ivMoreIndicator.setVisibility(View.INVISIBLE);
                    } else {
                        ivMoreIndicator.setVisibility(View.VISIBLE);
                        ivMoreIndicator.setImageResource(ResourcesUtil.getMipmapId(MenuLeftFragment.this.getContext(), rightIcon));
                    }
                    String dividerParams = item.getDivider();
                    if (TextUtils.isEmpty(dividerParams)) {
                        divider.setVisibility(View.GONE);
                    } else {
                        divider.setVisibility(View.VISIBLE);
                        int dividerColor;
                        try {
                            dividerColor = Color.parseColor(dividerParams);
                        } catch (Exception e) {
                            // A divider color that fails to parse becomes 0, which is fully
                            // transparent, and binding carries on.
                            dividerColor = 0;
                            e.printStackTrace();
                        }
                        divider.setBackgroundColor(dividerColor);
                    }
                    //字体大小设置
                    String textSize = item.getTextSize();
                    if (!TextUtils.isEmpty(textSize)) {
                        // Sizes are taken as scaled pixels, so "16" gives 16sp; a value that is
                        // not a number throws NumberFormatException here.
                        name.setTextSize(Float.parseFloat(textSize));
                    }

                    //字体位置设置
                    String textLocation = item.getTextLocation();
                    // Values other than "right" or "center" align left, so a recycled row never
                    // keeps the previous item's gravity.
                    if (TextUtils.isEmpty(textLocation)) {
                        name.setGravity(Gravity.LEFT);
                    } else {
                        switch (textLocation) {
                            case "right":
                                name.setGravity(Gravity.RIGHT);
                                break;
                            case "center":
                                name.setGravity(Gravity.CENTER);
                                break;
                            default:
                                name.setGravity(Gravity.LEFT);
                                break;
                        }
                    }
                    //如果没有单独设置
                    if (TextUtils.isEmpty(textNormalColor)) {
                        name.setTextColor(Color.WHITE);
                        mTextViewAbout.setTextColor(Color.WHITE);
                        mTextViewClearCache.setTextColor(Color.WHITE);
                    } else {
                        name.setTextColor(Color.parseColor(textNormalColor));
                        mTextViewAbout.setTextColor(Color.parseColor(textNormalColor));
                        mTextViewClearCache.setTextColor(Color.parseColor(textNormalColor));
                    }
                    // Style 1 shows the icon loaded by name and style 3 hides it. Other styles
                    // keep whatever a recycled row had.
                    if (item.getStyle() == 1) {
                        // Style 1 resolves the normal icon by name through ResourcesUtil and shows
                        // it.
                        Drawable drawable = ContextCompat.getDrawable(context, ResourcesUtil.getMipmapId(context, item.getIconNormal()));
                        ImageView typeIcon = helper.getView(R.id.ivLeftMenuIcon);
                        typeIcon.setImageDrawable(drawable);
                        typeIcon.setVisibility(View.VISIBLE);
                    }
                    if (item.getStyle() == 3) {
                        ImageView typeIcon = helper.getView(R.id.ivLeftMenuIcon);
                        typeIcon.setVisibility(View.GONE);
                    }
                }
            };
        }
        // A reused adapter already holds the items, so they are added only once.
        if (adapter.getCount() == 0) adapter.addAll(menus2.getItems());
        // The adapter is attached to the ListView found on each call, since the view can be
        // recreated while the adapter is kept.
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                MenuItem2 item = adapter.getItem(position);
                // Flags 0 to 8 map to fixed actions. Forward, back and reload also call
                // closeLeftMenu, while share, scan and clear cache do not. Any other flag treats
                // the item as a link and posts its URL string, or does nothing when the URL is
                // empty.
                switch (item.getFunctionFlag()) {
                    case 0:
                        EventBus.getDefault().post("share");
                        break;
                    case 1:
                        EventBus.getDefault().post("qrzxing");
                        break;
                    case 2:
                        Intent intent = new Intent(context, AboutActivity.class);
                        startActivity(intent);
                        break;
                    case 3:
                        EventBus.getDefault().post("clearCache");
                        break;
                    case 4:
                        mMainActivity.openBrowser();
                        break;
                    case 5:
                        EventBus.getDefault().post("goForward");
                        mMainActivity.closeLeftMenu();
                        break;
                    case 6:
                        EventBus.getDefault().post("goBack");
                        mMainActivity.closeLeftMenu();
                        break;
                    case 7:
                        EventBus.getDefault().post("reload");
                        mMainActivity.closeLeftMenu();
                        break;
                    case 8:
                        mMainActivity.quit();
                        break;
                    default:
                        if (TextUtils.isEmpty(item.getUrl())) {
                            return;
                        }
                        EventBus.getDefault().post(item.getUrl());
                        break;
                }
            }
        });
    }


    //每个侧滑menu的点击监听
    @Override
    public void onClick(View v) {
        // The base onClick does nothing; the switch routes the About and Clear Cache rows, and
        // layout_icon or any other id is ignored.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.mLlAbout:
                Intent intent = new Intent(context, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.mLlClearCache:
                EventBus.getDefault().post("clearCache");
                break;
            case R.id.layout_icon:
                break;
            default:
                break;
        }
    }

    /**
     * 设置左边的headview
     */
    private void initTopImage() {
        // With the header turned off the whole icon layout is hidden; otherwise a second flag
        // chooses whether the CircleImageView draws round.
        boolean is_left_menu_top_image = getResources().getBoolean(R.bool.is_left_menu_top_image);
        LinearLayout layout_icon = view.findViewById(R.id.layout_icon);
        CircleImageView imageView = view.findViewById(R.id.imageView2);
        if (!is_left_menu_top_image) {
            layout_icon.setVisibility(View.GONE);
        } else {
            boolean is_left_menu_top_image_circle = getResources().getBoolean(R.bool.is_left_menu_top_image_circle);
            imageView.setCircleImageView(is_left_menu_top_image_circle);
        }
    }

    /**
     * The interface callbacks have empty bodies here, so calls from the browser side have no
     * effect on this menu.
     */
    @Override
    public void controlBottomTabLayout(String params) {
    }

    @Override
    public void controlLeftMenuLayout(String params) {
    }

    @Override
    public void controlNavigatorLayout(String params) {
    }

    @Override
    public void getLocationResult(String responseData) {
    }

    @Override
    public void onAwakeOtherBrowser(String webviewName) {
    }

    @Override
    public void onCreenOrientation(String params) {
    }

}
