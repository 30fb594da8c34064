/*
 * Lets the user pick a pay method and whether to use the balance, in a landscape drop-down placed
 * under an anchor view. The constructor turns the map's values into rows and keeps methods,
 * selectedIndex and selectedPayMethod in step; onClick updates that trio on row taps and reads it
 * on the pay button. setAmount can run before or after showing because its views exist from the
 * constructor, but the listener must be set before the pay button is tapped or the tap does
 * nothing. showWithAnchor sets the window's position and size before calling show().
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.entity.PayMethod;
import com.zenvono.pay.utils.ResourceUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 横屏支付方式选择弹框
 * One row per entry of the pay method map; the pay button reports the highlighted method and the
 * balance choice. The dialog stays open: the caller dismisses it once the payment page opens.
 */
public class PayMethodDialog extends BaseDialog implements View.OnClickListener {

    private Activity activity;
    private View container;
    private View contentView;
    private TextView amountText;
    private TextView needPayText;
    private CheckBox balanceCheckBox;
    private ViewGroup methodContainer;
    private Button payButton;
    /**
     * A row's tag is its index in this list, which is how onClick maps a tapped view back to its
     * method.
     */
    private List<PayMethod> methods = new ArrayList<PayMethod>();
    private PayMethod selectedPayMethod;
    /**
     * Index of the highlighted row; if the caller's start index matches no row and no method
     * matches, no row is highlighted.
     */
    private int selectedIndex;
    private PayMethodSelectListener payMethodSelectListener;

    public interface PayMethodSelectListener {
        void onPayMethodSelected(PayMethod payMethod, boolean isBalance);
    }

    /**
     * selectedIndex is the starting highlighted row; it moves to the row of selectedPayMethod
     * when that method is in the map.
     */
    public PayMethodDialog(Activity activity, Map<String, PayMethod> payMethodMap, PayMethod selectedPayMethod,
                           int selectedIndex, View container, boolean useBalance) {
        super(activity);
        this.activity = activity;
        this.container = container;
        this.selectedPayMethod = selectedPayMethod;
        this.selectedIndex = selectedIndex;
        contentView = inflateViewByXML("dialog_pay_method");
        amountText = (TextView) findViewByName(contentView, "tv_amount");
        needPayText = (TextView) findViewByName(contentView, "tv_need_pay");
        balanceCheckBox = (CheckBox) findViewByName(contentView, "cb_balance");
        balanceCheckBox.setChecked(useBalance);
        methodContainer = (ViewGroup) findViewByName(contentView, "ll_pay_methods");
        payButton = (Button) findViewByName(contentView, "btn_pay");
        payButton.setText(ZenvoNoPaySdk.getStringByName("af_pay3"));
        payButton.setOnClickListener(this);
        findViewByName(contentView, "iv_close").setOnClickListener(this);

        // Row order follows the values order of the Map implementation the caller passes.
        methods.addAll(payMethodMap.values());
        for (int i = 0; i < methods.size(); i++) {
            PayMethod method = methods.get(i);
            View row = inflateViewByXML("item_pay_method");
            TextView nameText = (TextView) findViewByName(row, "tv_pay_name");
            nameText.setText(getPayName(method));
            row.setTag(i);
            row.setOnClickListener(this);
            methodContainer.addView(row);
            // Matching is by identity, not equals: only the very object held in the map moves the
            // start index.
            if (method == selectedPayMethod) {
                this.selectedIndex = i;
            }
        }
        // A second pass is needed because selectedIndex can change during the first loop; with
        // start index 0 and the chosen method at row 2, only row 2 gets the selected drawable.
        for (int i = 0; i < methodContainer.getChildCount(); i++) {
            methodContainer.getChildAt(i).setBackgroundResource(ResourceUtil.getDrawableId(activity,
                    i == this.selectedIndex ? "ic_paytype_sel" : "af_paytype_normal_bg"));
        }
        // When the index is out of range, the caller's selectedPayMethod is kept as given.
        if (this.selectedIndex >= 0 && this.selectedIndex < methods.size()) {
            this.selectedPayMethod = methods.get(this.selectedIndex);
        }
    }

    /**
     * The label is the string "af_pay_type_" + type when the app has one, else the type itself.
     */
    private String getPayName(PayMethod method) {
        // A string id of 0 means there is no such resource; type "card" shows the text of
        // af_pay_type_card when it is defined, else "card".
        int id = ResourceUtil.getStringId(activity, "af_pay_type_" + method.getType());
        return id == 0 ? method.getType() : ZenvoNoPaySdk.getStringByName("af_pay_type_" + method.getType());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(contentView);
        setCanceledOnTouchOutside(true);
    }

    /**
     * A negative remainingAmount (not yet calculated) shows the full payAmount as still owed.
     */
    public void setAmount(double payAmount, double remainingAmount) {
        // Always two decimals: a payAmount of 30 shows as "30.00", and a remainingAmount of 12.5
        // shows as "12.50"; with remainingAmount -1 both lines show "30.00".
        DecimalFormat format = new DecimalFormat("0.00");
        String currency = ZenvoNoPaySdk.getStringByName("af_currency");
        amountText.setText(currency + format.format(payAmount));
        needPayText.setText(ZenvoNoPaySdk.getStringByName("af_need_pay") + currency
                + format.format(remainingAmount < 0 ? payAmount : remainingAmount));
    }

    /**
     * Shows the dialog just below the anchor, as wide as the pay screen's container.
     */
    public void showWithAnchor(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // With top-left gravity, x and y are screen offsets: the window's left edge lines up with
        // the anchor and its top with the anchor's bottom, so an anchor at y 200 that is 48 high
        // puts the dialog at y 248.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = location[0];
        params.y = location[1] + anchor.getHeight();
        params.width = container != null ? container.getWidth() : anchor.getWidth();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        show();
    }

    public void setPayMethodSelectListener(PayMethodSelectListener listener) {
        this.payMethodSelectListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == payButton) {
            // With no listener or no method chosen, the tap is ignored and the dialog stays open.
            if (payMethodSelectListener != null && selectedPayMethod != null) {
                payMethodSelectListener.onPayMethodSelected(selectedPayMethod, balanceCheckBox.isChecked());
            }
        } else if (v.getTag() instanceof Integer) {
            // Same highlight swap as the portrait pay rows: the old row is reset, the tapped one
            // marked.
            if (selectedIndex >= 0 && selectedIndex < methodContainer.getChildCount()) {
                methodContainer.getChildAt(selectedIndex).setBackgroundResource(ResourceUtil.getDrawableId(activity, "af_paytype_normal_bg"));
            }
            // The tag set in the constructor indexes methods directly, so the tapped row and
            // selectedPayMethod always agree.
            selectedIndex = (Integer) v.getTag();
            selectedPayMethod = methods.get(selectedIndex);
            v.setBackgroundResource(ResourceUtil.getDrawableId(activity, "ic_paytype_sel"));
        } else {
            // Besides the rows and the pay button, only the close icon gets this listener, and
            // this code gives it no Integer tag, so it lands here.
            dismiss();
        }
    }
}
