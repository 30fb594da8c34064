/*
 * Gives subclasses a new map of the two paging parameters as decimal strings, e.g. page 2 and size
 * 20 become page=2 and page_size=20.
 */
package com.zenvono.commonapi;

import java.util.HashMap;
import java.util.Map;

/**
 * @类名：BaseApi
 * @类路径：com.zenvono.commonapi.BaseApi
 */
public abstract class BaseApi {

	/** 分页参数 */
	protected static Map<String, String> buildPageParams(int page, int pageSize) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("page_size", String.valueOf(pageSize));
		return params;
	}
}
