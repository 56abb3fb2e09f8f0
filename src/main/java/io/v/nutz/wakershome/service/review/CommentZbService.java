/*
 * Assessment lookups returning rows as NutMaps.
 */
package io.v.nutz.wakershome.service.review;

import io.v.nutz.base.service.BaseService;
import io.v.nutz.wakershome.model.review.CommentBz;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;

/**
 * 考核总表
 */
@IocBean
public class CommentZbService extends BaseService {

    /**
     * 考核总表及其考核标准 bzList
     */
    public NutMap khzb(String id) {
        Sql sql = Sqls.create("SELECT * FROM `comment_zb` WHERE id = @id");
        sql.setParam("id", id);
        // Takes the first row, or null when the id matches nothing, and in that case no standards
        // are queried. Otherwise bzList holds the assessment's CommentBz rows sorted by id.
        NutMap zb = listMap(sql).stream().findFirst().orElse(null);
        if (zb != null) {
            zb.put("bzList", dao.query(CommentBz.class, Cnd.where("zbId", "=", id).asc("id")));
        }
        return zb;
    }
}
