/*
 * Shows the user's cards as a paged list and opens a detail screen when one is tapped. Pages of
 * five are fetched through PayOrderApi, starting with page 1 as soon as the list view is built.
 * Each successful non-empty page is added to a growing list, and the page counter moves on.
 * Failures and empty results set numbered states on the empty view for the first page, or on the
 * list footer for later pages. Pull-to-refresh is off, so only load-more and the empty view's
 * retry fetch again.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zenvono.commonapi.order.PayOrderApi;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.adapter.CardAdapter;
import com.zenvono.pay.entity.Card;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.EmptyView;
import com.zenvono.pay.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class CardActivity extends BaseActivity implements AdapterView.OnItemClickListener, EmptyView.NetErrorClickListener, XListView.IXListViewListener {

    private XListView listView;
    private CardAdapter adapter;
    private List<Card> cards;
    EmptyView emptyView;
    UserInfo userInfo = ZenvoNoPaySdk.getInstance().getCurrentUser();
    private int page = 1;   //请求第一页
    /**
     * A page shorter than this size is taken as the last one.
     */
    private final int pageSize = 5;

    @Override
    public String getAnfanTitle() {
        return ZenvoNoPaySdk.getStringByName("af_card");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView() {
        View root = getLayoutInflater().inflate(ResourceUtil.getLayoutId(this, "activity_card"), null);

        listView = (XListView) root.findViewById(ResourceUtil.getId(this, "anfan_list"));
        listView.setXListViewListener(this);

        emptyView = (EmptyView) root.findViewById(ResourceUtil.getId(this, "empty_view"));
        emptyView.setEmptyText(getAnfanTitle());
        emptyView.setNetErrorListener(this);
        listView.setEmptyView(emptyView);
        listView.setPullRefreshEnable(false);
        // The empty view is put in state 0 before the first request starts.
        emptyView.changeEmptyViewState(0);

        //加载适配器
        adapter = new CardAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        cards = new ArrayList<Card>();

        // The first fetch starts during onCreate, before the content view is set.
        loadCards();

        return root;
    }

    @Override
    protected void initView() {

    }


    protected void loadCards() {
        //调用接口
        PayOrderApi.getInstance().fetchCards(this,page, pageSize, new com.zenvono.pay.net.ResponseCallback(this) {

            @Override
            public void beginOnNetWork() {
            }

            @Override
            public void failedOnError(int error, String msg) {
                LogUtil.i(logTag,"s----没有消息数据");
                // The first page decides between empty-view states 3 and 1 by network
                // availability; later pages only set footer state 3.
                if (page == 1) {
                    if (AppUtil.isNetworkAvailable(CardActivity.this)) {
                        emptyView.changeEmptyViewState(3);
                    } else {
                        emptyView.changeEmptyViewState(1);
                    }
                } else {
                    listView.getFooterView().setState(3);
                }
            }

            @Override
            public void onResult(int err, String cardsJson) {
                listView.stopLoadMore();
                try {
                    if (err == 1) {
                        List<Card> cardsList = Card.parseList(err, cardsJson);
                        if (cardsList != null && cardsList.size() > 0) {
                            emptyView.changeEmptyViewState(2);
                            cards.addAll(cardsList);
                            adapter.setCards(cards);
                            // The page counter moves on only after a non-empty page, so a failed
                            // page is requested again on retry or load-more.
                            page++;
                            // Example with 12 cards: pages 1 and 2 return 5 each, page 3 returns
                            // 2, and since 2 < 5 load-more is switched off with page left at 4.
                            if (cardsList.size() < pageSize) {
                                listView.setPullLoadEnable(false);
                                listView.getFooterView().setState(4);
                            }
                        } else {
                            // An empty first page shows empty state 3; an empty later page keeps
                            // the items shown and ends paging.
                            if (page == 1) {
                                emptyView.changeEmptyViewState(3);
                            } else {
                                emptyView.changeEmptyViewState(2);
                                listView.setPullLoadEnable(false);
                                listView.getFooterView().setState(4);
                            }
                        }
                    } else {
                        if (page == 1) {
                            emptyView.changeEmptyViewState(3);
                        } else {
                            listView.getFooterView().setState(3);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure is handled like a network error for the current page.
                    failedOnError(0, "");
                }
            }
          });
    }



    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Load-more asks for the page after the last one that succeeded.
        emptyView.changeEmptyViewState(0);
        loadCards();
    }

    @Override
    protected void onMyClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (cards != null && cards.size() > 0) {
            // The list position is shifted down by one before indexing cards, so position 1 opens
            // the first card.
            Card card = cards.get(position - 1);
            Intent intent = new Intent(this, CardDetailActivity.class);
            // The extra key matches the one CardDetailActivity reads.
            intent.putExtra("CardDetailActivity", card);
            startActivity(intent);
        }
    }

    @Override
    public void onNetErrorClick(View view) {
        // Retrying asks again for the same page, since the counter did not advance on failure.
        emptyView.changeEmptyViewState(0);
        loadCards();
    }


}
