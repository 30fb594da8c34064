/*
 * Coupon picker. The constructor inflates "dialog_coupon", sets the title, wires the close icon
 * and fills the list through the inner CouponAdapter, which reads the same coupons list the dialog
 * holds. Unlike setDialogContent, onCreate lets a touch outside close the dialog. A tapped row is
 * passed to the CouponSelectListener if one is set, and then the dialog closes. The close icon
 * only closes it.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.entity.Coupon;
import com.zenvono.pay.utils.AppUtil;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 优惠券选择弹框
 * Lists the coupons with the amount each one deducts; tapping a row reports it and closes the
 * dialog.
 */
public class CouponDialog extends BaseDialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Activity activity;
    private View contentView;
    /**
     * Shared by reference with the caller and the adapter. A null list shows no rows.
     */
    private List<Coupon> coupons;
    private CouponSelectListener couponSelectListener;

    public interface CouponSelectListener {
        void onCouponSelected(Coupon coupon);
    }

    public CouponDialog(Activity activity, List<Coupon> coupons) {
        super(activity);
        this.activity = activity;
        this.coupons = coupons;
        contentView = inflateViewByXML("dialog_coupon");
        TextView titleText = (TextView) findViewByName(contentView, "tv_title");
        titleText.setText(ZenvoNoPaySdk.getStringByName("af_choose_coupon"));
        View closeView = findViewByName(contentView, "iv_close");
        // The close icon is the only view with this click listener, so onClick simply closes.
        closeView.setOnClickListener(this);
        ListView couponList = (ListView) findViewByName(contentView, "lv_coupon");
        couponList.setAdapter(new CouponAdapter());
        couponList.setOnItemClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(contentView);
        // A touch outside closes the dialog without calling the listener, the same as the close
        // icon.
        setCanceledOnTouchOutside(true);
        // The width is set from the Activity passed in.
        AppUtil.setDialogWidth(activity, this);
    }

    public CouponDialog setCouponSelectListener(CouponSelectListener listener) {
        this.couponSelectListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Only the close icon reaches this method, so any click here closes the dialog without
        // choosing a coupon.
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (couponSelectListener != null) {
            // position indexes coupons directly, since no header rows are added to the list, so
            // row n is coupons.get(n).
            couponSelectListener.onCouponSelected(coupons.get(position));
        }
        // Dismissed after the callback, so the listener runs while the dialog is still showing.
        dismiss();
    }

    private class CouponAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return coupons == null ? 0 : coupons.size();
        }

        @Override
        public Object getItem(int position) {
            return coupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when none is passed in. Its views are looked up again on each
            // bind, since no holder is kept.
            if (convertView == null) {
                convertView = inflateViewByXML("item_coupon");
            }
            Coupon coupon = coupons.get(position);
            TextView nameText = (TextView) findViewByName(convertView, "tv_coupon_name");
            TextView deductionText = (TextView) findViewByName(convertView, "tv_coupon_deduction");
            nameText.setText(coupon.getName());
            // The deduction is the coupon value after the currency sign, with two decimals.
            deductionText.setText("-" + ZenvoNoPaySdk.getStringByName("af_currency")
                    + new DecimalFormat("0.00").format(coupon.getValue()));
            return convertView;
        }
    }
}
