/*
 * Stand-in for the reward server (http://api.rewardhub.example:8104/..., see the app's
 * manager/Request.java). It is a small working replacement, with no canned answers: it makes an
 * RSA key pair per auth handshake, keeps registered devices (PIN, balance, profile, key, rewarded
 * contents), serves contents, notices and the version from rewardhub/data.json and the
 * placeholder PNGs in rewardhub/images/, and speaks the client's RSA + AES envelope.
 * The app reaches it as an HTTP proxy (http.proxyHost=127.0.0.1, http.proxyPort=port()); it binds
 * to loopback only. Tests start it in-process with start(0); main() runs it on its own.
 */
package rewardhub;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class RewardServer {

    public static final int DEFAULT_PORT = 18104;

    /** A registered device. Tests may read and change these fields. */
    public static class Device {
        public String deviceNo;
        public String deviceUuid;
        /** 8 characters, unique among devices. */
        public String pin;
        public long balance;
        /** user_nm, email, mobile_no, sex_cd, birth_day, hobby as last sent ("" if never). */
        public final Map<String, String> profile = new LinkedHashMap<>();
        /** How many PINs this device has registered (register_device_pin answered STU099). */
        public int registrations;
        /** cont_sq of every view (try_ad STU001) the device reported, in order. */
        public final List<Long> views = new ArrayList<>();
        /** cont_sq of every content the device has been rewarded for. */
        public final Set<Long> rewarded = new LinkedHashSet<>();
        BigInteger[] key; // n, e, d of the device's key pair
    }

    private static final String[] PROFILE = {"user_nm", "email", "mobile_no", "sex_cd", "birth_day", "hobby"};
    private static final Set<String> STORED = Set.of("insertGcm", "device_info_register", "error_sendor", "registerRekening");
    private static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final List<Map<String, Object>> contents;
    private final List<Map<String, Object>> notices;
    private final long pinBonus;
    private final long startBalance;
    private String major;
    private String minor;
    private final Map<String, BigInteger[]> handshakes = new HashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Set<String> transactions = new HashSet<>();
    private final Map<String, List<Map<String, Object>>> stored = new HashMap<>();
    private long nextDeviceNo = 10001;
    private long nextAuthNo = 1;

    /** A reply with a result_cd other than "0000". */
    private static class Fail extends Exception {
        final String code;
        Fail(String code, String msg) { super(msg); this.code = code; }
    }

    @SuppressWarnings("unchecked")
    private RewardServer(int port) throws IOException {
        try (InputStream in = RewardServer.class.getResourceAsStream("/rewardhub/data.json")) {
            Map<String, Object> data = JSON.readValue(in, Map.class);
            contents = (List<Map<String, Object>>) data.get("contents");
            notices = (List<Map<String, Object>>) data.get("notices");
            Map<String, Object> version = (Map<String, Object>) data.get("version");
            major = version.get("major").toString();
            minor = version.get("minor").toString();
            pinBonus = ((Number) data.get("register_pin_bonus")).longValue();
            startBalance = ((Number) data.get("start_balance")).longValue();
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port). */
    public static RewardServer start(int port) throws IOException {
        RewardServer server = new RewardServer(port);
        server.http.start();
        return server;
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public synchronized Device device(String deviceNo) { return devices.get(deviceNo); }

    public synchronized Collection<Device> devices() { return new ArrayList<>(devices.values()); }

    /** The decrypted parameters of every insertGcm, device_info_register, error_sendor or registerRekening call. */
    public synchronized List<Map<String, Object>> stored(String callName) {
        return new ArrayList<>(stored.getOrDefault(callName, List.of()));
    }

    /** The contents of the data file, as served (without device_use_yn). */
    public List<Map<String, Object>> contents() { return contents; }

    public synchronized void setVersion(String major, String minor) {
        this.major = major;
        this.minor = minor;
    }

    public static void main(String[] args) throws IOException {
        RewardServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("reward server stand-in on 127.0.0.1:" + server.port()
                + " (use -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port() + ")");
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/images/")) {
                try (InputStream in = RewardServer.class.getResourceAsStream("/rewardhub" + path)) {
                    if (in == null) {
                        send(ex, 404, "image/png", new byte[0]);
                    } else {
                        send(ex, 200, "image/png", in.readAllBytes());
                    }
                }
                return;
            }
            String call = path.matches("/(device|version|contents|point|notice|error)/v1/\\w+\\.json")
                    ? path.substring(path.lastIndexOf('/') + 1, path.length() - 5) : null;
            if (call == null || !"POST".equals(ex.getRequestMethod())) {
                send(ex, 404, "text/plain", ("no such call: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Map<String, Object> reply;
            synchronized (this) {
                reply = dispatch(call, form);
            }
            send(ex, 200, "application/json; charset=UTF-8", JSON.writeValueAsBytes(reply));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static Map<String, Object> reply(String code, String msg, String key, String data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result_cd", code);
        reply.put("result_msg", msg);
        reply.put("key", key);
        reply.put("data", data);
        return reply;
    }

    // ---- calls ----

    @SuppressWarnings("unchecked")
    private Map<String, Object> dispatch(String call, Map<String, String> form) {
        try {
            if (call.equals("get_device_auth")) {
                return handshake(form.get("auth_cd"));
            }
            BigInteger[] key;
            Device device = null;
            if (call.equals("auth_device")) {
                key = handshakes.remove(form.get("auth_no"));
                if (key == null) throw new Fail("0002", "unknown auth_no");
            } else {
                device = devices.get(form.get("device_no"));
                if (device == null) throw new Fail("0002", "unknown device_no");
                key = device.key;
            }
            Map<String, Object> params;
            try {
                String aes = rsaDecrypt(form.get("key"), key);
                params = JSON.readValue(aesDecrypt(form.get("data"), aes), Map.class);
            } catch (Exception e) {
                throw new Fail("0003", "cannot decrypt the request");
            }
            Object payload = call(call, params, device, key);
            String aes = randomText(16) + randomText(16);
            String plain = payload instanceof String ? (String) payload : JSON.writeValueAsString(payload);
            return reply("0000", "OK", rsaEncrypt(aes, key), aesEncrypt(plain, aes));
        } catch (Fail f) {
            return reply(f.code, f.getMessage(), null, null);
        } catch (Exception e) {
            return reply("9999", String.valueOf(e), null, null);
        }
    }

    private Map<String, Object> handshake(String authCd) throws Exception {
        if (authCd == null || authCd.isEmpty()) throw new Fail("0001", "auth_cd missing");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        var pair = generator.generateKeyPair();
        BigInteger n = ((RSAPublicKey) pair.getPublic()).getModulus();
        BigInteger e = ((RSAPublicKey) pair.getPublic()).getPublicExponent();
        BigInteger d = ((RSAPrivateKey) pair.getPrivate()).getPrivateExponent();
        String authNo = String.valueOf(nextAuthNo++);
        handshakes.put(authNo, new BigInteger[] {n, e, d});
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result_cd", "0000");
        reply.put("result_msg", "OK");
        reply.put("auth_no", authNo);
        reply.put("public_mod", n.toString());
        reply.put("public_exp", e.toString());
        return reply;
    }

    private Object call(String call, Map<String, Object> p, Device device, BigInteger[] key) throws Fail {
        Map<String, Object> out = new LinkedHashMap<>();
        switch (call) {
            case "auth_device": {
                String uuid = text(p, "device_uuid");
                if (uuid.isEmpty()) throw new Fail("0001", "device_uuid missing");
                device = devices.values().stream().filter(d -> d.deviceUuid.equals(uuid)).findFirst().orElse(null);
                if (device == null) {
                    device = new Device();
                    device.deviceNo = String.valueOf(nextDeviceNo++);
                    device.deviceUuid = uuid;
                    device.pin = newPin();
                    device.balance = startBalance;
                    for (String field : PROFILE) device.profile.put(field, "");
                    devices.put(device.deviceNo, device);
                }
                for (String field : PROFILE) {
                    if (p.get(field) != null) device.profile.put(field, text(p, field));
                }
                device.key = key;
                out.put("device_no", device.deviceNo);
                out.put("public_mod", key[0].toString());
                out.put("public_exp", key[1].toString());
                return out;
            }
            case "get_device":
                out.put("device_pin", device.pin);
                out.put("balance", String.valueOf(device.balance));
                out.putAll(device.profile);
                return out;
            case "get_balance":
                return String.valueOf(device.balance);
            case "get_contents_list":
                return contentsFor(device, p);
            case "try_ad":
                return tryAd(device, p);
            case "register_device_pin": {
                Device owner = byPin(text(p, "device_pin"));
                String status;
                if (owner == null) throw new Fail("0001", "unknown PIN");
                if (owner == device) {
                    status = "STU002";
                } else if (device.registrations > 0) {
                    status = "STU001";
                } else {
                    device.registrations++;
                    device.balance += pinBonus;
                    status = "STU099";
                }
                out.put("returnVal", status);
                out.put("balance", String.valueOf(device.balance));
                return out;
            }
            case "is_register_pin": {
                Device owner = byPin(text(p, "device_pin"));
                if (owner == null) throw new Fail("0001", "unknown PIN");
                out.put("returnVal", String.valueOf(owner.registrations));
                return out;
            }
            case "get_notice_list": {
                List<Map<String, Object>> list = new ArrayList<>(notices);
                list.sort(Comparator.comparingLong((Map<String, Object> m) -> number(m, "reg_ts")).reversed());
                long limit = number(p, "limit");
                return limit > 0 && limit < list.size() ? list.subList(0, (int) limit) : list;
            }
            case "get_version":
                out.put("major", major);
                out.put("minor", minor);
                return out;
            case "igawork_done": {
                long reward = number(p, "reward");
                boolean fresh = transactions.add(text(p, "transactionID"));
                if (fresh) device.balance += reward;
                out.put("returnVal", fresh ? "STU098" : "STU099");
                out.put("balance", String.valueOf(device.balance));
                out.put("point", fresh ? reward : 0);
                return out;
            }
            default:
                if (!STORED.contains(call)) throw new Fail("0404", "unknown call " + call);
                stored.computeIfAbsent(call, c -> new ArrayList<>()).add(p);
                return out;
        }
    }

    /** kind = cont_kind_cd (news calls) or mKind; newer than lastSeq, older than cont_sq_down; newest first; at most limit. */
    private List<Map<String, Object>> contentsFor(Device device, Map<String, Object> p) {
        String kind = p.get("cont_kind_cd") != null ? text(p, "cont_kind_cd") : text(p, "mKind");
        long lastSeq = number(p, "lastSeq");
        long down = number(p, "cont_sq_down");
        long limit = number(p, "limit");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> content : contents) {
            long seq = number(content, "cont_sq");
            if ((kind.isEmpty() || kind.equals(content.get("cont_kind_cd")))
                    && (lastSeq <= 0 || seq > lastSeq) && (down <= 0 || seq < down)) {
                Map<String, Object> item = new LinkedHashMap<>(content);
                item.put("device_use_yn", device.rewarded.contains(seq) ? "N" : "Y");
                list.add(item);
            }
        }
        list.sort(Comparator.comparingLong((Map<String, Object> m) -> number(m, "cont_sq")).reversed());
        return limit > 0 && limit < list.size() ? list.subList(0, (int) limit) : list;
    }

    /** STU001 records a view; STU099 / STU999 reward once per device and content. */
    private Map<String, Object> tryAd(Device device, Map<String, Object> p) throws Fail {
        long seq = number(p, "mCont_sq");
        String status = text(p, "doneStatus");
        Map<String, Object> content = contents.stream().filter(c -> number(c, "cont_sq") == seq).findFirst()
                .orElseThrow(() -> new Fail("0001", "unknown content " + seq));
        long amount = number(content, "cont_amt");
        Map<String, Object> out = new LinkedHashMap<>();
        if (status.equals("STU001")) {
            device.views.add(seq);
            out.put("returnVal", "STU001");
            out.put("cont_amt", amount);
            out.put("balance", String.valueOf(device.balance));
            out.put("point", 0);
        } else if (status.equals("STU099") || status.equals("STU999")) {
            if (!device.rewarded.add(seq)) {
                out.put("returnVal", "VAILD_FAIL");
                return out;
            }
            device.balance += amount;
            out.put("returnVal", "KND001".equals(content.get("cont_kind_cd")) ? "S002" : "S004");
            out.put("cont_amt", amount);
            out.put("balance", String.valueOf(device.balance));
            out.put("point", amount);
        } else {
            throw new Fail("0001", "unknown doneStatus " + status);
        }
        return out;
    }

    private Device byPin(String pin) {
        return devices.values().stream().filter(d -> d.pin.equals(pin)).findFirst().orElse(null);
    }

    private String newPin() {
        String pin;
        do {
            pin = randomText(8);
        } while (byPin(pin) != null);
        return pin;
    }

    private static String text(Map<String, Object> m, String field) {
        Object v = m.get(field);
        return v == null ? "" : v.toString();
    }

    private static long number(Map<String, Object> m, String field) {
        String v = text(m, field).trim();
        return v.isEmpty() ? 0 : Long.parseLong(v);
    }

    private static String randomText(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(ALNUM.charAt(RANDOM.nextInt(ALNUM.length())));
        return sb.toString();
    }

    // ---- the envelope, as the client's security/ classes do it ----

    /** The client encrypted with RSAPublicKeySpec(n, e): decrypt with RSAPrivateKeySpec(n, d). */
    private static String rsaDecrypt(String text, BigInteger[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateKeySpec(key[0], key[2])));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    /** The client decrypts with RSAPrivateKeySpec(n, e): encrypt with RSAPublicKeySpec(n, d). */
    private static String rsaEncrypt(String text, BigInteger[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(key[0], key[2])));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** keyIv: 16 characters of AES key, then 16 of iv; AES/CFB8/NoPadding; lowercase hex. */
    private static Cipher aes(int mode, String keyIv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
        cipher.init(mode, new SecretKeySpec(keyIv.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(keyIv.substring(16, 32).getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    private static String aesEncrypt(String plain, String keyIv) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : aes(Cipher.ENCRYPT_MODE, keyIv).doFinal(plain.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static String aesDecrypt(String hex, String keyIv) throws Exception {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(aes(Cipher.DECRYPT_MODE, keyIv).doFinal(bytes), StandardCharsets.UTF_8);
    }
}
