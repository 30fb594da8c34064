/*
 * Lists games page by page from the server in an XListView, with load-more paging and an
 * empty-state layout for loading, offline and no-data. onCreate registers a receiver for package
 * install, replace and remove, adds a download listener that redraws the list on every download
 * event, and requests page 1; onDestroy undoes both. loadData asks ApiManager for currentPage, and
 * on success the response is URL-decoded and parsed, its items are appended to dataEntity,
 * currentPage advances and totalPages is updated. onLoadMore compares currentPage with totalPages
 * to choose between another request and ending paging.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvono.commonapi.ApiManager;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.commonapi.util.HttpUtil;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.adapter.GameListAdapter;
import com.zenvono.pay.entity.GameListEntity;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.XListView;
import com.game.alarm.download.DownloadManager;
import com.game.alarm.receiver.InstallationReceiver;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MoreGameActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private XListView listView;
	private GameListAdapter adapter;
	private GameListEntity dataEntity;

	/**
	 * Static, so one value is shared by every instance of this activity; it is recomputed from the
	 * server total on each parse that has a data block.
	 */
	private static int totalPages;
	/**
	 * Next page to request, 1-based; it advances only after a page with items is accepted.
	 */
	int currentPage = 1;
	int pageSize = 10;
	// 无数据显示布局
	View emptyView;
	// 应用安装接收器
	private InstallationReceiver installReceiver;
	// 下载状态变化时刷新列表的下载按钮
	private HttpUtil.DownloadListener2 downloadListener = new HttpUtil.DownloadListener2() {
		// Every download callback just redraws the list, so each item's download button reflects
		// the current state.
		public void onFailure() {
			adapter.notifyDataSetChanged();
		}

		public void onProgress(int progress) {
			adapter.notifyDataSetChanged();
		}

		public void onSuccess(File downloadFile) {
			adapter.notifyDataSetChanged();
		}

		public void onStart() {
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public String getAnfanTitle() {
		return ZenvoNoPaySdk.getStringByName("af_more_game");
	}

	@Override
	protected void initView() {
	}

	@Override
	public View onCreateView() {
		View view = getLayoutInflater().inflate(
				ResourceUtil.getLayoutId(this, "activity_more_game"), null);

		listView = (XListView) view.findViewById(ResourceUtil.getId(
				this, "anfan_list"));
		listView.setXListViewListener(this);
		emptyView = view.findViewById(ResourceUtil.getId(this,
				"empty_view"));
		// 默认没有数据无显示布局
		listView.setEmptyView(emptyView);
		// Only load-more paging is used, and onRefresh is empty.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		// The no_net view is the only click target wired here, and its clicks reach onMyClick to
		// retry.
		emptyView.findViewById(ResourceUtil.getId(this, "no_net"))
				.setOnClickListener(this);
		adapter = new GameListAdapter(this);
		listView.setAdapter(adapter);

		showEmptyState(0);
		return view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerInstallReceiver();
		// The listener goes into the shared DownloadManager list here and stays referenced there
		// until onDestroy removes it.
		DownloadManager.getInstance(this).getHandler().getListeners().add(downloadListener);
		loadData();
	}

	/**
	 * 请求当前页的游戏列表
	 */
	protected void loadData() {
		ApiManager.getInstance().loadMoreGameList(
				this,
				currentPage,
				pageSize,
				new RequestCallback() {

					@Override
					public void succeedOnResult(Object obj) {
						handleResponse((String) obj);
					}

					@Override
					public void beginOnNetWork() {

					}

					@Override
					public void failedOnError(int httpResultCode, String error) {
						// On page 1 a failure shows the no-data layout when the network is up, or
						// the no-network layout otherwise; on later pages only the footer changes
						// to state 3 and the loaded items stay.
						if (currentPage == 1) {
							if (AppUtil
									.isNetworkAvailable(MoreGameActivity.this)) {
								showEmptyState(3);
							} else
								showEmptyState(1);
						} else
							listView.getFooterView().setState(3);
					}

					/**
					 * 处理服务器返回的游戏列表
					 * 
					 * @param obj
					 */
					public void handleResponse(String obj) {
						// Load-more is stopped before parsing, so the footer resets even when
						// decoding fails.
						listView.stopLoadMore();
						try {
							String decoded = URLDecoder.decode(obj, "UTF-8");
							LogUtil.e("AFMoreGame", "obj----" + decoded);
							GameListEntity gameList = GameListEntity
									.parse(decoded);
							if (gameList != null) {
								if (gameList.getData() != null) {
									// Example: a total of 25 with pageSize 10 gives ceil(2.5) = 3
									// pages.
									totalPages = (int) Math.ceil(gameList
											.getData().getTotal()
											/ (pageSize * 1.0));
									if (gameList.getData().getList() != null
											&& gameList.getData().getList()
													.size() > 0) {
										// Page 1 replaces the kept entity and later pages append
										// into its list, so dataEntity holds every item loaded so
										// far.
										if (currentPage == 1) {
											dataEntity = gameList;
										} else {
											dataEntity
													.getData()
													.getList()
													.addAll(gameList
															.getData().getList());
										}
										adapter.setData(dataEntity
												.getData().getList());
										adapter.notifyDataSetChanged();
										currentPage++;
										// A short page ends paging: with 25 items loaded, 25 % 10
										// = 5, so load-more is disabled; with 20 it stays on, and
										// onLoadMore asks for page 3.
										if (dataEntity.getData().getList()
												.size() % pageSize != 0) {
											// 设置上拉加载更多不可用
											listView.setPullLoadEnable(false);
											listView.getFooterView()
													.setState(4);
										}

									} else {
										// 没有更多数据了
										if (currentPage == 1) {
											showEmptyState(3);
										} else {
											// An empty later page hides the empty layout, since
											// earlier items are already shown, and stops paging.
											showEmptyState(2);
											// 设置上拉加载更多不可用
											listView.setPullLoadEnable(false);
											listView.getFooterView()
													.setState(4);
										}
									}
								} else {
									// A missing entity or data block is treated like a network
									// error, with the raw response passed as the error text.
									failedOnError(0, obj);
								}
							} else {
								failedOnError(0, obj);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/*
	 * 下拉刷新
	 * 
	 * @see
	 * com.zenvono.pay.view.XListView.IXListViewListener#onRefresh()
	 */
	@Override
	public void onRefresh() {
	}

	/*
	 * 上拉加载更多
	 * 
	 * @see com.zenvono.pay.view.XListView.IXListViewListener#onLoadMore()
	 */
	@Override
	public void onLoadMore() {
		// With totalPages 3, currentPage 4 means all pages are loaded, so the footer is set to its
		// end state instead of sending a request.
		if (currentPage > totalPages) {
			listView.setPullLoadEnable(false);
			listView.getFooterView().setState(4);
		} else {
			loadData();
		}
	}

	/**
	 * 根据当前状态显示不同的界面
	 * 
	 * @param emptyViewState
	 *            空布局的状态
	 */
	protected void showEmptyState(int emptyViewState) {
		LogUtil.d("news", "emptyViewState " + emptyViewState);
		// This does nothing before onCreateView has set emptyView, and states outside 0 to 3
		// change nothing.
		if (emptyView != null) {
			View noData = emptyView.findViewById(ResourceUtil.getId(
					this, "no_data"));
			View loading = emptyView.findViewById(ResourceUtil.getId(
					this, "loading"));
			View no_net = emptyView.findViewById(ResourceUtil.getId(
					this, "no_net"));
			TextView tv_empty = (TextView) emptyView.findViewById(ResourceUtil
					.getId(this, "tv_empty"));
			if (emptyViewState == 0) { // 开始加载还没有服务器返回对象
				LogUtil.i("AFMoreGame", "\u5f00\u59cb\u52a0\u8f7d");
				emptyView.setVisibility(View.VISIBLE);
				noData.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
				no_net.setVisibility(View.GONE);
			} else if (emptyViewState == 1) {
				LogUtil.i("AFMoreGame", "\u52a0\u8f7d\u5931\u8d25");
				emptyView.setVisibility(View.VISIBLE);
				noData.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				no_net.setVisibility(View.VISIBLE);
			} else if (emptyViewState == 2) {
				LogUtil.i("AFMoreGame", "\u5f00\u59cb\u6210\u529f");
				// 数据返回成功并且有数据的状态,需要隐藏整个布局
				emptyView.setVisibility(View.GONE);
			} else if (emptyViewState == 3) {
				// 数据返回成功但是没有数据的状态
				LogUtil.i("AFMoreGame", "\u6ca1\u6709\u6570\u636e");
				emptyView.setVisibility(View.VISIBLE);
				tv_empty.setText(ZenvoNoPaySdk.getStringByName("af_game_no_data"));
				loading.setVisibility(View.GONE);
				no_net.setVisibility(View.GONE);
				noData.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Retry shows the loading state and re-requests currentPage, which a failure never advances.
	 */
	@Override
	protected void onMyClick(View v) {
		showEmptyState(0);
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			adapter.clear();
		}
		if (installReceiver != null) {
			unregisterReceiver(installReceiver);
		}
		DownloadManager.getInstance(this).getHandler().getListeners().remove(downloadListener);
	}

	/**
	 * 注册安装、卸载监听器
	 */
	private void registerInstallReceiver() {
		// The null guard means repeat calls register only one receiver, which onDestroy
		// unregisters.
		if (installReceiver == null) {
			installReceiver = new InstallationReceiver();
			IntentFilter filter = new IntentFilter();
			// Package broadcasts carry package: data URIs, so the filter needs this scheme to
			// match them.
			filter.addDataScheme("package");
			filter.addAction(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			registerReceiver(installReceiver, filter);
		}
	}
}
