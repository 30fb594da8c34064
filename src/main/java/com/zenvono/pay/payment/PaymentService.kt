package com.zenvono.pay.payment

import android.app.Activity
import android.app.Application

import com.zenvono.pay.inter.ZenvoNoSDKListener

/**
 * 支付服务接口
 */
interface PaymentService {

    /**
     * 使用Application初始化
     *
     * @param application Application实例
     */
    fun initApplication(application: Application)

    /**
     * 绑定Activity
     *
     * @param activity Activity
     */
    fun attachActivity(activity: Activity)

    /**
     * 按配置初始化
     * @param activity Activity
     * @param config 配置
     */
    fun initWithConfig(activity: Activity, config: KeyValueStore)

    /**
     * 设置回调监听器
     * @param activity Activity
     * @param listener SDK回调
     */
    fun setListener(activity: Activity, listener: ZenvoNoSDKListener)

    /**
     * 发起支付
     * @param activity Activity
     * @param transactionId 交易ID
     * @param subject 商品描述
     * @param amount 支付金额
     * @param notifyUrl 通知地址
     * @param customData 自定义数据
     */
    fun startPayment(activity: Activity, transactionId: String, subject: String,
                     amount: Int, notifyUrl: String, customData: String)

    /**
     * 页面恢复时调用
     */
    fun onResume(activity: Activity)

    /**
     * 页面暂停时调用
     */
    fun onPause(activity: Activity)
}
