/*
 * Eagerly created singleton that requests paged game lists from the api/app/game/list path,
 * passing page and page_size built by BaseApi and handing the string result to the caller's
 * callback.
 */
package com.zenvono.commonapi;

import android.content.Context;

import com.zenvono.commonapi.net.NetRequest;
import com.zenvono.commonapi.net.RequestCallback;

/**
 * @类名：ApiManager
 * @类路径：com.zenvono.commonapi.ApiManager
 */
public class ApiManager extends BaseApi {

	private static ApiManager instance = new ApiManager();

	private ApiManager() {
	}

	public static ApiManager getInstance() {
		return instance;
	}

	/**
	 * 更多游戏列表（分页）
	 */
	public void loadMoreGameList(Context context, int page, int pageSize,
			RequestCallback<String> callback) {
		NetRequest.request(context, "api/app/game/list",
				buildPageParams(page, pageSize), callback);
	}
}
