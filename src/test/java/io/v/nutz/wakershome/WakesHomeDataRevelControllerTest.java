/*
 * Drives the data endpoints over HTTP. The tests cover sign-in and permission checks, adding
 * records whose attachments sit on FTP, paged and tree listings with filters, editing and
 * deleting, and zip export. Every test uses its own record names because all tests share one
 * database and add() finds its record by name.
 */
package io.v.nutz.wakershome;

import io.v.nutz.sys.models.Sys_file;
import io.v.nutz.wakershome.model.WakesHomeDataRevel;
import org.junit.jupiter.api.Test;
import org.nutz.dao.Cnd;
import org.nutz.lang.util.NutMap;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WakesHomeDataRevelControllerTest extends AppTest {

    static final String URL = "/platform/wakeshome/data/revel/";

    /** 新增一条资料, 附件先放到 FTP 上, 返回资料 id */
    static String add(String user, String name, String union, String fileName, byte[] bytes) throws Exception {
        // The file id is the name plus "f", for example "甲资料f", so each record gets its own FTP
        // file and Sys_file row.
        String fileId = name + "f";
        ftp.upload("/revel", fileId, new ByteArrayInputStream(bytes));
        // filepath must equal the FTP folder plus the id, matching the path posted in the files
        // JSON.
        dao.insert(Sys_file.class, org.nutz.dao.Chain.make("id", fileId).add("filename", fileName).add("filepath", "/revel/" + fileId));
        assertEquals(0, json(user, URL + "doAdd", "revelName", name, "typeId", "t1", "belongToUnionId", union,
                "files", "[{\"id\":\"" + fileId + "\",\"filename\":\"" + fileName + "\",\"filepath\":\"/revel/" + fileId + "\"}]").getInt("code"));
        // Fetches the first record with that name, which is why names must be unique across tests.
        return dao.fetch(WakesHomeDataRevel.class, Cnd.where("revelName", "=", name)).getId();
    }

    static Map<String, byte[]> unzip(byte[] zip) throws Exception {
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // Directory entries are skipped; keys are entry paths such as "丁资料/d.txt".
            for (var e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                if (!e.isDirectory()) {
                    entries.put(e.getName(), in.readAllBytes());
                }
            }
        }
        return entries;
    }

    static List<NutMap> rows(String user, String query) throws Exception {
        return json(user, URL + "pageData?" + query).getAs("data", NutMap.class).getList("list", NutMap.class);
    }

    @Test
    void signInAndPermission() throws Exception {
        assertEquals(401, send(null, URL + "getTreeData").statusCode());
        // A wrong password is rejected with 401, the same status as a request without credentials.
        assertEquals(401, send("admin:wrong", URL + "getTreeData").statusCode());
        // guest signs in but has no role carrying wakeshome.data.revel, so the request is
        // redirected with 302 instead of allowed.
        assertEquals(302, send(GUEST, URL + "getTreeData").statusCode());
        assertEquals(200, send(ADMIN, URL + "getTreeData").statusCode());
        // The base path without a trailing slash serves a page that references getTreeData.
        assertTrue(new String(send(ADMIN, URL.substring(0, URL.length() - 1)).body()).contains("getTreeData"));
    }

    @Test
    void addListTreeAndFilters() throws Exception {
        String id = add(ADMIN, "甲资料", "u2", "a.txt", "a".getBytes());
        WakesHomeDataRevel revel = dao.fetch(WakesHomeDataRevel.class, id);
        // admin, in u1, files this record for u2. belongToUnionName is looked up as 二会, while
        // unionId and userId record the adder.
        assertEquals("二会", revel.getBelongToUnionName());
        assertEquals("u1", revel.getUnionId());
        assertEquals("a1", revel.getUserId());
        add(MEMBER, "乙资料", "", "b.txt", "b".getBytes());
        // An empty target union falls back to the adder's own union, u2 for member.
        assertEquals("u2", dao.fetch(WakesHomeDataRevel.class, Cnd.where("revelName", "=", "乙资料")).getBelongToUnionId());

        List<NutMap> rows = rows(ADMIN, "unionId=u2&revelName=甲");
        assertEquals(1, rows.size());
        // typeName is taken from data type t1, whose name is 通知.
        assertEquals("通知", rows.get(0).getString("typeName"));
        assertEquals(0, rows(ADMIN, "unionId=u2&typeId=t2").size());
        // A different type or the year 2000 filters the record out.
        assertEquals(0, rows(ADMIN, "unionId=u2&year=2000").size());

        List<NutMap> tree = tree(ADMIN, "revelName=甲资料&typeId=t1");
        assertEquals(List.of("u1", "u2"), tree.stream().map(u -> u.getString("id")).toList());
        // The tree counts records per union under the same filters, giving 0 for u1 and 1 for u2.
        assertEquals(List.of(0, 1), tree.stream().map(u -> u.getInt("revelCount")).toList());
        assertEquals(0, tree(ADMIN, "revelName=甲资料&year=2000").get(1).getInt("revelCount"));
        tree = tree(MEMBER, "revelName=资料");
        // member sees only the node of its own union.
        assertEquals(1, tree.size());
        assertEquals("u2", tree.get(0).getString("id"));
    }

    static List<NutMap> tree(String user, String query) throws Exception {
        // Takes the child list of the first top-level tree node.
        return json(user, URL + "getTreeData?" + query).getList("data", NutMap.class).get(0).getList("child", NutMap.class);
    }

    @Test
    void editAndDelete() throws Exception {
        String id = add(ADMIN, "丙资料", "u1", "c.txt", "c".getBytes());
        String files = rows(ADMIN, "unionId=u1&revelName=丙资料").get(0).getString("files");
        // The files JSON from the listing is posted back unchanged, so the edit keeps the
        // attachment.
        json(ADMIN, URL + "doEdit", "id", id, "revelName", "丙资料改", "typeId", "t2", "files", files);
        assertEquals("丙资料改", dao.fetch(WakesHomeDataRevel.class, id).getRevelName());
        assertEquals(0, json(ADMIN, URL + "doDelete", "id", id).getInt("code"));
        assertEquals(null, dao.fetch(WakesHomeDataRevel.class, id));
        // Deleting the record must also remove its Sys_file row.
        assertEquals(null, dao.fetch(Sys_file.class, "丙资料f"));
    }

    @Test
    void exportZips() throws Exception {
        String id = add(ADMIN, "丁资料", "u1", "d.txt", "丁的内容".getBytes());
        add(ADMIN, "戊资料", "u1", "e.txt", "e".getBytes());
        Map<String, byte[]> one = unzip(send(ADMIN, URL + "exportAllFileById?id=" + id).body());
        assertEquals(1, one.size());
        // A single-record export stores files at the zip root by filename, and the non-ASCII
        // content survives byte for byte.
        assertArrayEquals("丁的内容".getBytes(), one.get("d.txt"));
        Map<String, byte[]> all = unzip(send(ADMIN, URL + "exportAllFileByUnionId?unionId=u1&unionName=一会").body());
        assertArrayEquals("丁的内容".getBytes(), all.get("丁资料/d.txt"));
        // A union export puts each record's files in a folder named after revelName.
        assertArrayEquals("e".getBytes(), all.get("戊资料/e.txt"));
    }

    @Test
    void exportRefusesNamesLeavingTheFolder() throws Exception {
        String id = add(ADMIN, "己资料", "u2", "../x.txt", "x".getBytes());
        // A filename that climbs out of the export folder must yield an empty body.
        assertEquals(0, send(ADMIN, URL + "exportAllFileById?id=" + id).body().length);
        // A union name of "../.." must also yield an empty body.
        assertEquals(0, send(ADMIN, URL + "exportAllFileByUnionId?unionId=u2&unionName=../..").body().length);
    }
}
