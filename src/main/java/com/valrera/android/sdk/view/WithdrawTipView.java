/*
 * Renders one WithdrawTip as a row in a WithdrawActivity, with a button, info text and a progress
 * bar whose content depends on the tip type. The two timed types run a once-a-second countdown on
 * the main looper. It redraws the row and feeds an optional CountDownListener until expiry, when
 * the row removes itself and reports onFinish. A lucky draw result returns through
 * onLuckyDrawSuccess, and detaching stops pending ticks and the button pulse.
 */
package com.valrera.android.sdk.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.WithdrawActivity;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.gamemodule.LuckDrawResult;
import com.valrera.android.xsbusi.utils.Utils;

public class WithdrawTipView extends FrameLayout {
  private ImageView ivTipOp;
  private TextView tvTipInfo;
  private ProgressBar pbTipProgress;
  private TextView tvTipExtra;
  private Handler mHandler;
  private WithdrawActivity parentActivity;
  private CountDownListener cdListener;
  /**
   * Set once clearView runs, so a listener attached later hears onFinish at once instead of a
   * tick.
   */
  private boolean hasClear;
  /**
   * Holds the seconds left as of the latest countdown step. It stays 0 for a type that never
   * counts down.
   */
  private long curCd;
  private AnimatorSet scaleAnim;


  public static final int TYPE_LUCKDRAW = 0;
  public static final int TYPE_LUCKDRAWNOW = 1;
  public static final int TYPE_WITHDRAWNOW = 2;

  private WithdrawTip mWithdrawTip;

  /**
   * initView runs from the constructor and reads the tip at once, so tip must be non-null.
   */
  public WithdrawTipView(WithdrawActivity activity, WithdrawTip tip) {
    super(activity);
    this.parentActivity = activity;
    this.mWithdrawTip = tip;
    initView();
  }

  public void addToContainer(ViewGroup container){
    container.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  }

  private void initView() {
    setPadding(0, Utils.dip2px(getContext(), 10), 0, 0);
    LayoutInflater.from(getContext()).inflate(R.layout.hy_item_withdraw_tip, this);
    ivTipOp = findViewById(R.id.tipOp);
    ivTipOp.setImageResource(getTipOpImageResId());
    if (mWithdrawTip.type != TYPE_LUCKDRAW) {
      setScaleAnim(ivTipOp);
    }
    ivTipOp.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        if (Utils.isFastClick()) {
          return;
        }
        if(mWithdrawTip.type == TYPE_LUCKDRAWNOW){
          LuckydrawView.showLuckyDraw(parentActivity,WithdrawTipView.this);

        }else if(mWithdrawTip.type == TYPE_LUCKDRAW){
              // Levels left are pbMax minus the parsed value; for example, pbMax 10 and value "7"
              // give 3.
              int left = mWithdrawTip.pbMax -Utils.getIntValue(mWithdrawTip.value);
          SafeToast.show(ValreRaApplication.mApplication,"再过"+left+"关，获得额外提现机会。",Toast.LENGTH_SHORT);
        }else if(mWithdrawTip.type == TYPE_WITHDRAWNOW){
          parentActivity.onLuckyWithdraw(mWithdrawTip);
        }
      }
    });
    tvTipInfo = findViewById(R.id.tipInfo);
    tvTipInfo.getPaint().setFakeBoldText(true);
    pbTipProgress = findViewById(R.id.tipProgress);
    // The timed types set progress to the seconds left, so their bar reads against pbMax as
    // seconds. The level type fills the bar with its completed count instead.
    pbTipProgress.setMax(mWithdrawTip.pbMax);
    TextView tvProgress = findViewById(R.id.progressText);
    tvProgress.getPaint().setFakeBoldText(true);
    tvTipExtra = findViewById(R.id.tipExtra);
    tvTipExtra.setVisibility(GONE);

    tvProgress.getPaint().setFakeBoldText(true);

    if(mWithdrawTip.type == TYPE_LUCKDRAWNOW){
      startCountDown(new CountDownTicker(mWithdrawTip.expiredTime) {
        @Override
        public void onTimeTick(long secondLeft) {
          pbTipProgress.setProgress((int)secondLeft);
          tvTipInfo.setText(Html.fromHtml("本次<font color="+"#FE5D71"+">抽奖</font>机会即将失效，剩余<font color="+"#FE5D71"+">"+getCountDownStr(secondLeft)+"</font>分"));
        }
      } );
    }else if(mWithdrawTip.type == TYPE_LUCKDRAW){
      tvTipInfo.setText(Html.fromHtml("再过<font color="+"#FF4200"+">"+(mWithdrawTip.pbMax -Utils.getIntValue(mWithdrawTip.value))+"</font>关，获得额外提现机会"));
      tvTipExtra.setVisibility(VISIBLE);

      pbTipProgress.setProgress(Utils.getIntValue(mWithdrawTip.value));
      tvProgress.setText(mWithdrawTip.value+"/"+mWithdrawTip.pbMax);
      tvProgress.setVisibility(VISIBLE);
      ViewGroup llProgress = findViewById(R.id.progressSpan);
      // This cast holds only while progressSpan sits inside a LinearLayout in the inflated layout.
      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llProgress.getLayoutParams();
      params.topMargin = Utils.dip2px(getContext(),5);
      llProgress.setLayoutParams(params);
    }else if(mWithdrawTip.type == TYPE_WITHDRAWNOW){
      startCountDown(new CountDownTicker(mWithdrawTip.expiredTime) {
        @Override
        public void onTimeTick(long secondLeft) {
          pbTipProgress.setProgress((int)secondLeft);
          tvTipInfo.setText(Html.fromHtml("可以提现<font color="+"#FE5D71"+">"+ mWithdrawTip.value +"</font>元，剩余<font color="+"#FE5D71"+">"+getCountDownStr(secondLeft)+"</font>分"));
        }
      } );
    }
  }

  /**
   * Pulses between 90% and 100% scale, reversing every 500 ms, and repeats until the row leaves
   * the window.
   */
  private void setScaleAnim(View targetView) {
    ObjectAnimator xScale = ObjectAnimator.ofFloat(targetView, "scaleX", 0.9f, 1.0f);
    ObjectAnimator yScale = ObjectAnimator.ofFloat(targetView, "scaleY", 0.9f, 1.0f);
    xScale.setRepeatCount(ObjectAnimator.INFINITE);
    xScale.setRepeatMode(ObjectAnimator.REVERSE);
    yScale.setRepeatCount(ObjectAnimator.INFINITE);
    yScale.setRepeatMode(ObjectAnimator.REVERSE);
    AnimatorSet mAnimatorSet = new AnimatorSet();
    mAnimatorSet.setDuration(500);
    mAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
    mAnimatorSet.play(xScale).with(yScale);
    mAnimatorSet.start();
    scaleAnim = mAnimatorSet;
  }

  /**
   * Remaining time is recomputed on every step from the expiry minus XSSdk.getCurrentTime(),
   * divided by 1000, so ticks track real elapsed time; for example, 125,900 left becomes 125 s,
   * shown as 02:05. Each live step reposts itself 1000 ms later, and the chain ends at expiry or
   * when clearView or detachment drops the pending posts.
   */
  private void startCountDown(CountDownTicker action) {
    if (mHandler == null) {
      mHandler = new Handler(Looper.getMainLooper());
    }
    long countDownS =
        (action.expiredTime - XSSdk.getCurrentTime()) / 1000;
    curCd = countDownS;
    // At or past expiry the row clears itself and reports onFinish, with no final tick.
    if (countDownS <= 0) {
      clearView();
      if (cdListener != null) {
        cdListener.onFinish();
      }
    } else {
      action.onTimeTick(countDownS);

      if(cdListener!=null){
        cdListener.onTick(getCountDownStr(countDownS));
      }

      mHandler.postDelayed(new Runnable() {
        @Override public void run() {
          startCountDown(action);
        }
      }, 1000);
    }
  }

  /**
   * Formats seconds as zero-padded mm:ss without capping minutes; for example, 3725 gives "62:05"
   * and 5 gives "00:05".
   */
  private String getCountDownStr(long countDownS){
    long min = countDownS / 60;
    long second = countDownS % 60;
    return (min < 10 ? "0" + min : (min + "")) + ":" + (second < 10 ? "0" + second : (second + ""));
  }

  /**
   * Carries the expiry for startCountDown. Each timed type supplies its own onTimeTick, and the
   * base version does nothing.
   */
  private class CountDownTicker {
    public long expiredTime;

    private CountDownTicker(long expired) {
      expiredTime = expired;
    }

    public void onTimeTick(long secondLeft) {

    }
  }

  /**
   * Passing null removes every pending post on the handler, which ends the countdown chain before
   * the row leaves its parent.
   */
  public void clearView() {
    hasClear = true;
    if (mHandler != null) {
      mHandler.removeCallbacksAndMessages(null);
    }
    ViewGroup parent = (ViewGroup) getParent();
    if (parent != null) {
      parent.removeView(this);
    }
  }

  /**
   * Drops pending ticks and stops the pulse so the countdown and the animation end once the row
   * leaves the window.
   */
  @Override protected void onDetachedFromWindow() {
    if (mHandler != null) {
      mHandler.removeCallbacksAndMessages(null);
    }
    if (scaleAnim != null) {
      scaleAnim.cancel();
    }
    super.onDetachedFromWindow();
  }

  private int getTipOpImageResId() {
    // Only the lucky-draw-now type gets its own icon; both other types return the withdraw icon.
    if (mWithdrawTip.type == TYPE_LUCKDRAWNOW) {
      return R.mipmap.hy_ic_op_btn_luckywithdraw;
    } else if (mWithdrawTip.type == TYPE_WITHDRAWNOW) {
    }
    //TYPE_LUCKDRAW
    return R.mipmap.hy_ic_op_btn_withdraw;
  }

  public WithdrawTip getWithdrawTip(){
    return mWithdrawTip;
  }

  /**
   * Only one listener is kept, and it replaces any earlier one. The new listener is brought up to
   * date at once: onFinish if the row was cleared, otherwise onTick with the last computed
   * seconds.
   */
  public void setCDListener(CountDownListener listener){
    cdListener = listener;
    if(hasClear){
      listener.onFinish();
    }else{
      listener.onTick(getCountDownStr(curCd));
    }
  }

  public void removeCDListener(CountDownListener listener){
    // Clears only when the same instance is passed, so a stale caller cannot drop a newer
    // listener.
    if(cdListener == listener){
      cdListener = null;
    }
  }

  public void onLuckyDrawSuccess(LuckDrawResult result){
    // The order matters: the row stops ticking and leaves first, then the listener hears onFinish
    // once and is dropped, and only then does the activity get the result.
    clearView();
    if (cdListener != null) {
      cdListener.onFinish();
      cdListener = null;
    }
    parentActivity.onLuckyDrawSuccess(result);
  }

  public interface CountDownListener{
    void onFinish();
    void onTick(String leftTime);
  }
}
