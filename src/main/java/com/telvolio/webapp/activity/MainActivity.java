/*
 * Hosts the app's web pages inside bottom tabs, each tab a WebFragment, with an optional left
 * drawer menu and a tab bar that is built from assets/bottom.json or collapsed to a single hidden
 * tab loading MainUrl. initView must run first: it registers the local pay/push receiver and the
 * EventBus subscriber, reads the resource switches, sets the content view and only then looks up
 * the drawer and tab views. Results from payment and push broadcasts, QR scans, permission
 * requests and settings screens are passed back to the current tab's browser, mostly as
 * javascript: URLs naming a JS callback. getCurrentFragment, which finds the fragment by the
 * current tab tag, is the lookup almost every path shares. The update check starts only after both
 * the splash-dismissed and page-finished CheckUpdate events have arrived.
 */
package com.telvolio.webapp.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.PermissionChecker;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonParseException;
import com.telvolio.kcxtdzq.R;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.fragment.MenuLeftFragment;
import com.telvolio.webapp.fragment.OnTabReselectListener;
import com.telvolio.webapp.fragment.SplashFragment;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.manage.LoginManage;
import com.telvolio.webapp.manage.ScreenManager;
import com.telvolio.webapp.manage.ShareManage;
import com.telvolio.webapp.modes.CheckUpdate;
import com.telvolio.webapp.modes.InitDataMode;
import com.telvolio.webapp.modes.MenuItem2;
import com.telvolio.webapp.modes.Menus2;
import com.telvolio.webapp.presenter.PageDataPresenter;
import com.telvolio.webapp.utils.ApplicationGenerateUtils;
import com.telvolio.webapp.utils.GsonUtils;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.OverrideUrlUtils;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.SelectorUtils;
import com.telvolio.webapp.utils.SystemBarTintManager;
import com.telvolio.webapp.utils.UpDateControl;
import com.telvolio.webapp.utils.Utils;
import com.telvolio.webapp.views.ActionMenuPopuWindow;
import com.telvolio.webapp.views.MainView;
import com.telvolio.webapp.views.MyDrawerLayout;
import com.telvolio.webapp.views.MyFragmentTabHost;
import com.nineoldandroids.view.ViewHelper;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

/**
 * 这是app的主界面，包含侧边栏滑动菜单，标题栏，底部tabs等，利用接口来控制更新MainActivity的一些元素
 */
public class MainActivity extends BaseActivity implements MainView, TabHost.OnTabChangeListener, IWeiboHandler.Response {

	/**
	 * 广播的action，支付和推送回调需要用到
	 */
	public static final String JPUSH_ACTION = "com.telvolio.webapp.activity.MainActivity.PUSH";
	/**
	 * payPushBroadcast is registered through LocalBroadcastManager for exactly these two actions,
	 * so senders must use the same manager and these strings.
	 */
	public static final String PAY_ACTION = "com.telvolio.webapp.activity.MainActivity.PAY";
	/**
	 * Set to true by the first back press in doubleClick and cleared 2000 ms later; a second press
	 * inside that window opens the quit dialog.
	 */
	private boolean mIsExit;
	/**
	 * Built lazily by quit and then reused; onConfigurationChanged resizes it while it shows, and
	 * onDestroy dismisses it and drops the reference.
	 */
	private CustomDialog customDialog;//自定义Dialog

	/**是否显示底部菜单栏*/
	private boolean isBottomMenu;

	/**
	 * Parsed bottom.json; it stays null when isBottomMenu is false, and that null is what makes
	 * the update paths fall back to MainUrl.
	 */
	private Menus2 mBottomDatas;

	/**更新操作的*/
	private UpDateControl upDateControl;

	/**
	 * 是否使用左侧划出来的菜单栏
	 */
	private boolean isLeftMenu;

	/**
	 * Assigned only in onActivityResult, just before a result is forwarded to the tab's fragment.
	 */
	private WebFragment currentFragment;

	/**
	 * Item count from bottom.json, handed to ActionMenuPopuWindow; it stays 0 when there is no
	 * bottom menu.
	 */
	private int bottomSize;

	/**左侧菜单动画背景渐变的颜色数组*/
	private String[] mBackgroudRes;
	private MyDrawerLayout mDrawerLayout;
	private MyFragmentTabHost mTabHost;
	/**
	 * Replaced by a new window on every popupMenu call.
	 */
	private ActionMenuPopuWindow popuWindow;

	/**
	 * Static, so other classes can set the JS function name before a payment; onPayCallback nulls
	 * it after one use, so a second pay broadcast without a new name calls nothing.
	 */
	public static String jsCallbackMethod;

	//支付及推送广播
	private PayPushBroadcast payPushBroadcast = new PayPushBroadcast();


	/**
	 * Both branches cast the current tab fragment to WebFragment, so the receiver expects a tab to
	 * be selected when a broadcast arrives.
	 */
	class PayPushBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (PAY_ACTION.equals(intent.getAction())) {
				String code = intent.getStringExtra("code");
				L.d("pay code " + code);
				// Concatenating with "" turns a missing code extra into the text "null" rather
				// than a null argument.
				onPayCallback("" + code,((WebFragment) getCurrentFragment()).getBrowser());
			} else if (JPUSH_ACTION.equals(intent.getAction())) {
				final Browser browser = ((WebFragment) getCurrentFragment()).getBrowser();
				final String callback = intent.getStringExtra("callback");
				// Defaults to 0 when the push intent carries no code extra.
				final int code = intent.getIntExtra("code", 0);
				// loadUrl is queued on the browser's UI thread; for example callback "onPush" with
				// code 3 becomes javascript:onPush('3').
				browser.post(new Runnable() {
					@Override
					public void run() {
						String jsCod = "javascript:" + callback + "('" + code + "')";
						browser.loadUrl(jsCod);
					}
				});
			}
		}
	}

	/**
	 * Set by a CheckUpdate event with dialogOrPage 0; paired with ifPageFinished as a gate that
	 * opens only when both flags are true.
	 */
	private boolean ifSplashDismiss = false;
	/**
	 * Set by dialogOrPage 1; neither flag is ever reset, so once both are true every later
	 * CheckUpdate event runs the update check again.
	 */
	private boolean ifPageFinished = false;

	@Override
	public void initView() {
		//获取app签名,通过日志打印出来
		try {
			// Logs the signing certificate digest in lower case, and only when the digest is
			// non-empty; a missing package is just printed.
			PackageInfo pm = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES);
			String signatureDigest = ApplicationGenerateUtils.getSignatureDigest(pm);
			if (!TextUtils.isEmpty(signatureDigest)) {
				L.e(signatureDigest.toLowerCase());
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		//注册广播
		final IntentFilter filter = new IntentFilter();
		filter.addAction(PAY_ACTION);
		filter.addAction(JPUSH_ACTION);
		// Registered here and unregistered in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(payPushBroadcast, filter);

		//显示启动页
		new SplashFragment().show(getFragmentManager(), "splashFragment");

		// The presenter receives this activity as its MainView.
		PageDataPresenter mPresenter = new PageDataPresenter(this);
		mPresenter.initPageData(mcontext);

		//是否推送消息
		boolean isPushMessage = getResources().getBoolean(R.bool.is_push_message);
		// Push initialisation is controlled by the is_push_message bool resource.
		if (isPushMessage) {
			JPushInterface.setDebugMode(true);
			JPushInterface.init(this);
		}
		//注册订阅者
		EventBus.getDefault().register(this);

		// Has to come before initLeftMenu and initBottom, which read isLeftMenu and isBottomMenu;
		// the requestWindowFeature call below also has to come before setContentView, which
		// Android enforces with an exception.
		initConfig();
		//判断是否透明状态，全屏显示
		if (Utils.isAlpha(getResources().getString(R.string.NavBarAlpha))) {
			// 隐藏标题栏
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// 隐藏状态栏
			// 定义全屏参数
			int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
			// 获得当前窗体对象
			Window win = getWindow();
			// 设置当前窗体为全屏显示
			win.setFlags(flag, flag);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// On Lollipop and later the layout extends under the status bar, which is coloured
			// from stateBarColor.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.stateBarColor));
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//透明状态栏
			setTranslucentStatus(true);
			// On KitKat the status bar is made translucent and a tint view supplies the colour
			// instead.
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			// 激活状态栏
			tintManager.setStatusBarTintEnabled(true);
			// 激活导航栏
			tintManager.setNavigationBarTintEnabled(true);
			// 设置一个颜色给系统栏
			tintManager.setTintColor(ContextCompat.getColor(this, R.color.stateBarColor));
		}

		// alpha is an inherited field; when Utils.isAlpha accepts it the full-screen layout
		// variant is used, and the views looked up below must exist in both layouts.
		if (Utils.isAlpha(alpha)) {
			setContentView(R.layout.activity_main_fixup_full);
		} else {
			setContentView(R.layout.activity_main_fixup);
		}
		//版权按钮
		initCopyright();
		//初始化左侧菜单栏
		initLeftMenu();
		//初始化底部菜单栏，tab键
		initBottom();

		// Created last; onEventMainThread and the permission callbacks call checkUpDate on it, so
		// they depend on initView having finished.
		upDateControl = new UpDateControl(mcontext);
	}

	/**
	 * 初始化程序配置 开关!!!
	 */
	private void initConfig() {
		// Both switches come from bool resources and are read once, never changed afterwards.
		isLeftMenu = getResources().getBoolean(R.bool.is_left_menu);
		isBottomMenu = getResources().getBoolean(R.bool.is_bottom_menu);
	}

	private void initCopyright() {
		boolean isCopyrightButton = getResources().getBoolean(R.bool.is_copyrightBtn);
		// When alpha is accepted it is passed through Integer.parseInt as the background alpha, so
		// it must then be a whole-number string.
		if (isCopyrightButton) {
			TextView copyrightTxv = findViewById(R.id.copyright);
			if (Utils.isAlpha(alpha)) {
				copyrightTxv.getBackground().setAlpha(Integer.parseInt(alpha));
			}
			copyrightTxv.setVisibility(View.VISIBLE);
			String title = getResources().getString(R.string.copyrightTitle);
			copyrightTxv.setText(title);
			copyrightTxv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String url = getResources().getString(R.string.copyrightUrl);
					((WebFragment) getCurrentFragment()).getBrowser().loadUrl(url);
				}
			});
		}
	}

	/**
	 * 初始化侧边滑动菜单栏
	 */
	private void initLeftMenu() {
		// The scrim is transparent, and is_swipe equal to "2" allows dragging the drawer; any
		// other value keeps it closed against swipes.
		mDrawerLayout = findViewById(R.id.id_drawerLayout);
		//左侧边栏出现时，不展示颜色层，设置侧边栏是否可以拖拽滑动
		mDrawerLayout.setScrimColor(Color.TRANSPARENT);
		if (getResources().getString(R.string.is_swipe).equals("2")) {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		} else {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		// The menu fragment is added only when the left menu is on; drawer animation is installed
		// only when the zoom or move style is also on.
		if (isLeftMenu) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.left_menu_content, new MenuLeftFragment())
					.commit();
			//左侧菜单是否左滑加缩放或是左滑加平移
			if (getResources().getBoolean(R.bool.is_left_menu_zoom) || getResources().getBoolean(R.bool.is_left_menu_move)) {
				mBackgroudRes = getResources()
						.getStringArray(R.array.main_backgroud);
				// Entry 0 is a colour string; when it is empty, entry 1 must name a mipmap
				// resource, so the array needs at least two entries in that case.
				if (TextUtils.isEmpty(mBackgroudRes[0])) {
					mDrawerLayout.setBackgroundResource(ResourcesUtil.getMipmapId(this,mBackgroudRes[1]));
				} else {
					mDrawerLayout.setBackgroundColor(Color.parseColor(mBackgroudRes[0]));
				}
				if (getResources().getString(R.string.is_swipe).equals("2")) {
					mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				} else {
					mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				}
				// Without this listener the drawer opens with no scaling, translation or fade of
				// the content.
				initEvents();
			}
		}
	}

	private void initEvents() {
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {
				//newState 指 拖动状态
				L.d("newState:" + newState);
			}

			@Override
			public void onDrawerSlide(final View view,final float slideOffset) {
				// Child 0 of the drawer layout is treated as the main content; the view argument
				// is the drawer panel being dragged.
				View mContent = mDrawerLayout.getChildAt(0);
				// scale runs from 1 when closed to 0 when fully open, so rightScale shrinks the
				// content from 1.0 to 0.8; at slideOffset 0.5 the content scale is 0.9, the menu
				// scale 0.85 and its alpha 0.8, and the content shifts by half the menu width.
				float scale = 1 - slideOffset;//默认值为1
				//slideOffset 范围0~1
				final float rightScale = 0.8f + scale * 0.2f;
				// Zoom mode acts only on the panel tagged "LEFT" and switches the browser to a
				// software layer while sliding; onDrawerClosed restores LAYER_TYPE_NONE.
				if (getResources().getBoolean(R.bool.is_left_menu_zoom)) {
					//划出的View
					if (view.getTag().equals("LEFT")) {
						((WebFragment) getCurrentFragment()).setBrowserLayerType(View.LAYER_TYPE_SOFTWARE);
						float leftScale = 1 - 0.3f * scale;//最小值为0.7
						ViewHelper.setScaleX(view, leftScale);
						ViewHelper.setScaleY(view, leftScale);
						ViewHelper.setScaleX(mContent, rightScale);
						ViewHelper.setScaleY(mContent, rightScale);
						float right = 0.6f + 0.4f * (1 - scale);
						ViewHelper.setAlpha(view, right);//从60%到100%变化
						ViewHelper.setTranslationX(mContent, view.getMeasuredWidth() * (1 - scale));
						// A pivot at the left edge and vertical centre makes the content shrink
						// toward its left side while it moves right.
						ViewHelper.setPivotX(mContent, 0);
						ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
						mContent.postInvalidate();
					}
				} else if (getResources().getBoolean(R.bool.is_left_menu_move)) {
					View mMenu = mDrawerLayout.getChildAt(1);
					Log.d("tag",
							"slideOffset:" + slideOffset + ",scale:" + scale
									+ ",rightScale:" + rightScale
					);
					// Move mode only fades the menu and slides the content; nothing is scaled.
					float right = 0.6f + 0.4f * (1 - scale);
					ViewHelper.setAlpha(view, right);//侧边栏透明度从60%到100%变化
					//右边主内容区的动画平移变化
					ViewHelper.setTranslationX(mContent, view.getMeasuredWidth() * (1 - scale));
					ViewHelper.setPivotX(mContent, 0);
					ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
					mContent.invalidate();
				}
			}

			@Override
			public void onDrawerClosed(View view) {
				// Closing restores the browser layer type in both animation modes.
				L.d("closed");
				((WebFragment) getCurrentFragment()).setBrowserLayerType(View.LAYER_TYPE_NONE);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
			}
		});
	}

	/**
	 * 初始化底部tabs
	 */
	private void initBottom() {
		// setup binds tab content to the realtabcontent container; addTab relies on it having run.
		mTabHost = findViewById(android.R.id.tabhost);
		mTabHost.setOnTabChangedListener(this);
		//实例化
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		//android 版本大于2.3时，去掉tab之间的分隔线
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
		}
		//是否展示,为真时，需要读取bottom.json以及json里面的数据到app，为假时当作一个独立界面来处理
		if (isBottomMenu) {
			//读取assets文件夹下bottom.json底部tabs数据
			loadProperties();
		} else {
			// Single-tab mode: one tab "tab0" loading MainUrl with an empty title, marked as its
			// first load.
			final Bundle bundle = new Bundle();
			bundle.putBoolean("isFirstLoad", true);//true为初次加载
			bundle.putString("titleText", "");//标题
			bundle.putString("url", getResources().getString(R.string.MainUrl));//url
			//实例化一个TabSpec，设置tab的名称和视图
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec("tab0");
			//LayoutInflater亦称作布局装载器，
			// 主要是将xml对应的文件转成相应的View或者ViewGroup,然后控制界面
			// 因此此处是加载tab的布局文件并赋值给tapSpec
			View tabView = LayoutInflater.from(MainActivity.this).inflate(R.layout.tab_indicator, null);
			tabSpec.setIndicator(tabView);
			// The factory returns an empty placeholder view; the page itself is the WebFragment
			// shown in realtabcontent.
			tabSpec.setContent(new TabHost.TabContentFactory() {
				@Override
				public View createTabContent(String tag) {
					return new View(MainActivity.this);
				}
			});
			//绑定框架layout的id
			mTabHost.addTab(tabSpec, WebFragment.class, bundle);
		}
		// Runs after all tabs are added; the default index comes from bottom.json, otherwise 0.
		if (mBottomDatas != null) {
			//设置默认选中的tabs
			mTabHost.setCurrentTab(mBottomDatas.getDefIndex());
		} else {
			mTabHost.setCurrentTab(0);
		}
		// With no bottom menu the single tab still hosts the page but its bar is hidden.
		if (!isBottomMenu) mTabHost.setVisibility(View.GONE);
	}

	/**
	 * 读取assets文件夹下bottom.json底部tabs数据
	 */
	private void loadProperties() {
		// Only initBottom calls this, and only when isBottomMenu is true, so the isBottomMenu
		// checks inside always pass and isFirstLoad below reduces to index == defIndex.
		boolean isSameStyle = false;
		String bottomJsonStr = Utils.readJsonFileFromAsset(this, "bottom.json");
		if (TextUtils.isEmpty(bottomJsonStr)) {
			// The unchecked exception is not caught here, so an empty or missing bottom.json ends
			// initView with an exception.
			throw new JsonParseException("json 解析异常");
		}
		mBottomDatas = GsonUtils.jsonToBean(bottomJsonStr, Menus2.class);
		//设置底部menu的高度
		if (!TextUtils.isEmpty(mBottomDatas.getViewHeight())) {
			//framelayout最原始的布局就是存放单个组件，亦此因，在各组件之间并没有位置属性
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					Utils.dip2px(this, Integer.parseInt(mBottomDatas.getViewHeight()))
			);
			// viewHeight is a whole number of dp, converted to pixels for the tab bar height.
			mTabHost.setLayoutParams(layoutParams);
		}
		//判断当前底部按钮的style是否一致！
		if (isBottomMenu) {
			// isSameStyle is true when every item is style 3 (text only) or every item is style 2
			// (icon only); for styles 3,3,3 the text count 3 equals the size 3, while 3,3,1 gives
			// false, and an empty list also gives true.
			int textOnlyCount = 0, iconOnlyCount = 0;
			for (MenuItem2 item : mBottomDatas.getItems()) {
				//style为3的个数
				if (item.getStyle() == 3) {
					textOnlyCount++;
				}
				//style为2的个数
				if (item.getStyle() == 2) {
					iconOnlyCount++;
				}
			}
			if (textOnlyCount == mBottomDatas.getItems().size() || iconOnlyCount == mBottomDatas.getItems().size()) {
				isSameStyle = true;
			}
			bottomSize = mBottomDatas.getItems().size();
		}

		// Tags run "tab0", "tab1", and so on, and mItemIndex also picks the matching tab widget
		// child for the touch listener.
		int mItemIndex = 0;
		for (MenuItem2 item : mBottomDatas.getItems()) {
			//底部按当前index的个数
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec("tab" + mItemIndex);
			//布局自定义tab按钮
			View tabView = LayoutInflater.from(MainActivity.this).inflate(R.layout.tab_indicator, null);
			if (isBottomMenu) {
				//底部菜单栏的一般项目和点击时颜色
				int nColor = Color.parseColor(mBottomDatas.getItemNormalColor());
				int pColor = Color.parseColor(mBottomDatas.getItemPressColor());
				String textSize = mBottomDatas.getItemTextSize();
				// A state drawable paints the tab in the normal colour and in the press colour
				// while pressed.
				tabView.setBackgroundDrawable(SelectorUtils.generatorDrawableState(nColor, pColor));
				if (Utils.isAlpha(alpha)) {
					tabView.getBackground().setAlpha(Integer.parseInt(alpha));
				}
				//获取tab布局中的文字和图标

				TextView title = tabView.findViewById(R.id.tab_title);
				ImageView tabIcon = tabView.findViewById(R.id.ivTabIcon);

				if (!TextUtils.isEmpty(textSize)) {
					title.setTextSize(Integer.parseInt(textSize));
				}
				//style为1或3时设置文字
				if (item.getStyle() == 1 || item.getStyle() == 3) {
					// When every tab is text only the icon is hidden and the title fills a
					// full-width 45 dp row.
					if (isSameStyle) {
						tabIcon.setVisibility(View.GONE);
						//layout_width = match_parent -1
						//layout_height = 45dip
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(this, 45)
						);
						title.setLayoutParams(layoutParams);
					}
					//底部菜单栏的一般文字和点击时文字颜色
					String tNColor = mBottomDatas.getTextNormalColor();
					String tPColor = mBottomDatas.getTextPressColor();
					title.setTextColor(SelectorUtils.createColorStateList(Color.parseColor(tNColor), Color.parseColor(tPColor)));
					title.setText(item.getName());
				}
				//style为1或2时设置图标
				if (item.getStyle() == 1 || item.getStyle() == 2) {
					tabIcon.setImageDrawable(
							SelectorUtils.generatorDrawableState(this, item.getIconNormal(), item.getIconPress())
					);
					// Style 2 hides the title and gives the icon the full-width 45 dp row whether
					// or not all styles match.
					if (item.getStyle() == 2) {
						title.setVisibility(View.GONE);
					}
					if (item.getStyle() == 2) {
						//layout_width = match_parent -1
						//layout_height = 45dip
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(this, 45)
						);
						tabIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						tabIcon.setLayoutParams(layoutParams);
					}
				}
			}
			//指定一个view用作所有tab的标签内容，因为这里每个 tab的内容是外部的frameLayout
			tabSpec.setIndicator(tabView);
			//同理，为tabSepc setContent视图，content一般指内容视图
			tabSpec.setContent(new TabHost.TabContentFactory() {
				@Override
				public View createTabContent(String tag) {
					return new View(MainActivity.this);
				}
			});
			final Bundle bundle = new Bundle();
			// Only the default tab starts with isFirstLoad true.
			bundle.putBoolean("isFirstLoad", mItemIndex == mBottomDatas.getDefIndex() ? true : !isBottomMenu);
			bundle.putString("titleText", item.getTitle());
			bundle.putString("url", item.getUrl());
			mTabHost.addTab(tabSpec, WebFragment.class, bundle);
			// The widget child for this index exists only after addTab, so the listener is
			// attached after it.
			mTabHost.getTabWidget().getChildAt(mItemIndex).setOnTouchListener(new OnTouchListener(mItemIndex, item));
			mItemIndex++;
		}
	}

	/**
	 * 底部菜单栏的监听动作 index是底部按钮的index
	 */
	private class OnTouchListener implements View.OnTouchListener {

		private int index;
		private MenuItem2 item;

		private OnTouchListener(int index, MenuItem2 item) {
			this.index = index;
			this.item = item;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			// Function buttons act only on ACTION_DOWN, when the item has no URL but has a
			// btnFunction; returning true consumes the touch, so the tab is not selected.
			if ((action == MotionEvent.ACTION_DOWN)
					&& TextUtils.isEmpty(item.getUrl())
					&& !TextUtils.isEmpty(item.getBtnFunction())
					) {
				switch (item.getBtnFunction()) {
					//分享
					case "0":
						EventBus.getDefault().post("share");
						break;
					//扫一扫
					case "1":
						EventBus.getDefault().post("qrzxing");

						break;
					//关于
					case "2":
						Intent toAbout = new Intent(MainActivity.this, AboutActivity.class);
						startActivity(toAbout);
						break;
					//清除缓存
					case "3":
						EventBus.getDefault().post("clearCache");
						break;
					//浏览器
					case "4":
						openBrowser();
						break;
					//下一页
					case "5":
						EventBus.getDefault().post("goForward");
						break;
					//返回
					case "6":
						EventBus.getDefault().post("goBack");
						break;
					//刷新
					case "7":
						EventBus.getDefault().post("reload");
						break;
					//退出
					case "8":
						quit();
						break;
					//侧边菜单
					case "9":
						openLeftMenu();
						break;
					//弹出多项窗口
					case "10":
						// Code "10" opens a popup only when the item has a non-empty submenu.
						if (item.getBottomMenu() != null && item.getBottomMenu().size() > 0) {
							popupMenu(v, item);
						}
						break;
					default:
						break;
				}
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_DOWN && v.equals(mTabHost.getCurrentTabView())) {
				Fragment selectFragment = getCurrentFragment();
				if (selectFragment != null && selectFragment instanceof OnTabReselectListener) {
					OnTabReselectListener listener = (OnTabReselectListener) selectFragment;
					listener.onTabReselect();
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * 用外部浏览器打开当前页面
	 */
	public void openBrowser() {
		((WebFragment) getCurrentFragment()).onAwakeOtherBrowser("");
	}

	/**点击menu 后显示的操作栏控件是一个PopupWindow
	 */
	private void popupMenu(View view, MenuItem2 item) {
		// A new popup is built on every press; picking an entry loads its URL in the current tab
		// and dismisses the window, which is shown 5 px below the anchor.
		popuWindow = new ActionMenuPopuWindow(MainActivity.this, item.getBottomMenu(), bottomSize);
		popuWindow.onEventCallback(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				((WebFragment) getCurrentFragment()).getBrowser().loadUrl(item.getBottomMenu().get(position).getUrl());
				popuWindow.dismiss();
			}
		});
		if (popuWindow != null) {
			popuWindow.showAsDropDown(view, 0, 5);
		}

	}

	public Fragment getCurrentFragment() {
		// Finds the fragment the tab host added under the current tab tag; callers cast it to
		// WebFragment, which matches every tab added in this class.
		return getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
	}

	@Override
	public void initMainDatas(InitDataMode initDataMode) {
		L.d(initDataMode.toString());
	}

	//返回键
	@Override
	public void onBackPressed() {
		// With is_exit_dialog and exit_mode "0", a connected device goes back in browser history
		// when it can, and otherwise falls to doubleClick; any other mode goes straight to
		// doubleClick.
		Log.d("tag", "onBackPressed");
		boolean isDialog = getResources().getBoolean(R.bool.is_exit_dialog);
		if (isDialog) {
			String mode = getResources().getString(R.string.exit_mode);
			if (mode.equals("0")) {
				if (Utils.isNetworkAvailable(this) != 0) {
					if (((WebFragment) getCurrentFragment()).canGoback()) {
						((WebFragment) getCurrentFragment()).browser.goBack();
					} else {
						doubleClick();
					}
				} else {
					doubleClick();
				}
			} else {
				doubleClick();
			}
		} else {
			// Without the exit dialog, pressing back at the start of history or with no network
			// clears js_orientation, finishes all activities and ends the process without asking.
			if (Utils.isNetworkAvailable(this) != 0) {
				if (((WebFragment) getCurrentFragment()).canGoback()) {
					((WebFragment) getCurrentFragment()).browser.goBack();
				} else {
					SPUtils.remove(MainActivity.this, "js_orientation");

					ScreenManager.getScreenManager().finishAllActivity();
					System.exit(0);
				}
			} else {
				SPUtils.remove(MainActivity.this, "js_orientation");

				ScreenManager.getScreenManager().finishAllActivity();
				System.exit(0);
			}
		}
	}

	/**
	 * The first press also steps the browser back when possible; only a second press within 2000
	 * ms calls quit, which still asks for confirmation.
	 */
	private void doubleClick() {
		if (mIsExit) {
			quit();
		} else {
			if (((WebFragment) getCurrentFragment()).canGoback()) {
				((WebFragment) getCurrentFragment()).browser.goBack();
			}
			mIsExit = true;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mIsExit = false;
				}
			}, 2000);
		}
	}

	/**退出*/
	public void quit() {
		// Confirming clears the js_orientation preference, finishes every activity known to
		// ScreenManager and exits the process.
		if (customDialog == null) {
			customDialog = new CustomDialog(mcontext, "确定退出吗？", "取消", "确定", null,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							SPUtils.remove(MainActivity.this, "js_orientation");

							ScreenManager.getScreenManager().finishAllActivity();
							System.exit(0);
						}
					}
			);
		}
		customDialog.show();
	}

	@Override
	public void error(String msg, Object object) {
	}

	/**
	 * Hands the raw scan text to the browser's own codeResult handler.
	 */
	private void codeResult(final String result) {
		((WebFragment) getCurrentFragment()).getBrowser().codeResult(result);
	}

	/**
	 * 转义字符串，使其可以放进js单引号字符串参数里
	 */
	private static String escapeJsString(String value) {
		// Backslashes are escaped first so the ones added for quotes are not doubled again; it's
		// becomes it\'s, a\b becomes a\\b, and a newline becomes \n.
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a settings return that re-checked and found the permission granted stops here; for
		// example 1200 with storage still denied returns false and falls through to the fragment.
		if (onActivityResutlForPermission(requestCode)) {
			return;
		}

		// Request 1000 with data is a scan result: QRCODE_TYPE 1 uses codeResult; otherwise
		// controlQRCodeResult "0" calls the named JS callback with escaped text, and any other
		// value uses codeResult, after which QRCODE_TYPE goes back to 1.
		if (requestCode == 1000 && data != null) {
			final String jsCallback = data.getStringExtra("callback");
			final String content = data.getStringExtra("data");
			((WebFragment) getCurrentFragment()).getBrowser().post(new Runnable() {
				@Override
				public void run() {
					if (Constants.QRCODE_TYPE == 1) {
						codeResult(content);
					} else {
						if (Constants.controlQRCodeResult.equals("0")) {
							String jsCod = "javascript:" + jsCallback + "('" + escapeJsString(content) + "')";
							((WebFragment) getCurrentFragment()).getBrowser().loadUrl(jsCod);
						} else {
							codeResult(content);
						}
						Constants.QRCODE_TYPE = 1;
					}
				}
			});
			// Returning here keeps scan results away from the fragment and from the QQ and Weibo
			// handlers; request 1000 without data takes the else branch.
			return;
		} else {
			// Other results go to the current WebFragment first, then also to the QQ and Weibo
			// callbacks below.
			currentFragment = ((WebFragment) getCurrentFragment());
			if (currentFragment != null) {
				currentFragment.onActivityResult(requestCode, resultCode, data);
			}
		}

		//QQ
		Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {
			@Override
			public void onComplete(Object o) {

			}

			@Override
			public void onError(UiError uiError) {

			}

			@Override
			public void onCancel() {

			}
		});
		//WEIBO
		if ((LoginManage.mSsoHandler != null)) {
			LoginManage.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	//从设置页返回后检查权限
	public boolean onActivityResutlForPermission(final int requestCode) {
		// Returns true only when the permission is now granted for 1100, 1200, 1300 or 1400; 1001
		// always returns false even after posting isOkApk.
		boolean ret = false;
		switch (requestCode) {
			case 1001:
				// canRequestPackageInstalls exists only from API 26, so below that request 1001
				// does nothing here.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					if (getPackageManager().canRequestPackageInstalls()) {
						EventBus.getDefault().post("isOkApk");
					} else {
						Toast.makeText(this,"请到设置里面开启权限",Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 1100:
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
					((WebFragment) getCurrentFragment()).getBrowser()
							.post(new Runnable() {
								@Override
								public void run() {
									OverrideUrlUtils.qrcoderWithCallback(MainActivity.this);
								}
							});
					ret = true;
				}
				break;
			case 1200:
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

					String url = null;
					// The update URL is the first bottom item's URL (index 0, not defIndex) when a
					// bottom menu was loaded, otherwise MainUrl.
					if (isBottomMenu && mBottomDatas != null) {
						url = mBottomDatas.getItems().get(0).getUrl();
					} else {
						url = getResources().getString(R.string.MainUrl);
					}

					upDateControl.checkUpDate(url);
					ret = true;
				}
				break;
			case 1300:
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
						== PackageManager.PERMISSION_GRANTED) {
					// The JS callback name for location was stored on the browser before the
					// permission prompt and is passed on to getLocationResult.
					String jsMethod = ((WebFragment) getCurrentFragment()).getBrowser().callbackLocation;

					((WebFragment) getCurrentFragment()).getLocationResult(jsMethod);
					ret = true;
				}
				break;
			case 1400:
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
					// The value returned by Utils.getIMEI goes to the stored phone-state callback,
					// for example javascript:onPhone('value').
					final String phoneStateCallback = ((WebFragment) getCurrentFragment()).getBrowser().callbackPhoneState;

					((WebFragment) getCurrentFragment()).getBrowser().post(new Runnable() {
						@Override
						public void run() {
							String jsCod = "javascript:" + phoneStateCallback + "('" + Utils
									.getIMEI(
											MainActivity.this) + "')";
							((WebFragment) getCurrentFragment()).getBrowser().loadUrl(jsCod);
						}
					});

					ret = true;
				}

				break;
			default:
				break;

		}

		return ret;
	}

	@Override
	public void onTabChanged(String tabId) {
		// Switching tabs also calls onTabReselect on the newly selected fragment, so selection and
		// reselection share one hook.
		Fragment selectFragment = getCurrentFragment();
		if (selectFragment != null && selectFragment instanceof OnTabReselectListener) {
			OnTabReselectListener listener = (OnTabReselectListener) selectFragment;
			listener.onTabReselect();
		}
	}

	// 屏幕方向改变时
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		//newConfig.orientation获得当前屏幕状态是横向或者竖向
		//Configuration.ORIENTATION_PORTRAIT 表示竖向
		//Configuration.ORIENTATION_LANDSCAPE 表示横屏
		if (customDialog != null && customDialog.isShowing()) {
			// A showing exit dialog is resized before the base class handles the new
			// configuration.
			customDialog.resetSize();
		}
		super.onConfigurationChanged(newConfig);
	}


	@Override
	protected void onDestroy() {
		// Releases what initView set up: the EventBus subscription, the update control, the exit
		// dialog and the local receiver.
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (upDateControl != null) upDateControl.destory();
		if (customDialog != null) {
			customDialog.dismiss();
			customDialog = null;
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(payPushBroadcast);
	}

	//event bus 接收事件
	public void onEventMainThread(CheckUpdate checkUpdate) {
		// dialogOrPage 1 marks the page finished, 0 marks the splash dismissed, and other values
		// change neither flag; splash 0 followed by page 1 runs the check on the second event.
		if (checkUpdate.getDialogOrPage() == 1) ifPageFinished = true;
		if (checkUpdate.getDialogOrPage() == 0) ifSplashDismiss = true;
		if (ifSplashDismiss && ifPageFinished) {
			//开始更新
			String url = null;
			if (isBottomMenu && mBottomDatas != null) {
				url = mBottomDatas.getItems().get(0).getUrl();
			} else {
				url = getResources().getString(R.string.MainUrl);
			}
			upDateControl.checkUpDate(url);
			// The update check has already started; if storage is not granted, it is requested,
			// and a grant through 120 or a return with 1200 runs checkUpDate again.
			if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				// shouldShowRequestPermissionRationale is false both before the first request and
				// after "don't ask again", so this stored key tells the two apart; only the second
				// case sends the user to the settings page.
				String permissionKey = (String) SPUtils.get(this, "permission_storage_key","");
				//已请求过且不再提示时，引导用户去设置页开启
				if (!TextUtils.isEmpty(permissionKey) && !(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission
						.WRITE_EXTERNAL_STORAGE))) {
					new AlertDialog.Builder(this).setMessage("需要您开启存储权限!")
							.setNegativeButton("取消", null)
							.setPositiveButton(
									"去开启", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent intent = new Intent(android.provider.Settings
													.ACTION_APPLICATION_DETAILS_SETTINGS);
											Uri uri = Uri.fromParts("package", getPackageName(), null);
											intent.setData(uri);
											startActivityForResult(intent, 1200);
										}
									}
							).create().show();
				} else {
					// The key is written the first time the permission is requested, and the
					// result arrives in onRequestPermissionsResult as 120.
					if (TextUtils.isEmpty(permissionKey)) SPUtils.put(this, "permission_storage_key", "1");
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 120);
				}
			}
		}

	}

	/**
	 * 显示左侧菜单
	 */
	public void openLeftMenu() {
		// Does nothing unless the left menu is on; opening is queued on the drawer's UI thread.
		if (isLeftMenu) {
			mDrawerLayout.post(new Runnable() {
				@Override
				public void run() {
					mDrawerLayout.openDrawer(Gravity.LEFT);
				}
			});
		}
	}

	/**
	 * 隐藏左侧菜单
	 */
	public void closeLeftMenu() {
		// Closing is queued only when the left drawer is open at that moment.
		if (isLeftMenu) {
			if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
				mDrawerLayout.post(new Runnable() {
					@Override
					public void run() {
						mDrawerLayout.closeDrawers();
					}
				});
			}
		}
	}

	/**
	 * 控制底部tab布局
	 */
	@Override
	public void controlBottomTabLayout(final String flag) {
		// Posting runs the change on the UI thread; "0" hides the tab bar, any other non-empty
		// flag shows it, and a null or empty flag toggles it.
		mTabHost.post(new Runnable() {
			@Override
			public void run() {
				if (!TextUtils.isEmpty(flag)) {
					if (flag.equals("0")) {
						//底部隐藏
						mTabHost.setVisibility(View.GONE);
					} else {
						//底部展示
						mTabHost.setVisibility(View.VISIBLE);
					}
				} else {
					//如果参数为空，则翻转原显示状态（展示-》隐藏，隐藏-》展示）
					if (mTabHost.getVisibility() == View.GONE) mTabHost.setVisibility(View.VISIBLE);
					else mTabHost.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 调用webview的js方法
	 */
	private void onPayCallback(final String code, final WebView browser) {
		// jsCallbackMethod is read again inside the runnable and then cleared; with "payDone" and
		// code "0" the page runs javascript:payDone('0').
		if (!TextUtils.isEmpty(jsCallbackMethod)) {
			//有回调函数名
			browser.post(new Runnable() {
				@Override
				public void run() {
					final String jsCod = "javascript:" + jsCallbackMethod + "('" + code + "')";
					browser.loadUrl(jsCod);
					jsCallbackMethod = null;
				}
			});
		}
	}

	//微博分享回调
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Passes the intent to the Weibo share API, which reports back through onResponse.
		if (ShareManage.mIWeiboShareAPI != null) ShareManage.mIWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResponse) {
		// Error codes 0, 1 and 2 each show a short toast; any other code shows nothing.
		switch (baseResponse.errCode) {
			case 0:
				Toast.makeText(this, "成功", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(this, "取消", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(this, "失败", Toast.LENGTH_SHORT).show();
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 110 opens the QR scanner, 120 starts the update check, 130 returns location and 140
		// returns phone state, matching the settings-return codes 1100 to 1400; only
		// grantResults[0] is read.
		switch (requestCode) {
			case 110:
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					((WebFragment) getCurrentFragment()).getBrowser().post(new Runnable() {
						@Override
						public void run() {
							OverrideUrlUtils.qrcoderWithCallback(MainActivity.this);
						}
					});
				}
				break;
			case 120:
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					String url;
					if (isBottomMenu && mBottomDatas != null) {
						url = mBottomDatas.getItems().get(0).getUrl();
					} else {
						url = getResources().getString(R.string.MainUrl);
					}
					upDateControl.checkUpDate(url);
				}
				break;
			case 130:
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					String jsMethod = ((WebFragment) getCurrentFragment()).getBrowser().callbackLocation;
					((WebFragment) getCurrentFragment()).getLocationResult(jsMethod);
				}
				break;
			case 140:
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					final String phoneStateCallback = ((WebFragment) getCurrentFragment()).getBrowser().callbackPhoneState;

					((WebFragment) getCurrentFragment()).getBrowser().post(new Runnable() {
						@Override
						public void run() {
							String jsCod = "javascript:" + phoneStateCallback + "('" + Utils
									.getIMEI(
											MainActivity.this) + "')";
							((WebFragment) getCurrentFragment()).getBrowser().loadUrl(jsCod);
						}
					});
				}
				break;
			default:
				break;
		}
	}
}
