package com.zenvono.commonapi;

import android.content.Context;

import com.zenvono.commonapi.net.NetRequest;
import com.zenvono.commonapi.net.RequestCallback;

import java.util.HashMap;
import java.util.Map;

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

	/** 分页参数 */
	private static Map<String, String> buildPageParams(int page, int pageSize) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("page_size", String.valueOf(pageSize));
		return params;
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
