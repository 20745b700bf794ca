/*
 * Stand-in for the game's server: a small HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1 that answers every
 * action the SDK posts ("/<action>", JSON body = params + "deviceId") with {"code":"0","msg":"ok","data":...}, or an
 * error code with a Chinese message. It keeps each device's balance, gates, tulips (special gates), task claims,
 * gift codes used, withdraw records and tier use, WeChat bind and the lucky-draw state in memory, and computes each
 * answer from the request and that state. Switches and tiers come from gameserver.json beside this file (classpath
 * resource "gameserver/gameserver.json", else that source path). A test changes them through data(), the live parsed
 * file, e.g. server.data().getJSONObject("initConfig").put("moreWd", true); changes apply to the next request.
 * Use: GameServer s = new GameServer(GameServer.DEFAULT_PORT); s.start(); ... s.stop();
 */
package gameserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

public class GameServer {

    public static final int DEFAULT_PORT = 8765;
    private static final String RESOURCE = "gameserver/gameserver.json";
    private static final String SOURCE_PATH = "stubs/src/main/java/gameserver/gameserver.json";

    private final int port;
    private final JSONObject data;
    private final Map<String, Device> devices = new HashMap<>();
    private HttpServer server;
    private int boundPort;

    /** One device's state. */
    private static class Device {
        BigDecimal balance;
        int gates, tulips, score, draws, recordId;
        final Map<Integer, BigDecimal> gateOffers = new HashMap<>(), typeOffers = new HashMap<>();
        final Set<Integer> gatesClaimed = new HashSet<>();
        final Map<Integer, String> taskClaims = new HashMap<>();
        final Set<String> codesUsed = new HashSet<>(), days = new HashSet<>();
        final Map<String, Integer> tierUse = new HashMap<>();
        final List<JSONObject> records = new ArrayList<>();
        boolean wxBind;
        String nickName = "", headImgUrl = "";
        final List<Long> chances = new ArrayList<>();
        final List<JSONObject> rewards = new ArrayList<>();
    }

    /** An error answer: code and message. */
    private static class Fail extends Exception {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public GameServer(int port) {
        this.port = port;
        this.data = loadData();
    }

    /** The live parsed data file; changes apply to the next request. */
    public JSONObject data() {
        return data;
    }

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("game server: port " + port, e);
        }
        boundPort = server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) {
        new GameServer(DEFAULT_PORT).start();
        System.out.println("game server on http://127.0.0.1:" + DEFAULT_PORT + "/");
    }

    private static JSONObject loadData() {
        try (InputStream in = GameServer.class.getClassLoader().getResourceAsStream(RESOURCE)) {
            byte[] bytes = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get(SOURCE_PATH));
            return JSON.parseObject(new String(bytes, StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException("game server: no data file " + RESOURCE, e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String action = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        if (action.startsWith("head/")) {
            out = avatar(action);
            type = "image/png";
        } else {
            JSONObject answer = new JSONObject(true);
            answer.put("code", "0");
            answer.put("msg", "ok");
            try {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject req = body.trim().isEmpty() ? new JSONObject() : JSON.parseObject(body);
                synchronized (this) {
                    answer.put("data", answer(action, req, answer));
                }
            } catch (Fail f) {
                status = "404".equals(f.code) ? 404 : 200;
                answer.put("code", f.code);
                answer.put("msg", f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                answer.put("code", "-1");
                answer.put("msg", "服务器繁忙，请稍后重试");
            }
            out = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Returns the answer's data; a changed msg or extra top-level keys go into answer. */
    private Object answer(String action, JSONObject req, JSONObject answer) throws Fail {
        String deviceId = req.getString("deviceId") == null ? "" : req.getString("deviceId");
        Device d = devices.get(deviceId);
        if (d == null) {
            d = new Device();
            d.balance = money(data.getString("startBalance"));
            devices.put(deviceId, d);
        }
        String today = LocalDate.now().toString();
        d.days.add(today);
        JSONObject rp = data.getJSONObject("redPacket");
        switch (action) {
            case "base/init/config":
                return data.getJSONObject("initConfig");
            case "base/tv/config/v4":
                return data.getJSONObject("tvConfig");
            case "user/info":
                return account(d);
            case "user/wxBind": {
                String code = req.getString("code");
                if (code == null || code.isEmpty()) {
                    throw new Fail("-1", "微信授权失败，请重试");
                }
                String tail = code.length() > 4 ? code.substring(code.length() - 4) : code;
                d.wxBind = true;
                d.nickName = "微信用户" + tail;
                d.headImgUrl = "http://127.0.0.1:" + boundPort + "/head/" + tail + ".png";
                return account(d);
            }
            case "xigua/gate/reportV1": {
                int gate = req.getIntValue("gateNumber");
                if (gate < 1) {
                    throw new Fail("-1", "关卡参数错误");
                }
                d.gates = Math.max(d.gates, gate);
                BigDecimal amount = d.gateOffers.get(gate);
                if (amount == null) {
                    amount = gateAmount(d, rp);
                    d.gateOffers.put(gate, amount);
                }
                return redPacketValue(d, amount, gate % Math.max(1, rp.getIntValue("videoMultipleEvery")) == 0);
            }
            case "xigua/redpack/info/show/v1": {
                int t = req.getIntValue("redPackType");
                JSONObject amounts = rp.getJSONObject("typeAmounts");
                BigDecimal amount = money(amounts.containsKey("" + t) ? amounts.getString("" + t) : amounts.getString("default"));
                d.typeOffers.put(t, amount);
                return redPacketValue(d, amount, true);
            }
            case "xigua/gate/rewardV1": {
                int gate = req.getIntValue("gateNumber");
                if (d.gatesClaimed.contains(gate)) {
                    throw new Fail("100008", "该红包已领取");
                }
                BigDecimal offer = d.gateOffers.remove(gate);
                if (offer == null) {
                    throw new Fail("-1", "红包不存在");
                }
                d.gatesClaimed.add(gate);
                return reward(d, offer, req.getIntValue("rewardType") == 1 ? rp.getIntValue("videoMultiple") : 1);
            }
            case "xigua/redpack/info/draw": {
                BigDecimal offer = d.typeOffers.remove(req.getIntValue("redPackType"));
                if (offer == null) {
                    throw new Fail("100008", "该红包已领取");
                }
                return reward(d, offer, req.getIntValue("rewardType") == 1 ? rp.getIntValue("videoMultiple") : 1);
            }
            case "xigua/reportSpecialGateCount": {
                d.tulips++;
                JSONObject r = new JSONObject();
                r.put("count", d.tulips);
                return r;
            }
            case "xigua/fn/gift/code": {
                String code = req.getString("code") == null ? "" : req.getString("code").toUpperCase();
                String amount = data.getJSONObject("giftCodes").getString(code);
                if (amount == null) {
                    throw new Fail("-1", "兑换码无效");
                }
                if (!d.codesUsed.add(code)) {
                    throw new Fail("100008", "该兑换码已使用");
                }
                return reward(d, money(amount), 1);
            }
            case "xigua/task/list": {
                JSONArray list = new JSONArray();
                for (Object o : data.getJSONArray("tasks")) {
                    JSONObject t = (JSONObject) ((JSONObject) o).clone();
                    t.put("status", today.equals(d.taskClaims.get(t.getIntValue("taskId"))) ? 1 : 0);
                    t.put("alreadyNum", 0);
                    list.add(t);
                }
                answer.put("timeStamp", System.currentTimeMillis());
                JSONObject r = new JSONObject();
                r.put("taskList", list);
                return r;
            }
            case "xigua/task/draw": {
                int id = req.getIntValue("taskId");
                JSONObject task = null;
                for (Object o : data.getJSONArray("tasks")) {
                    if (((JSONObject) o).getIntValue("taskId") == id) {
                        task = (JSONObject) o;
                    }
                }
                if (task == null) {
                    throw new Fail("-1", "任务不存在");
                }
                if (today.equals(d.taskClaims.get(id))) {
                    throw new Fail("100008", "该任务奖励已领取");
                }
                d.taskClaims.put(id, today);
                return reward(d, money(task.getString("amount")), 1);
            }
            case "xigua/rewardExplain/v1": {
                JSONObject r = new JSONObject(true);
                r.put("withdrawConfigs", tiers(d, "tiers", today));
                r.put("tipBarList", data.getJSONObject("withdraw").getJSONArray("tipBarList"));
                r.put("level", level(d));
                return r;
            }
            case "xigua/rewardExplain/v3": {
                JSONObject v3 = new JSONObject(true);
                v3.put("withdrawConfigs", tiers(d, "balls", today));
                v3.put("level", level(d));
                JSONObject r = new JSONObject();
                r.put("xiGuaExplainV3", v3);
                return r;
            }
            case "withdraw":
                return withdraw(d, req, today, answer);
            case "withdraw/list": {
                int maxId = req.getIntValue("maxId");
                JSONArray list = new JSONArray();
                for (int i = d.records.size() - 1; i >= 0; i--) {
                    if (maxId <= 0 || d.records.get(i).getIntValue("id") < maxId) {
                        list.add(d.records.get(i));
                    }
                }
                return list;
            }
            case "luckDraw/info":
                return luckInfo(d);
            case "luckDraw/score": {
                JSONObject ld = data.getJSONObject("luckDraw");
                d.score += req.getIntValue("score");
                int next = Math.max(1, ld.getIntValue("nextDrawScore"));
                while (d.score >= next) {
                    d.score -= next;
                    d.chances.add(System.currentTimeMillis() + ld.getLongValue("chanceMs"));
                }
                return luckInfo(d);
            }
            case "luckDraw/draw": {
                JSONObject ld = data.getJSONObject("luckDraw");
                prune(d);
                if (d.chances.isEmpty()) {
                    throw new Fail("-1", "没有抽奖机会");
                }
                d.chances.remove(0);
                JSONArray rewards = ld.getJSONArray("rewards");
                JSONObject pick = rewards.getJSONObject(d.draws++ % rewards.size());
                JSONObject r = new JSONObject(true);
                r.put("rewardType", pick.getIntValue("rewardType"));
                r.put("rewardValue", pick.getString("rewardValue"));
                r.put("expireTimeStamp", 0L);
                if (pick.getIntValue("rewardType") == 1) {
                    d.balance = d.balance.add(money(pick.getString("rewardValue")));
                } else {
                    r.put("expireTimeStamp", System.currentTimeMillis() + ld.getLongValue("rewardMs"));
                    JSONObject kept = (JSONObject) r.clone();
                    d.rewards.add(kept);
                }
                r.put("balance", text(d.balance));
                return r;
            }
            default:
                throw new Fail("404", "未知接口：" + action);
        }
    }

    private JSONObject account(Device d) {
        JSONObject r = new JSONObject(true);
        r.put("balance", text(d.balance));
        r.put("wxBind", d.wxBind);
        r.put("nickName", d.nickName);
        r.put("headImgUrl", d.headImgUrl);
        return r;
    }

    private int level(Device d) {
        return d.gates / Math.max(1, data.getIntValue("gatesPerLevel"));
    }

    /** The gate amount of the first band whose "below" is above the balance; the huanChong amount near the top. */
    private BigDecimal gateAmount(Device d, JSONObject rp) {
        if (d.balance.compareTo(rp.getBigDecimal("huanChongBalance")) >= 0) {
            return money(rp.getString("huanChongAmount"));
        }
        JSONArray bands = rp.getJSONArray("gateAmounts");
        for (int i = 0; i < bands.size(); i++) {
            if (d.balance.compareTo(bands.getJSONObject(i).getBigDecimal("below")) < 0) {
                return money(bands.getJSONObject(i).getString("amount"));
            }
        }
        return money(bands.getJSONObject(bands.size() - 1).getString("amount"));
    }

    private JSONObject redPacketValue(Device d, BigDecimal amount, boolean video) {
        JSONObject rp = data.getJSONObject("redPacket");
        int step = Math.max(1, data.getIntValue("gatesPerLevel"));
        JSONObject r = new JSONObject(true);
        r.put("amount", text(amount));
        r.put("antiTag", rp.getIntValue("antiTag"));
        r.put("videoMultipleTag", video ? 1 : 0);
        r.put("level", level(d));
        r.put("nextLevelTitleCount", (level(d) + 1) * step);
        r.put("huanChongStatus", d.balance.compareTo(rp.getBigDecimal("huanChongBalance")) >= 0);
        return r;
    }

    /** Adds amount x multiple to the balance; answers amount and balance. */
    private JSONObject reward(Device d, BigDecimal amount, int multiple) {
        BigDecimal got = amount.multiply(BigDecimal.valueOf(Math.max(1, multiple)));
        d.balance = d.balance.add(got);
        JSONObject r = new JSONObject(true);
        r.put("amount", text(got));
        r.put("balance", text(d.balance));
        return r;
    }

    /** The tiers of withdraw.<key> with this device's residue and login days. */
    private JSONArray tiers(Device d, String key, String today) {
        JSONArray list = new JSONArray();
        for (Object o : data.getJSONObject("withdraw").getJSONArray(key)) {
            JSONObject t = (JSONObject) ((JSONObject) o).clone();
            t.put("residue", Math.max(0, t.getIntValue("times") - d.tierUse.getOrDefault(useKey(key, t, today), 0)));
            t.put("daysLogin", d.days.size());
            t.remove("times");
            t.remove("review");
            list.add(t);
        }
        return list;
    }

    private static String useKey(String key, JSONObject tier, String today) {
        return key + ":" + tier.getIntValue("id") + (tier.getIntValue("daysUp") == 1 ? ":" + today : "");
    }

    /**
     * types 14 (the 0.3 tier) and 19 (other cash tiers) take a tier of withdraw.tiers, 32 a ball of withdraw.balls.
     * Only 19 lowers the balance (the SDK keeps its balance for 14 and 32); 32 spends spTotalGates tulips.
     * A tier marked "review" is recorded as under review and answered "100025".
     */
    private Object withdraw(Device d, JSONObject req, String today, JSONObject answer) throws Fail {
        int types = req.getIntValue("types");
        String key = types == 32 ? "balls" : "tiers";
        JSONObject tier = null;
        for (Object o : data.getJSONObject("withdraw").getJSONArray(key)) {
            if (((JSONObject) o).getIntValue("id") == req.getIntValue("n")) {
                tier = (JSONObject) o;
            }
        }
        if (!d.wxBind) {
            throw new Fail("100003", "请先绑定微信");
        }
        if (tier == null) {
            throw new Fail("100002", "提现额度未开启");
        }
        String use = useKey(key, tier, today);
        if (d.tierUse.getOrDefault(use, 0) >= tier.getIntValue("times")) {
            throw new Fail("100008", tier.getIntValue("daysUp") == 1 ? "今日次数用完，明日再来领取吧！" : "您已领取该福利");
        }
        if (d.days.size() < tier.getIntValue("totalDdays") || level(d) < tier.getIntValue("totalLevel")) {
            throw new Fail("100004", "未满足提现条件");
        }
        BigDecimal amount = money(tier.getString("balance"));
        if (d.balance.compareTo(amount) < 0) {
            throw new Fail("100005", "余额不足，无法提现");
        }
        if (types == 32 && d.tulips < tier.getIntValue("spTotalGates")) {
            throw new Fail("100006", "郁金香数量不足");
        }
        d.tierUse.merge(use, 1, Integer::sum);
        if (types == 32) {
            d.tulips -= tier.getIntValue("spTotalGates");
        } else if (types != 14) {
            d.balance = d.balance.subtract(amount);
        }
        boolean review = tier.getBooleanValue("review");
        JSONObject rec = new JSONObject(true);
        rec.put("id", ++d.recordId);
        rec.put("status", review ? 3 : 4);
        rec.put("amount", tier.getString("balance"));
        rec.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        rec.put("msg", review ? "审核中" : "提现成功");
        rec.put("info", review ? "提现申请审核中，请耐心等待" : "已打款至微信零钱");
        d.records.add(rec);
        if (review) {
            throw new Fail("100025", "提现申请已提交，请等待审核");
        }
        answer.put("msg", "提现成功");
        JSONObject r = new JSONObject();
        r.put("balance", text(d.balance));
        r.put("amount", tier.getString("balance"));
        return r;
    }

    private void prune(Device d) {
        long now = System.currentTimeMillis();
        d.chances.removeIf(t -> t <= now);
        for (Iterator<JSONObject> it = d.rewards.iterator(); it.hasNext(); ) {
            if (it.next().getLongValue("expireTimeStamp") <= now) {
                it.remove();
            }
        }
    }

    private JSONObject luckInfo(Device d) {
        prune(d);
        JSONObject r = new JSONObject(true);
        r.put("warning", data.getJSONObject("luckDraw").getBooleanValue("warning"));
        r.put("score", d.score);
        r.put("nextDrawScore", data.getJSONObject("luckDraw").getIntValue("nextDrawScore"));
        r.put("chances", new ArrayList<>(d.chances));
        r.put("rewards", new ArrayList<>(d.rewards));
        return r;
    }

    /** A plain square PNG whose colour comes from the name, for the bound account's avatar. */
    private static byte[] avatar(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (name.hashCode() & 0xBFBFBF);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bos);
        return bos.toByteArray();
    }

    private static BigDecimal money(String s) {
        return new BigDecimal(s == null || s.isEmpty() ? "0" : s.trim()).setScale(2, RoundingMode.HALF_UP);
    }

    private static String text(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
