/*
 * Requests the permissions named in the intent's permissions extra with request code 100. When the
 * result arrives, whether or not anything was granted, it initialises PhoneUtil and SdkConfig,
 * logs any exception, and closes. requestPermissions exists only from Android M, so the caller
 * must start this activity only on M or later.
 */
package com.zenvono.pay.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.zenvono.commonapi.util.PhoneUtil;
import com.zenvono.pay.SdkConfig;

public class CheckPermissionActivity extends Activity {

    String[] permissions ;

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        permissions  = getIntent().getStringArrayExtra("permissions");
        requestPermissions(permissions,100);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 100:
                try {
                    PhoneUtil.init(this);
                    SdkConfig.init(this);
                }catch (Exception e){
                    e.printStackTrace();
                }
                finish();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
    }

}
