/*
 * Shared base for HTTP tests. Its static block starts the application once, takes the Dao and
 * FtpService from IoC, empties the listed tables and seeds unions, roles, permissions, three users
 * and data types. Subclass static blocks run after it, so dao is ready for their own fixtures.
 */
package io.v.nutz.wakershome;

import io.v.nutz.MainLauncher;
import org.nutz.boot.NbApp;
import org.nutz.boot.starter.ftp.FtpService;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.json.Json;
import org.nutz.lang.Strings;
import org.nutz.lang.util.NutMap;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 启动程序一次, 写入测试用户, 通过 HTTP 调用
 */
public abstract class AppTest {

    /**
     * Each constant is "login:password" for one seeded user. admin holds two roles, member one,
     * and guest none.
     */
    static final String ADMIN = "admin:pw", MEMBER = "member:pw", GUEST = "guest:pw";
    static final HttpClient HTTP = HttpClient.newHttpClient();
    static Dao dao;
    static FtpService ftp;

    static {
        NbApp app = new NbApp(MainLauncher.class);
        // A failed start makes class initialization throw, so every test in the subclasses errors.
        if (!app.execute()) {
            throw new IllegalStateException("start failed");
        }
        dao = app.getAppContext().getIoc().get(Dao.class);
        ftp = app.getAppContext().getIoc().get(FtpService.class);
        for (String table : ("user sys_role sys_user_role sys_role_permission sys_union sys_file wakes_home_data_type"
                + " wakes_home_data_revel comment_zb comment_bz comment_peo comment_result").split(" ")) {
            // Clearing first lets each run begin from the same rows whatever earlier runs left
            // behind.
            dao.clear(table);
        }
        // The script is split on ';' with blank pieces dropped, so no value may contain a
        // semicolon. MySQL SHA2 hashes the passwords to suit UserRealm's SHA-256 check.
        for (String sql : Strings.splitIgnoreBlank("""
                INSERT INTO sys_union VALUES ('u1', '一会', '001'), ('u2', '二会', '002');
                INSERT INTO sys_role VALUES ('r1', 'sysadmin', '管理员'), ('r2', 'H04', '委员'), ('9c1f19e385914fef82bc35da7c9ded36', 'GH01', '主席');
                INSERT INTO sys_role_permission VALUES ('r1', 'wakeshome.data.revel'), ('r2', 'wakeshome.data.revel');
                INSERT INTO user VALUES ('a1', 'admin', '甲', SHA2('pw', 256), 't1', '单位', 'u1', '一会'),
                  ('m1', 'member', '乙', SHA2('pw', 256), 't2', '单位二', 'u2', '二会'), ('g1', 'guest', '丙', SHA2('pw', 256), 't1', '单位', 'u1', '一会');
                INSERT INTO sys_user_role VALUES ('a1', 'r1'), ('a1', '9c1f19e385914fef82bc35da7c9ded36'), ('m1', 'r2');
                INSERT INTO wakes_home_data_type VALUES ('t1', '通知'), ('t2', '总结')""", ";")) {
            dao.execute(Sqls.create(sql));
        }
    }

    /**
     * user 为 "登录名:密码", form 为成对的参数名和值, 有 form 时用 POST
     */
    static HttpResponse<byte[]> send(String user, String path, String... form) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:8080" + path));
        if (user != null) {
            // With a null user no header is sent, which makes the request anonymous.
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(user.getBytes()));
        }
        if (form.length > 0) {
            StringBuilder body = new StringBuilder();
            // Values are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException.
            // Only values are URL-encoded and a trailing & remains: ("id","z1","reviewResult","好")
            // becomes id=z1&reviewResult=%E5%A5%BD&.
            for (int i = 0; i < form.length; i += 2) {
                body.append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8)).append('&');
            }
            request.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body.toString()));
        }
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    /**
     * Parses the UTF-8 body as JSON into a NutMap, for endpoints that return a Result.
     */
    static NutMap json(String user, String path, String... form) throws Exception {
        return Json.fromJson(NutMap.class, new String(send(user, path, form).body(), StandardCharsets.UTF_8));
    }
}
