/*
 * Drives the mobile review endpoints over HTTP as the seeded users. The tests cover listing
 * assessments by year and state, submitting per-standard scores and reading them back, rejecting a
 * submit without standards, and listing presidents.
 */
package io.v.nutz.wakershome;

import io.v.nutz.wakershome.model.review.CommentPeo;
import org.junit.jupiter.api.Test;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.lang.util.NutMap;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MWakesHomeReviewControllerTest extends AppTest {

    static final String URL = "/mobile/wakeshome/review/appraisal/";

    static {
        // Windows are set relative to NOW(): z1 is open, z2 closed a day ago, z3 opens tomorrow,
        // and z4 belongs to 2031. z1 lists both unions, z4 only u2, and z2 and z3 store none.
        dao.execute(Sqls.create("""
                INSERT INTO comment_zb VALUES ('z1', '进行', '2030', 1, 1, 0, 1, '["u1","u2"]', NOW() - INTERVAL 1 DAY, NOW() + INTERVAL 1 DAY),
                  ('z2', '结束', '2030', 2, 1, 1, 1, NULL, NOW() - INTERVAL 2 DAY, NOW() - INTERVAL 1 DAY),
                  ('z3', '未开始', '2030', 2, 1, 1, 2, NULL, NOW() + INTERVAL 1 DAY, NOW() + INTERVAL 2 DAY),
                  ('z4', '本会', '2031', 2, 1, 1, 1, '["u2"]', NOW(), NOW())"""));
        // Only z1 gets standards, b1 and b2.
        dao.execute(Sqls.create("INSERT INTO comment_bz VALUES ('b1', 'z1', '标准一'), ('b2', 'z1', '标准二')"));
    }

    static List<NutMap> list(String user, String path) throws Exception {
        return json(user, URL + path).getAs("data", NutMap.class).getList("list", NutMap.class);
    }

    /**
     * Renders one key of each row as a list string; rows with assessment 进行 give "[进行]", and a
     * missing key shows null.
     */
    static String names(List<NutMap> rows, String key) {
        return rows.stream().map(r -> r.getString(key)).toList().toString();
    }

    @Test
    void pages() throws Exception {
        for (String page : List.of("index", "commentator", "mine")) {
            assertEquals(200, send(ADMIN, URL + page).statusCode());
        }
    }

    @Test
    void pageDataStatusAndCanJoin() throws Exception {
        // annual=2030 drops z4. Types 2, 3 and 4 are expected to pick the open, the closed and the
        // not-yet-open assessment.
        assertEquals("[进行]", names(list(ADMIN, "pageData?annual=2030&type=2"), "assessment"));
        assertEquals("[结束]", names(list(ADMIN, "pageData?annual=2030&type=3"), "assessment"));
        assertEquals("[未开始]", names(list(ADMIN, "pageData?annual=2030&type=4"), "assessment"));
        List<NutMap> rows = list(MEMBER, "pageData?pageSize=20");
        // With pageSize=20 all four rows fit on one page. unionNames is expected to join the
        // stored unions' names with commas and to be null where none are stored.
        assertEquals("[一会,二会, null, null, 二会]", names(rows, "unionNames"));
        assertEquals("[true, false, true, true]", names(rows, "canJoin"));
        // For the same z3 the member gets true and the admin false, so canJoin depends on the
        // user.
        assertEquals("[true, false, false]", names(list(ADMIN, "pageData?annual=2030"), "canJoin"));
    }

    @Test
    void submitAndReadBack() throws Exception {
        assertEquals("[b1, b2]", names(json(ADMIN, URL + "getById?id=z1").getAs("data", NutMap.class).getList("bzList", NutMap.class), "id"));
        // Scores for b1 and b2 travel as JSON in bzList, with b2 sent without options.
        assertEquals(0, json(ADMIN, URL + "doSubmit", "id", "z1", "reviewResult", "好", "evaluatedPersonId", "m1",
                "bzList", "[{\"id\":\"b1\",\"resultScore\":\"90\",\"options\":\"无\"},{\"id\":\"b2\",\"resultScore\":\"80\"}]").getInt("code"));
        // isAssess gives 1 for the admin after reviewing z1, with or without a person id, and 0
        // for the member.
        assertEquals(1, json(ADMIN, URL + "isAssess?id=z1&evaluatedPersonId=m1").getInt("data"));
        assertEquals(1, json(ADMIN, URL + "isAssess?id=z1").getInt("data"));
        assertEquals(0, json(MEMBER, URL + "isAssess?id=z1").getInt("data"));
        List<NutMap> mine = list(ADMIN, "onLoad?annual=2030");
        assertEquals("[进行]", names(mine, "assessment"));
        List<NutMap> bz = json(ADMIN, URL + "getBzById?peoId=" + mine.get(0).getString("id")).getList("data", NutMap.class);
        assertEquals("[90, 80]", names(bz, "resultScore"));
        // b2 has null options because none were sent and the LEFT JOIN keeps its row.
        assertEquals("[无, null]", names(bz, "options"));
    }

    @Test
    void submitWithoutCriteriaLeavesNothing() throws Exception {
        assertEquals(-1, json(MEMBER, URL + "doSubmit", "id", "z2", "reviewResult", "差").getInt("code"));
        // The failed submit must leave no comment_peo row behind.
        assertEquals(0, dao.count(CommentPeo.class, Cnd.where("zbId", "=", "z2")));
    }

    @Test
    void presidentsOfMyUnion() throws Exception {
        // The admin, in u1, holds the role named 主席 and appears as name(role name). No u2 user
        // holds it, so the member's list is empty.
        assertEquals("[甲(主席)]", names(json(ADMIN, URL + "getPresidents").getList("data", NutMap.class), "presidents"));
        assertEquals("[]", names(json(MEMBER, URL + "getPresidents").getList("data", NutMap.class), "presidents"));
    }
}
