/*
 * Static helpers for the payment flow: formatting dates, validating codes and 18-character ID
 * numbers with regexes, checking network, foreground and activity state, styling text, starting
 * the installer or a browser, reading a channel string from the end of the APK, limiting how often
 * a notice is shown, and masking personal data. The class keeps no fields. shouldShowNotice and
 * saveNoticeId share one SharedPreferences entry. User-facing texts are looked up by name through
 * ZenvoNoPaySdk.getStringByName. All regex checks go through matchesPattern, which treats empty
 * input and bad patterns as no match.
 */
package com.zenvono.pay.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.zenvono.pay.ZenvoNoPaySdk;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtil {
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentTime() {
		// The pattern puts three spaces between the date and the time, and formatting uses the
		// device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		return str;
	}

	/**
	 * @Description: 格式将秒转换成为年月日
	 */
	public static String formatDate(long seconds) {
		// The argument is in seconds; multiplying by 1000L gives the milliseconds that Date
		// expects.
		Date netDate = new Date(seconds * 1000L);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(netDate);
	}

	/**
	 * @Description: 格式将秒转换成为年月日
	 * @param strseconds
	 *            单位为秒
	 */
	public static String formatDateFromString(String strseconds) {
		// Long.parseLong throws NumberFormatException on null, empty or non-numeric text, and it
		// is not caught here.
		long seconds = Long.parseLong(strseconds);
		Date netDate = new Date(seconds * 1000L);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(netDate);
	}

	/**
	 * @Description: 格式将秒转换成为月日和时分
	 */
	public static String formatDateTime(long seconds) {
		Date netDate = new Date(seconds * 1000);
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
		String date = sdf.format(netDate);
		sdf = new SimpleDateFormat("HH:mm");
		String time = sdf.format(netDate);
		// Month-day and hour-minute are joined by a newline so they render as two lines.
		return date + "\n" + time;
	}

	public static String buildTimestampId(String phoneNumber) {
		Date cur = new Date();
		// The result is 14 digits of local time followed by the phone number as given, so two
		// calls in the same second with the same number give the same id.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String str = formatter.format(cur);
		str = str + phoneNumber;
		return str;
	}

	public static boolean isDigits(String str) {
		// The pattern accepts an empty string, but matchesPattern rejects empty input first, so ""
		// returns false.
		return matchesPattern(str, "^[0-9]*$");
	}
	
	public static boolean isNotEmpty(String str){
		return !TextUtils.isEmpty(str);
	}

	public static boolean isSixDigitCode(String str) {
		// The whole string must be exactly six digits, e.g. "123456" is true and "12345" is false.
		return matchesPattern(str, "^\\d{6}$");
	}
	
	/**
	 * The do/while(false) works as a breakable block: null or empty input, or a pattern that fails
	 * to compile, leaves rs false. matches() needs the whole string to match, and the pattern is
	 * compiled on every call.
	 */
	public static boolean matchesPattern(String str, String pattern) {
		boolean rs = false;
		do {
			if (TextUtils.isEmpty(str))
				break;

			try {
				Pattern p = Pattern.compile(pattern);
				Matcher m = p.matcher(str);
				rs = m.matches();
			} catch (Exception e) {
				break;
			}

		} while (false);

		return rs;
	}
	
	public static boolean isValidIdCard(String id) {		
		// Only the shape is checked: a region part not starting with 0, a year starting 1-9,
		// two-digit month and day fields, three digits, then a digit or an uppercase X. No
		// check-digit arithmetic is done.
		if(id.length()==18){
			return AppUtil.matchesPattern(id, "^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9]|X)$");
		}
		return false;
	}
	
	@SuppressWarnings("deprecation")
	public static boolean isAdult(String Idnum){
		boolean adult=false;
		try {
		// Characters 6-9 hold the birth year and 10-13 the month and day. For example, year 2005
		// with "0101" parses to 20230101, the 18th birthday.
		int year= Integer.parseInt(Idnum.substring(6, 10));
		LogUtil.e("AppUtil", "出身年"+year);
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
		Date date = sdf.parse(String.valueOf(year+18)+Idnum.substring(10, 14));
		   LogUtil.e("AppUtil", "该用户成年的日期："+date.toString());
		   Date now=new Date();
		   // The user counts as adult only strictly after that date in the default time zone; a
		   // ParseException leaves adult false.
		   adult= now.after(date);
		} catch (ParseException e) {
		e.printStackTrace();
		}
		return adult;
	}
	
	public static final boolean isNetworkAvailable(Context context) {
		@SuppressWarnings("deprecation")
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE); // 获取手机所有连接管理对象（包括对wi-fi
		// ,net等连接的管理）
		if (connectivity != null) {
			// Any network in the CONNECTED state is enough, and the loop returns on the first one
			// found.
			NetworkInfo[] info = connectivity.getAllNetworkInfo(); // 获取网络连接信息
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) { // 判断当前网络是否已经连接
						LogUtil.i("AppUtil", "有可用网络");
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 复制内容到剪贴板
	 * @param content 需要复制的内容
	 * @param context
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void copyToClipboard(String content, Context context) {
        // ClipData exists from API 11; older devices fall back to the text-only
        // android.text.ClipboardManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
        	ClipData clip;
        	// Exceptions are swallowed, so the caller gets no signal when nothing was copied.
        	try {
        		clip = ClipData.newPlainText("label", content);
        		cmb.setPrimaryClip(clip);
			} catch (Exception e) {
			}
        } else {
            android.text.ClipboardManager cmb = (android.text.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(content);
        }
    }
	
	public static SpannableStringBuilder colorText(String fildText, int color, int start, int end) {  
        SpannableStringBuilder builder = new SpannableStringBuilder(fildText);  
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);  //设置颜色  
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge outside the colour.
        // start and end must lie within fildText, or setSpan throws.
        builder.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
          
        return builder;  
    }
	
	public static SpannableStringBuilder sizeText(String fildText, int size, int start, int end) {  
        SpannableStringBuilder builder = new SpannableStringBuilder(fildText);  
        // AbsoluteSizeSpan(int) takes the size in pixels.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(size);  //设置字号  
        builder.setSpan(sizeSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
          
        return builder;  
    }

	/**
	 * 安装APK程序.
	 * 
	 */
	public static final boolean installApk(Context context, File file) {
		boolean r = false;
		do {
			// A missing path or a directory skips the launch and falls through to the toast below.
			if (!file.exists() || !file.isFile())
				break;

			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction("android.intent.action.VIEW");
			// The file goes out as a file URI with the package-archive MIME type, so the system
			// installer handles it.
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
			r = true;

		} while (false);

		if (!r) {
			Toast.makeText(context,ZenvoNoPaySdk.getStringByName("af_app_not_find"), Toast.LENGTH_SHORT).show();
		}

		return r;
	}

	public static final void openUrl(Context context, final String url) {
		try {
			// Any failure, such as no activity able to view the URI, is caught and shown as a
			// toast instead of being thrown.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			Uri uri = Uri.parse(url);
			intent.setData(uri);
			// NEW_TASK lets a context that is not an Activity start the activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, ZenvoNoPaySdk.getStringByName("af_app_not_find_browser"), Toast.LENGTH_SHORT).show();
		}
	}
	
	/*读取apk的渠道*/
    public static String readApkChannel(Activity activity) {
        String resultString = "";
        try {
            // The method reads the last 1024 bytes of the installed APK and looks for a trailer: a
            // two-byte length n (low byte first) followed by exactly n bytes of text that end the
            // file.
            RandomAccessFile localRandomAccessFile = new RandomAccessFile(activity.getPackageCodePath(), "r");
            int length = (int) localRandomAccessFile.length();
            if (length >= 1024) {
                localRandomAccessFile.seek(length - 1024);
                byte localObject[] = new byte[1024];
                localRandomAccessFile.read(localObject, 0, 1024);
                localRandomAccessFile.close();
                // For each i, the bytes at 1023-i and 1024-i are read as the length; i == n+1
                // means the n bytes after them reach the end of the buffer. For example, n=5
                // matches at i=6, with the length in bytes 1017-1018 and the text in bytes
                // 1019-1023.
                for (int i = 1; i < 1023; i++) {
                    int m = localObject[1024 - i - 1] & 0xff;
                    int n = localObject[1024 - i] * 256 + m;
                    if (i == n + 1) {
                        return new String(localObject, 1024 - i + 1, n);                    }
                }
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        // A file shorter than 1024 bytes, no matching trailer, or any exception all give the empty
        // string.
        return resultString;
    }

	public static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}
	
	//获取支付提示信息
	public static String getPayMessage(String payType){
		StringBuilder sb = new StringBuilder();
		// The payment type goes between the two looked-up texts, with no separator added.
		return sb.append(ZenvoNoPaySdk.getStringByName("af_msg_pay")).append(payType)
				.append(ZenvoNoPaySdk.getStringByName("af_msg_work_time")).toString();		
	}
	
	//获取输入支付码提示信息
	public static String getInputCodeMessage(){
		return ZenvoNoPaySdk.getStringByName("af_msg_input_code");		
	}

	public static boolean isAppOnForeground(Context context, String activityName) {
		LogUtil.e("AppUtil", "in isAppOnForeground() activityName is " + activityName);

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is checked, and activityName must be the full class name to
        // equal topActivity.
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if (tasksInfo.size() > 0) {
        	String topActivity = tasksInfo.get(0).topActivity.getClassName();
        	LogUtil.e("AppUtil", "topActivity is " + topActivity);
            //应用程序位于堆栈的顶层
            if (activityName.equals(topActivity)) {
                return true;
            }
        }
        return false;
    }
	
	public static void setDialogWidth(Context context, Dialog dialog){
		Window window = dialog.getWindow();
	    WindowManager.LayoutParams v = window.getAttributes();
	    // Converts 287 dp to pixels for the current density; the height stays as it is.
	    v.width = DensityUtil.dpToPx(context, 287.0F);
	    window.setAttributes(v);
	}

	/**
	 * notice has the form "id,date,count", and the stored entry has the same form with the
	 * remaining count. A new id or date shows the notice and stores count-1. The same id and date
	 * show it and decrement only while the stored count is not "0". For example, "7,d,3" is shown
	 * on three calls, which store 2, 1 and 0, and then it stops.
	 */
	public static boolean shouldShowNotice(Context context, String notice){
		boolean isShow = false;
		
		String lastNoticeId = context.getSharedPreferences("notice", Context.MODE_PRIVATE).getString("notice_id","");
		LogUtil.e("AppUtil", "get:notice_id:"+lastNoticeId);
		String noticeId = "";
		String start_date = "";
		String count = "0";
		// Input without exactly three parts leaves the id and date empty and the count "0".
		String[] s = notice.split(",");
		if(s.length==3){
			noticeId = s[0];
			start_date = s[1];
			count = s[2];
		}
		if(TextUtils.isEmpty(lastNoticeId)){
			isShow = true;
			// Integer.valueOf throws NumberFormatException if the count field is not a number.
			String value = noticeId+","+start_date+","+(Integer.valueOf(count)-1);
			LogUtil.e("AppUtil", "put:notice_id:"+value);
			saveNoticeId(context, value);
		}else{
			String lastNoticeId_ = "";
			String start_date_ = "";
			String count_ = "0";
			String[] s2 = lastNoticeId.split(",");
			if(s2.length==3){
				lastNoticeId_ = s2[0];
				start_date_ = s2[1];
				count_ = s2[2];
			}
			if(lastNoticeId_.equals(noticeId) && start_date.equals(start_date_)){
				// The inner test repeats the outer one; only the count check adds anything.
				if(lastNoticeId_.equals(noticeId) && start_date.equals(start_date_)&&!"0".equals(count_)){
					isShow = true;
					String value = noticeId+","+start_date+","+(Integer.valueOf(count_)-1);
					LogUtil.e("AppUtil", "put2:notice_id:"+value);
					saveNoticeId(context, value);
				}		
			}else{
				isShow = true;
				String value = noticeId+","+start_date+","+(Integer.valueOf(count)-1);
				LogUtil.e("AppUtil", "put1:notice_id:"+value);
				saveNoticeId(context, value);
			}
		}
		
		return isShow;
	}
	
	public static void saveNoticeId(Context context, String noticeId){
		// commit() writes synchronously, so the next shouldShowNotice call reads the new value.
		context.getSharedPreferences("notice", Context.MODE_PRIVATE).edit().putString("notice_id", noticeId).commit();
	}
	
	public static boolean isEmptyJson(String json){
		// Only these exact literals count as empty; "{ }" with a space does not.
		return TextUtils.isEmpty(json)||json.equals("{}")||json.equals("[]");
	}
	
	public static String getCurrentDateString(){
		Date date = new Date();
		// Uses the short date style of the device's default locale, so the layout differs by
		// region.
		DateFormat ds = DateFormat.getDateInstance(DateFormat.SHORT);
		String dateStr = ds.format(date);
		LogUtil.e("AppUtil", "当前的日期："+dateStr);
		return dateStr;
	}

	/**
	 * 判断Activity是否仍在运行
	 */
	public static boolean isActivityAlive(Context mContext) {
		// A non-null mContext must be an Activity; otherwise the cast throws ClassCastException.
		if (mContext == null || ((Activity)mContext).isFinishing()) {
			return false;
		}

		return true;
	}
	
	
	public static String maskName(String name){
		if(TextUtils.isEmpty(name)){
			return "";
		}
		// The first character is kept, and each later character matching the class or \w becomes
		// "*", e.g. "abc" gives "a**".
		return name.charAt(0)+name.substring(1).replaceAll("[^x00-xff]|\\w", "*");
	}
	
	public static String maskIdNumber(String id) {
		
		if(TextUtils.isEmpty(id)){
			return null;
		}

		// Masks every word character that has at least three word characters before it and four
		// after it, e.g. "123456789012" gives "123*****9012". Empty input gives null here, while
		// maskTail gives "".
		return  maskByRegex(id, "(?<=\\w{3})\\w(?=\\w{4})");
	}
	
	private static String maskByRegex(String content, String regex) {
		return content.replaceAll(regex, "*");
	}
	
	public static String maskTail(String id) {
		
		if(TextUtils.isEmpty(id)){
			return "";
		}

		if(id.length()<=3){
			return "";
		}
		
		// Keeps all but the last three characters, e.g. "abcdef" gives "abc***". Input of three
		// characters or fewer gives "".
		return id.substring(0, id.length()-3)+"***";
	}
}
