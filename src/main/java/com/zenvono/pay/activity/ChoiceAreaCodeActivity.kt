/*
 * Shows the area codes held in SdkConfig.areas as a list and returns the tapped entry to the
 * caller. AreaAdapter renders each AreaCode as its location and its code prefixed with "+". The
 * item click handler takes the entry at the same position in the same list, puts it under the
 * "get_area" extra, sets result 10010 and finishes.
 */
package com.zenvono.pay.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import com.zenvono.pay.SdkConfig
import com.zenvono.pay.adapter.CommonAdapter
import com.zenvono.pay.adapter.ViewHolder
import com.zenvono.pay.entity.AreaCode
import com.zenvono.pay.utils.ResourceUtil

class ChoiceAreaCodeActivity : BaseActivity() {

    class AreaAdapter(context: Context?, layoutId: Int, mDatas: MutableList<AreaCode>?) : CommonAdapter<AreaCode>(context, layoutId, mDatas) {
        @SuppressLint("SetTextI18n")
        override fun convert(holder: ViewHolder?, t: AreaCode?) {
            // The views are looked up by resource name. A null holder leaves the row untouched.
            val locationView: TextView? = holder?.getView(ResourceUtil.getId(context, "tv_location")) as TextView?
            val codeView: TextView? = holder?.getView(ResourceUtil.getId(context, "tv_code")) as TextView?
            locationView?.text = t?.location
            // For example, an entry with code 44 is shown as "+44".
            codeView?.text = "+" + t?.code
        }

    }

    override fun getAnfanTitle(): String {
        return getString("choice_area_code")
    }

    override fun onCreateView(): View {
        return inflateViewByXML("activity_choice_area")
    }

    override fun initView() {
        super.initView()
        val listView: ListView = findViewByName("lv_area") as ListView
        listView.adapter = AreaAdapter(this, ResourceUtil.getLayoutId(this, "item_area"), SdkConfig.areas)
        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The position indexes SdkConfig.areas directly, which lines up with the rows
                // because the adapter was built from that same list.
                val areaCode = SdkConfig.areas[position]
                val intent = Intent()
                intent.putExtra("get_area", areaCode)
                setResult(10010, intent)
                finish()
            }
        }
    }

}
