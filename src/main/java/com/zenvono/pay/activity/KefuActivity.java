/*
 * Customer-service screen with two tappable containers. One opens WebActivity on the service reply
 * page, passing the current user's token in the query string. The other starts an ACTION_VIEW deep
 * link that is limited to a single messaging app package.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.zenvono.pay.ZenvoNoPaySdk;

public class KefuActivity extends BaseActivity {

    private FrameLayout ssContainer;
    private FrameLayout rgContainer;
    @Override
    public String getAnfanTitle() {
        return ZenvoNoPaySdk.getStringByName("af_custom_service");
    }

    @Override
    public View onCreateView() {
        View root = inflateViewByXML("activity_kefu");
        // Logs only whether a token exists, never the token itself.
        Log.e("KefuActivity","onCreateView: hasToken="+!TextUtils.isEmpty(ZenvoNoPaySdk.getInstance().getCurrentUser().getUserToken()));
        bindViews(root);
        return root;
    }

    private void bindViews(View root){
        ssContainer = (FrameLayout) findViewByName(root, "fl_ss");
        rgContainer = (FrameLayout) findViewByName(root, "fl_rg");
        ssContainer.setOnClickListener(this);
        rgContainer.setOnClickListener(this);
    }

    @Override
    protected void onMyClick(View v) {
        super.onMyClick(v);
        if (v == ssContainer){
            Intent intent = new Intent(KefuActivity.this,WebActivity.class);
            // Uri.encode keeps characters such as & or + in the token from breaking the query
            // string.
            intent.putExtra("url", "https://pay.sdk-vendor.example/service/reply?token="+Uri.encode(ZenvoNoPaySdk.getInstance().getCurrentUser().getUserToken()));
            startActivity(intent);
        }else if (v == rgContainer){
           Intent i =   new Intent(Intent.ACTION_VIEW, Uri.parse("fb-messenger://user/100000000000000/"));
               // setPackage makes the intent resolve only to that app's package.
               i.setPackage("com.facebook.orca");
            startActivity(i);
        }
    }

}
