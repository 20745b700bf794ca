/*
 * Runs the cash withdrawal screen: it shows the balance, the withdrawal tiers from
 * `CashWithdrawItems`, per-tier condition text, lucky-draw timers and a record list. `initData`
 * starts an asynchronous config fetch whose callback uses `redItemsView`, so `initView` must
 * already have built that view, and the result is cached in `withdrawConfig`. A withdrawal starts
 * at the button and goes through `withdraw`, which checks binding, selection, config, level
 * progress, balance, login days and level before calling `XSBusiSdk.withdraw`. An unbound user
 * goes through the wx login panel, `tryBindWx` and possibly `showWithdrawInfoPop`, each of which
 * calls `withdraw` again with the same item. SDK callbacks check `isFinishing` and then move UI
 * work onto the main thread with `runOnUiThread`.
 */
package com.valrera.android.sdk;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrera.android.sdk.dialog.WithdrawInfoDialog;
import com.valrera.android.sdk.utils.ChannelTools;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.sdk.view.CashWithdrawItems;
import com.valrera.android.sdk.view.WithdrawTip;
import com.valrera.android.sdk.view.WithdrawTipView;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.bridge.android.WithdrawCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawConfigCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawRecordCallback;
import com.valrera.android.xsbusi.gamemodule.LuckDrawResult;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.module.LuckDrawReward;
import com.valrera.android.xsbusi.module.WithdrawConfigBean;
import com.valrera.android.xsbusi.module.WithdrawItemV3;
import com.valrera.android.xsbusi.module.WithdrawRecord;
import com.valrera.android.xsbusi.module.WithdrawRecordList;
import com.valrera.android.xsbusi.utils.MediaPlayerUtil;
import com.valrera.android.xsbusi.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class WithdrawActivity extends BaseActivity {


    private CashWithdrawItems redItemsView;
    private TextView tvCashValue;
    private LinearLayout llConditionSpan;
    private TextView tvWithdrawConditionTitle;
    private TextView tvWithdrawConditionInfo;
    private TextView tvWithdrawTipInfo;
    private View withdrawRecordSpan;

    private LinearLayout llLuckyDrawTip;
    private LinearLayout llLuckyDrawNowTip;
    private LinearLayout llLuckyWithdrawList;

    private ListView lvRecords;
    private View withdrawRecordClose;

    /**
     * Null until the first config callback succeeds. While it is null, `withdraw` refuses to
     * proceed and `showRedItemTip` leaves out its login-day and level progress lines.
     */
    private WithdrawConfigBean withdrawConfig;

    /**
     * Backing list for `RecordAdapter`, which reads it directly, so every change must be followed
     * by `notifyDataSetChanged`. It is emptied each time the record panel opens.
     */
    private List<WithdrawRecord> curRecords = new ArrayList<>();
    private RecordAdapter recordAdapter;
    private View withdrawSucTip;
    private View wxLoginSpan;
    private CheckBox wxLoginCb;
    private View wxLoginBtn;
    // The withdraw info dialog is shown at most once per process
    private static int WITHDRAW_POP_SHOW;
    /**
     * Created lazily in `tryBindWx` on the main looper, and `onDestroy` drops its pending
     * callbacks.
     */
    private Handler handler;

    /**
     * Span that forwards taps to a wrapped listener and draws its text red with no underline. One
     * `onClick(View)` method satisfies both `ClickableSpan` and `View.OnClickListener`.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        @Override
        public void onClick(View view) {
            mListener.onClick(view);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#FF3020"));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Loading stays visible until the config callback hides it. When `wInfoPop` is on, the info
     * dialog is offered with a null item, so closing it starts no withdrawal, and
     * `showWithdrawInfoPop` does nothing for an unbound user.
     */
    @Override
    protected void initData() {
        showLoading();
        updateWithdrawConfig();
        if (XSBusiSdk.wInfoPop()) {
            showWithdrawInfoPop(null);
        }

    }

    /**
     * The SDK callback may arrive on any thread, so the activity checks that it is still alive and
     * then posts to the UI thread. A non-null config is stored, refreshes the tier list and
     * rebuilds the tip text; a null config only shows a failure toast. The same call runs again
     * after a withdrawal whose result has `refresh` set.
     */
    private void updateWithdrawConfig() {
        XSBusiSdk.getNewWithdrawConfig(new WithdrawConfigCallback() {
            @Override
            public void onWithdrawConfigGet(final WithdrawConfigBean config) {
                if (!WithdrawActivity.this.isFinishing()) {
                    WithdrawActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WithdrawActivity.this.hideLoading();
                            if (config != null) {
                                withdrawConfig = config;
                                redItemsView.updateItems(config.withdrawConfigs);
                                updateWithdrawInfo(config);
                            } else {
                                showToast("获取提现配置失败");
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        tvCashValue = findViewById(R.id.cashValue);
        tvCashValue.getPaint().setFakeBoldText(true);
        // The balance is shown as the SDK's amount string with a currency suffix. It is rewritten
        // after each withdrawal result and after a cash-type lucky draw.
        tvCashValue.setText(XSBusiSdk.getCashAmount() + "元");

        llLuckyDrawTip = findViewById(R.id.luckyDrawTip);
        llLuckyDrawNowTip = findViewById(R.id.luckyDrawNowTip);
        llLuckyWithdrawList = findViewById(R.id.luckyWithdrawList);
        // When lucky draw is disabled, the three containers are only hidden. The code below still
        // fills them.
        if (!XSBusiSdk.isLuckyDrawEnable()) {
            llLuckyDrawTip.setVisibility(View.GONE);
            llLuckyDrawNowTip.setVisibility(View.GONE);
            llLuckyWithdrawList.setVisibility(View.GONE);
        }
        // Score progress tip: `value` holds the current score as text and `pbMax` is the score
        // needed for the next draw.
        WithdrawTip withdrawScoreTip = new WithdrawTip();
        withdrawScoreTip.type = WithdrawTipView.TYPE_LUCKDRAW;
        withdrawScoreTip.value = XSBusiSdk.getScore() + "";
        withdrawScoreTip.pbMax = XSBusiSdk.getNextDrawScore();
        WithdrawTipView withdrawTipView = new WithdrawTipView(this, withdrawScoreTip);
        withdrawTipView.addToContainer(llLuckyDrawTip);

        updateLuckyDrawNowView();
        updateWithDrawNowView();


        TextView withdrawRecord = findViewById(R.id.withdrawRecord);
        withdrawRecord.getPaint().setFakeBoldText(true);
        withdrawRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWithdrawRecord();
            }
        });

        FrameLayout withdrawItemsContainer = findViewById(R.id.withdrawItemsContainer);
        // Choosing a tier calls back into `showRedItemTip`, which refreshes the condition panel
        // for that item or hides it when the item is null.
        redItemsView = new CashWithdrawItems(this, new CashWithdrawItems.ActionHandler() {
            @Override
            public void showItemTip(WithdrawItemV3 item) {
                showRedItemTip(item);
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        withdrawItemsContainer.addView(redItemsView, layoutParams);

        findViewById(R.id.withdraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current selection may be null. `withdraw` checks the wx binding before it
                // checks the selection.
                withdraw(redItemsView.getSelectedItem());
            }
        });

        llConditionSpan = findViewById(R.id.conditionSpan);
        tvWithdrawConditionTitle = findViewById(R.id.withdrawCondtionTitle);
        tvWithdrawConditionTitle.getPaint().setFakeBoldText(true);
        tvWithdrawConditionInfo = findViewById(R.id.withdrawCondtionInfo);
        tvWithdrawConditionInfo.getPaint().setFakeBoldText(true);
        tvWithdrawTipInfo = findViewById(R.id.withdrawTipInfo);
        tvWithdrawTipInfo.getPaint().setFakeBoldText(true);

        withdrawRecordSpan = findViewById(R.id.withdrawRecordSpan);
        lvRecords = findViewById(R.id.recordList);
        recordAdapter = new RecordAdapter();
        lvRecords.setAdapter(recordAdapter);
        lvRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap shows the tapped record's `info` as a toast; `position` indexes
                // `curRecords` directly.
                showToast(curRecords.get(position).info);
            }
        });
        withdrawRecordClose = findViewById(R.id.withdrawRecordClose);
        withdrawRecordClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithdrawRecord();
            }
        });

        initWithdrawSucTipView();
        initWxLoginView();
        ((TextView) findViewById(R.id.userId)).setText("" + UnityNative.getPhoneID());
    }

    /**
     * The guards run in a fixed order and the first failure ends the call with a toast. For
     * example, an unbound user with no tier selected sees the login panel and not the "choose an
     * amount" message.
     */
    private void withdraw(final WithdrawItemV3 itemV3) {
        if (!XSBusiSdk.isWXBind()) {
            showWXLoginView(itemV3);
            return;
        }
        if (null == itemV3) {
            showToast("请选择您要提现的额度");
            return;
        }
        if (null == this.withdrawConfig) {
            showToast("读取提现配置失败，请稍后重试");
            return;
        }
        // Tiers other than "0.3" stay locked until enough levels are passed. For example, with a
        // required count of 5 and 3 passed, the toast asks for 2 more.
        if (!"0.3".equals(itemV3.balance) && XSBusiSdk.getSUCCCount() < XSBusiSdk.getQuestionMarkNum()) {
            showToast("再通过" + (XSBusiSdk.getQuestionMarkNum() - XSBusiSdk.getSUCCCount()) + "关即可解锁");
            return;
        }
        // Amounts are compared as floats parsed from strings. For example, a "1" tier against a
        // "0.5" balance fails here, and the 300 voice plays with `beforeChoose` set.
        if (Utils.getFloatValue(itemV3.balance) > Utils.getFloatValue(XSBusiSdk.getCashAmount()) && null != this.withdrawConfig) {
            showToast("账户余额不足");
            playVoice(itemV3, true);
            return;
        }
        if ("0.3".equals(itemV3.balance)) {
            // A negative limit for the "0.3" tier blocks it silently, with no toast.
            // `showRedItemTip` shows blank condition text for the same case.
            if (XSBusiSdk.getWithdraw3Limit() < 0) {
                return;
            }
            // For example, a limit of 10 with 7 levels passed shows that 3 more are needed. A
            // limit of 0 always passes this check.
            if (XSBusiSdk.getWithdraw3Limit() > XSBusiSdk.getSUCCCount()) {
                showToast("通过" + (XSBusiSdk.getWithdraw3Limit() - XSBusiSdk.getSUCCCount()) + "关后可提现");
                return;
            }
        }

        if (itemV3.daysLogin < itemV3.totalDdays) {
            showToast("提现须满足登录天数条件");
            playVoice(itemV3, false);
            return;
        }
        // The level comes from the cached config, not from the item, and the item's `totalLevel`
        // is the threshold.
        if (null != this.withdrawConfig && this.withdrawConfig.level < itemV3.totalLevel) {
            showToast("提现须满足用户等级条件");
            playVoice(itemV3, false);
            return;
        }
        showLoading();
        XSBusiSdk.withdraw(this, itemV3.id, new WithdrawCallback() {
            @Override
            public void onWithdrawResult(final WithdrawResult result) {
                WithdrawActivity.this.hideLoading();
                if (!WithdrawActivity.this.isFinishing()) {
                    WithdrawActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The balance text is refreshed for every result, whether it succeeded
                            // or failed.
                            tvCashValue.setText(XSBusiSdk.getCashAmount() + "元");
                            showToast(result.msg);
                            // Code "1007" reopens the login panel for the same item and skips the
                            // success panel and the config refresh.
                            if (result.code.equals("1007")) {
                                showWXLoginView(itemV3);
                                return;
                            }
                            // Code "0" shows the success panel, with the withdrawn tier amount
                            // coloured through HTML font markup.
                            if (result.code.equals("0")) {
                                withdrawSucTip.setVisibility(View.VISIBLE);
                                TextView rewardText = findViewById(R.id.rewardText);
                                rewardText.setText(Html.fromHtml("恭喜成功提现<font color=#E41E0B>" + itemV3.balance + "</font>元"));
                            }
                            if (result.refresh) {
                                updateWithdrawConfig();
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Sound plays only when the voice flag is on and the tier balance is exactly the string "300".
     * `withdraw` passes true on the insufficient-balance path and false on the login-day or level
     * failures.
     */
    private void playVoice(WithdrawItemV3 itemV3,boolean beforeChoose){
        if (XSBusiSdk.getOVoice() && itemV3.balance.equals("300")) {
            if (beforeChoose) {
                MediaPlayerUtil.getInstance().playWithdraw300Before();
            } else {
                MediaPlayerUtil.getInstance().playWithdraw300After();
            }
        }
    }

    /**
     * The panel's button finishes the activity, and the `finish` override then refreshes the
     * account.
     */
    private void initWithdrawSucTipView() {
        withdrawSucTip = findViewById(R.id.witdrawResultSpan);
        View rewardOp = findViewById(R.id.rewardOp);
        rewardOp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initWxLoginView() {
        wxLoginSpan = findViewById(R.id.wxLoginSpan);
        TextView wxLoginText = findViewById(R.id.wxLoginText);
        wxLoginText.getPaint().setFakeBoldText(true);
        TextView tipText = findViewById(R.id.wxLoginTipText);
        tipText.getPaint().setFakeBoldText(true);
        View wxLoginClose = findViewById(R.id.wxLoginClose);
        wxLoginClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxLoginSpan.setVisibility(View.GONE);
            }
        });

        wxLoginCb = findViewById(R.id.wxLoginPrivacy);
        wxLoginBtn = findViewById(R.id.wxLoginBtn);
        TextView wxLoginPrivacy = findViewById(R.id.wxLoginPrivacyText);
        wxLoginPrivacy.getPaint().setFakeBoldText(true);
        // `LinkMovementMethod` is needed so that taps reach the clickable spans set just below.
        wxLoginPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        // The privacy line keeps the text from the layout and only gains clickable spans.
        SpannableString spannableString = getClickableSpan(wxLoginPrivacy.getText().toString());
        wxLoginPrivacy.setText(spannableString);
    }

    /**
     * Each span covers the first occurrence of its phrase, from the found index up to index plus
     * phrase length. The text is expected to contain both phrases. A tap opens the matching page
     * through an `ACTION_VIEW` intent.
     */
    private SpannableString getClickableSpan(String originalStr) {
        View.OnClickListener privacyListener =v->startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://legal.example/services/56/pprivacy.html")));
        View.OnClickListener serviceListener = v->startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://legal.example/services/56/pservice.html")));
        SpannableString spannableInfo = new SpannableString(originalStr);
        int indexP = originalStr.indexOf("隐私政策");
        int indexS = originalStr.indexOf("用户协议");
        spannableInfo.setSpan(new Clickable(privacyListener), indexP, indexP + "隐私政策".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableInfo.setSpan(new Clickable(serviceListener), indexS, indexS + "用户协议".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableInfo;
    }

    /**
     * The checkbox is forced off for a cooperating channel without attribution or for the
     * "EE_DEFAUL" channel; otherwise it keeps its current state. The button listener is replaced
     * on every call, so a tap always binds for the most recently passed item.
     */
    private void showWXLoginView(final WithdrawItemV3 itemV3) {
        wxLoginSpan.setVisibility(View.VISIBLE);
        if (XSBusiSdk.isCoopChannel() && !XSBusiSdk.hasAttr()) {
            wxLoginCb.setChecked(false);
        }else if("EE_DEFAUL".equals(ChannelTools.getChannel())){
            wxLoginCb.setChecked(false);
        }
        wxLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login proceeds only with the checkbox ticked. The panel is hidden before binding
                // starts, so a later failure leaves it closed.
                if (wxLoginCb.isChecked()) {
                    wxLoginSpan.setVisibility(View.GONE);
                    tryBindWx(itemV3);
                } else {
                    SafeToast.show(WithdrawActivity.this,"请勾选阅读隐私政策及用户协议后进行微信登录",Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * After a successful bind, the withdrawal runs again for the same item. When `wInfoPop` is on,
     * this happens 500 ms later through `handler`.
     */
    private void tryBindWx(final WithdrawItemV3 itemV3) {
        XSBusiSdk.wxBind(new WxHandler.WXLoginResultCallback() {
            @Override
            public void onWxBindSuccess() {
                if (XSBusiSdk.wInfoPop()) {
                    if (null == handler) {
                        handler = new Handler(getMainLooper());
                    }
                    handler.postDelayed(()->{
                        // With no user icon, the info dialog is skipped and the withdrawal runs
                        // directly. Otherwise `showWithdrawInfoPop` either shows the dialog and
                        // withdraws when it closes, or withdraws at once if the dialog was already
                        // shown.
                        if (TextUtils.isEmpty(XSSdk.getUserIcon())) {
                            withdraw(itemV3);
                        }else{
                            showWithdrawInfoPop(itemV3);
                        }
                    },500);
                } else {
                    withdraw(itemV3);
                }

            }

            @Override
            public void onWxBindError(String errorMessage) {
                // String concatenation means a null message is shown as the text "null".
                showToast("" + errorMessage);
            }
        });
    }

    /**
     * Does nothing unless wx is bound. The flag is set before the dialog is shown, so a second
     * call in the same process goes straight to the withdrawal branch.
     */
    public void showWithdrawInfoPop(final WithdrawItemV3 itemV3) {
        if (!XSBusiSdk.isWXBind()){
            return;
        }
        if (WITHDRAW_POP_SHOW == 0){
            WITHDRAW_POP_SHOW = 1;
            WithdrawInfoDialog withdrawInfoDialog = new WithdrawInfoDialog(this);
            withdrawInfoDialog.show();
            // The listener is attached after `show()`, and with a null item closing the dialog
            // triggers nothing.
            withdrawInfoDialog.setOnDismissListener(dialog -> {
                if (itemV3 != null){
                    withdraw(itemV3);
                }
            });
        } else if (itemV3 != null) {
            // Already shown in this process: the withdrawal goes on without the dialog.
            withdraw(itemV3);
        }
    }

    /**
     * With a null item, the condition panel is hidden.
     */
    private void showRedItemTip(WithdrawItemV3 item) {
        if (null == item) {
            llConditionSpan.setVisibility(View.GONE);
            return;
        }
        llConditionSpan.setVisibility(View.VISIBLE);
        // A type-2 tier with unmet level progress shows a placeholder title and the required
        // versus passed counts, then stops before any balance-based lines.
        if (item.type == 2 && XSBusiSdk.getQuestionMarkNum() > XSBusiSdk.getSUCCCount()) {
            tvWithdrawConditionTitle.setText("???元提现说明：");
            tvWithdrawConditionInfo.setText("累计通过" +XSBusiSdk.getQuestionMarkNum()+ "关即可解锁");
            tvWithdrawConditionInfo.append("\n【当前已通过】：" + XSBusiSdk.getSUCCCount() + "关");
            return;
        }
        tvWithdrawConditionTitle.setText(item.balance + "元提现说明：");
        // `tipBar1` is the default text, and the "0.3" branch below may replace it.
        tvWithdrawConditionInfo.setText(item.tipBar1 + "");

        // For the "0.3" tier, a negative limit blanks the text, 0 means the balance alone is
        // enough, and a positive limit shows the required and passed level counts.
        if ("0.3".equals(item.balance)) {
            if (XSBusiSdk.getWithdraw3Limit() <0) {
                tvWithdrawConditionInfo.setText("");
            } else if (XSBusiSdk.getWithdraw3Limit() == 0) {
                tvWithdrawConditionInfo.setText("余额满足即可提现");
            } else {
                tvWithdrawConditionInfo.setText("通过" + XSBusiSdk.getWithdraw3Limit() + "关后可提现");
                tvWithdrawConditionInfo.append("\n【已通过】：" + XSBusiSdk.getSUCCCount() + "关");
            }
        }

        // Extra progress lines appear only when the balance covers the tier and config is loaded.
        // Each check returns early, so only the first unmet condition (login days, then level) is
        // detailed.
        if (Utils.getFloatValue(item.balance) <= Utils.getFloatValue(XSBusiSdk.getCashAmount()) && null != withdrawConfig) {
            if (item.daysLogin < item.totalDdays) {
                tvWithdrawConditionInfo.append("\n【已累计登录天数】：" + item.daysLogin + "天");
                tvWithdrawConditionInfo.append("\n【今日通关数】：" + XSBusiSdk.getDailySUCCount() + "关");
                return;
            }
            if (null != withdrawConfig && withdrawConfig.level < item.totalLevel) {
                tvWithdrawConditionInfo.append("\n【当前等级】：" + withdrawConfig.level + "级");
                return;
            }
        }
    }

    /**
     * A null or empty list leaves the previous tip text unchanged.
     */
    private void updateWithdrawInfo(WithdrawConfigBean config) {
        if (null == config.tipBarList || config.tipBarList.length <= 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String s : config.tipBarList) {
            sb.append(s);
            sb.append("\n");
        }
        // Each entry is followed by a newline, and the trailing one is removed here. For example,
        // ["a","b"] becomes "a\nb\n" and then "a\nb".
        sb.deleteCharAt(sb.length() - 1);
        tvWithdrawTipInfo.setText(sb.toString());
    }

    /**
     * A reward type of 1 only refreshes the balance text. Any other type rebuilds the reward list
     * from the SDK.
     */
    public void onLuckyDrawSuccess(LuckDrawResult luckDrawResult) {
        if (luckDrawResult.rewardType == 1) {
            tvCashValue.setText(XSBusiSdk.getCashAmount()+"元");
        } else {
            updateWithDrawNowView();
        }
    }

    /**
     * The container is cleared before it is rebuilt, so repeated calls do not add duplicate tips.
     * Each chance string is parsed as a long and used as that tip's expiry time.
     */
    private void updateLuckyDrawNowView() {
        llLuckyDrawNowTip.removeAllViews();
        String[] luckDrawChance = XSBusiSdk.getLuckyDrawChance();
        if (null != luckDrawChance && luckDrawChance.length > 0) {
            for (int i = 0; i < luckDrawChance.length; i++) {
                WithdrawTip withdrawTip = new WithdrawTip();
                withdrawTip.type = WithdrawTipView.TYPE_LUCKDRAWNOW;
                withdrawTip.expiredTime = Utils.getLongValue(luckDrawChance[i]);
                withdrawTip.pbMax = 600;
                WithdrawTipView withdrawTipView = new WithdrawTipView(this, withdrawTip);
                withdrawTipView.addToContainer(llLuckyDrawNowTip);
            }
        }
    }

    /**
     * Same clear-and-rebuild pattern as the draw chances, with one tip for each reward, using its
     * expiry timestamp and value.
     */
    private void updateWithDrawNowView(){
        llLuckyWithdrawList.removeAllViews();
        List<LuckDrawReward> luckyDrawRewards = XSBusiSdk.getLuckyDrawRewards();
        if (luckyDrawRewards != null && !luckyDrawRewards.isEmpty()){
            for (int i = 0; i < luckyDrawRewards.size(); i ++ ) {
                WithdrawTip tip = new WithdrawTip();
                tip.type = WithdrawTipView.TYPE_WITHDRAWNOW;
                tip.expiredTime = luckyDrawRewards.get(i).expireTimeStamp;
                tip.pbMax = 600;
                tip.value = luckyDrawRewards.get(i).rewardValue;
                WithdrawTipView tipView = new WithdrawTipView(this, tip);
                tipView.addToContainer(llLuckyWithdrawList);
            }
        }
    }

    /**
     * If unbound, it binds first and then calls itself; by then the bound branch runs. Once bound,
     * it only shows a toast and, when the balance covers the reward, logs an event. It never calls
     * the SDK withdrawal.
     */
    public void onLuckyWithdraw(WithdrawTip withdrawTip) {
        if (!XSBusiSdk.isWXBind()) {
            XSBusiSdk.wxBind(new WxHandler.WXLoginResultCallback() {
                @Override
                public void onWxBindSuccess() {
                    onLuckyWithdraw(withdrawTip);
                }

                @Override
                public void onWxBindError(String errorMessage) {
                    showToast("" + errorMessage);
                }
            });
        } else {

            // The reward value and the balance are both parsed from strings and compared as
            // floats. Toasts use the application context instead of this activity.
            if (Utils.getFloatValue(withdrawTip.value) > Utils.getFloatValue(XSBusiSdk.getCashAmount())) {
                SafeToast.show(ValreRaApplication.mApplication, "账户余额不足\n观看视频领取红包可获得更多现金奖励。", Toast.LENGTH_SHORT);
            } else {
                SafeToast.show(ValreRaApplication.mApplication, "需完成累计登录，且等级达到30级即可提现", Toast.LENGTH_SHORT);
                UnityNative.OnEvent("LUKYWITHDRAW");
            }
        }
    }

    /**
     * Every path out through `finish`, including the success panel's button, asks the SDK to
     * refresh the account.
     */
    @Override
    public void finish() {
        super.finish();
        XSBusiSdk.refreshAccount();
    }

    /**
     * Back closes at most one overlay per press, in the order: records, success panel, login
     * panel. The key is consumed only when an overlay was closed; otherwise the default handling
     * runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(withdrawRecordSpan.getVisibility() == View.VISIBLE) {
                dismissWithdrawRecord();
                return true;
            }

            if (withdrawSucTip.getVisibility() == View.VISIBLE) {
                withdrawSucTip.setVisibility(View.GONE);
                return true;
            }

            if (wxLoginSpan.getVisibility() == View.VISIBLE) {
                wxLoginSpan.setVisibility(View.GONE);
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    private void dismissWithdrawRecord() {
        withdrawRecordSpan.setVisibility(View.GONE);
    }

    /**
     * The list is emptied and the panel is shown before the request, so old records are not shown
     * while loading. The request asks for page 0.
     */
    private void showWithdrawRecord() {
        curRecords.clear();
        recordAdapter.notifyDataSetChanged();
        withdrawRecordSpan.setVisibility(View.VISIBLE);
        showLoading();
        XSBusiSdk.getWithdrawRecord(0, new WithdrawRecordCallback() {
            @Override
            public void onWithdrawRecordResult(final WithdrawRecordList result) {
                if (!WithdrawActivity.this.isFinishing()) {
                    WithdrawActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            onWithdrawResultGet(result);
                        }
                    });
                }
            }
        });
    }

    /**
     * Only a "0" code with non-empty data replaces the list. Empty data leaves the list cleared by
     * `showWithdrawRecord`, and any other code shows the server message.
     */
    private void onWithdrawResultGet(WithdrawRecordList result) {
        if ("0".equals(result.code)) {
            if (null != result.data && !result.data.isEmpty()) {
                curRecords.clear();
                curRecords.addAll(result.data);
                recordAdapter.notifyDataSetChanged();
            }
        } else {
            showToast("" + result.msg);
        }
    }

    /**
     * Row count and items come straight from `curRecords`; each item's id is simply its position.
     */
    private class RecordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return curRecords.size();
        }

        @Override
        public WithdrawRecord getItem(int position) {
            return curRecords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are inflated once and cached in a tag holder, so recycled rows skip the
            // `findViewById` lookups.
            if (null == convertView) {
                convertView = LayoutInflater.from(WithdrawActivity.this).inflate(R.layout.hy_item_withdrawrecord_layout, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.itemView = convertView.findViewById(R.id.container);
                viewHolder.tvDate = convertView.findViewById(R.id.date);
                viewHolder.tvAmount = convertView.findViewById(R.id.amount);
                viewHolder.tvAmount.getPaint().setFakeBoldText(true);
                viewHolder.tvInfo = convertView.findViewById(R.id.statusInfo);
                viewHolder.vStatus = convertView.findViewById(R.id.status);
                convertView.setTag(viewHolder);
            }
            WithdrawRecord record = curRecords.get(position);
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            // Only the last row gets a 10 dp bottom margin. The other rows reset it to 0, because
            // a recycled view may still carry it. The cast requires the row's container to be
            // inside a `FrameLayout`.
            if (position == getCount() - 1) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewHolder.itemView.getLayoutParams();
                params.bottomMargin = Utils.dip2px(WithdrawActivity.this, 10);
                viewHolder.itemView.setLayoutParams(params);
            } else {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewHolder.itemView.getLayoutParams();
                params.bottomMargin = 0;
                viewHolder.itemView.setLayoutParams(params);
            }

            // Each space in the date becomes a line break, which splits it across lines.
            viewHolder.tvDate.setText(record.date.replace(" ", "\n"));
            viewHolder.tvAmount.setText("+" + record.amount + "元");
            // Visibility and colour are reset on every bind, because a recycled row may keep the
            // failure colour or a hidden icon.
            viewHolder.vStatus.setVisibility(View.VISIBLE);
            viewHolder.tvAmount.setTextColor(Color.parseColor("#1EAC20"));

            // The status icon depends on which keyword `msg` contains, checked in order: success,
            // then failure (which also turns the amount red), then review. A message with none of
            // them hides the icon.
            if (record.msg.contains("成功")) {
                viewHolder.vStatus.setBackgroundResource(R.mipmap.hy_ic_withdraw_success);
            } else if (record.msg.contains("失败")) {
                viewHolder.tvAmount.setTextColor(Color.parseColor("#AC1E39"));
                viewHolder.vStatus.setBackgroundResource(R.mipmap.hy_ic_withdraw_failure);
            } else if (record.msg.contains("审核")) {
                viewHolder.vStatus.setBackgroundResource(R.mipmap.hy_ic_withdraw_review);
            } else {
                viewHolder.vStatus.setVisibility(View.GONE);
            }
            viewHolder.tvInfo.setText(record.info);
            return convertView;
        }

        private class ViewHolder {
            public View itemView;
            public TextView tvDate;
            public TextView tvAmount;
            public TextView tvInfo;
            public View vStatus;
        }
    }

    /**
     * Tells the bridge to refresh the home screen with an empty JSON payload. Pending delayed
     * withdrawals posted by `tryBindWx` are removed so that none of them runs after the activity
     * is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BridgeHelper.getBridge().XSSdkCallback("refresh_home", "{}");
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.hy_activity_layout_withdraw;
    }
}
