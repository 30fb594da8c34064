// Stand-in for the SDK's account and payment API server: a small in-memory replacement on loopback.
// Not the real service; it serves the paths that AccountApi, PayOrderApi and ApiManager post to,
// checks the form signature the way HttpUtil.signParams builds it, and keeps every account,
// token, order, record, message, gift, card and notice in memory until the process ends.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SdkServer {

    /** 成功 */
    public static final int CODE_OK = 1;
    /** 失败（msg 为原因） */
    public static final int CODE_FAIL = 0;
    /** 账号被冻结 */
    public static final int CODE_FROZEN = 101;
    /** 会话过期 */
    public static final int CODE_SESSION_EXPIRED = 102;
    /** 需要实名认证 */
    public static final int CODE_REAL_NAME_NEEDED = 110;

    /** 用户 JSON 的 type：注册 */
    private static final int USER_TYPE_REGISTER = 1;
    /** 用户 JSON 的 type：登录 */
    private static final int USER_TYPE_LOGIN = 2;

    /** 订单种类：游戏内购买（支付记录） */
    private static final String KIND_PAY = "pay";
    /** 订单种类：平台充值（充值记录） */
    private static final String KIND_RECHARGE = "recharge";

    private static final String MYCARD_API = "api/pay/mycard/request";
    private static final String GOOGLE_PLAY_API = "api/pay/googleplay/request";

    private final int port;
    private final String appId;
    private final String appKey;
    private HttpServer server;
    private ExecutorService executor;
    private final SecureRandom random = new SecureRandom();

    // ---- 内存状态（全部在 this 上同步） ----
    private final Map<String, Account> accountsByName = new LinkedHashMap<String, Account>();
    private final Map<String, Account> accountsById = new HashMap<String, Account>();
    private final Map<String, Account> accountsByToken = new HashMap<String, Account>();
    private final Map<String, Account> guestsByImei = new HashMap<String, Account>();
    private final Map<String, Account> oauthBindings = new HashMap<String, Account>();
    private final Map<String, String> lastCodes = new HashMap<String, String>();
    private final Map<String, String> pushKeysByImei = new HashMap<String, String>();
    private final List<Order> orders = new ArrayList<Order>();
    private final Map<String, Order> ordersById = new HashMap<String, Order>();
    private final Map<String, Product> products = new LinkedHashMap<String, Product>();
    private final List<Message> messages = new ArrayList<Message>();
    private final List<Gift> gifts = new ArrayList<Gift>();
    private final List<Card> cards = new ArrayList<Card>();
    private final List<Notice> notices = new ArrayList<Notice>();
    private final List<Broadcast> broadcasts = new ArrayList<Broadcast>();
    private final List<Game> games = new ArrayList<Game>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** 为 true 时文件下载不带 Content-Length，分块传输 */
    private volatile boolean chunkedFiles;
    private JSONObject update = new JSONObject();
    private int nextUserId = 100001;
    private int nextOrderNo = 1;
    private int nextItemId = 1;
    private int allowSubNum = 5;
    private boolean realNameRequired = false;
    private boolean iapEnabled = true;
    private final Map<String, String> failNext = new HashMap<String, String>();
    private String gameName = "Runner";
    /** init 应答里游戏的 Facebook id（Messenger 客服用）；Facebook 主页是本服务器的 facebook 页 */
    private String facebookId = "200000000000001";

    public SdkServer(int port, String appId, String appKey) {
        this.port = port;
        this.appId = appId;
        this.appKey = appKey;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        String appId = args.length > 1 ? args[1] : "1001";
        String appKey = args.length > 2 ? args[2] : "runner-app-key";
        SdkServer sdkServer = new SdkServer(port, appId, appKey);
        sdkServer.start();
        System.out.println("SdkServer listening on " + sdkServer.getBaseUrl());
        // 一直运行，直到进程被结束
        Thread.currentThread().join();
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /** 实际监听的端口（构造时传 0 则为系统分配的端口） */
    public int getPort() {
        return server != null ? server.getAddress().getPort() : port;
    }

    /** config.ini 的 api_host 可填的地址，以 / 结尾 */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    // ==================================================================================
    // 测试可用的公开方法
    // ==================================================================================

    /** 服务器最近一次为该用户生成的验证码（绑定手机、找回密码、绑定邮箱），没有则为 null */
    public synchronized String lastCode(String userName) {
        return lastCodes.get(userName);
    }

    /** 冻结/解冻账号：冻结后该账号的登录和需要登录的接口都返回 101 */
    public synchronized void setFrozen(String userName, boolean frozen) {
        Account account = accountsByName.get(userName);
        if (account != null) {
            account.frozen = frozen;
        }
    }

    /** 开启后，未实名的用户下单返回 110 */
    public synchronized void setRealNameRequired(boolean required) {
        realNameRequired = required;
    }

    /** 是否提供 Google Play 内购（影响 iap 与支付方式） */
    public synchronized void setIapEnabled(boolean enabled) {
        iapEnabled = enabled;
    }

    /** 每个账号（含主账号）最多的小号数量 */
    public synchronized void setAllowSubNum(int num) {
        allowSubNum = num;
    }

    /** 该接口的下一次请求返回失败（code 0，msg 为原因），如服务端临时出错 */
    public synchronized void failNext(String path, String msg) {
        failNext.put(path, msg);
    }

    /** 登记一个可按 product_id 下单的商品 */
    public synchronized void addProduct(String productId, String name, String desc, String fee) {
        products.put(productId, new Product(productId, name, desc, fee));
    }

    /** 网页支付完成（模拟支付渠道回调）：订单记为已支付，充值订单把金额加到余额；未知订单返回 false */
    public synchronized boolean completePayment(String orderId) {
        Order order = ordersById.get(orderId);
        if (order == null) {
            return false;
        }
        markPaid(order, "mycard");
        return true;
    }

    /** 订单状态：0 待支付，1 已支付；未知订单返回 -1 */
    public synchronized int orderStatus(String orderId) {
        Order order = ordersById.get(orderId);
        return order == null ? -1 : order.status;
    }

    /** 账号余额；未知账号返回 -1 */
    public synchronized double balanceOf(String userName) {
        Account account = accountsByName.get(userName);
        return account == null ? -1 : root(account).balance;
    }

    /** 给某个用户（userName 为 null 时给所有用户）发一条消息，返回消息 id；type 1 网页，2 图文 */
    public synchronized String addMessage(String userName, String title, int type, String url, String html) {
        Message message = new Message();
        message.id = String.valueOf(nextItemId++);
        message.userName = userName;
        message.title = title;
        message.type = type;
        message.url = url == null ? "" : url;
        message.html = html == null ? "" : html;
        messages.add(message);
        return message.id;
    }

    /** 新增一个礼包，返回礼包 id */
    public synchronized int addGift(String name, String content, int total) {
        Gift gift = new Gift();
        gift.id = nextItemId++;
        gift.name = name;
        gift.content = content == null ? "" : content;
        gift.total = total;
        gift.createTime = System.currentTimeMillis();
        gifts.add(gift);
        return gift.id;
    }

    /** 给用户发一张卡券（type 1 代金券，sum 为面额）；未知账号返回 null */
    public synchronized String addCard(String userName, String name, int type, double sum, String rule,
                                       String method, long startTime, long endTime) {
        Account account = accountsByName.get(userName);
        if (account == null) {
            return null;
        }
        Card card = new Card();
        card.id = "c" + (nextItemId++);
        card.owner = account;
        card.name = name;
        card.type = type;
        card.sum = sum;
        card.rule = rule == null ? "" : rule;
        card.method = method == null ? "" : method;
        card.startTime = startTime;
        card.endTime = endTime;
        cards.add(card);
        return card.id;
    }

    /** 新增一条公告，返回公告 id；showType 1 文字，2 图片，3 网页；frequency 0 每次都显示 */
    public synchronized String addNotice(String title, int showType, int frequency, String content,
                                         String url, String imageUrl) {
        Notice notice = new Notice();
        notice.id = String.valueOf(nextItemId++);
        notice.title = title;
        notice.showType = showType;
        notice.frequency = frequency;
        notice.content = content == null ? "" : content;
        notice.url = url == null ? "" : url;
        notice.imageUrl = imageUrl == null ? "" : imageUrl;
        notices.add(notice);
        return notice.id;
    }

    /** 新增一条心跳带回的广播 */
    public synchronized void addBroadcast(String content, int closeTime) {
        Broadcast broadcast = new Broadcast();
        broadcast.content = content;
        broadcast.closeTime = closeTime;
        broadcasts.add(broadcast);
    }

    /** 新增一个“更多游戏”条目 */
    public synchronized void addGame(String name, String packageName, String iconUrl, String downloadUrl) {
        Game game = new Game();
        game.id = nextItemId++;
        game.name = name;
        game.packageName = packageName == null ? "" : packageName;
        game.iconUrl = iconUrl == null ? "" : iconUrl;
        game.downloadUrl = downloadUrl == null ? "" : downloadUrl;
        games.add(game);
    }

    /** 登记一个可下载的文件，GET download/NAME 返回它的字节（支持 Range 续传），返回其地址 */
    public synchronized String addFile(String name, byte[] content) {
        files.put(name, content);
        return getBaseUrl() + "download/" + name;
    }

    /** 文件下载改为分块传输（应答不带 Content-Length），或改回 */
    public void setChunkedFiles(boolean chunked) {
        chunkedFiles = chunked;
    }

    private synchronized byte[] file(String name) {
        return files.get(name);
    }

    /** init 应答的 update（SdkConfig 据此弹出更新框）；version 为 null 时不提示更新 */
    public synchronized void setUpdate(String version, String downUrl, boolean force) throws JSONException {
        update = version == null ? new JSONObject()
                : new JSONObject().put("version", version).put("down_url", downUrl).put("force_update", force);
    }

    /** 删除一条公告 */
    public synchronized void removeNotice(String id) {
        for (int i = notices.size() - 1; i >= 0; i--) {
            if (notices.get(i).id.equals(id)) {
                notices.remove(i);
            }
        }
    }

    /** 删除所有广播 */
    public synchronized void clearBroadcasts() {
        broadcasts.clear();
    }

    // ==================================================================================
    // HTTP
    // ==================================================================================

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        try {
            if ("GET".equalsIgnoreCase(exchange.getRequestMethod())) {
                if ("pay/page".equals(path)) {
                    send(exchange, 200, "text/html; charset=utf-8", payPage(exchange.getRequestURI().getRawQuery()));
                } else if (path.matches("service|share|protocol|facebook")) {
                    // init 应答里指向本服务器的页面：客服、分享、用户协议、Facebook 主页
                    send(exchange, 200, "text/html; charset=utf-8", "<html><body><h3>" + escape(gameName)
                            + "</h3><p>" + path + "</p></body></html>");
                } else if (path.startsWith("download/") && file(path.substring("download/".length())) != null) {
                    sendFile(exchange, file(path.substring("download/".length())));
                } else {
                    send(exchange, 404, "application/json; charset=utf-8", reply(CODE_FAIL, "接口不存在", "").toString());
                }
                return;
            }
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            JSONObject response;
            int status = 200;
            Map<String, String> params = new HashMap<String, String>();
            String signError = checkSign(body, params);
            if (signError != null) {
                response = reply(CODE_FAIL, signError, "");
            } else {
                response = dispatch(path, params);
                if (response == null) {
                    status = 404;
                    response = reply(CODE_FAIL, "接口不存在", "");
                }
            }
            send(exchange, status, "application/json; charset=utf-8", response.toString());
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "application/json; charset=utf-8", reply(CODE_FAIL, "服务器错误", "").toString());
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** 文件下载：有 "Range: bytes=N-" 时以 206 返回第 N 个字节起的部分，Content-Length 为返回的长度（分块传输时不带） */
    private void sendFile(HttpExchange exchange, byte[] content) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        int start = 0;
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            start = Math.min(content.length, Integer.parseInt(range.substring(6, range.length() - 1).trim()));
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + start + "-" + (content.length - 1) + "/" + content.length);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.sendResponseHeaders(range != null ? 206 : 200, chunkedFiles ? 0 : content.length - start);
        OutputStream out = exchange.getResponseBody();
        out.write(content, start, content.length - start);
        out.close();
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * 校验签名：body 为 k=v&...&_sign=S，v 已由 UrlEncoder 编码。除 _sign 外的原始片段按 key 排序，
     * 拼成 "k=v&" 再接 "key=" + appKey，取 md5 小写，须与 S 相同；_appid 须为本服务器的 appId。
     * 通过时把解码后的参数放进 params，返回 null；否则返回错误信息。
     */
    private String checkSign(String body, Map<String, String> params) throws Exception {
        Map<String, String> raw = new HashMap<String, String>();
        String sign = null;
        if (body.length() > 0) {
            for (String segment : body.split("&")) {
                int eq = segment.indexOf('=');
                String key = eq < 0 ? segment : segment.substring(0, eq);
                String value = eq < 0 ? "" : segment.substring(eq + 1);
                if ("_sign".equals(key)) {
                    sign = value;
                } else {
                    raw.put(key, value);
                }
            }
        }
        if (sign == null || sign.length() == 0) {
            return "缺少签名";
        }
        List<String> keys = new ArrayList<String>(raw.keySet());
        Collections.sort(keys);
        StringBuilder source = new StringBuilder();
        for (String key : keys) {
            source.append(key).append('=').append(raw.get(key)).append('&');
        }
        source.append("key=").append(appKey);
        if (!md5(source.toString()).equals(sign)) {
            return "签名错误";
        }
        String requestAppId = raw.get("_appid");
        if (requestAppId == null || !requestAppId.equals(appId)) {
            return "appid错误";
        }
        for (Map.Entry<String, String> entry : raw.entrySet()) {
            params.put(entry.getKey(), URLDecoder.decode(entry.getValue(), "UTF-8"));
        }
        return null;
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static JSONObject reply(int code, String msg, Object data) {
        JSONObject object = new JSONObject();
        try {
            object.put("code", code);
            object.put("msg", msg);
            object.put("data", data == null ? "" : data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object;
    }

    private static JSONObject ok(Object data) {
        return reply(CODE_OK, "success", data);
    }

    private static JSONObject fail(String msg) {
        return reply(CODE_FAIL, msg, "");
    }

    /** 需要登录的接口遇到问题时抛出，带回应答 */
    private static class Refused extends Exception {
        final JSONObject response;

        Refused(JSONObject response) {
            super(response.optString("msg"));
            this.response = response;
        }
    }

    private synchronized JSONObject dispatch(String path, Map<String, String> p) throws Exception {
        if (failNext.containsKey(path)) {
            return fail(failNext.remove(path));
        }
        try {
            switch (path) {
                // ---- AccountApi ----
                case "api/account/username":
                    return fetchUsername();
                case "msa/v4/app/heartbeat":
                    return heartbeat(p);
                case "api/account/register":
                    return register(p);
                case "api/account/login":
                    return login(p);
                case "api/account/token/login":
                    return tokenLogin(p);
                case "api/user/sms_bind_phone":
                    return sendBindPhoneSms(p);
                case "api/user/bind_phone":
                    return bindPhone(p);
                case "api/user_sub/list":
                    return listUserSub(p);
                case "api/user_sub/new":
                    return createUserSub(p);
                case "api/user/by_oldpassword_reset":
                    return resetPasswordByOld(p);
                case "api/user/sms_phone_reset_password":
                    return sendResetPasswordSms(p);
                case "api/user/phone_reset_password":
                    return resetPasswordByPhone(p);
                case "api/user/attest":
                    return attest(p);
                case "api/account/guest/login":
                    return guestLogin(p);
                case "api/pay/order/config":
                    return orderConfig();
                case "api/user/set/ad":
                    return setAd(p);
                case "api/account/oauth/login":
                    return oauthLogin(p);
                case "api/user/bind_oauth":
                    return bindOauth(p);
                case "api/user/bind_list":
                    return bindList(p);
                case "api/app/area":
                    return areas();
                case "api/user/email/send":
                    return sendEmailCode(p);
                case "api/user/email/bind":
                    return bindEmail(p);
                case "api/user/push/set_key":
                    return setPushKey(p);
                case "api/app/init":
                    return init();
                case "api/app/notice/list":
                    return listNotices();
                case "api/user/vip":
                    return vipStatus(p);
                case "api/user/message/list":
                    return listMessages(p);
                case "api/user/message/read":
                    return readMessage(p);
                case "api/user/gift/list":
                    return listGifts(p);
                case "api/user/report_role":
                    return reportRole(p);
                // ---- PayOrderApi ----
                case "api/pay/order/f/new":
                    return createFormOrder(p);
                case "api/pay/order/new":
                    return createOrder(p);
                case "api/user/consume":
                    return consume(p);
                case "api/user/recharge":
                    return recharge(p);
                case MYCARD_API:
                    return payMyCard(p);
                case "order/hide":
                    return hideOrder(p);
                case GOOGLE_PLAY_API:
                    return payGooglePlay(p);
                case "api/pay/order/records":
                    return listRecords(p, KIND_PAY);
                case "api/pay/recharge/records":
                    return listRecords(p, KIND_RECHARGE);
                case "api/user/card/list":
                    return listCards(p);
                // ---- ApiManager ----
                case "api/app/game/list":
                    return listGames(p);
                default:
                    return null;
            }
        } catch (Refused refused) {
            return refused.response;
        }
    }

    // ==================================================================================
    // 账号
    // ==================================================================================

    private static class Account {
        String id;
        String name;
        String password;
        String token;
        String alias = "";
        String avatar = "";
        String mobile = "";
        String email = "";
        String realName = "";
        String idNumber = "";
        boolean realNameVerified;
        boolean guest;
        boolean frozen;
        boolean adSet;
        String imei = "";
        String pushKey = "";
        /** 主账号；主账号自身为 null */
        Account parent;
        final List<Account> subs = new ArrayList<Account>();
        final Map<String, String> oauth = new HashMap<String, String>();
        String foreignToken = "";
        String pendingMobile;
        String pendingMobileCode;
        String resetCode;
        String pendingEmail;
        String pendingEmailCode;
        double balance;
        int point;
        String zoneId = "";
        String zoneName = "";
        String roleId = "";
        String roleName = "";
        String roleLevel = "";
        final List<String> readMessages = new ArrayList<String>();
    }

    private static Account root(Account account) {
        return account.parent == null ? account : account.parent;
    }

    private String randomDigits(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private String newToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            sb.append(Character.forDigit(random.nextInt(16), 16));
        }
        return sb.toString();
    }

    private Account newAccount(String name, String password) {
        Account account = new Account();
        account.id = String.valueOf(nextUserId++);
        account.name = name;
        account.password = password;
        accountsByName.put(name, account);
        accountsById.put(account.id, account);
        return account;
    }

    /** 发新 token，旧 token 失效（单会话） */
    private void issueToken(Account account) {
        if (account.token != null) {
            accountsByToken.remove(account.token);
        }
        account.token = newToken();
        accountsByToken.put(account.token, account);
    }

    /** 需要登录的接口：无 token 为 0，未知/过期 token 为 102，冻结为 101 */
    private Account auth(Map<String, String> p) throws Refused {
        String token = p.get("_token");
        if (token == null || token.length() == 0) {
            throw new Refused(fail("请先登录"));
        }
        Account account = accountsByToken.get(token);
        if (account == null) {
            throw new Refused(sessionExpired(token));
        }
        if (root(account).frozen || account.frozen) {
            throw new Refused(frozen());
        }
        return account;
    }

    private static JSONObject sessionExpired(String token) {
        JSONObject data = new JSONObject();
        try {
            data.put("_token", token);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return reply(CODE_SESSION_EXPIRED, "会话已过期，请重新登录", data);
    }

    private static JSONObject frozen() {
        return reply(CODE_FROZEN, "账号已被冻结", "");
    }

    private static boolean isFrozen(Account account) {
        return account.frozen || root(account).frozen;
    }

    private static String param(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    /** 用户 JSON：键与 /work/tools/USER_JSON.md（UserInfo.fromJson）一致 */
    private JSONObject userJson(Account account, int type) throws JSONException {
        JSONObject user = new JSONObject();
        user.put("user_id", account.id);
        user.put("user_name", account.name);
        user.put("token", account.token);
        user.put("alias", account.alias);
        user.put("foreign_token", account.foreignToken);
        user.put("mobile", root(account).mobile);
        user.put("email", root(account).email);
        user.put("avatar", account.avatar);
        user.put("type", type);
        user.put("real_name", root(account).realName);
        user.put("id_number", root(account).idNumber);
        user.put("real_name_verified", root(account).realNameVerified);
        user.put("facebook_bound", root(account).oauth.containsKey("facebook"));
        if (account.guest) {
            user.put("password", account.password);
        }
        return user;
    }

    /** 小号 JSON：SonAccount.fromJson 读 user_id、user_name、status；token 为该小号当前的会话 token（切换用） */
    private JSONObject subJson(Account account) throws JSONException {
        if (account.token == null) {
            issueToken(account);
        }
        JSONObject sub = new JSONObject();
        sub.put("user_id", account.id);
        sub.put("user_name", account.name);
        sub.put("token", account.token);
        sub.put("status", account.frozen ? 1 : 0);
        sub.put("is_main", account.parent == null);
        return sub;
    }

    private JSONObject fetchUsername() throws JSONException {
        String name;
        do {
            name = "zv" + randomDigits(8);
        } while (accountsByName.containsKey(name));
        JSONObject data = new JSONObject();
        data.put("username", name);
        return ok(data);
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        String username = param(p, "username").trim();
        String password = param(p, "password");
        if (username.length() == 0) {
            return fail("用户名不能为空");
        }
        if (password.length() == 0) {
            return fail("密码不能为空");
        }
        if (accountsByName.containsKey(username)) {
            return fail("用户名已存在");
        }
        Account account = newAccount(username, password);
        account.imei = param(p, "_imei");
        issueToken(account);
        return ok(userJson(account, USER_TYPE_REGISTER));
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        Account account = accountsByName.get(param(p, "username"));
        if (account == null || !root(account).password.equals(param(p, "password"))) {
            return fail("用户名或密码错误");
        }
        if (isFrozen(account)) {
            return frozen();
        }
        issueToken(account);
        return ok(userJson(account, USER_TYPE_LOGIN));
    }

    /** token 登录；带 user_sub_id 时按用户 id 登录 */
    private JSONObject tokenLogin(Map<String, String> p) throws JSONException {
        String userSubId = param(p, "user_sub_id");
        Account account;
        if (userSubId.length() > 0) {
            account = accountsById.get(userSubId);
            if (account == null) {
                return fail("用户不存在");
            }
            if (isFrozen(account)) {
                return frozen();
            }
            if (account.token == null) {
                issueToken(account);
            }
        } else {
            String token = param(p, "_token");
            if (token.length() == 0) {
                return fail("请先登录");
            }
            account = accountsByToken.get(token);
            if (account == null) {
                return sessionExpired(token);
            }
            if (isFrozen(account)) {
                return frozen();
            }
        }
        return ok(userJson(account, USER_TYPE_LOGIN));
    }

    /** 游客登录：每个 _imei 一个游客账号；首次创建时用客户端给的密码（没有则生成） */
    private JSONObject guestLogin(Map<String, String> p) throws JSONException {
        String imei = param(p, "_imei");
        if (imei.length() == 0) {
            return fail("缺少设备号");
        }
        Account guest = guestsByImei.get(imei);
        int type = USER_TYPE_LOGIN;
        if (guest == null) {
            String name;
            do {
                name = "yk" + randomDigits(8);
            } while (accountsByName.containsKey(name));
            String password = param(p, "password");
            if (password.length() == 0) {
                password = randomDigits(8);
            }
            guest = newAccount(name, password);
            guest.guest = true;
            guest.imei = imei;
            guestsByImei.put(imei, guest);
            type = USER_TYPE_REGISTER;
        }
        if (isFrozen(guest)) {
            return frozen();
        }
        if (guest.token == null) {
            issueToken(guest);
        }
        return ok(userJson(guest, type));
    }

    private JSONObject oauthLogin(Map<String, String> p) throws JSONException {
        String type = param(p, "type");
        String openid = param(p, "openid");
        if (type.length() == 0 || openid.length() == 0) {
            return fail("缺少第三方账号信息");
        }
        String key = type + ":" + openid;
        Account account = oauthBindings.get(key);
        int userType = USER_TYPE_LOGIN;
        if (account == null) {
            String name;
            do {
                name = type + "_" + randomDigits(8);
            } while (accountsByName.containsKey(name));
            account = newAccount(name, newToken());
            account.oauth.put(type, openid);
            String email = param(p, "email");
            if (email.length() > 0) {
                account.email = email;
            }
            oauthBindings.put(key, account);
            userType = USER_TYPE_REGISTER;
        }
        if (isFrozen(account)) {
            return frozen();
        }
        account.foreignToken = newToken();
        issueToken(account);
        return ok(userJson(account, userType));
    }

    private JSONObject bindOauth(Map<String, String> p) throws Exception {
        Account account = root(auth(p));
        String type = param(p, "type");
        String openid = param(p, "openid");
        if (type.length() == 0 || openid.length() == 0) {
            return fail("缺少第三方账号信息");
        }
        Account owner = oauthBindings.get(type + ":" + openid);
        if (owner != null && owner != account) {
            return fail("该第三方账号已绑定其他账号");
        }
        String old = account.oauth.get(type);
        if (old != null) {
            oauthBindings.remove(type + ":" + old);
        }
        account.oauth.put(type, openid);
        oauthBindings.put(type + ":" + openid, account);
        return ok(new JSONObject());
    }

    private JSONObject bindList(Map<String, String> p) throws Exception {
        Account account = root(auth(p));
        JSONObject data = new JSONObject();
        JSONObject facebook = new JSONObject();
        facebook.put("is_bind", account.oauth.containsKey("facebook"));
        data.put("facebook", facebook);
        return ok(data);
    }

    private JSONObject sendBindPhoneSms(Map<String, String> p) throws Exception {
        Account account = root(auth(p));
        String mobile = param(p, "mobile").trim();
        if (mobile.length() < 5 || !mobile.matches("\\d+")) {
            return fail("手机号码格式不正确");
        }
        for (Account other : accountsByName.values()) {
            if (other != account && mobile.equals(other.mobile)) {
                return fail("该手机号已绑定其他账号");
            }
        }
        String code = randomDigits(6);
        account.pendingMobile = mobile;
        account.pendingMobileCode = code;
        lastCodes.put(account.name, code);
        return ok(new JSONObject());
    }

    private JSONObject bindPhone(Map<String, String> p) throws Exception {
        Account current = auth(p);
        Account account = root(current);
        String mobile = param(p, "mobile").trim();
        String code = param(p, "code").trim();
        if (account.pendingMobileCode == null || !account.pendingMobileCode.equals(code)
                || !mobile.equals(account.pendingMobile)) {
            return fail("验证码错误");
        }
        account.mobile = mobile;
        account.pendingMobile = null;
        account.pendingMobileCode = null;
        return ok(userJson(current, USER_TYPE_LOGIN));
    }

    private JSONObject sendEmailCode(Map<String, String> p) throws Exception {
        Account account = root(auth(p));
        String email = param(p, "email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail("邮箱格式不正确");
        }
        for (Account other : accountsByName.values()) {
            if (other != account && email.equalsIgnoreCase(other.email)) {
                return fail("该邮箱已绑定其他账号");
            }
        }
        String code = randomDigits(6);
        account.pendingEmail = email;
        account.pendingEmailCode = code;
        lastCodes.put(account.name, code);
        return ok(new JSONObject());
    }

    private JSONObject bindEmail(Map<String, String> p) throws Exception {
        Account current = auth(p);
        Account account = root(current);
        String code = param(p, "code").trim();
        if (account.pendingEmailCode == null || !account.pendingEmailCode.equals(code)) {
            return fail("验证码错误");
        }
        account.email = account.pendingEmail;
        account.pendingEmail = null;
        account.pendingEmailCode = null;
        return ok(userJson(current, USER_TYPE_LOGIN));
    }

    private JSONObject listUserSub(Map<String, String> p) throws Exception {
        Account main = root(auth(p));
        JSONArray list = new JSONArray();
        list.put(subJson(main));
        for (Account sub : main.subs) {
            list.put(subJson(sub));
        }
        JSONObject data = new JSONObject();
        data.put("allow_num", allowSubNum);
        data.put("data", list);
        return ok(data);
    }

    private JSONObject createUserSub(Map<String, String> p) throws Exception {
        Account main = root(auth(p));
        if (main.subs.size() + 1 >= allowSubNum) {
            return fail("小号数量已达上限");
        }
        int n = main.subs.size() + 1;
        String name;
        do {
            name = main.name + "_" + n++;
        } while (accountsByName.containsKey(name));
        Account sub = newAccount(name, null);
        sub.parent = main;
        sub.alias = name;
        main.subs.add(sub);
        issueToken(sub);
        return ok(subJson(sub));
    }

    private JSONObject resetPasswordByOld(Map<String, String> p) throws Exception {
        Account account = root(auth(p));
        String newPassword = param(p, "new_password");
        if (!account.password.equals(param(p, "old_password"))) {
            return fail("原密码错误");
        }
        if (newPassword.length() == 0) {
            return fail("新密码不能为空");
        }
        account.password = newPassword;
        return ok(new JSONObject());
    }

    /** 找回密码验证码：发到已绑定的手机，应答带 data.code = md5(验证码 + appKey)；验证码在重置密码时由服务器校验 */
    private JSONObject sendResetPasswordSms(Map<String, String> p) throws Exception {
        Account account = root(auth(p));
        if (account.mobile.length() == 0) {
            return fail("请先绑定手机");
        }
        String code = randomDigits(6);
        account.resetCode = code;
        lastCodes.put(account.name, code);
        JSONObject data = new JSONObject();
        data.put("code", md5(code + appKey));
        return ok(data);
    }

    private JSONObject resetPasswordByPhone(Map<String, String> p) throws Exception {
        Account account = root(auth(p));
        String code = param(p, "code").trim();
        String password = param(p, "password");
        if (account.resetCode == null || !account.resetCode.equals(code)) {
            return fail("验证码错误");
        }
        if (password.length() == 0) {
            return fail("新密码不能为空");
        }
        account.password = password;
        account.resetCode = null;
        return ok(new JSONObject());
    }

    private JSONObject attest(Map<String, String> p) throws Exception {
        Account current = auth(p);
        Account account = root(current);
        String name = param(p, "name").trim();
        String cardId = param(p, "card_id").trim().toUpperCase(Locale.ROOT);
        if (name.length() == 0) {
            return fail("请输入真实姓名");
        }
        if (!cardId.matches("\\d{15}|\\d{17}[\\dX]")) {
            return fail("身份证号码格式不正确");
        }
        account.realName = name;
        account.idNumber = cardId;
        account.realNameVerified = true;
        return ok(userJson(current, USER_TYPE_LOGIN));
    }

    private JSONObject setAd(Map<String, String> p) throws Exception {
        Account account = auth(p);
        account.adSet = true;
        return ok(new JSONObject());
    }

    /** 设置推送 key：已登录时记在账号上，否则记在设备号上 */
    private JSONObject setPushKey(Map<String, String> p) throws Exception {
        String key = param(p, "device_key");
        if (key.length() == 0) {
            return fail("缺少device_key");
        }
        Account account = accountsByToken.get(param(p, "_token"));
        if (account != null) {
            account.pushKey = key;
        } else {
            pushKeysByImei.put(param(p, "_imei"), key);
        }
        JSONObject data = new JSONObject();
        data.put("device_key", key);
        return ok(data);
    }

    private JSONObject reportRole(Map<String, String> p) throws Exception {
        Account account = auth(p);
        account.zoneId = param(p, "zone_id");
        account.zoneName = param(p, "zone_name");
        account.roleId = param(p, "role_id");
        account.roleName = param(p, "role_name");
        account.roleLevel = param(p, "role_level");
        return ok(new JSONObject());
    }

    /** 心跳：未读消息数、礼包数和广播 */
    private JSONObject heartbeat(Map<String, String> p) throws Exception {
        Account account = auth(p);
        int unread = 0;
        for (Message message : messages) {
            if (visibleTo(message, account) && !root(account).readMessages.contains(message.id)) {
                unread++;
            }
        }
        JSONArray list = new JSONArray();
        for (Broadcast broadcast : broadcasts) {
            JSONObject item = new JSONObject();
            item.put("content", broadcast.content);
            item.put("close_time", broadcast.closeTime);
            list.put(item);
        }
        JSONObject data = new JSONObject();
        data.put("message", unread);
        data.put("gift_num", gifts.size());
        data.put("broadcast", list);
        return ok(data);
    }

    /** 会员：有过已支付订单的账号为会员 */
    private JSONObject vipStatus(Map<String, String> p) throws Exception {
        Account account = root(auth(p));
        int vip = 0;
        for (Order order : orders) {
            if (root(order.owner) == account && order.status == 1) {
                vip = 1;
                break;
            }
        }
        JSONObject data = new JSONObject();
        data.put("is_vip", vip);
        return ok(data);
    }

    // ==================================================================================
    // 配置
    // ==================================================================================

    /** SdkConfig.initWithCallback 读取的配置 */
    private JSONObject init() throws JSONException {
        String base = getBaseUrl();
        JSONObject service = new JSONObject();
        service.put("qq", "");
        service.put("page", base + "service");
        service.put("phone", "");
        service.put("share", base + "share");
        service.put("interval", 60000);
        service.put("af_download", "");
        JSONObject oauthLogin = new JSONObject();
        oauthLogin.put("qq", new JSONObject().put("url", ""));
        oauthLogin.put("weibo", new JSONObject().put("url", ""));
        JSONObject data = new JSONObject();
        data.put("allow_sub_num", allowSubNum);
        data.put("is_af_login", true);
        data.put("service", service);
        data.put("oauth_login", oauthLogin);
        data.put("protocol", new JSONObject().put("url", base + "protocol"));
        data.put("update", update);
        data.put("facebook_home_url", base + "facebook");
        data.put("facebook_id", facebookId);
        data.put("bind_phone", new JSONObject().put("need", false));
        data.put("bind_email", false);
        return ok(data);
    }

    /** SdkConfig.loadAreas 读取的区号 */
    private JSONObject areas() throws JSONException {
        String[][] table = {{"中国", "86"}, {"澳門", "853"}, {"香港", "852"}, {"臺灣", "886"},
                {"Singapore", "65"}};
        JSONArray list = new JSONArray();
        for (String[] row : table) {
            list.put(new JSONObject().put("name", row[0]).put("area", row[1]));
        }
        return ok(new JSONObject().put("area", list));
    }

    private JSONArray payMethods(boolean iap) throws JSONException {
        JSONArray methods = new JSONArray();
        if (iap) {
            methods.put(new JSONObject().put("type", "iap").put("api", GOOGLE_PLAY_API).put("pay_type", 3));
        }
        methods.put(new JSONObject().put("type", "mycard").put("api", MYCARD_API).put("pay_type", 2));
        return methods;
    }

    /** 支付配置：UCenterActivity 读 pay_methods[type, api, pay_type] 与 iap */
    private JSONObject orderConfig() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("pay_methods", payMethods(iapEnabled));
        data.put("iap", iapEnabled);
        return ok(data);
    }

    private JSONObject listNotices() throws JSONException {
        JSONArray list = new JSONArray();
        for (Notice notice : notices) {
            JSONObject item = new JSONObject();
            item.put("id", notice.id);
            item.put("title", notice.title);
            item.put("show_type", notice.showType);
            item.put("frequency", notice.frequency);
            item.put("content", notice.content);
            item.put("url", notice.url);
            item.put("image_url", notice.imageUrl);
            list.put(item);
        }
        return ok(list);
    }

    private static int intParam(Map<String, String> p, String key, int def) {
        try {
            return Integer.parseInt(param(p, key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** 倒序列表的一页（page 从 1 开始） */
    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int page = Math.max(1, intParam(p, "page", 1));
        int size = Math.max(1, intParam(p, "page_size", 10));
        List<T> reversed = new ArrayList<T>(all);
        Collections.reverse(reversed);
        int from = (page - 1) * size;
        if (from >= reversed.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(reversed.subList(from, Math.min(reversed.size(), from + size)));
    }

    private static boolean visibleTo(Message message, Account account) {
        return message.userName == null || message.userName.equals(account.name)
                || message.userName.equals(root(account).name);
    }

    /** 消息列表：PushMessage.parseList 读数组 [{id, title, type, url, html, is_read}] */
    private JSONObject listMessages(Map<String, String> p) throws Exception {
        Account account = auth(p);
        List<Message> mine = new ArrayList<Message>();
        for (Message message : messages) {
            if (visibleTo(message, account)) {
                mine.add(message);
            }
        }
        JSONArray list = new JSONArray();
        for (Message message : page(mine, p)) {
            JSONObject item = new JSONObject();
            item.put("id", message.id);
            item.put("title", message.title);
            item.put("type", message.type);
            item.put("url", message.url);
            item.put("html", message.html);
            item.put("is_read", root(account).readMessages.contains(message.id));
            list.put(item);
        }
        return ok(list);
    }

    private JSONObject readMessage(Map<String, String> p) throws Exception {
        Account account = auth(p);
        String id = param(p, "message_id");
        for (Message message : messages) {
            if (message.id.equals(id) && visibleTo(message, account)) {
                if (!root(account).readMessages.contains(id)) {
                    root(account).readMessages.add(id);
                }
                return ok(new JSONObject());
            }
        }
        return fail("消息不存在");
    }

    /** 礼包：GiftBag.parse 读 {game{name, icon_url}, today_add_num, total_num, gift_total, gifts[{id}]} */
    private JSONObject listGifts(Map<String, String> p) throws Exception {
        auth(p);
        long dayStart = System.currentTimeMillis() - 24L * 60 * 60 * 1000;
        int todayAdd = 0;
        int totalNum = 0;
        for (Gift gift : gifts) {
            if (gift.createTime >= dayStart) {
                todayAdd++;
            }
            totalNum += gift.total;
        }
        JSONArray list = new JSONArray();
        for (Gift gift : page(gifts, p)) {
            JSONObject item = new JSONObject();
            item.put("id", gift.id);
            item.put("name", gift.name);
            item.put("content", gift.content);
            item.put("total", gift.total);
            list.put(item);
        }
        JSONObject data = new JSONObject();
        data.put("game", new JSONObject().put("name", gameName).put("icon_url", ""));
        data.put("today_add_num", todayAdd);
        data.put("total_num", totalNum);
        data.put("gift_total", gifts.size());
        data.put("gifts", list);
        return ok(data);
    }

    /** 更多游戏：GameListEntity.parse 读整段应答的 data{total, list[{name}]} */
    private JSONObject listGames(Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray();
        for (Game game : page(games, p)) {
            JSONObject item = new JSONObject();
            item.put("id", game.id);
            item.put("name", game.name);
            item.put("package_name", game.packageName);
            item.put("icon_url", game.iconUrl);
            item.put("download_url", game.downloadUrl);
            list.put(item);
        }
        JSONObject data = new JSONObject();
        data.put("total", games.size());
        data.put("list", list);
        return ok(data);
    }

    /** 卡券：Card.parseList 读数组 [{name, type, sum, rule, method, game_name, start_time, end_time, used}] */
    private JSONObject listCards(Map<String, String> p) throws Exception {
        Account account = auth(p);
        List<Card> mine = new ArrayList<Card>();
        for (Card card : cards) {
            if (card.owner == account) {
                mine.add(card);
            }
        }
        JSONArray list = new JSONArray();
        for (Card card : page(mine, p)) {
            JSONObject item = new JSONObject();
            item.put("id", card.id);
            item.put("name", card.name);
            item.put("type", card.type);
            item.put("sum", card.sum);
            item.put("rule", card.rule);
            item.put("method", card.method);
            item.put("game_name", gameName);
            item.put("start_time", card.startTime);
            item.put("end_time", card.endTime);
            item.put("used", card.used);
            list.put(item);
        }
        return ok(list);
    }

    // ==================================================================================
    // 订单
    // ==================================================================================

    private static class Order {
        String id;
        String kind;
        Account owner;
        String name;
        String desc;
        double fee;
        String productId = "";
        String cpOrderId = "";
        String notifyUrl = "";
        /** 0 待支付，1 已支付 */
        int status;
        boolean hidden;
        String payType = "";
        double balanceUsed;
        /** 网页支付请求的 coupon_id 参数指名的优惠券，支付完成时标记为已用 */
        Card coupon;
        String purchaseToken;
        long createTime;
        final Map<String, String> exts = new HashMap<String, String>();
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private void checkRealName(Account account) throws Refused {
        if (realNameRequired && !root(account).realNameVerified) {
            throw new Refused(reply(CODE_REAL_NAME_NEEDED, "请先完成实名认证", ""));
        }
    }

    private Order newOrder(Account owner, String kind, String name, String desc, double fee, Map<String, String> p) {
        Order order = new Order();
        order.id = String.format(Locale.ROOT, "ZV%d%05d", System.currentTimeMillis(), nextOrderNo++);
        order.kind = kind;
        order.owner = owner;
        order.name = name;
        order.desc = desc;
        order.fee = fee;
        order.createTime = System.currentTimeMillis();
        order.notifyUrl = param(p, "notify_url");
        String[] extKeys = {"zone_id", "zone_name", "role_id", "role_name", "role_level"};
        for (String key : extKeys) {
            if (p.containsKey(key)) {
                order.exts.put(key, p.get(key));
            }
        }
        orders.add(order);
        ordersById.put(order.id, order);
        return order;
    }

    /** 下单应答：ZenvoNoPaySdk.requestOrder / GamePayActivity 读取的键 */
    private JSONObject orderJson(Order order) throws JSONException {
        boolean iap = iapEnabled && order.productId.length() > 0;
        JSONArray coupons = new JSONArray();
        for (Card card : cards) {
            if (isOpenCoupon(card, order)) {
                coupons.put(new JSONObject().put("id", card.id).put("name", card.name).put("value", card.sum));
            }
        }
        JSONObject data = new JSONObject();
        data.put("order_id", order.id);
        data.put("order_name", order.name);
        data.put("order_desc", order.desc);
        data.put("fee", money(order.fee));
        data.put("product_id", order.productId);
        data.put("vorderid", order.cpOrderId);
        data.put("iap", iap);
        data.put("pay_methods", payMethods(iap));
        data.put("balance", root(order.owner).balance);
        data.put("coupons", coupons);
        data.put("status", order.status);
        return data;
    }

    private static double parseFee(String fee) {
        try {
            double value = Double.parseDouble(fee.trim());
            return value > 0 && !Double.isInfinite(value) ? value : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** 按名称、描述、金额下单（RechargeActivity 的充值） */
    private JSONObject createFormOrder(Map<String, String> p) throws Exception {
        Account account = auth(p);
        checkRealName(account);
        String subject = param(p, "subject");
        double fee = parseFee(param(p, "fee"));
        if (subject.length() == 0) {
            return fail("商品名称不能为空");
        }
        if (fee <= 0) {
            return fail("金额不正确");
        }
        Order order = newOrder(account, KIND_RECHARGE, subject, param(p, "body"), fee, p);
        return ok(orderJson(order));
    }

    /** 按 OrderInfo 下单：有 product_id 时取登记的商品，否则用 subject/body/fee */
    private JSONObject createOrder(Map<String, String> p) throws Exception {
        Account account = auth(p);
        checkRealName(account);
        String productId = param(p, "product_id");
        Order order;
        if (productId.length() > 0) {
            Product product = products.get(productId);
            if (product == null) {
                return fail("商品不存在");
            }
            order = newOrder(account, KIND_PAY, product.name, product.desc, parseFee(product.fee), p);
            order.productId = productId;
        } else {
            String subject = param(p, "subject");
            double fee = parseFee(param(p, "fee"));
            if (subject.length() == 0) {
                return fail("商品名称不能为空");
            }
            if (fee <= 0) {
                return fail("金额不正确");
            }
            order = newOrder(account, KIND_PAY, subject, param(p, "body"), fee, p);
        }
        order.cpOrderId = param(p, "vorderid");
        return ok(orderJson(order));
    }

    private Order ownOrder(Account account, String orderId) throws Refused {
        Order order = ordersById.get(orderId);
        if (order == null || order.owner != account) {
            throw new Refused(fail("订单不存在"));
        }
        return order;
    }

    private void markPaid(Order order, String payType) {
        if (order.status == 1) {
            return;
        }
        Account payer = root(order.owner);
        payer.balance -= Math.min(order.balanceUsed, payer.balance);
        if (KIND_RECHARGE.equals(order.kind)) {
            payer.balance += order.fee;
        }
        if (order.coupon != null) {
            order.coupon.used = true;
        }
        order.payType = payType;
        order.status = 1;
    }

    /**
     * 网页支付请求（mycard，也是 pay_methods 里非内购方式的 api）：读 order_id、pay_type、callback、balance、coupon_id；
     * coupon_id 为付款人一张未用优惠券的 id，抵扣其面值；balance 为可用余额抵扣的金额，至多抵扣券后所余。应答 {order_id, pay_type, real_fee（两位小数的金额）, url}，real_fee 为 0 时已用余额付清。
     */
    private JSONObject payMyCard(Map<String, String> p) throws Exception {
        Account account = auth(p);
        Order order = ownOrder(account, param(p, "order_id"));
        if (order.status == 1) {
            return fail("订单已支付");
        }
        order.coupon = null;
        for (Card card : cards) {
            if (isOpenCoupon(card, order) && card.id.equals(param(p, "coupon_id"))) {
                order.coupon = card;
            }
        }
        double useBalance = 0;
        if (!KIND_RECHARGE.equals(order.kind)) {
            double asked = parseFee(param(p, "balance"));
            if (asked > 0) {
                useBalance = Math.max(0, Math.min(Math.min(asked, root(account).balance), order.fee - couponValue(order)));
            }
        }
        order.balanceUsed = useBalance;
        double due = amountDue(order);
        int payType = intParam(p, "pay_type", 2);
        JSONObject data = new JSONObject();
        data.put("order_id", order.id);
        data.put("pay_type", payType);
        data.put("real_fee", money(due));
        // 浮点余差不算欠款
        if (due <= 1e-9) {
            markPaid(order, "balance");
        } else {
            data.put("url", getBaseUrl() + "pay/page?order_id=" + order.id);
        }
        return ok(data);
    }

    /** Google Play 内购校验：读 order_id、token；应答 data.data.third_product_id */
    private JSONObject payGooglePlay(Map<String, String> p) throws Exception {
        Account account = auth(p);
        Order order = ownOrder(account, param(p, "order_id"));
        String token = param(p, "token");
        if (token.length() == 0) {
            return fail("缺少购买凭证");
        }
        if (order.productId.length() == 0) {
            return fail("该订单不是内购订单");
        }
        for (Order other : orders) {
            if (other != order && token.equals(other.purchaseToken)) {
                return fail("购买凭证已使用");
            }
        }
        if (order.status == 1 && !token.equals(order.purchaseToken)) {
            return fail("订单已支付");
        }
        order.purchaseToken = token;
        markPaid(order, "googleplay");
        JSONObject inner = new JSONObject();
        inner.put("third_product_id", order.productId);
        inner.put("token", token);
        JSONObject data = new JSONObject();
        data.put("order_id", order.id);
        data.put("status", order.status);
        data.put("data", inner);
        return ok(data);
    }

    private JSONObject hideOrder(Map<String, String> p) throws Exception {
        Account account = auth(p);
        Order order = ownOrder(account, param(p, "order_id"));
        order.hidden = true;
        return ok(new JSONObject());
    }

    /** 支付/充值记录：{list:[{order_id, goods_name, ...}], count} */
    private JSONObject listRecords(Map<String, String> p, String kind) throws Exception {
        Account account = auth(p);
        List<Order> mine = new ArrayList<Order>();
        for (Order order : orders) {
            if (order.owner == account && kind.equals(order.kind) && !order.hidden) {
                mine.add(order);
            }
        }
        JSONArray list = new JSONArray();
        for (Order order : page(mine, p)) {
            JSONObject item = new JSONObject();
            item.put("order_id", order.id);
            item.put("goods_name", order.name);
            item.put("goods_desc", order.desc);
            item.put("fee", money(order.fee));
            item.put("status", order.status);
            item.put("pay_type", order.payType);
            item.put("create_time", order.createTime / 1000);
            list.put(item);
        }
        JSONObject data = new JSONObject();
        data.put("list", list);
        data.put("count", mine.size());
        return ok(data);
    }

    /** 消费：从余额扣 lb_num，从积分扣 point */
    private JSONObject consume(Map<String, String> p) throws Exception {
        Account account = root(auth(p));
        int lbNum = intParam(p, "lb_num", -1);
        int point = intParam(p, "point", -1);
        if (lbNum < 0 || point < 0) {
            return fail("参数错误");
        }
        if (account.balance < lbNum || account.point < point) {
            return fail("余额不足");
        }
        account.balance -= lbNum;
        account.point -= point;
        return ok(new JSONObject().put("balance", account.balance).put("point", account.point));
    }

    /** 充值：余额加 lb_num，积分加 point */
    private JSONObject recharge(Map<String, String> p) throws Exception {
        Account account = root(auth(p));
        int lbNum = intParam(p, "lb_num", -1);
        int point = intParam(p, "point", -1);
        if (lbNum < 0 || point < 0) {
            return fail("参数错误");
        }
        account.balance += lbNum;
        account.point += point;
        return ok(new JSONObject().put("balance", account.balance).put("point", account.point));
    }

    /** 支付页（WebActivity 打开的 url）：显示订单 */
    private synchronized String payPage(String rawQuery) throws Exception {
        String orderId = "";
        if (rawQuery != null) {
            for (String segment : rawQuery.split("&")) {
                if (segment.startsWith("order_id=")) {
                    orderId = URLDecoder.decode(segment.substring("order_id=".length()), "UTF-8");
                }
            }
        }
        Order order = ordersById.get(orderId);
        if (order == null) {
            return "<html><body><p>订单不存在</p></body></html>";
        }
        return "<html><body><h3>" + escape(order.name) + "</h3><p>" + money(amountDue(order))
                + "</p><p>" + (order.status == 1 ? "已支付" : "待支付") + "</p></body></html>";
    }

    /** 订单所有者未用过的优惠券（type 1）：下单应答列出、网页支付可抵扣的那些 */
    private static boolean isOpenCoupon(Card card, Order order) {
        return card.owner == order.owner && !card.used && card.type == 1;
    }

    private static double couponValue(Order order) {
        return order.coupon == null ? 0 : order.coupon.sum;
    }

    /** 订单还需支付的金额：面值减去优惠券与余额的抵扣 */
    private static double amountDue(Order order) {
        return Math.max(0, order.fee - couponValue(order) - order.balanceUsed);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ==================================================================================
    // 其他数据
    // ==================================================================================

    private static class Product {
        final String id;
        final String name;
        final String desc;
        final String fee;

        Product(String id, String name, String desc, String fee) {
            this.id = id;
            this.name = name;
            this.desc = desc == null ? "" : desc;
            this.fee = fee;
        }
    }

    private static class Message {
        String id;
        /** null 表示发给所有用户 */
        String userName;
        String title;
        int type;
        String url;
        String html;
    }

    private static class Gift {
        int id;
        String name;
        String content;
        int total;
        long createTime;
    }

    private static class Card {
        String id;
        Account owner;
        String name;
        int type;
        double sum;
        String rule;
        String method;
        long startTime;
        long endTime;
        boolean used;
    }

    private static class Notice {
        String id;
        String title;
        int showType;
        int frequency;
        String content;
        String url;
        String imageUrl;
    }

    private static class Broadcast {
        String content;
        int closeTime;
    }

    private static class Game {
        int id;
        String name;
        String packageName;
        String iconUrl;
        String downloadUrl;
    }
}
