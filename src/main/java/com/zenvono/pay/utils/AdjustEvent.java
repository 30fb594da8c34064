/*
 * Loads a table of event keys and tokens from the JSON asset "adjustevent.json" into a shared
 * static list the first time the class is used. The static initializer reads the asset through
 * readAsset, which takes ZenvoNoPaySdk's context, so that context must be set before anything
 * touches this class.
 */
package com.zenvono.pay.utils;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.zenvono.pay.ZenvoNoPaySdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class AdjustEvent  {

    private String eventKey;
    private String eventToken;
    /**
     * Filled once by the static initializer, with one entry per top-level JSON member, in the
     * order the JSON key iterator returns them.
     */
    public static List<AdjustEvent> events;

    AdjustEvent(String eventKey, String eventToken) {
        this.eventKey = eventKey;
        this.eventToken = eventToken;
    }

    static {

        if (events == null) {

            events = new ArrayList<AdjustEvent>();

        }

        events.clear();
        String json = readAsset("adjustevent.json"); //读取事件配置
        if (!TextUtils.isEmpty(json)) {  //json内容不为空
            try {
                JSONObject jsonObject = new JSONObject(json);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // getString also accepts non-string values, turning a number such as 12 into
                    // "12". A parse error on the whole text leaves the list empty.
                    String value = jsonObject.getString(key);
                    events.add(new AdjustEvent(key, value)); //增加json事件
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins the lines with no separator, so line breaks are dropped. An IOException returns an
     * empty string, which the initializer treats as no events.
     */
    private static String readAsset(String configFile) {
        StringBuilder content = new StringBuilder();
        try {

            AssetManager config = ZenvoNoPaySdk.getContext().getAssets(); //配置
            BufferedReader reader = new BufferedReader(new InputStreamReader(config.open(configFile))); //读取assets文件
            String line;
            while ((line = reader.readLine()) != null) {
                content.append(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return content.toString();
    }

    public String getEventKey() {
        return eventKey;
    }

    public String getEventToken() {
        return eventToken;
    }

}
