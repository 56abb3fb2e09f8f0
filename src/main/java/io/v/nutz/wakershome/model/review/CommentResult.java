/*
 * Outcome of one review for one standard. peo_id points at CommentPeo.id and bz_id at
 * CommentBz.id, and the id is a 32-character UUID generated before insert.
 */
package io.v.nutz.wakershome.model.review;

import lombok.Data;
import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

/**
 * 评议结果, 每条标准一条
 */
@Data
@Table("comment_result")
public class CommentResult {

    @Name
    @Prev(els = @EL("uuid(32)"))
    private String id;
    private String peo_id;
    private String bz_id;
    private String assessResult;
    private String recommendation;
}
