/*
 * Shows the current user's messages as a paged list. loadMessages requests the next page of
 * pageSize items, appends the results to messageList, and advances page only after a non-empty
 * page arrives. The EmptyView is put in state 0 before a request, 2 once data exists, 3 when
 * nothing loaded, and 1 when the first page fails with the network down. The XListView footer gets
 * 4 at the end of the list and 3 on a later-page error. Tapping an unread message lowers the float
 * ball count, reports the read to the server, marks it read locally and opens a web or HTML view
 * by type. A failed read report is retried through the handler every 500 ms.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.zenvono.commonapi.account.AccountApi;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.FloatBallMgr;
import com.zenvono.pay.adapter.MessageAdapter;
import com.zenvono.pay.entity.PushMessage;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.net.ResponseCallback;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.EmptyView;
import com.zenvono.pay.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessageActivity extends BaseActivity  implements AdapterView.OnItemClickListener,EmptyView.NetErrorClickListener,
        XListView.IXListViewListener {

    private XListView listView;
    private MessageAdapter adapter;
    private List<PushMessage> messageList;
    EmptyView emptyView;
    private PushMessage currentMessage;
    /**
     * One-based number of the next page to request; it stays put on empty or failed pages, so a
     * retry asks for the same page.
     */
    private int page = 1;
    /**
     * The size of each requested page; a
     * page shorter than this is taken as the last one.
     */
    private final int pageSize = 5;
    UserInfo currentUser = ZenvoNoPaySdk.getInstance().getCurrentUser();

    // 255: 已读上报失败后的重试消息
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 255:
                    markRead();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getAnfanTitle() {
        return ZenvoNoPaySdk.getStringByName("af_msg_center");
    }

    @Override
    public View onCreateView() {
        // Builds the list and its empty view, turns off pull-to-refresh and starts the first load
        // before returning the view, so listView, emptyView and messageList must already be set
        // when callbacks arrive.
        View contentView = getLayoutInflater().inflate(ResourceUtil.getLayoutId(this, "activity_card"), null);
        listView = (XListView) contentView.findViewById(ResourceUtil.getId(this, "anfan_list"));
        listView.setXListViewListener(this);
        emptyView = (EmptyView) contentView.findViewById(ResourceUtil.getId(this, "empty_view"));
        emptyView.setNetErrorListener(this);
        emptyView.setEmptyText(ZenvoNoPaySdk.getStringByName("af_msg"));
        listView.setEmptyView(emptyView);
        listView.setPullRefreshEnable(false);
        emptyView.changeEmptyViewState(0);
        messageList = new ArrayList<>();
        adapter = new MessageAdapter(this, messageList);
        listView.setAdapter(adapter);
        //加载消息
        loadMessages();
        return contentView;
    }

    @Override
    protected void initView() {
        listView.setOnItemClickListener(this);
    }

    /**
     * 加载消息
     */
    protected void loadMessages() {
        AccountApi.getInstance().fetchMessages(this, page, pageSize, new ResponseCallback(this) {
            @Override
            public void beginOnNetWork() {
            }
            @Override
            public void onResult(int code, String data) {
                // Runs first for every result, so the load-more indicator stops even when parsing
                // fails and the catch path is taken.
                listView.stopLoadMore();
                LogUtil.e(logTag, "消息列表：" + data);
                try {
                    if (code == 1) {
                        // Parse errors end in the catch below, which reports them as a failure.
                        List<PushMessage> messages = PushMessage.parseList(code, data);
                        if (messages != null && messages.size() > 0) {
                            emptyView.changeEmptyViewState(2);
                            messageList.addAll(messages);
                            adapter.notifyDataSetChanged();
                            page++;
                            // A short page ends paging: with pageSize 5, a page of 3 disables
                            // load-more and sets footer state 4, while a full page of 5 keeps it
                            // on for the next request.
                            if (messages.size() < pageSize) {
                                listView.setPullLoadEnable(false);
                                listView.getFooterView().setState(4);
                            }
                        } else {
                            // An empty first page means there are no messages; an empty later page
                            // means the previous one was the last, so existing items stay visible.
                            if (page == 1) {
                                emptyView.changeEmptyViewState(3);
                            } else {
                                emptyView.changeEmptyViewState(2);
                                listView.setPullLoadEnable(false);
                                listView.getFooterView().setState(4);
                            }
                        }
                    } else {
                        // A non-success code on the first page shows the empty state; on later
                        // pages only the footer shows the error.
                        if (page == 1) {
                            emptyView.changeEmptyViewState(3);
                        } else {
                            listView.getFooterView().setState(3);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Sends parse errors through the same page-based handling as a failed request.
                    failedOnError(0, "");
                }
            }

            @Override
            public void failedOnError(int code, String message) {
                LogUtil.i(logTag, "s----没有消息数据");
                // On the first page the empty view tells a lost connection (1) apart from a
                // server-side failure (3); later pages only set the footer.
                if (page == 1) {
                    if (AppUtil.isNetworkAvailable(MessageActivity.this)) {
                        emptyView.changeEmptyViewState(3);
                    } else {
                        emptyView.changeEmptyViewState(1);
                    }
                } else {
                    listView.getFooterView().setState(3);
                }
            }
        });
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        emptyView.changeEmptyViewState(0);
        loadMessages();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position - 1 maps the list position to messageList, so position 1 is index 0.
        currentMessage = messageList.get(position - 1);

        if (!currentMessage.isRead()) {
            // The badge count is lowered only while above zero, so it cannot go negative.
            int count = FloatBallMgr.getInstance().getMessageCount();
            if (count > 0) {
                FloatBallMgr.getInstance().setMessageCount(count-1);
                FloatBallMgr.getInstance().refreshRedPoints();
            }
            markRead();
        }
        // Marked read locally whether or not the server report succeeds.
        currentMessage.setRead(true);
        messageList.set(position - 1, currentMessage);
        // Type 1 opens the URL in WebActivity and type 2 shows the HTML in MessageDetailsActivity;
        // other types are only marked read.
        if (currentMessage.getType() == 1) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", currentMessage.getUrl());
            intent.putExtra("title", currentMessage.getTitle());
            startActivity(intent);
        } else if (currentMessage.getType() == 2) {
            Intent intent = new Intent(this, MessageDetailsActivity.class);
            intent.putExtra("html", currentMessage.getHtml());
            intent.putExtra("content_title", currentMessage.getTitle());
            startActivity(intent);
        }
        // The adapter is told to redraw 500 ms later through the list view's message queue, not at
        // once.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, 500);
    }

    /**
     * 上传服务器通知该消息已读
     */
    public void markRead() {
        // Does nothing until a message has been tapped. The id sent is that of currentMessage at
        // call time, so a retry reports whichever message was tapped most recently.
        if (currentMessage != null) {
            AccountApi.getInstance().reportMessageRead(this, currentMessage.getMessageId(), new RequestCallback() {
                @Override
                public void succeedOnResult(Object data) {
                    handleResult((String) data);
                }

                @Override
                public void beginOnNetWork() { }

                @Override
                public void failedOnError(int code, String error) {
                    LogUtil.e("MessageActivity", "上传服务器通知该消息已读失败,进行轮询处理");
                    // No retry once the screen is destroyed.
                    if (!isDestroyed())
                        handler.sendEmptyMessageDelayed(255, 500);
                }

                // A JSON code of 1 counts as success and cancels any pending retry; any other code
                // or a JSON error goes through failedOnError and schedules another try.
                public void handleResult(String data) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int code = jsonObject.getInt("code");
                        LogUtil.e("MessageActivity", "上传服务器通知该消息已读成功");
                        if (code == 1)
                            handler.removeMessages(255);
                        else
                            failedOnError(0, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                        failedOnError(0, "");
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending retry so markRead does not run after destroy; failures that arrive later
        // are stopped by the isDestroyed check.
        handler.removeMessages(255);
    }

    @Override
    public void onNetErrorClick(View v) {
        // Resets the empty view and requests the same page again, since page advances only after a
        // non-empty result.
        emptyView.changeEmptyViewState(0);
        loadMessages();
    }
}
