package com.zenvono.commonapi;

/**
 * @类名：BaseApi
 * @类路径：com.zenvono.commonapi.BaseApi
 */
public abstract class BaseApi {
}
