/*
 * Shows the current game's gift packs in a paged list, with a header showing the game's icon,
 * name, today's added count and total count. onCreateView builds the list and requests page 1, and
 * later pages are requested by load-more. Each later page is appended to the stored GiftBag, and
 * the whole stored list is deduplicated by id before it goes to the adapter. The page counter
 * advances only after a non-empty page, and load-more is switched off once a page comes back short
 * or empty. An EmptyView stands in for the list; its state changes on errors and empty results,
 * and tapping it in the error state requests the page again.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvono.commonapi.account.AccountApi;
import com.zenvono.pay.adapter.GiftAdapter;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.entity.GiftBag;
import com.zenvono.pay.entity.GiftInfo;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.GiftRefreshListener;
import com.zenvono.pay.net.ResponseCallback;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.ImageLoader;
import com.zenvono.pay.view.EmptyView;
import com.zenvono.pay.view.XListView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 游戏礼包列表
 */

public class GameGiftBagActivity extends BaseActivity implements GiftRefreshListener, EmptyView.NetErrorClickListener, XListView.IXListViewListener{

	private GiftAdapter adapter;

	EmptyView emptyView;

	private XListView listView;

	/**
	 * Accumulated result: page 1 replaces it and later pages append their gifts to its list, so it
	 * holds every gift received so far, duplicates included.
	 */
	private GiftBag giftBag;

	/**
	 * Next page to request, starting at 1. It is incremented only after a page with gifts, so a
	 * failed or empty request asks for the same page again.
	 */
	int page = 1;
	int pageSize=5;
	/**
	 * Static, so one value is shared by all instances and outlives this activity; each response
	 * that carries data overwrites it.
	 */
	private static int giftTotal;

	/**
	 * Read once, when the activity object is constructed.
	 */
	UserInfo user = ZenvoNoPaySdk.getInstance().getCurrentUser();

	private List<String> itemNames;

	@Override
	public String getAnfanTitle() {
		return ZenvoNoPaySdk.getStringByName("af_gift");
	}

	/**
	 * giftBag and itemNames are created before initViews, because initViews already sends the
	 * first request.
	 */
	@Override
	public View onCreateView() {
		ViewGroup tabView = (ViewGroup) inflateViewByXML("activity_gift_tab");
		giftBag = new GiftBag();
		itemNames = new ArrayList<String>();
		initViews(tabView);
		return tabView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initViews(View view) {
		listView = (XListView)view.findViewById(ResourceUtil.getId(this, "anfan_list"));
		listView.setXListViewListener(this);
		emptyView = (EmptyView)view.findViewById(ResourceUtil.getId(this, "empty_view"));

		listView.setEmptyView(emptyView);
		emptyView.setEmptyText(getAnfanTitle());
		// Pull-to-refresh is off and onRefresh is empty, so only load-more drives further
		// requests.
		listView.setPullRefreshEnable(false);
		emptyView.setNetErrorListener(this);
		emptyView.changeEmptyViewState(0);
		adapter = new GiftAdapter(this,this);

		listView.setAdapter(adapter);

		loadGifts();
	}

	/**
	 * Fills the header from the response's game data and runs again on every response with data.
	 * The highlight covers everything after the first colon; with no colon, indexOf gives -1 and
	 * the whole string is highlighted. For example, "Today: 3" highlights " 3".
	 */
	private void bindHeader(GiftBag giftBag) {
		ImageView icon = (ImageView) findViewById(ResourceUtil.getId(this, "icon"));
		if (giftBag!=null){
			GiftBag.Game game = giftBag.data.game;

			ImageLoader.getInstance(this).display(game.iconUrl, icon);

			TextView tvGameName = (TextView) findViewById(ResourceUtil.getId(this, "tv_name"));
			tvGameName.setText(game.name);

			String addMsg = String.format(Locale.ENGLISH,ZenvoNoPaySdk.getStringByName("af_gift_today_add_num"), giftBag.data.todayAddNum);
			int startIndex = addMsg.indexOf(":") + 1;
			SpannableStringBuilder ssb = highlightNumber(addMsg,startIndex,addMsg.length());
			TextView tvUpdate = (TextView) findViewById(ResourceUtil.getId(this, "tv_update"));
			tvUpdate.setText(ssb);

			String giftNumMsg = String.format(Locale.ENGLISH,ZenvoNoPaySdk.getStringByName("af_gift_num"),giftBag.data.totalNum);
			int numStartIndex = giftNumMsg.indexOf(":") + 1;
			SpannableStringBuilder ssb1 = highlightNumber(giftNumMsg, numStartIndex, giftNumMsg.length());
			TextView tvTotal = (TextView) findViewById(ResourceUtil.getId(this, "tv_total"));
			tvTotal.setText(ssb1);
		}
	}


	protected void loadGifts() {
		AccountApi.getInstance().fetchGiftBag(this,page,pageSize, new ResponseCallback(this){

			@Override
			public void onResult(int code, String obj) {
				listView.stopLoadMore();
				LogUtil.e(logTag, "礼包数据为：" + obj);
				try {
					// The body is URL-decoded as UTF-8 before parsing; a decode or parse exception
					// goes to the catch and is treated as a failure.
					String decodeObj = URLDecoder.decode(obj, "UTF-8");
					LogUtil.i(logTag, "obj----" + decodeObj);
					GiftBag giftBag = GiftBag.parse(code, decodeObj);
					if(giftBag != null){//服务器返回给的数据有效
						if (giftBag.data != null) {
							giftTotal=giftBag.data.giftTotal;
							bindHeader(giftBag);
							if(giftBag.data.gifts !=null && giftBag.data.gifts.size() > 0){//数据真实有效
								// Page 1 replaces the stored bag, including the header data it
								// carries; later pages only extend its gift list.
								if(page == 1){
									GameGiftBagActivity.this.giftBag = giftBag;
								}else{
									GameGiftBagActivity.this.giftBag.data.gifts.addAll(giftBag.data.gifts);
								}
								//过滤重复的礼包数据
								List<GiftInfo> filterGifts = removeDuplicates(GameGiftBagActivity.this.giftBag);

								adapter.updateData(filterGifts);
								page++;
								// Checked against pageSize: a total that is not a
								// multiple of it means the last page was short, so load-more stops.
								// A total of 10 keeps it on, and another request is needed to find
								// the end.
								if(GameGiftBagActivity.this.giftBag.data.gifts.size()%pageSize!=0){
									listView.setPullLoadEnable(false);
									listView.getFooterView().setState(4);
								}

							}else if(page==1){
								emptyView.changeEmptyViewState(3);
							}else{//加载下一页没有数据
								emptyView.changeEmptyViewState(2);
								listView.setPullLoadEnable(false);
								listView.getFooterView().setState(4);
							}
						}else{
							// Missing data is handled like a failed request, and the raw,
							// undecoded body is passed as the message.
							failedOnError(0, obj);
						}

					}else{//服务器返回数据无效
						failedOnError(0, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
					failedOnError(0, obj);

				}

			}

			@Override
			public void beginOnNetWork() {
			}

			@Override
			public void failedOnError(int code, String msg) {
				LogUtil.i(logTag, "error----" + msg);
				// On page 1 the empty view's state depends on whether the network is available;
				// later pages only change the footer and leave the loaded items in place.
				if (page == 1) {
					if (AppUtil.isNetworkAvailable(GameGiftBagActivity.this)) {
						emptyView.changeEmptyViewState(3);
					} else {
						emptyView.changeEmptyViewState(1);
					}
				}else{//加载下一页出错
					listView.getFooterView().setState(3);
				}

			}
		});

	}

	@Override
	protected void onMyClick(View v) {

	}

	@Override
	protected void initData() {

	}

	//下拉刷新
	@Override
	public void onRefresh() {

	}
	//上拉加载
	@Override
	public void onLoadMore() {
		// Resets the empty view before requesting the next page.
		emptyView.changeEmptyViewState(0);
		loadGifts();
	}

	/**
	 * Colors the characters from startIndex up to endIndex in a fixed color. The exclusive bounds
	 * mean text inserted at either edge is not colored.
	 */
	public SpannableStringBuilder highlightNumber(String str,int startIndex,int endIndex){
		int color = Color.parseColor("#f95903");
		SpannableStringBuilder ssb = new SpannableStringBuilder(str);
		ssb.setSpan(new ForegroundColorSpan(color), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		return ssb;
	}



	@Override
	public void onGiftRefresh(GiftInfo giftInfo) {
		LogUtil.e("GameGiftBagActivity","需要刷新的数据:"+giftInfo.toString());
		if(giftInfo != null){
			giftInfo.needRefresh = true;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Requests the current page again, since page does not advance after a failure.
	 */
	@Override
	public void onNetErrorClick(View v) {
		emptyView.changeEmptyViewState(0);
		loadGifts();
	}

	/**
	 * For each item, removes every later item with the same id, keeping first occurrences in their
	 * order. For ids 1, 2, 1, 3 the result is 1, 2, 3.
	 */
	private List<GiftInfo> removeDuplicates(GiftBag giftBag){
		// Filters a copy: the stored list keeps every gift received, so its size still counts
		// full pages.
		List<GiftInfo> giftList = new ArrayList<GiftInfo>(giftBag.data.gifts);
		for (int i = 0; i < giftList.size() - 1; i++) {
			for (int j = giftList.size() - 1; j > i; j--) {
				if (giftList.get(j).id == giftList.get(i).id) {
					giftList.remove(j);
				}
			}
		}
		return giftList;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 155 from a started activity only redraws the list; no data is reloaded.
		if (resultCode == 155) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The activity window is shown on resume and hidden again on pause.
		setVisible(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		setVisible(false);
	}
}
