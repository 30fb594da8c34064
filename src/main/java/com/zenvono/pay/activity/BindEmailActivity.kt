/*
 * Lets the current user bind an email address in two steps. requestEmailCode sends a verification
 * code to the address typed in the email field; on result code 1 it remembers that address in
 * codeEmail and starts the countdown timer on the get-code button. submitBindEmail then sends only
 * the typed code, and on success writes codeEmail into the current user, saves the user through
 * UserDao, sets result 155 and finishes. Both requests make the get-code button unclickable while
 * they run and make it clickable again on error or result. initView must run before any click,
 * because it assigns the lateinit views and the timer.
 */
package com.zenvono.pay.activity

import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.zenvono.commonapi.account.AccountApi
import com.zenvono.commonapi.net.RequestCallback
import com.zenvono.pay.ZenvoNoPaySdk
import com.zenvono.pay.db.UserDao
import com.zenvono.pay.net.ResponseCallback
import com.zenvono.pay.utils.CodeTimer
import com.zenvono.pay.utils.ResourceUtil
import com.zenvono.pay.view.ClearEditText

class BindEmailActivity : BaseActivity() {

    private lateinit var emailInput: ClearEditText
    private lateinit var codeInput: EditText
    private lateinit var getCodeButton: Button
    private lateinit var bindButton: Button
    private lateinit var hintView: TextView

    /**
     * Built in initView around the get-code button, started only after a code is sent
     * successfully, and given onFinish when the activity is destroyed.
     */
    private lateinit var timer: CodeTimer

    /** The address the last code was sent to; the server binds this one, whatever the field says now. */
    private var codeEmail = ""

    override fun getAnfanTitle(): String {
        return getString("bind_email")
    }

    override fun onCreateView(): View {
        return inflateViewByXML("activity_bound_email")
    }

    override fun initView() {
        emailInput = findViewByName("et_phone") as ClearEditText
        codeInput = findViewByName("et_code") as EditText
        hintView = findViewByName("tv_hint") as TextView
        val user = ZenvoNoPaySdk.getInstance().currentUser
        if (!TextUtils.isEmpty(user.email)) {
            hintView.text = "${getString("old_bind_email_hint")}${user.email}"
            hintView.visibility = View.VISIBLE
        } else {
            hintView.visibility = View.GONE
        }
        getCodeButton = findViewByName("anfan_btn_getcode") as Button
        bindButton = findViewByName("anfan_bound_phone_boundbtn") as Button

        val drawable = resources.getDrawable(ResourceUtil.getDrawableId(this, "ico_mail"))
        emailInput.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        emailInput.setHint(ResourceUtil.getStringId(this, "bind_need_email"))
        // The length filter caps the field at 30 characters, so longer input or pasted text is cut
        // off at 30.
        val filter: Array<InputFilter> = arrayOf(InputFilter.LengthFilter(30))
        emailInput.filters = filter
        emailInput.inputType = InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS or InputType.TYPE_CLASS_TEXT

        timer = CodeTimer(this, getCodeButton)

        setClickListeners(getCodeButton, bindButton)
    }

    /**
     * The view is compared by reference against the two buttons, and any other clicked view does
     * nothing here beyond the base handling.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        when (view) {
            getCodeButton -> {
                requestEmailCode()
            }
            bindButton -> {
                submitBindEmail()
            }
        }
    }

    private fun submitBindEmail() {
        // The address is read from codeEmail, not from the field. Editing the field after the code
        // was sent does not change what gets stored.
        val email = codeEmail
        val code = codeInput.text.toString()
        // An empty code stops here with a toast, and no request is made.
        if (TextUtils.isEmpty(code)) {
            showToast(getString(ResourceUtil.getStringId(this, "bind_need_email_code")))
        } else {
            // Only the code is sent here; the email is the address the code was sent to and is
            // stored locally only after the server reports success.
            AccountApi.getInstance().bindEmail(this, code, object : ResponseCallback(this) {
                override fun beginOnNetWork() {
                    showLoading()
                    // Blocking the get-code button during the bind keeps a new send from replacing
                    // codeEmail while this request is running.
                    getCodeButton.isClickable = false
                }

                override fun failedOnError(errCode: Int, errMsg: String) {
                    dismissLoading()
                    showShortToast(getString("code_get_fail"))
                    getCodeButton.isClickable = true
                }

                override fun onResult(code: Int, result: String) {
                    try {
                        dismissLoading()
                        getCodeButton.isClickable = true
                        // Only result code 1 counts as success. Any other code shows the server's
                        // result text as the toast.
                        if (code == 1) {
                            val user = ZenvoNoPaySdk.getInstance().currentUser
                            user.email = email
                            UserDao.getInstance(getActivity()).saveUser(user)
                            showShortToast(getString("af_bind_succ"))
                            // 155 is the result code the caller receives after a successful bind.
                            setResult(155)
                            finish()
                        } else {
                            showShortToast(result)
                        }
                    } catch (e: Exception) {
                        showShortToast(getString("code_get_fail"))
                        e.printStackTrace()
                    }
                }
            })
        }
    }

    private fun requestEmailCode() {
        val email = emailInput.text.toString()
        // The only check is emptiness. No address format is validated before the request.
        if (TextUtils.isEmpty(email)) {
            showToast(getString(ResourceUtil.getStringId(this, "bind_need_email")))
        } else {
            AccountApi.getInstance().sendEmailCode(this, email, object : ResponseCallback(this) {
                override fun beginOnNetWork() {
                    showLoading()
                    getCodeButton.isClickable = false
                }

                override fun failedOnError(errCode: Int, errMsg: String) {
                    dismissLoading()
                    showShortToast(getString("code_get_fail"))
                    getCodeButton.isClickable = true
                }

                override fun onResult(code: Int, result: String) {
                    try {
                        dismissLoading()
                        getCodeButton.isClickable = true
                        if (code == 1) {
                            // codeEmail changes only on a successful send, so a failed send leaves
                            // the previous address in place.
                            codeEmail = email
                            timer.start()
                        } else {
                            showShortToast(result)
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        timer.onFinish()
    }
}
