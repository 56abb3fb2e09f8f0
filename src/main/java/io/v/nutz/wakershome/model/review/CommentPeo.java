/*
 * One review of the assessment zbId by a user of a union. It records the evaluated person, the
 * result and time, the president's opinions and the attachments.
 */
package io.v.nutz.wakershome.model.review;

import io.v.nutz.sys.models.Sys_file;
import lombok.Data;
import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

import java.util.List;

/**
 * 评议记录
 */
@Data
@Table("comment_peo")
public class CommentPeo {

    @Name
    @Prev(els = @EL("uuid(32)"))
    private String id;
    private String zbId;
    private String evaluatedPersonId;
    private String evaluatedPersonName;
    private String evaluatedPersonType;
    private String reviewResult;
    private String reviewTime;
    private String presidentOpinions;
    private String userId;
    private String userName;
    private String unionId;
    private String unionName;
    /**
     * Attachments are stored as a JSON column of Sys_file entries.
     */
    @ColDefine(type = ColType.MYSQL_JSON)
    private List<Sys_file> files;
}
