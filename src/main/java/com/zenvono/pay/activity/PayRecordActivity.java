/*
 * Shows two paged lists of order records, pay records and recharge records, on two pages of a view
 * pager, and lets the user hide a record after confirming. onCreateView builds the pages and
 * dialogs, initView wires each page's list, empty view and adapter, and initData starts the first
 * fetch for both tabs. Each fetch appends the returned records to the tab's list, notifies its
 * adapter and advances that tab's page counter. A long click opens the shared confirm dialog, and
 * a confirmed delete calls hideOrder and then removes the record from the list of the tab it came
 * from.
 */
package com.zenvono.pay.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.AdapterView;

import com.zenvono.commonapi.order.PayOrderApi;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.pay.adapter.RecordAdapter;
import com.zenvono.pay.adapter.ViewPagerAdapter;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.dialog.ConfirmDialog;
import com.zenvono.pay.entity.PayRecord;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ConfirmListener;
import com.zenvono.pay.net.ResponseCallback;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.EmptyView;
import com.zenvono.pay.view.XListView;
import com.zenvono.pay.view.LoadingDialog;
import com.game.alarm.widget.MyViewPager;
import com.game.alarm.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayRecordActivity extends BaseActivity implements EmptyView.NetErrorClickListener {
    XListView payListView;
    XListView rechargeListView;
    PagerSlidingTabStrip tabStrip;
    View payRecordView;
    View rechargeRecordView;

    private EmptyView payEmptyView;
    private EmptyView rechargeEmptyView;
    private List<PayRecord> payRecords;
    private List<PayRecord> rechargeRecords;
    private RecordAdapter payAdapter;
    private RecordAdapter rechargeAdapter;
    private MyViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    private ConfirmDialog deleteDialog;
    private LoadingDialog submitDialog;

    /**
     * Next page to request for each tab, starting at 1. It is incremented only after a page that
     * returned at least one record, so a failed or empty fetch asks for the same page again on the
     * next load-more. A value of 1 also means nothing is loaded yet, which decides whether an
     * error goes to the empty view or to the list footer.
     */
    int payPage = 1;
    int rechargePage = 1;
    /**
     * Records asked for per request; a reply shorter than this is treated as the last page.
     */
    int pageSize = 10;

    public final String payOrderUrl = "order/pay/v3.0";
    public final String anfanOrderUrl = "order/anfan/v3.0";

    private UserInfo userInfo = ZenvoNoPaySdk.getInstance().getCurrentUser();
    private List<View> pageViews = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerBackgroundWhite();
    }

    @Override
    public String getAnfanTitle() {
        return ZenvoNoPaySdk.getStringByName("af_bill");
    }

    @Override
    public View onCreateView() {
        View view = inflateViewByXML("activity_tab");
        // Both pages inflate the same layout separately, so each has its own list and empty view
        // with the same ids, and initView must look them up through the matching root view.
        payRecordView = inflateViewByXML("activity_pay_record");
        rechargeRecordView = inflateViewByXML("activity_pay_record");

        tabStrip = (PagerSlidingTabStrip) findViewByName(view, "tabs");
        viewPager = (MyViewPager) findViewByName(view, "mvp");
        pageViews = new ArrayList<View>();

        String[] tabTitles = {getString("pay_record"), getString("recharge_record")};
        pageViews.add(payRecordView);
        pageViews.add(rechargeRecordView);
        pagerAdapter = new ViewPagerAdapter(pageViews, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);

        // Created once and reused for every delete; showDeleteConfirm replaces its message and
        // listener each time.
        deleteDialog = new ConfirmDialog(this,null, null, ZenvoNoPaySdk.getStringByName("af_delete_tip"));
        submitDialog = new LoadingDialog(this);
        submitDialog.setMessage(ZenvoNoPaySdk.getStringByName("af_submission"));
        viewPager.setOffscreenPageLimit(1);
        tabStrip.setVisibility(View.GONE);
        return view;
    }

    @Override
    protected void initData() {
        // Needs initView to have created both empty views and adapters. Both tabs are fetched at
        // once, each from its current page.
        payEmptyView.changeEmptyViewState(0);
        requestPayRecords();
        rechargeEmptyView.changeEmptyViewState(0);
        requestRechargeRecords();
    }

    protected void requestPayRecords() {
//        第二个参数为当前页数
        PayOrderApi.getInstance().getPayRecords(this, payPage, pageSize, new ResponseCallback(this) {
            @Override
            public void onResult(int code, String response) {
                // Runs before any branch so the footer always leaves its loading state, whatever
                // the reply holds.
                payListView.stopLoadMore();
                LogUtil.e(logTag, "response：" + response);
                try {
                    if (code == 1) {
                        JSONObject object = new JSONObject(response);
                        JSONArray orders = object.getJSONArray("list");
                        int count = object.getInt("count");

                        // Only a code of 1 gets here; entries for which fromJson returns null are
                        // skipped, so the list may grow by fewer than orders.length().
                        if (orders != null && orders.length() > 0) {
                            int size = orders.length();
                            for (int i = 0; i < size; i++) {
                                PayRecord info = PayRecord.fromJson(orders.getJSONObject(i));
                                if (info != null) {
                                    payRecords.add(info);
                                }
                            }
                            payEmptyView.changeEmptyViewState(2);
                            payAdapter.notifyDataSetChanged();
                            // With pageSize 10, a reply of 10 records moves the page from 1 to 2
                            // and keeps load-more on; a next reply of 4 moves it to 3, and because
                            // 4 < 10 load-more is turned off and the footer gets state 4.
                            payPage++;
                            if (orders.length() < pageSize) {
                                payListView.setPullLoadEnable(false);
                                payListView.getFooterView().setState(4);
                            }
                        } else {
                            // An empty list on the first page sets empty state 3; on a later page
                            // it means the previous page was exactly full, so loading just stops.
                            if (payPage == 1) {
                                payEmptyView.changeEmptyViewState(3);
                            } else {
                                payListView.setPullLoadEnable(false);
                                payListView.getFooterView().setState(4);
                            }
                        }
                    } else {
                        // A non-1 code on the first page sets empty state 1; on a later page only
                        // the footer changes to state 3, and the loaded records stay.
                        if (payPage == 1) {
                            payEmptyView.changeEmptyViewState(1);
                        } else {
                            payListView.getFooterView().setState(3);
                        }
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                    // Any parse failure, such as a missing "list" or "count" key, goes through
                    // failedOnError so it gets the same first-page or later-page handling as a
                    // request failure.
                    failedOnError(0, "");
                }
            }

            @Override
            public void beginOnNetWork() {

            }

            @Override
            public void failedOnError(int code, String message) {
                payListView.stopLoadMore();
                // On the first page the empty view shows state 3 if the network is available and
                // state 1 if not; on later pages only the footer shows state 3.
                if (payPage == 1) {
                    if (AppUtil.isNetworkAvailable(PayRecordActivity.this)) {
                        payEmptyView.changeEmptyViewState(3);

                    } else {
                        payEmptyView.changeEmptyViewState(1);

                    }
                } else {
                    payListView.getFooterView().setState(3);
                }
            }
        });
    }


    protected void requestRechargeRecords() {
//        第二个参数为当前页数
        PayOrderApi.getInstance().getRechargeRecords(this, rechargePage, pageSize, new ResponseCallback(this) {
            @Override
            public void onResult(int code, String response) {
                rechargeListView.stopLoadMore();
                try {
                    if (code == 1) {
                        JSONObject object = new JSONObject(response);
                        JSONArray orders = object.getJSONArray("list");
                        int count = object.getInt("count");

                        if (orders != null && orders.length() > 0) {
                            int size = orders.length();
                            for (int i = 0; i < size; i++) {
                                PayRecord info = PayRecord.fromJson(orders.getJSONObject(i));
                                if (info != null) {
                                    rechargeRecords.add(info);
                                }
                            }
                            rechargeEmptyView.changeEmptyViewState(2);
                            rechargeAdapter.notifyDataSetChanged();
                            rechargePage++;
                            if (orders.length() < pageSize) {
                                rechargeListView.setPullLoadEnable(false);
                                rechargeListView.getFooterView().setState(4);
                            }
                        } else {
                            if (rechargePage == 1) {
                                rechargeEmptyView.changeEmptyViewState(3);
                            } else {
                                rechargeListView.setPullLoadEnable(false);
                                rechargeListView.getFooterView().setState(4);
                            }
                        }
                    } else {
                        if (rechargePage == 1) {
                            rechargeEmptyView.changeEmptyViewState(1);
                        } else {
                            rechargeListView.getFooterView().setState(3);
                        }
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                    failedOnError(0, "");
                }
            }

            @Override
            public void beginOnNetWork() {

            }

            @Override
            public void failedOnError(int code, String message) {
                rechargeListView.stopLoadMore();
                if (rechargePage == 1) {
                    if (AppUtil.isNetworkAvailable(PayRecordActivity.this)) {
                        rechargeEmptyView.changeEmptyViewState(3);
                    } else {
                        rechargeEmptyView.changeEmptyViewState(1);
                    }
                } else {
                    rechargeListView.getFooterView().setState(3);
                }
            }
        });
    }

    private void showDeleteConfirm(final PayRecord payRecord, final int type) {
        // type is 0 for the pay tab and 1 for the recharge tab; it picks the list that
        // handleSuccess removes the record from.
        String content = "确定删除该条记录将无法恢复？\n购买 " + payRecord.getGoodsName();
        int color = Color.parseColor("#06be77");
        // Only the goods name is colored: the prefix is 18 characters, so a goods name of 5
        // characters gives the span 18 to 23.
        int start = "确定删除该条记录将无法恢复？\n购买 ".length();
        int end = start + payRecord.getGoodsName().length();
        SpannableStringBuilder tip = AppUtil.colorText(content, color, start, end);
        deleteDialog.setMessage(tip);
        // The isShowing check keeps a second long click from opening the dialog again.
        if (activityIsAvailable() && !deleteDialog.isShowing()) {
            deleteDialog.show();
        }

        deleteDialog.setConfirmListener(new ConfirmListener() {
            @Override
            public void onCancel() {
                dismissDialogs();
            }

            @Override
            public void onConfirm() {
                // The dialog stays open until the request ends; handleSuccess and failedOnError
                // both close it together with the loading dialog.
                PayOrderApi.getInstance().hideOrder(PayRecordActivity.this, payRecord.getId(), new RequestCallback() {
                    @Override
                    public void succeedOnResult(Object result) {
                        // The result is cast to String, so this callback expects the raw response
                        // body.
                        handleSuccess((String) result);
                    }

                    @Override
                    public void beginOnNetWork() {
                        submitDialog.show();
                    }

                    @Override
                    public void failedOnError(int code, String message) {
                        dismissDialogs();
                        showShortToast("删除失败");
                    }

                    public void handleSuccess(String response) {
                        dismissDialogs();
                        try {
                            JSONObject json = new JSONObject(response);
                            int resultCode = json.getInt("code");
                            // Any code other than 1 closes the dialogs but leaves the list
                            // unchanged and shows no toast.
                            if (resultCode == 1) {
                                // the record belongs to the list of the tab it was long-clicked in
                                List<PayRecord> records = type == 1 ? rechargeRecords : payRecords;
                                EmptyView emptyView = type == 1 ? rechargeEmptyView : payEmptyView;
                                RecordAdapter adapter = type == 1 ? rechargeAdapter : payAdapter;
                                // remove(Object) drops the first element that equals payRecord;
                                // when the list is left empty its empty view gets state 3.
                                records.remove(payRecord);
                                if (records == null || records.size() == 0) {
                                    emptyView.changeEmptyViewState(3);
                                }
                                adapter.notifyDataSetChanged();
                                showShortToast("删除成功");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

    }

    private void dismissDialogs() {
        // Each dismiss checks activityIsAvailable first, because these callbacks can arrive after
        // the activity has gone.
        if (activityIsAvailable() && submitDialog.isShowing()) {
            submitDialog.dismiss();
        }
        if (activityIsAvailable() && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
    }

    @Override
    protected void initView() {
        // Needs onCreateView to have inflated payRecordView and rechargeRecordView first, or these
        // lookups have no root view.
        payListView = (XListView) findViewByName(payRecordView, "anfan_anfan_record_lv");
        payEmptyView = (EmptyView) findViewByName(payRecordView, "empty_view");
        payEmptyView.setEmptyText(getString("pay_record"));
        payEmptyView.setNetErrorListener(this);
        payListView.setEmptyView(payEmptyView);
        // Only load-more is used, so onRefresh is left empty.
        payListView.setPullRefreshEnable(false);
        payListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Load-more fetches payPage, which already points at the page after the last one
                // that held records.
                payEmptyView.changeEmptyViewState(0);
                requestPayRecords();
            }
        });
        payListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has one header row ahead of the data, so adapter position 1 is the
                // first record; the header and the footer hold no record.
                if (payRecords != null && position > 0 && position <= payRecords.size()) {
                    PayRecord payRecord = payRecords.get(position - 1);
                    showDeleteConfirm(payRecord, 0);
                }
                // Returning true consumes the long click even when the position is the header or
                // the footer.
                return true;
            }
        });

        // These list instances are shared with the adapters; the request callbacks append to them
        // and then notify, so replacing a list without a new adapter would leave the UI showing
        // the old one.
        payRecords = new ArrayList<PayRecord>();
        payAdapter = new RecordAdapter(this, payRecords, 0);
        payEmptyView.changeEmptyViewState(0);
        payListView.setAdapter(payAdapter);


        rechargeListView = (XListView) findViewByName(rechargeRecordView, "anfan_anfan_record_lv");
        rechargeEmptyView = (EmptyView) findViewByName(rechargeRecordView, "empty_view");
        rechargeEmptyView.setEmptyText(getString("recharge_record"));
        rechargeEmptyView.setNetErrorListener(this);
        rechargeListView.setEmptyView(rechargeEmptyView);
        rechargeListView.setPullRefreshEnable(false);
        rechargeListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                rechargeEmptyView.changeEmptyViewState(0);
                requestRechargeRecords();
            }
        });
        rechargeListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Same header offset and bounds check as the pay list.
                if (rechargeRecords != null && position > 0 && position <= rechargeRecords.size()) {
                    PayRecord payRecord = rechargeRecords.get(position - 1);
                    showDeleteConfirm(payRecord, 1);
                }
                return true;
            }
        });

        rechargeRecords = new ArrayList<PayRecord>();
        rechargeAdapter = new RecordAdapter(this, rechargeRecords, 1);
        rechargeEmptyView.changeEmptyViewState(0);
        rechargeListView.setAdapter(rechargeAdapter);

    }

    @Override
    public void onNetErrorClick(View v) {
        // Both empty views use the same layout id, so the clicked view is compared with each empty
        // view's own child to find which tab to reload.
        if (rechargeEmptyView.findViewById(ResourceUtil.getId(this, "no_net")) == v) {
            rechargeEmptyView.changeEmptyViewState(0);
            requestRechargeRecords();
        } else if (payEmptyView.findViewById(ResourceUtil.getId(this, "no_net")) == v) {
            payEmptyView.changeEmptyViewState(0);
            requestPayRecords();
        }
    }

}
