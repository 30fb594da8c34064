/*
 * Turns a JSON string into a T; implementations may throw any exception on bad input.
 */
package com.zenvono.commonapi.net;

/**
 * @类名：JsonParser
 * @类路径：com.zenvono.commonapi.net.JsonParser
 */
public interface JsonParser<T> {

    T parse(String json) throws Exception;
}
