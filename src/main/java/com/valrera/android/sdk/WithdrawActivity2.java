/*
 * Shows a cash-withdrawal screen where the user picks one tier from either an amount grid or a
 * ball grid (the ball grid is gated by XSBusiSdk.get2048Count), sees that tier's conditions, and
 * submits it through XSBusiSdk. initData shows cached balances and then loads two configs in
 * sequence; only when both arrive does initListData filter the tiers into the two adapters and
 * preselect the first amount tier. The selection lives in itemAmount/itemBall plus
 * amountPosition/ballPosition, and each grid callback clears the other grid's item. The withdraw
 * button, the WeChat bind retry and the info dialog's dismiss all act on whichever item is
 * non-null. The record list, success tip and WeChat login panels are views shown and hidden by
 * visibility, and the back key closes them before leaving the activity.
 */
package com.valrera.android.sdk;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrera.android.sdk.adapter.WithdrawAmountAdapter;
import com.valrera.android.sdk.adapter.WithdrawBallAdapter;
import com.valrera.android.sdk.dialog.WithdrawInfoDialog;
import com.valrera.android.sdk.utils.ChannelTools;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.sdk.view.WithdrawTip;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.bridge.android.WithdrawRecordCallback;
import com.valrera.android.xsbusi.module.WithdrawConfigBean;
import com.valrera.android.xsbusi.module.WithdrawConfigV6Bean;
import com.valrera.android.xsbusi.module.WithdrawItemV3;
import com.valrera.android.xsbusi.module.WithdrawRecord;
import com.valrera.android.xsbusi.module.WithdrawRecordList;
import com.valrera.android.xsbusi.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both grid callbacks so that a tap in either RecyclerView reports its position back
 * here, where the position is turned into the selected tier.
 */
public class WithdrawActivity2 extends BaseActivity implements WithdrawAmountAdapter.OnWithdrawAmountCallback, WithdrawBallAdapter.OnWithdrawBallCallback {

    private WithdrawAmountAdapter withdrawAmountAdapter;
    private WithdrawBallAdapter withdrawBallAdapter;
    private TextView tvAmount, tvCount2048, tvWithdrawInfo;
    private LinearLayout llAmountConditions, llBallConditions, llLuckyWithdrawList, llLuckyDrawTip, llLuckyDrawNowTip;
    private TextView tvAmountCTitle, tvAmountCInfo, tvBallCTitle, tvBallCInfo;
    /**
     * Selects which condition panel updateConditions fills; the two panels are never visible at
     * the same time.
     */
    private static final int CONDITIONS_AMOUNT = 0;
    private static final int CONDITIONS_BALL = 1;
    private WithdrawConfigBean withdrawConfig;
    private WithdrawConfigV6Bean withdrawConfigV6Bean;
    /**
     * At most one of itemAmount and itemBall is non-null, because onAmountItem nulls itemBall and
     * onBallItem nulls itemAmount. When both are null, a tap on the withdraw button does nothing.
     */
    private WithdrawItemV3 itemAmount;
    private WithdrawConfigV6Bean.XiGuaExplainV3.WithdrawConfigs itemBall;
    private View withdrawRecordSpan, withdrawSucTip;
    private ListView listView;
    private RecordAdapter recordAdapter;
    /**
     * Backing list for RecordAdapter, which reads it directly; notifyDataSetChanged must follow
     * every change to it.
     */
    private List<WithdrawRecord> curRecords = new ArrayList<>();
    /**
     * Created lazily on the main looper only when the info popup is delayed. Its pending posts are
     * cleared in onDestroy.
     */
    private Handler handler;
    private View wxLoginSpan, wxLoginBtn;
    private CheckBox wxLoginCb;
    /**
     * Index into the filtered list shown by each grid; the grid without a selection is given -1.
     */
    private int amountPosition;
    private int ballPosition;

    @Override
    protected int getLayoutResId() {
        return R.layout.hy_activity_withdraw2;
    }


    @Override
    protected void initView() {
        super.initView();
        llLuckyDrawTip = findViewById(R.id.luckyDrawTip);
        llLuckyDrawNowTip = findViewById(R.id.luckyDrawNowTip);
        llLuckyWithdrawList = findViewById(R.id.luckyWithdrawList);

        RecyclerView amountRecycler = findViewById(R.id.rv_amount_list);
        // Three columns with vertical scrolling turned off, so this grid never scrolls by itself.
        amountRecycler.setLayoutManager(new GridLayoutManager(this, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // The adapter is created and stored in the field in one expression; the callback must be
        // registered right after, or taps would not reach onAmountItem.
        amountRecycler.setAdapter(withdrawAmountAdapter = new WithdrawAmountAdapter(this, R.layout.hy_item_withdraw_new));
        withdrawAmountAdapter.setOnWithdrawAmountCallback(this);
        RecyclerView ballRecycler = findViewById(R.id.rv_ball_list);
        ballRecycler.setLayoutManager(new GridLayoutManager(this, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        ballRecycler.setAdapter(withdrawBallAdapter = new WithdrawBallAdapter(this, R.layout.hy_item_withdraw_new));
        withdrawBallAdapter.setOnWithdrawBallCallback(this);
        tvAmount = findViewById(R.id.tv_amount);
        tvCount2048 = findViewById(R.id.tv_count_2048);
        llAmountConditions = findViewById(R.id.ll_amount_conditions);
        llBallConditions = findViewById(R.id.ll_ball_conditions);
        tvAmountCTitle = findViewById(R.id.tv_amount_condition_title);
        tvAmountCInfo = findViewById(R.id.tv_amount_condition_info);
        tvBallCTitle = findViewById(R.id.tv_ball_condition_title);
        tvBallCInfo = findViewById(R.id.tv_ball_condition_info);
        tvWithdrawInfo = findViewById(R.id.tv_withdraw_info);
        withdrawRecordSpan = findViewById(R.id.withdrawRecordSpan);
        listView = findViewById(R.id.recordList);
        listView.setAdapter(recordAdapter = new RecordAdapter());
        // The position indexes curRecords, the same list RecordAdapter draws from, so the toast
        // shows the tapped record's info text.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            showToast(curRecords.get(position).info);
        });

        findViewById(R.id.withdrawRecordClose).setOnClickListener((v) -> {
            dismissWithdrawRecord();
        });
        findViewById(R.id.iv_record).setOnClickListener(v -> showWithdrawRecord());

        // An amount selection takes precedence over a ball selection.
        findViewById(R.id.withdraw).setOnClickListener(v -> {
            if (itemAmount != null) {
                withdrawAmount(itemAmount);
            } else if (itemBall != null) {
                withdrawBall(itemBall);
            }
        });

        TextView userId = findViewById(R.id.userId);
        // The id view keeps its layout text when getTdid returns an empty value.
        if (!TextUtils.isEmpty(UnityNative.getTdid())) {
            userId.setText(UnityNative.getTdid());
        }
        initWithdrawSucTipView();
        initWxLoginView();
    }

    @Override
    protected void initData() {
        // Fills the counters from SDK values before any network call, so something is shown while
        // the configs load.
        tvAmount.setText(XSBusiSdk.getUserAmount() + "元");
        tvCount2048.setText("" + XSBusiSdk.get2048Count());
        // The matching hideLoading runs in updateWithdrawConfig's callback, and only while the
        // activity is not finishing.
        showLoading();
        updateWithdrawConfig();
    }

    /**
     * Fetches the amount config, then requests the ball config only from inside the first
     * callback. Both results are checked together on the UI thread. The stored configs are
     * replaced only when both are present and the ball config has xiGuaExplainV3; otherwise the
     * previous configs stay and a failure toast is shown. The method is also called after a
     * withdraw that returns refresh, so the lists are rebuilt and the first amount tier is
     * selected again.
     */
    private void updateWithdrawConfig() {
        XSBusiSdk.getNewWithdrawConfig((config) -> {
            XSBusiSdk.getBallWithdrawConfig((bean) -> {
                if (!isFinishing()) {
                    runOnUiThread(() -> {
                        hideLoading();
                        if (config != null && bean != null && bean.xiGuaExplainV3 != null) {
                            withdrawConfig = config;
                            withdrawConfigV6Bean = bean;
                            initListData();
                            updateWithdrawInfo(withdrawConfig);
                        } else {
                            showToast("获取提现配置失败");
                        }
                    });
                }
            });
        });
    }

    private void initListData() {
        List<WithdrawItemV3> dataAmount = new ArrayList<>();
        // Filter rule for amount tiers: a type-1 tier is kept only when hasDelete is false and
        // residue is above 0, and every other type is kept. Example with hasDelete false: [type 1
        // residue 0, type 2, type 1 residue 2] becomes [type 2, type 1 residue 2]; with hasDelete
        // true only [type 2] remains. onAmountItem repeats this rule exactly, so grid positions
        // line up.
        for (int i = 0; i < withdrawConfig.withdrawConfigs.size(); i++) {
            if (withdrawConfig.withdrawConfigs.get(i).type == 1) {
                if (!XSBusiSdk.hasDelete() && withdrawConfig.withdrawConfigs.get(i).residue > 0) {
                    dataAmount.add(withdrawConfig.withdrawConfigs.get(i));
                }
            } else {
                dataAmount.add(withdrawConfig.withdrawConfigs.get(i));
            }
        }
        withdrawAmountAdapter.setData(dataAmount);

        List<WithdrawConfigV6Bean.XiGuaExplainV3.WithdrawConfigs> dataBall = new ArrayList<>();
        // Ball tiers are kept only while residue is above 0; onBallItem rebuilds the list with the
        // same test.
        for (int i = 0; i < withdrawConfigV6Bean.xiGuaExplainV3.withdrawConfigs.size(); i++) {
            if (withdrawConfigV6Bean.xiGuaExplainV3.withdrawConfigs.get(i).residue > 0) {
                dataBall.add(withdrawConfigV6Bean.xiGuaExplainV3.withdrawConfigs.get(i));
            }
        }
        withdrawBallAdapter.setData(dataBall);

        // With no amount tier left the grids are only redrawn. Otherwise the first amount tier is
        // preselected, so itemAmount is set before updateConditions reads it.
        if (dataAmount.isEmpty()) {
            updateListData();
            return;
        }
        onAmountItem(0);
        updateConditions(CONDITIONS_AMOUNT);
    }

    /**
     * Shows the panel for the given type, writes its title and base condition from tipBar1, then
     * appends progress lines for the first condition not yet met. It reads itemAmount or itemBall
     * without a null check, so the matching item must be selected before it is called.
     */
    private void updateConditions(int type) {
        if (type == CONDITIONS_AMOUNT) {
            llAmountConditions.setVisibility(View.VISIBLE);
            llBallConditions.setVisibility(View.GONE);
            tvAmountCTitle.setText(itemAmount.balance + "元提现说明：");
            tvAmountCInfo.setText("【提现条件】：" + itemAmount.tipBar1);
            // For this tier and withdraw mode 1, the base text is replaced by the level-count
            // condition and the count already passed.
            if ("0.3".equals(itemAmount.balance) && XSBusiSdk.getWithdrawMode() == 1) {
                tvAmountCInfo.setText("【提现条件】：通过" + XSBusiSdk.getWithdraw3Limit() + "关后即可提现");
                tvAmountCInfo.append("\n【当前已通过】：" + XSBusiSdk.getSUCCCount() + "关");
            }
            // Balances are strings compared through Utils.getFloatValue. Progress lines appear
            // only when the user's amount covers the tier; for example, a tier of "1" with a user
            // amount of "0.5" shows just the base condition.
            if (Utils.getFloatValue(itemAmount.balance) <= Utils.getFloatValue(XSBusiSdk.getUserAmount())) {
                if (withdrawConfig != null) {
                    // A login-day shortfall shows days and today's count and returns, so a level
                    // shortfall is reported only once the days are met.
                    if (itemAmount.daysLogin < itemAmount.totalDdays) {
                        tvAmountCInfo.append("\n【已累计登录天数】：" + itemAmount.daysLogin + "天");
                        tvAmountCInfo.append("\n【今日合成郁金香数】：" + XSBusiSdk.getDaily2048Count() + "个");
                        return;
                    }
                    if (withdrawConfig.level < itemAmount.totalLevel) {
                        tvAmountCInfo.append("\n【当前等级】：" + withdrawConfig.level + "级");
                    }
                }
            }
        } else if (type == CONDITIONS_BALL) {
            llAmountConditions.setVisibility(View.GONE);
            llBallConditions.setVisibility(View.VISIBLE);
            tvBallCTitle.setText(itemBall.balance + "元提现说明：");
            tvBallCInfo.setText("【提现条件】：" + itemBall.tipBar1);
            int needGate = itemBall.spTotalGates;
            // If the 2048 count is below spTotalGates, only the current count is shown. For
            // example, a need of 50 with 30 collected appends "30个" and stops before the day and
            // level checks.
            if (XSBusiSdk.get2048Count() < needGate) {
                tvBallCInfo.append("\n【当前已获得】：" + XSBusiSdk.get2048Count() + "个");
                return;
            }
            if (withdrawConfigV6Bean != null && withdrawConfigV6Bean.xiGuaExplainV3 != null) {
                if (itemBall.daysLogin < itemBall.totalDdays) {
                    tvBallCInfo.append("\n【已累计登录天数】：" + itemBall.daysLogin + "天");
                    tvBallCInfo.append("\n【今日合成郁金香数】：" + XSBusiSdk.getDaily2048Count() + "个");
                    return;
                }
                if (withdrawConfigV6Bean.xiGuaExplainV3.level < itemBall.totalLevel) {
                    tvBallCInfo.append("\n【当前等级】：" + withdrawConfigV6Bean.xiGuaExplainV3.level + "级");
                }
            }
        }
    }

    /**
     * Pushes both stored positions into the adapters and redraws both grids, so the previous
     * highlight disappears from the grid that was not tapped.
     */
    private void updateListData() {
        withdrawAmountAdapter.setCurrentPosition(amountPosition);
        withdrawAmountAdapter.notifyDataSetChanged();
        withdrawBallAdapter.setCurrentPosition(ballPosition);
        withdrawBallAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the same filtered list that initListData gave the adapter, so the reported position
     * maps to the tier shown at that cell. This needs withdrawConfig to be loaded and the position
     * to be within the filtered size.
     */
    @Override
    public void onAmountItem(int position) {
        List<WithdrawItemV3> dataAmount = new ArrayList<>();
        for (int i = 0; i < withdrawConfig.withdrawConfigs.size(); i++) {
            if (withdrawConfig.withdrawConfigs.get(i).type == 1) {
                if (!XSBusiSdk.hasDelete() && withdrawConfig.withdrawConfigs.get(i).residue > 0) {
                    dataAmount.add(withdrawConfig.withdrawConfigs.get(i));
                }
            } else {
                dataAmount.add(withdrawConfig.withdrawConfigs.get(i));
            }
        }

        // Selecting an amount tier drops any ball selection and marks the ball grid with -1.
        itemAmount = dataAmount.get(position);
        itemBall = null;
        amountPosition = position;
        ballPosition = -1;
        updateConditions(CONDITIONS_AMOUNT);
        updateListData();
    }

    /**
     * Mirror of onAmountItem for the ball grid: it clears the amount selection, rebuilds the
     * residue-filtered ball list and needs withdrawConfigV6Bean loaded.
     */
    @Override
    public void onBallItem(int position) {
        itemAmount = null;

        List<WithdrawConfigV6Bean.XiGuaExplainV3.WithdrawConfigs> dataBall = new ArrayList<>();
        for (int i = 0; i < withdrawConfigV6Bean.xiGuaExplainV3.withdrawConfigs.size(); i++) {
            if (withdrawConfigV6Bean.xiGuaExplainV3.withdrawConfigs.get(i).residue > 0) {
                dataBall.add(withdrawConfigV6Bean.xiGuaExplainV3.withdrawConfigs.get(i));
            }
        }

        itemBall = dataBall.get(position);
        amountPosition = -1;
        ballPosition = position;
        updateConditions(CONDITIONS_BALL);
        updateListData();
    }

    /**
     * Joins the tip lines with newlines and removes the trailing one; ["a", "b"] becomes "a\nb". A
     * null or empty array leaves the view's current text.
     */
    private void updateWithdrawInfo(WithdrawConfigBean config) {
        if (config.tipBarList != null && config.tipBarList.length > 0) {
            StringBuilder result = new StringBuilder();
            for (String info : config.tipBarList) {
                result.append(info);
                result.append("\n");
            }
            result.deleteCharAt(result.length() - 1);
            tvWithdrawInfo.setText(result.toString());
        }
    }

    /**
     * Runs the checks in a fixed order and stops at the first that fails with a toast: WeChat
     * binding (shows the login panel instead), a selected item, a loaded config, remaining residue
     * for type 1, the special level-count tier, balance for type 2, login days, then level. Only
     * when all checks pass is the request sent.
     */
    private void withdrawAmount(WithdrawItemV3 item) {

        if (!XSBusiSdk.isWXBind()) {
            showWXLoginView();
            return;
        }

        if (item == null) {
            showToast("请选择您要提现的额度");
            return;
        }

        if (withdrawConfig == null) {
            showToast("读取提现配置失败，请稍后重试");
            return;
        }

        if (item.type == 1 && item.residue <= 0) {
            showToast("已经提现过了");
            return;
        }


        // Same tier and mode test as in updateConditions: the withdrawal is blocked until
        // getSUCCCount reaches getWithdraw3Limit.
        if ("0.3".equals(item.balance) && XSBusiSdk.getWithdrawMode() == 1) {
            if (XSBusiSdk.getWithdraw3Limit() > XSBusiSdk.getSUCCCount()) {
                showToast("领取" + XSBusiSdk.getWithdraw3Limit() + "个红包后可提现");
                return;
            }
        }


        if (item.type == 2) {
            // Only type-2 tiers are compared with the cash amount; a tier of "5" against a cash
            // amount of "3.2" stops here with the insufficient-balance toast.
            if (Utils.getFloatValue(item.balance) > Utils.getFloatValue(XSBusiSdk.getCashAmount())) {
                if (withdrawConfig != null) {
                    showToast("账户余额不足，观看视频领取红包可获得更多现金奖励");
                    return;
                }
            }
        }


        if (item.daysLogin < item.totalDdays) {
            //天数限制
            showToast("提现须满足登录天数条件");
            return;
        }


        if (withdrawConfig != null) {
            if (withdrawConfig.level < item.totalLevel) {
                //等级判断
                showToast("提现须满足用户等级条件");
                return;
            }
        }

        showLoading();
        // The callback updates the cash display and shows the server message. Code "1007" reopens
        // the login panel and skips the rest. Code "0" shows the success panel with the tier's
        // balance and may play an interstitial. The refresh flag reloads both configs.
        XSBusiSdk.withdraw(this, item.id, (result) -> {
            hideLoading();
            if (!isFinishing()) {
                runOnUiThread(() -> {
                    tvAmount.setText(XSBusiSdk.getCashAmount() + "元");
                    showToast(result.msg);
                    if (result.code.equals("1007")) {
                        //需要登录
                        showWXLoginView();
                        return;
                    }

                    if (result.code.equals("0")) {
                        withdrawSucTip.setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.rewardText)).setText(Html.fromHtml("恭喜成功提现<font color=#E41E0B>" + item.balance + "</font>元"));
                        showInsertion(item.balance);
                    }
                    if (result.refresh) {
                        updateWithdrawConfig();
                    }
                });
            }
        });
    }

    /**
     * Plays an interstitial video only when the SDK flag allows it; the placement name ends with
     * the balance, so "1" gives "insertion_1002_1".
     */
    private void showInsertion(String balance) {
        if (XSBusiSdk.getInsertion()) {
            XSAdSdk.showInterVideo("insertion_1002_" + balance);
        }
    }

    /**
     * Ball counterpart of withdrawAmount with the same check order. Here the tier's spTotalGates
     * is compared with the 2048 count instead of a cash balance, and the config check needs
     * xiGuaExplainV3.
     */
    private void withdrawBall(WithdrawConfigV6Bean.XiGuaExplainV3.WithdrawConfigs item) {

        if (!XSBusiSdk.isWXBind()) {
            showWXLoginView();
            return;
        }

        if (item == null) {
            showToast("请选择您要提现的额度");
            return;
        }

        if (withdrawConfigV6Bean == null || withdrawConfigV6Bean.xiGuaExplainV3 == null) {
            showToast("读取提现配置失败，请稍后重试");
            return;
        }

        if (item.residue <= 0) {
            showToast("已经提现过了");
            return;
        }

        // spTotalGates is widened to float before the comparison; a need of 50 with a count of 49
        // is rejected.
        if (((float) item.spTotalGates) > XSBusiSdk.get2048Count()) {
            showToast("当前郁金香数不足，请继续获得吧～");
            return;
        }

        if (item.daysLogin < item.totalDdays) {
            //天数限制
            showToast("提现须满足登录天数条件");
            return;
        }


        if (withdrawConfigV6Bean != null && withdrawConfigV6Bean.xiGuaExplainV3 != null) {
            if (withdrawConfigV6Bean.xiGuaExplainV3.level < item.totalLevel) {
                //等级判断
                showToast("提现须满足用户等级条件");
                return;
            }
        }

        showLoading();
        // Besides the cash amount, the callback also refreshes the 2048 counter, and the same
        // result codes are handled as in withdrawAmount.
        XSBusiSdk.withdrawBall(item.id, (result) -> {
            hideLoading();
            if (!isFinishing()) {
                runOnUiThread(() -> {
                    tvAmount.setText(XSBusiSdk.getCashAmount() + "元");
                    tvCount2048.setText("" + XSBusiSdk.get2048Count());
                    showToast(result.msg);
                    if (result.code.equals("1007")) {
                        //需要登录
                        showWXLoginView();
                        return;
                    }

                    if (result.code.equals("0")) {
                        withdrawSucTip.setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.rewardText)).setText(Html.fromHtml("恭喜成功提现<font color=#E41E0B>" + item.balance + "</font>元"));
                        showInsertion(item.balance);
                    }
                    if (result.refresh) {
                        updateWithdrawConfig();
                    }
                });
            }
        });
    }

    /**
     * 幸运提现
     */
    public void onLuckyWithdraw(WithdrawTip withdrawTip) {
        // If WeChat is not bound, it starts binding, and on success calls itself again so the
        // checks below run. A bound user gets either an insufficient-balance toast or a toast
        // stating the login and level requirement plus an analytics event; no withdraw request is
        // sent from here.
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
        } else if (Utils.getFloatValue(withdrawTip.value) > Utils.getFloatValue(XSBusiSdk.getCashAmount())) {
            // The toast uses the application context rather than the activity.
            SafeToast.show(ValreRaApplication.mApplication, "账户余额不足\n观看视频领取红包可获得更多现金奖励。", Toast.LENGTH_SHORT);
        } else {
            SafeToast.show(ValreRaApplication.mApplication, "需完成累计登录，且等级达到30级即可提现", Toast.LENGTH_SHORT);
            UnityNative.OnEvent("LUKYWITHDRAW");
        }
    }

    /**
     * The success panel's button closes the whole activity instead of only hiding the panel.
     */
    private void initWithdrawSucTipView() {
        withdrawSucTip = findViewById(R.id.witdrawResultSpan);
        findViewById(R.id.rewardOp).setOnClickListener((v) -> {
            finish();
        });
    }

    /**
     * Sets up the login panel: bold text, a close button that only hides it, and a privacy text
     * whose two phrases become tappable links.
     */
    private void initWxLoginView() {
        wxLoginSpan = findViewById(R.id.wxLoginSpan);
        ((TextView) findViewById(R.id.wxLoginText)).getPaint().setFakeBoldText(true);
        ((TextView) findViewById(R.id.wxLoginTipText)).getPaint().setFakeBoldText(true);
        findViewById(R.id.wxLoginClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxLoginSpan.setVisibility(View.GONE);
            }
        });
        wxLoginCb = findViewById(R.id.wxLoginPrivacy);
        wxLoginBtn = findViewById(R.id.wxLoginBtn);
        TextView wxLoginPrivacyText = findViewById(R.id.wxLoginPrivacyText);
        wxLoginPrivacyText.getPaint().setFakeBoldText(true);
        // LinkMovementMethod is what routes touches to the ClickableSpans; without it the spans
        // draw but do not respond.
        wxLoginPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());
        wxLoginPrivacyText.setText(getClickableSpan(wxLoginPrivacyText.getText().toString()));
    }

    /**
     * Finds the first occurrence of each four-character phrase and covers exactly those four
     * characters with a Clickable that opens a web page through ACTION_VIEW. The text must contain
     * both phrases, because indexOf returns -1 otherwise and setSpan rejects a negative start.
     */
    private SpannableString getClickableSpan(String info) {
        View.OnClickListener privacyListener = v -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://web.example/services/56/pprivacy.html")));
        };
        View.OnClickListener serviceListener = v -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://web.example/services/56/pservice.html")));
        };

        SpannableString spannableInfo = new SpannableString(info);
        int indexP = info.indexOf("隐私政策");
        int indexS = info.indexOf("用户协议");
        spannableInfo.setSpan(new Clickable(privacyListener), indexP, indexP + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableInfo.setSpan(new Clickable(serviceListener), indexS, indexS + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableInfo;
    }


    /**
     * Wraps a View.OnClickListener as a ClickableSpan so the lambdas in getClickableSpan can serve
     * as link handlers; one onClick satisfies both types.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener mListener) {
            this.mListener = mListener;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Link text is drawn in red and, through setUnderlineText(false), without the default
            // underline.
            ds.setColor(Color.parseColor("#FF3020"));
            //去除下划线
            ds.setUnderlineText(false);
        }
    }

    /**
     * Each time it is shown, the privacy checkbox is reset: unchecked for a coop channel without
     * attribution or for one named channel, and checked otherwise. The button listener is set
     * again each time; binding starts only when the box is checked, and the panel is hidden first.
     */
    private void showWXLoginView() {
        wxLoginSpan.setVisibility(View.VISIBLE);
        if (XSBusiSdk.isCoopChannel() && !XSBusiSdk.hasAttr()) {
            wxLoginCb.setChecked(false);
        } else {
            if ("EE_DEFAUL".equals(ChannelTools.getChannel())) {
                wxLoginCb.setChecked(false);
            } else {
                wxLoginCb.setChecked(true);
            }
        }
        wxLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wxLoginCb.isChecked()) {
                    wxLoginSpan.setVisibility(View.GONE);
                    tryBindWx();
                } else {
                    SafeToast.show(WithdrawActivity2.this, "请勾选阅读隐私政策及用户协议后进行微信登录", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * After a successful bind it retries the pending withdrawal. When wInfoPop is set, the retry
     * goes through the info dialog, shown 500 ms later on the main looper; otherwise it runs at
     * once for whichever item is selected.
     */
    private void tryBindWx() {
        XSBusiSdk.wxBind(new WxHandler.WXLoginResultCallback() {
            @Override
            public void onWxBindSuccess() {
                if (XSBusiSdk.wInfoPop()) {
                    if (handler == null) {
                        handler = new Handler(getMainLooper());
                    }
                    handler.postDelayed(() -> {
                        showWithdrawInfoPop();
                    }, 500);
                    return;
                }

                if (itemAmount != null) {
                    withdrawAmount(itemAmount);
                } else if (itemBall != null) {
                    withdrawBall(itemBall);
                }
            }

            @Override
            public void onWxBindError(String errorMessage) {
                showToast("" + errorMessage);
            }
        });
    }

    /**
     * Binding is checked again because this runs after a delay. Dismissing the dialog in any way
     * starts the withdrawal for the current selection.
     */
    private void showWithdrawInfoPop() {
        if (!XSBusiSdk.isWXBind()) {
            return;
        }

        WithdrawInfoDialog dialog = new WithdrawInfoDialog(this);
        dialog.show();
        dialog.setOnDismissListener(dialogInterface -> {
            if (itemAmount != null) {
                withdrawAmount(itemAmount);
            } else if (itemBall != null) {
                withdrawBall(itemBall);
            }
        });
    }

    private void dismissWithdrawRecord() {
        withdrawRecordSpan.setVisibility(View.GONE);
    }

    /**
     * Clears the old rows and shows the panel before the request, so stale records are not visible
     * while loading. The result is handled on the UI thread and dropped if the activity is
     * finishing.
     */
    private void showWithdrawRecord() {
        curRecords.clear();
        recordAdapter.notifyDataSetChanged();
        withdrawRecordSpan.setVisibility(View.VISIBLE);

        showLoading();
        XSBusiSdk.getWithdrawRecord(0, new WithdrawRecordCallback() {
            @Override
            public void onWithdrawRecordResult(WithdrawRecordList result) {
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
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
     * The list is filled only for code "0" with non-empty data; a successful empty result leaves
     * the list empty, as it was cleared before the request. Any other code shows the server
     * message.
     */
    private void onWithdrawResultGet(WithdrawRecordList result) {
        if ("0".equals(result.code)) {
            if (result.data != null && !result.data.isEmpty()) {
                curRecords.clear();
                curRecords.addAll(result.data);
                recordAdapter.notifyDataSetChanged();
            }
        } else {
            showToast("" + result.msg);
        }
    }

    /**
     * Each back press closes at most one panel, in the order records, success tip, login; the
     * activity handles the key only when none is visible.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (withdrawRecordSpan.getVisibility() == View.VISIBLE) {
                dismissWithdrawRecord();
                return true;
            } else if (withdrawSucTip.getVisibility() == View.VISIBLE) {
                withdrawSucTip.setVisibility(View.GONE);
                return true;
            } else if (wxLoginSpan.getVisibility() == View.VISIBLE) {
                wxLoginSpan.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells the bridge to refresh its home view with an empty JSON object whenever this screen
        // is destroyed.
        BridgeHelper.getBridge().XSSdkCallback("refresh_home", "{}");

        if (handler != null) {
            // Drops a pending info-popup post so it cannot run after destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Draws curRecords in order; the item id is simply the position.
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
            // A holder is built only when a row is first inflated and stored in its tag; recycled
            // rows reuse it.
            if (convertView == null) {
                convertView = LayoutInflater.from(WithdrawActivity2.this).inflate(R.layout.hy_item_withdrawrecord_layout, null);
                ViewHolder holder = new ViewHolder();
                holder.itemView = convertView.findViewById(R.id.container);
                holder.tvDate = convertView.findViewById(R.id.date);
                holder.tvAmount = convertView.findViewById(R.id.amount);
                holder.tvAmount.getPaint().setFakeBoldText(true);
                holder.tvInfo = convertView.findViewById(R.id.statusInfo);
                holder.vStatus = convertView.findViewById(R.id.status);
                convertView.setTag(holder);
            }

            WithdrawRecord item = curRecords.get(position);
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // Only the last row gets a 10 dp bottom margin. Other rows reset it to 0, because a
            // recycled view may still carry the margin from an earlier last position.
            if (position == getCount() - 1) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.itemView.getLayoutParams();
                lp.bottomMargin = Utils.dip2px(WithdrawActivity2.this, 10);
                holder.itemView.setLayoutParams(lp);
            } else {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.itemView.getLayoutParams();
                lp.bottomMargin = 0;
                holder.itemView.setLayoutParams(lp);
            }
            // A date and time separated by a space are shown on two lines.
            holder.tvDate.setText(item.date.replace(" ", "\n"));
            holder.tvAmount.setText("+" + item.amount + "元");
            // Visibility and color are reset on every bind because the view may be recycled. The
            // status icon is chosen by the first matching substring of msg in the order success,
            // failure, review; failure also turns the amount red, and no match hides the icon.
            holder.vStatus.setVisibility(View.VISIBLE);
            holder.tvAmount.setTextColor(Color.parseColor("#1EAC20"));
            if (item.msg.contains("成功")) {
                holder.vStatus.setBackgroundResource(R.mipmap.hy_ic_withdraw_success);
            } else if (item.msg.contains("失败")) {
                holder.tvAmount.setTextColor(Color.parseColor("#AC1E39"));
                holder.vStatus.setBackgroundResource(R.mipmap.hy_ic_withdraw_failure);
            } else if (item.msg.contains("审核")) {
                holder.vStatus.setBackgroundResource(R.mipmap.hy_ic_withdraw_review);
            } else {
                holder.vStatus.setVisibility(View.GONE);
            }
            holder.tvInfo.setText(item.info);
            return convertView;
        }

        /**
         * Caches the row's child views so getView does not search the view tree on each bind.
         */
        private class ViewHolder {
            public View itemView;
            public TextView tvDate;
            public TextView tvAmount;
            public TextView tvInfo;
            public View vStatus;
        }
    }


}
