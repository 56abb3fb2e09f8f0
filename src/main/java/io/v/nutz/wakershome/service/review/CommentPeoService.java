/*
 * Review queries run through BaseService.listMap.
 */
package io.v.nutz.wakershome.service.review;

import io.v.nutz.base.service.BaseService;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;

import java.util.List;

/**
 * 评议记录
 */
@IocBean
public class CommentPeoService extends BaseService {

    /**
     * 该评议所属考核的标准, 带上该评议给出的结果
     */
    public List<NutMap> getBzById(String peoId) {
        // Starts from every standard of the review's assessment and LEFT JOINs that review's
        // results. An unanswered standard therefore still appears with null resultScore and
        // options. Rows come in standard-id order.
        Sql sql = Sqls.create("SELECT bz.*, cr.assessResult resultScore, cr.recommendation options FROM `comment_bz` bz"
                + " JOIN `comment_peo` cp ON cp.zbId = bz.zbId AND cp.id = @peoId"
                + " LEFT JOIN `comment_result` cr ON cr.bz_id = bz.id AND cr.peo_id = cp.id ORDER BY bz.id");
        sql.setParam("peoId", peoId);
        return listMap(sql);
    }
}
