/*
 * Drawable that paints a thin outer circle, a clockwise progress arc starting at the top, and a
 * status icon centred inside. setProgress and setProgressAngle set the arc sweep, and ok, pause,
 * waiting and farils set the state. Every state except pause also clears the arc. draw decodes the
 * icon for currentState again on each pass, and onBoundsChange must run before the first draw
 * because draw uses the rectangles it builds.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.telvolio.kcxtdzq.R;

public class DowloadDrawable extends Drawable {
    private final float DEF_PROGRESS_WIDTH    = 4;                      // 进度的宽度

    private final float DEF_CIRCALE_WIDTH     = 1 ; 					// 外层圆圈的宽度

    private float       mProgressWidth        = DEF_PROGRESS_WIDTH;     // 进度的宽度
    /**
     * Top-left corner for the status icon, recalculated by calcuBitmapCentor on each draw; both
     * stay 0 until the arc rectangle exists.
     */
    private int 		statuStartX;
    private int 		statuStartY;

    /**
     * 原始圆圈的画笔
     */
    private Paint mCircalPaint;
    private Paint mArcPaint;                                          // 进度圆弧画笔
    private Bitmap mStatuBitmap;

    /**
     * 进度圆起始角度.
     */
    private float startAngle                  = 270;

    /**
     * 划过的角度.
     */
    private float swipeAngle                  = 0;

    /**
     * 允许的最大进度值.
     */
    private int   maxValues                   = 100;

    /**
     * 每个进度刻度代表角度.
     */
    private float angleStep                   ;

    /**
     * 进度圆弧的外接矩形.
     */
    private RectF mArcRectF;

    /**
     * 图标的矩形
     */
    private Rect 	mBounds;

    /**
     * 正在下载...状态图表标
     */
    private int downloadId = R.mipmap.downloading;

    /**
     * 暂停列表...状态图表标
     */
    private int pause = R.mipmap.download_pause;

    /**
     * 完成状态图表标
     */
    private int finish = R.mipmap.finish;
    private int waiting = R.mipmap.waiting;
    private int farils = R.mipmap.failure;

    /**
     * 当前状态标识
     */
    public static final int downloading_state = 1;
    public static final int pause_state = 2;
    public static final int finish_state = 3;
    public static final int waiting_state = 4;
    public static final int farils_state = 5;

    /**
     * Starts in the downloading state, so a new drawable shows the downloading icon.
     */
    private int currentState = downloading_state;

    private Context context;

    public DowloadDrawable(Context ctx) {

        this.context = ctx;

        mCircalPaint = new Paint();
        mCircalPaint.setAntiAlias(true);
        mCircalPaint.setStyle(Paint.Style.STROKE);
        mCircalPaint.setColor(ContextCompat.getColor(ctx, R.color.circle_color));
        mCircalPaint.setStrokeCap(Paint.Cap.ROUND);
        mCircalPaint.setStrokeWidth(DEF_CIRCALE_WIDTH);


        mArcPaint = new Paint();
        mArcPaint.setAntiAlias(true);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setColor(ContextCompat.getColor(ctx, R.color.progress_color));
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setStrokeWidth(mProgressWidth);

        // 360 / 100 = 3.6 degrees per step, so progress 50 sweeps 180 degrees.
        angleStep = 360f / maxValues;
    }

    /**
     * 设置进度. 进度的范围必须在0-100（maxvalues）之间
     */
    public void setProgress(int progress) {

        // Expects progress from 0 to maxValues; maxValues sweeps the full 360 degrees.
        swipeAngle = angleStep * progress;
        setProgressAngle(swipeAngle);
    }

    /**
     * 设置状态图表标
     */
    public void setStatuBitmap(@NonNull Resources res,  int id) {

        // An icon set here is replaced on the next draw by the one for currentState, so it shows
        // only until then.
        mStatuBitmap = BitmapFactory.decodeResource(res, id);

        setStatuBitmap(mStatuBitmap);
    }

    /**
     * 设置状态图表标
     */
    public void setStatuBitmap(Bitmap bitmap) {

        if(null != bitmap ) {

            mStatuBitmap = bitmap;

            calcuBitmapCentor( );

            invalidateSelf();
        }
    }

    /**
     * 计算状态图标的左边的点.
     */
    private void calcuBitmapCentor( ) {

        if(mStatuBitmap == null ) return;

        int width = mStatuBitmap.getWidth();
        int height = mStatuBitmap.getHeight();

        // Before onBoundsChange there is no arc rectangle, and the previous corner is kept.
        if( null == mArcRectF ) return ;

        // Centres on half of the arc rectangle's right and bottom edges; with k = 100 the right
        // edge is 97, and 97 / 2 = 48.5. A 40 px icon then gives 48.5 - 20 = 28.5, stored as 28.
        statuStartX = (int) (mArcRectF.right  / 2  - width / 2 );
        statuStartY = (int) (mArcRectF.bottom / 2  - height  / 2 );
    }


    /**
     * 设置进度图表的角度.
     */
    public void setProgressAngle(float angle) {

        // Any angle above 361 is replaced by angleStep × maxValues, which is 360.
        if(angle > (360 + 1)) {

            swipeAngle = angleStep * maxValues;

            invalidateSelf();
            return ;
        }

        swipeAngle = angle;

        invalidateSelf();
    }
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // Uses the smaller of right and bottom so the circle is square: bounds (0,0,120,80) give k
        // = 80, mBounds (0,0,80,80) and an arc rectangle of (3,3,77,77).
        int k = 0;
        if(bounds != null) {

            k = Math.min(bounds.right, bounds.bottom);
        }

        mBounds = new Rect(bounds.left, bounds.top, k, k);

        // The 3 px inset keeps the 4 px arc stroke, which extends 2 px each side of the path,
        // inside the bounds.
        float offset = 3f;

        mArcRectF = new RectF(offset, offset, k - offset, k - offset);

    }

    @Override
    public void draw( Canvas canvas) {
        // The radius subtracts half the 1 px stroke so the circle's outer edge stays within
        // mBounds.
        canvas.drawCircle(mBounds.centerX(), mBounds.centerY(), (mBounds.width() / 2) - (DEF_CIRCALE_WIDTH / 2), mCircalPaint);

        // 270 degrees is the top of the circle on Canvas, and arcs run clockwise. Before any
        // progress is set, swipeAngle is 0, which draws no arc.
        canvas.drawArc(mArcRectF , startAngle, swipeAngle, false, mArcPaint);

        // Decoding here means a state change takes effect on the next draw, at the cost of
        // decoding a bitmap on every draw.
        mStatuBitmap = getCurrentBitmap(currentState);

        calcuBitmapCentor();

        if(null != mStatuBitmap ) {

            canvas.drawBitmap(mStatuBitmap, statuStartX, statuStartY, null);
        }
    }

    /**
     * 获取状态图标
     */
    private Bitmap getCurrentBitmap(int state) {
        int res = 0 ;
        switch (state) {
            case downloading_state :
                res = downloadId;
                break;
            case pause_state :
                res = pause;
                break;
            case finish_state :
                res = finish;
                break;
            case waiting_state:
                res = waiting;
                break;
            case farils_state:
                res = farils;
                break;
            default :
                // An unknown state leaves res at 0, so getCurrentBitmap returns null and no icon
                // is drawn.
                res = 0;
                break;
        }
        return res > 0? BitmapFactory.decodeResource(context.getResources(), res): null;

    }

    /**
     * 设置当前选中的状态
     */
    public void setCurrentState(int state) {
        // Does not invalidate; the public state methods call invalidateSelf themselves so the
        // change is drawn.
        this.currentState = state;
    }

    public void ok() {

        // Resetting swipeAngle to 0 leaves only the finish icon and circle; pause, by contrast,
        // keeps the current arc.
        setCurrentState(finish_state);

        swipeAngle = 0;

        invalidateSelf();
    }

    public void pause() {

        setCurrentState(pause_state);

        invalidateSelf();
    }

    public void cancle() {

    }

    public void waiting( ) {
        setCurrentState(waiting_state);
        swipeAngle = 0;

        invalidateSelf();

    }
    public void farils() {
        setCurrentState(farils_state);
        swipeAngle = 0;

        invalidateSelf();
    }
    @Override
    public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(ColorFilter cf) {}

    @Override
    public int getOpacity() {
        // UNKNOWN tells the framework nothing about transparency, and setAlpha and setColorFilter
        // have no effect.
        return PixelFormat.UNKNOWN;
    }

}
