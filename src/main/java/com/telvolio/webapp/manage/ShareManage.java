/*
 * Holds one shared set of share settings and SDK handles, shows a bottom sheet of chosen targets,
 * and sends the stored content to QQ, QQ Zone, WeChat chat or moments, Weibo, or the clipboard.
 * Callers register SDKs through the add methods, store content with setShareContent, then call
 * show. Each tile in the sheet calls back into share, which dismisses the sheet and branches on
 * the target. The flag field chooses between link mode (0), which sends a web page with a
 * downloaded thumbnail, and local-image mode (any other value). QQ and Weibo outcomes are posted
 * as the strings shareSuccess or shareLose on the default EventBus.
 */
package com.telvolio.webapp.manage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.telvolio.kcxtdzq.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.modes.PlatformBean;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.utils.Utils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareManage {
    /**
     * Created once by getInstance and returned by every add method, so all settings live on this
     * single object.
     */
    private static ShareManage mInstance;
    private final Context mContext;
    private Tencent mTencent;
    private IWXAPI mIWXAPI;
    /**
     * Public and static, so the Weibo handle registered by addSinaPlatform is reachable without
     * the instance; share reads it on both the installed and not-installed paths.
     */
    public static IWeiboShareAPI mIWeiboShareAPI;

    private String title;
    private String content;
    private String imageUrl;
    private String targetUrl;
    /**
     * Zero means link mode; any other value means local-image mode, because every branch tests
     * only flag == 0 or flag != 0.
     */
    private int flag;
    BottomSheetDialog bottomSheetDialog;
    private static final String TAG = "shareManage";
    /**
     * Kept from addSinaPlatform for the AuthInfo built when the Weibo app is not installed; null
     * until then.
     */
    String SINA_APP_KEY ;

    private ShareManage(Context context) {
        mContext = context;
    }

    /**
     * The context from the first call is kept for the life of the process and later arguments are
     * ignored; since share casts it to Activity, and to MainActivity for COPY, the first caller
     * should pass that activity.
     */
    public static ShareManage getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new ShareManage(context);
        }
        return mInstance;
    }

    /**
     * @param title
     * @param content   分享内容
     * @param imageUrl  分享图片 本地路径或者图片链接 如果flag为0则不能为本地路径
     * @param targetUrl 分享的Url
     * @param flag      1 本地文件分享 ; 0 图片链接分享
     */
    public void setShareContent(String title, String content, String imageUrl, String targetUrl, int flag) {
        // An empty or null title falls back to the app name; the other values are stored as given
        // and stay until the next call, so share always uses the latest content.
        if (TextUtils.isEmpty(title))
            this.title = mContext.getResources().getString(R.string.app_name);
        else
            this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
        this.targetUrl = targetUrl;
        this.flag = flag;
    }

    /**
     * Builds one tile per argument in argument order; null and unlisted values are skipped, and a
     * repeated value gives a repeated tile. A new dialog is created on every call and kept in
     * bottomSheetDialog, which share later dismisses.
     */
    public void show(SHARE_MEDIA... shareMedias) {
        final List<PlatformBean> mSHAREMediaList = new ArrayList<>();
        for (SHARE_MEDIA shareMedia : shareMedias) {
            Log.d(TAG, "show: SHARE_MEDIA = " + shareMedia);
            if (null != shareMedia) {
                switch (shareMedia) {
                    case WEIXIN:
                        mSHAREMediaList.add(new PlatformBean(SHARE_MEDIA.WEIXIN, "发送给朋友", R.mipmap.share_wechat));
                        break;
                    case WEIXIN_CIRCLE:
                        mSHAREMediaList.add(new PlatformBean(SHARE_MEDIA.WEIXIN_CIRCLE, "微信朋友圈", R.mipmap.share_circle));
                        break;
                    case QQ:
                        mSHAREMediaList.add(new PlatformBean(SHARE_MEDIA.QQ, "QQ好友", R.mipmap.share_qq));
                        break;
                    case QZONE:
                        mSHAREMediaList.add(new PlatformBean(SHARE_MEDIA.QZONE, "QQ空间", R.mipmap.share_qzone));
                        break;
                    case SINA:
                        mSHAREMediaList.add(new PlatformBean(SHARE_MEDIA.SINA, "新浪微博", R.mipmap.share_sina));
                        break;
                    case COPY:
                        mSHAREMediaList.add(new PlatformBean(SHARE_MEDIA.COPY, "复制当前链接", R.mipmap.share_copy));
                        break;
                    default:
                        break;
                }
            }
        }
        bottomSheetDialog = new BottomSheetDialog(mContext);
        final View view = LayoutInflater.from(mContext).inflate(R.layout.bottom_sheet_dialog, null);
        bottomSheetDialog.setContentView(view);
        //取消按钮
        view.findViewById(R.id.mTvCancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
        RecyclerView mRecyclerView = view.findViewById(R.id.mRlv);
        // Four tiles per row, so six targets fill one full row and half of a second.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
        ShareRecyclerAdapter adapter = new ShareRecyclerAdapter(mContext, mSHAREMediaList, this);
        mRecyclerView.setAdapter(adapter);
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                // Forces the sheet fully open when shown, so every row is visible rather than only
                // the collapsed peek height.
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        if (bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        } else {
            bottomSheetDialog.show();
        }
    }


    public ShareManage addQQPlatform(String appId, String appSecret) {
        // This Tencent handle serves both the QQ and QZONE branches of share.
        mTencent = Tencent.createInstance(appId, mContext.getApplicationContext());
        return mInstance;
    }

    public ShareManage addQQQZonePlatform(String appId, String appSecret) {
        // Stores nothing; QZONE sharing relies on the handle created by addQQPlatform.
        return mInstance;
    }

    public ShareManage addWXPlatform(String appId, String appSecret) {
        // Creates and registers the handle that both WeChat branches of share send through.
        mIWXAPI = WXAPIFactory.createWXAPI(mContext, appId, true);
        mIWXAPI.registerApp(appId);
        return mInstance;
    }

    public ShareManage addSinaPlatform(String appKey) {
        SINA_APP_KEY = appKey;
        mIWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, appKey);
        mIWeiboShareAPI.registerApp();
        return mInstance;
    }

    /**
     * 判断能否打开该URL
     */
    public boolean isUrl(String imgUrl) {
        try {
            // Opens and at once closes a stream, so this does network I/O on the calling thread; a
            // malformed URL or any failure to connect gives false.
            new URL(imgUrl).openStream().close();
            return true; //的确是一个效的url地址
        } catch (Exception e) {
            return false; //并不是一个有效的url地址
        }
    }

    public void share(SHARE_MEDIA shareMedia) {
        // Needs show to have run first, since it dismisses the dialog show built; the QQ, QZONE
        // and Weibo sends also need the context to be an Activity.
        bottomSheetDialog.dismiss();
        switch (shareMedia) {
            case QQ:
                Utils.showToast(mContext, "QQ分享");
                Bundle params = new Bundle();
                // Any nonzero flag sends the image path under imageLocalUrl with no target link;
                // flag 0 sends a link share with an optional target URL and the image link.
                if (flag != 0) {
                    params.putInt("req_type", 5);
                    params.putString("imageLocalUrl", imageUrl);//分享的图片URL
                } else {
                    params.putInt("req_type", 1);
                    if (!TextUtils.isEmpty(targetUrl)) {
                        params.putString("targetUrl", targetUrl);//点击后的跳转URL
                    }
                    params.putString("imageUrl", imageUrl);//分享的图片URL
                }
                params.putString("title", title);//标题
                params.putString("summary", content);//摘要
                // BaseUiListener reports the outcome through a toast and an EventBus post.
                mTencent.shareToQQ((Activity) mContext, params, new BaseUiListener());

                break;
            case QZONE:
                Utils.showToast(mContext, "QQ空间分享");
                Bundle qZoneParams = new Bundle();
                if (flag != 0) {
                    qZoneParams.putInt("req_type", 5);
                    qZoneParams.putString("imageLocalUrl", imageUrl);//分享的图片URL
                } else {
                    // Unlike the QQ branch, title and summary are added only in link mode.
                    qZoneParams.putInt("req_type", 1);
                    qZoneParams.putString("title", title);//标题
                    qZoneParams.putString("summary", content);//摘要

                    if (!TextUtils.isEmpty(targetUrl)) {
                        qZoneParams.putString("targetUrl", targetUrl);//点击后的跳转URL
                    }

                    qZoneParams.putString("imageUrl", imageUrl);//分享的图片URL
                }
                // Set in both modes before the same shareToQQ call that the QQ branch uses.
                qZoneParams.putInt("cflag", 1);
                mTencent.shareToQQ((Activity) mContext, qZoneParams, new BaseUiListener());
                break;
            case WEIXIN:
                Utils.showToast(mContext, "微信分享");
                // Runs on a new thread because GetLocalOrNetBitmap may download the image.
                new Thread() {
                    @Override
                    public void run() {
                        Bitmap bitmap;
                        WXMediaMessage msg;
                        if (flag == 0) {
                            WXWebpageObject webpage = new WXWebpageObject();
                            webpage.webpageUrl = targetUrl;
                            msg = new WXMediaMessage(webpage);
                            msg.title = title;
                            msg.description = content;
                            bitmap = GetLocalOrNetBitmap(imageUrl);
                        } else {
                            // In local mode the full image is the message body and the thumbnail
                            // is derived from it below.
                            bitmap = Utils.convertToBitmap(imageUrl);
                            WXImageObject imageObject = new WXImageObject(bitmap);
                            msg = new WXMediaMessage();
                            msg.mediaObject = imageObject;
                        }
                        if (null != bitmap) {
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            Bitmap thumb;
                            if (flag == 0) {
                                thumb = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
                            } else {
                                // Local mode keeps the aspect ratio at a fifth of each side, so
                                // 1000x800 becomes 200x160; link mode squeezes to a fixed 120x120.
                                thumb = Bitmap.createScaledBitmap(bitmap, width / 5, height / 5, true);
                            }
                            // The thumbnail bytes go through bmpToByteArray, which aims for at
                            // most 32 KB.
                            msg.thumbData = bmpToByteArray(thumb);
                        }
                        // 构造一个Req
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // The current time in milliseconds serves as the request's transaction id.
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        req.message = msg;
                        // Chat scene; the WEIXIN_CIRCLE branch is identical except that it posts
                        // to the moments timeline.
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        mIWXAPI.sendReq(req);
                    }
                }.start();
                break;
            case WEIXIN_CIRCLE:
                Utils.showToast(mContext, "朋友圈分享");
                new Thread() {
                    @Override
                    public void run() {
                        Bitmap bitmap;
                        WXMediaMessage msg;
                        if (flag == 0) {
                            WXWebpageObject webpage = new WXWebpageObject();
                            webpage.webpageUrl = targetUrl;
                            msg = new WXMediaMessage(webpage);
                            msg.title = title;
                            msg.description = content;
                            bitmap = GetLocalOrNetBitmap(imageUrl);
                        } else {
                            bitmap = Utils.convertToBitmap(imageUrl);
                            WXImageObject imageObject = new WXImageObject(bitmap);
                            msg = new WXMediaMessage();
                            msg.mediaObject = imageObject;
                        }
                        if (null != bitmap) {
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            Bitmap thumb;
                            if (flag == 0) {
                                thumb = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
                            } else {
                                thumb = Bitmap.createScaledBitmap(bitmap, width / 5, height / 5, true);
                            }
                            msg.thumbData = bmpToByteArray(thumb);
                        }
                        // 构造一个Req
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        req.message = msg;
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        mIWXAPI.sendReq(req);
                    }
                }.start();
                break;
            case SINA:
                Utils.showToast(mContext, "微博分享");
                // Branches on whether the Weibo app is installed, since the two paths call
                // different sendRequest overloads.
                if (mIWeiboShareAPI.isWeiboAppInstalled()) {
                    //微博已安装
                    final WeiboMultiMessage multiMessage = new WeiboMultiMessage();
                    new Thread() {
                        @Override
                        public void run() {
                            if (flag == 0) {
                                // Text is attached only in link mode; the web page and image
                                // objects are attached in both modes, and each loads the image
                                // again.
                                multiMessage.textObject = getTextObj();
                            }
                            multiMessage.mediaObject = getWebpageObj(true);
                            multiMessage.imageObject = getImageObj();


                            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                            request.transaction = String.valueOf(System.currentTimeMillis());
                            request.multiMessage = multiMessage;
                            mIWeiboShareAPI.sendRequest((Activity) mContext, request);
                        }
                    }.start();
                } else {
                    //微博未安装
                    WeiboMultiMessage multiMessage = new WeiboMultiMessage();//初始化微博的分享消息
                    // Without the app the web page gets no thumbnail, and its actionUrl joins
                    // content and target URL with a newline.
                    multiMessage.mediaObject = getWebpageObj(false);
                    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    request.multiMessage = multiMessage;
                    AuthInfo authInfo = new AuthInfo(mContext, SINA_APP_KEY, "http://sns.whalecloud.com/sina2/callback",
                            "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
                    // A stored token is reused when present; otherwise an empty string is passed
                    // to sendRequest.
                    Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mContext);
                    String token = "";
                    if (accessToken != null) {
                        token = accessToken.getToken();
                    }
                    mIWeiboShareAPI.sendRequest((Activity) mContext, request, authInfo, token, new WeiboAuthListener() {
                        @Override
                        public void onWeiboException(WeiboException e) {
                            Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post("shareLose");
                        }

                        @Override
                        public void onComplete(Bundle bundle) {
                            Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                            // Stores the token returned in the bundle so the next share can reuse
                            // it.
                            AccessTokenKeeper.writeAccessToken(mContext, newToken);
                            EventBus.getDefault().post("shareSuccess");
                        }

                        @Override
                        public void onCancel() {
                            Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post("shareLose");
                        }
                    });
                }
                break;
            case COPY:
                // Requires the context to be a MainActivity; when the current page is not a
                // WebFragment, an empty string is copied.
                Fragment currentFragment = ((MainActivity) mContext).getCurrentFragment();
                String url = "";
                if (currentFragment instanceof WebFragment) {
                    url = ((WebFragment) currentFragment).browser.getUrl();
                }
                Utils.clipboardManager(mContext, url);
                break;
            default:
                break;
        }

    }

    /**
     * isBitmap both adds the thumbnail and picks the actionUrl form: targetUrl alone when true,
     * content plus newline plus targetUrl when false, so content Hi and target u give Hi, a line
     * break, then u.
     */
    private WebpageObject getWebpageObj(boolean isBitmap) {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = content;

        mediaObject.defaultText = content;
        Bitmap bmp = null;
        if (isBitmap) {
            if (flag == 0) {
                bmp = GetLocalOrNetBitmap(imageUrl);
            } else {
                bmp = Utils.convertToBitmap(imageUrl);
            }
            if (null != bmp) {
                // Scaled to 120x120 without keeping the aspect ratio, and set both as the thumb
                // image and as compressed thumbData.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
                mediaObject.setThumbImage(thumbBmp);
                mediaObject.thumbData = bmpToByteArray(thumbBmp);
            }
        }
        if (isBitmap) {
            mediaObject.actionUrl = targetUrl;
        } else {
            mediaObject.actionUrl = content + "\n" + targetUrl;
        }

        return mediaObject;
    }

    /**
     * Loads the image, downloaded in link mode, converted from the local path otherwise, and
     * attaches a 120x120 copy of it; an image that does not load is left out.
     */
    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        imageObject.identify = Utility.generateGUID();
        imageObject.title = title;
        imageObject.description = content;
        imageObject.actionUrl = targetUrl;
        Bitmap bitmap;
        if (flag == 0) {
            bitmap = GetLocalOrNetBitmap(imageUrl);
        } else {
            bitmap = Utils.convertToBitmap(imageUrl);
        }
        if (null != bitmap) {
            // The 120x120 copy ignores the source aspect ratio.
            imageObject.setImageObject(Bitmap.createScaledBitmap(bitmap, 120, 120, true));
        }
        return imageObject;
    }

    /**
     * 创建文本消息对象。
     *
     * @return 文本消息对象。
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.identify = Utility.generateGUID();
        // The share content fills both the text and the description.
        textObject.text = content;
        textObject.title = title;
        textObject.description = content;
        return textObject;
    }

    /**
     * Starts from the launcher icon, which is returned for an empty imageUrl field, a stream that
     * fails to open or read, or bytes that do not decode. The emptiness test reads the imageUrl
     * field while the download uses url; every caller here passes that field, so the two match. A
     * path without a scheme makes new URL throw, so a plain local path yields the icon.
     */
    public Bitmap GetLocalOrNetBitmap(String url) {
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
        if (imageUrl == null || imageUrl.equals("") || imageUrl.isEmpty()) {
            return bitmap;
        }
        // The whole response is buffered in memory before decoding; the connection is closed after.
        try (BufferedInputStream input = new BufferedInputStream(new URL(url).openStream(), 1024)) {
            ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            final BufferedOutputStream outputStream = new BufferedOutputStream(dataStream, 1024);
            copy(input, outputStream);
            // Flush so bytes still in the 1024-byte buffer reach dataStream before it is read.
            outputStream.flush();
            byte[] data = dataStream.toByteArray();
            Bitmap netbitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (netbitmap == null) {
                return bitmap;
            }
            return netbitmap;
        } catch (Exception e) {
            return bitmap;
        }
    }

    /**
     * Moves 1024-byte chunks until read returns -1; neither stream is closed here.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[1024];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }

    // 压缩到32KB以内，质量最低降到20
    private byte[] bmpToByteArray(final Bitmap bmp) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Lossless PNG is tried first; if it is already at most 32 KB, it is returned as PNG.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Otherwise re-encodes as JPEG at 100, 90 and so on down to 20, stopping at the first
        // result of 32 KB or less; after the quality-20 pass, quality reaches 10 and the loop ends
        // even if the result is still larger. Example: PNG 50 KB, JPEG 100 gives 40 KB, JPEG 90
        // gives 30 KB, so the 90 result is returned.
        for (int quality = 100; output.toByteArray().length > 32 * 1024 && quality != 10; quality -= 10) {
            output.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
        }
        return output.toByteArray();
    }


    /**
     * Shared by the QQ and QZONE sends; each outcome shows a toast and posts shareSuccess or
     * shareLose, except the silent cases in onComplete.
     */
    public class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            try {
                // Success is reported only when ret is 0; any other ret posts nothing, and a
                // response that is not JSON or lacks ret only prints the stack trace.
                JSONObject result = new JSONObject(o.toString());
                int ret = result.getInt("ret");
                if (ret == 0) {
                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post("shareSuccess");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post("shareLose");
        }

        @Override
        public void onCancel() {
            Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post("shareLose");
        }
    }

}
