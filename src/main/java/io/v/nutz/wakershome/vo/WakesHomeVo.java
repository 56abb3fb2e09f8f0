package io.v.nutz.wakershome.vo;

import io.v.nutz.sys.models.Sys_file;
import io.v.nutz.wakershome.model.review.CommentBz;
import lombok.Data;

import java.util.List;

/**
 * Value object that carries one review's detailed comments, result text, the evaluated person's
 * id, name and type, an opinion text and attached files.
 */
@Data
public class WakesHomeVo {

    private String id;
    /**
     * 评论详细信息
     */
    private List<CommentBz>  bzList;
    /**
     * 评审结果
     */
    private String  reviewResult;
    /**
     * 被评审人id
     */
    private String evaluatedPersonId;
    /**
     * 被评审人姓名
     */
    private String evaluatedPersonName;
    /**
     * 被评审人类型
     */
    private String  evaluatedPersonType;
    /**
     * 族长意见
     */
    private String presidentOpinions;
    /**
     * 附件
     */
    private List<Sys_file> files;
}
