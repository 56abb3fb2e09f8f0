/*
 * Assessment standard belonging to the comment_zb row zbId. resultScore and options carry no
 * @Column; CommentPeoService.getBzById supplies values under those names from comment_result.
 */
package io.v.nutz.wakershome.model.review;

import lombok.Data;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

/**
 * 考核标准, resultScore 与 options 由评议人填写
 */
@Data
@Table("comment_bz")
public class CommentBz {

    @Name
    private String id;
    @Column
    private String zbId;
    @Column
    private String content;
    private String resultScore;
    private String options;
}
