/*
 * Fetches the notice list from the account API and shows the notices one after another on an
 * Activity. fetchNotices parses the response into the notices list, stores an iterator over it and
 * hands the first entry to showNotice. showNotice picks a text dialog, an image popup or a web
 * page by show type, and when frequency is non-zero it first asks a per-day check whether to show
 * at all. The iterator and the dialog field are shared instance state: canceling the text dialog
 * pulls the next notice from the same iterator, so later notices appear only through that cancel
 * chain.
 */
package com.zenvono.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvono.commonapi.account.AccountApi;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.commonapi.util.PhoneUtil;
import com.zenvono.pay.activity.WebActivity;
import com.zenvono.pay.dialog.NoticeDialog;
import com.zenvono.pay.dialog.PopupDialog;
import com.zenvono.pay.entity.Notice;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.DensityUtil;
import com.zenvono.pay.utils.ImageLoader2;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告管理
 */

public class NoticeManager {
    /**
     * Eagerly created singleton with a private constructor, so this field and getInstance() always
     * hand out the same object.
     */
    public static NoticeManager instance = new NoticeManager();
    private static UserInfo currentUser;
    private Dialog dialog;
    /**
     * Notices from the latest successful fetch; the list is replaced, not merged, each time a
     * non-empty array arrives.
     */
    private ArrayList<Notice> notices;
    /**
     * Cursor over notices shared between fetchNotices and the cancel listener in showNotice; each
     * cancel advances it by one.
     */
    Iterator<Notice> iterator;

    public static NoticeManager getInstance() {
        // The current user is re-read on every call, so currentUser follows whichever user is logged in
        // when getInstance() is called.
        currentUser = ZenvoNoPaySdk.getInstance().getCurrentUser();
        return instance;
    }

    private NoticeManager() {
    }

    /**
     * Requests the notice list asynchronously; parsing and the first display happen in the
     * callback, so nothing is shown when this method returns.
     */
    public void fetchNotices(final Activity activity) {
        AccountApi.getInstance().listNotices(activity, new RequestCallback() {
            @Override
            public void succeedOnResult(Object data) {
                parseNotices((String) data);
            }

            public void parseNotices(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    // getInt and getString throw JSONException when code, msg or data is missing,
                    // which ends parsing in the catch block without showing anything.
                    int code = object.getInt("code");
                    String msg = object.getString("msg");
                    String data = object.getString("data");
                    // Only code 1 with a non-empty data payload is treated as a notice list; any
                    // other response leaves notices and iterator as they were.
                    if (code == 1 && !AppUtil.isEmptyJson(data)) {
                        JSONArray array = new JSONArray(data);
                        if (array != null && array.length() > 0) {
                            notices = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                // Entries for which Notice.fromJson returns null are skipped, so
                                // an array of three with one unusable entry yields two notices.
                                Notice notice = Notice.fromJson(array.getJSONObject(i));
                                if (notice != null) {
                                    notices.add(notice);
                                }
                            }
                            // The list can still be empty if every entry was dropped; showing
                            // starts only when at least one notice survived.
                            if (!notices.isEmpty()) {
                                iterator = notices.iterator();
                                showNotice(iterator.next(), activity);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beginOnNetWork() {

            }

            @Override
            public void failedOnError(int code, String message) {
                // Failures are only logged; no retry is made and no notice is shown.
                LogUtil.i("NoticeMgr", "获取" + message);
            }
        });
    }

    /**
     * Displays one notice and, when the dialog field is set, links its cancel event to the next
     * notice from the shared iterator.
     */
    public void showNotice(final Notice notice, final Activity activity) {
        int showType = notice.getShowType();
        int frequency = notice.getFrequency();
        // 1: 文字公告 2: 图片公告 3: 网页公告
        if (frequency == 0) {
            switch (showType) {
                case 1:
                    dialog = new NoticeDialog(activity, notice);
                    // A finishing Activity cannot host a dialog; returning here also skips
                    // attaching the cancel listener below.
                    if (!activity.isFinishing()) {
                        dialog.show();
                    } else {
                        return;
                    }
                    break;
                case 2:
                    showImageNotice(activity, notice);
                    break;
                case 3:
                    openWebNotice(activity, notice);
                    break;
                default:
                    break;

            }
        } else {
            // The key joins notice id, the current date string and frequency, e.g. id 7 and
            // frequency 2 give "7,<date>,2", so the decision in AppUtil.shouldShowNotice is keyed
            // per notice, per day and per frequency value.
            String n_id = notice.getId() + "," + AppUtil.getCurrentDateString() + "," + frequency;
            LogUtil.e("NoticeMgr", "n_id:" + n_id);
            if (AppUtil.shouldShowNotice(activity, n_id)) {
                switch (showType) {
                    case 1:
                        dialog = new NoticeDialog(activity, notice);
                        if (!activity.isFinishing()) {
                            dialog.show();
                        } else {
                            return;
                        }
                        break;
                    case 2:
                        showImageNotice(activity, notice);
                        break;
                    case 3:
                        openWebNotice(activity, notice);
                        break;
                    default:
                        break;

                }
            }
        }
        // dialog is assigned only in the type 1 branches, so image and web notices do not set it;
        // the chain to the next notice is driven by cancels of the text dialog.
        if (dialog != null) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // When the iterator set in fetchNotices is exhausted, the chain stops.
                    if (iterator.hasNext()) {
                        showNotice(iterator.next(), activity);
                    }

                }
            });
        }

    }

    /**
     * Builds an image popup from the dialog_activity layout and shows it only after the image has
     * loaded.
     */
    private void showImageNotice(final Activity activity, final Notice notice) {
        //获取布局文件
        ViewGroup layout = (ViewGroup) activity.getLayoutInflater().inflate(ResourceUtil.getLayoutId(activity,
                "dialog_activity"), null);
        ImageView imageView = (ImageView) layout.findViewById(ResourceUtil.getId(activity,
                "iv_main"));
        ImageView cancelView = (ImageView) layout.findViewById(ResourceUtil.getId(activity,
                "iv_close"));
        int imageHeight = 0;
        int imageWidth = 0;
        // Landscape sizes from screen height and portrait from screen width, with the other side
        // derived by DensityUtil: a 1080-pixel-tall landscape screen gives an 810-pixel image
        // height, a 1080-pixel-wide portrait screen a 972-pixel width.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            imageHeight = (int) (PhoneUtil.getScreenHeight(activity) * 0.75);
            imageWidth = DensityUtil.getWidthForHeight(imageHeight);
        } else {
            imageWidth = (int) (PhoneUtil.getScreenWidth(activity) * 0.9);
            imageHeight = DensityUtil.getHeightForWidth(imageWidth);
        }
        LogUtil.e("NoticeMgr", "imageHeight:" + imageHeight);
        LogUtil.e("NoticeMgr", "imageWidth:" + imageWidth);
        final PopupDialog popup = new PopupDialog(activity);
        // Outside taps do not close the popup; the close icon and the image tap dismiss it
        // explicitly.
        popup.setCanceledOnTouchOutside(false);
        popup.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ImageLoader2.getInstance(activity).load(notice.getImageUrl(), imageView, imageWidth, imageHeight, new ImageLoader2.LoadCallback() {
            @Override
            public void onSuccess() {
                LogUtil.e("NoticeMgr", "图片加载成功");
                // The popup is shown before its content view is set, and only once the image has
                // arrived, so a failed load shows nothing; the loader callback is cleared
                // afterwards.
                if (!activity.isFinishing()) {
                    popup.show();
                    popup.getWindow().setContentView(layout);
                    ImageLoader2.getInstance(activity).setCallback(null);

                } else {
                    return;
                }
            }

            @Override
            public void onFailure() {
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image opens the notice URL in WebActivity and then closes the popup
                // if it is still visible.
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("title", notice.getTitle());
                intent.putExtra("url", notice.getUrl());
                activity.startActivity(intent);
                if (!activity.isFinishing() && popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.isFinishing() && popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });
    }

    /**
     * Opens the notice URL in WebActivity directly, with no dialog, unless the Activity is
     * finishing.
     */
    private void openWebNotice(Activity activity, Notice notice) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("url", notice.getUrl());
        intent.putExtra("title", notice.getTitle());
        if (!activity.isFinishing()) {
            activity.startActivity(intent);
        }
    }
}
