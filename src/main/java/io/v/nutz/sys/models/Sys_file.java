/*
 * Attachment row; WakesHomeDataRevel and CommentPeo keep lists of these in JSON columns.
 */
package io.v.nutz.sys.models;

import lombok.Data;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

/**
 * 附件, filepath 为 FTP 上的路径
 */
@Data
@Table("sys_file")
public class Sys_file {

    @Name
    private String id;
    private String filename;
    private String filepath;
}
