/*
 * Union row with name and code; User rows carry a union id and name alongside.
 */
package io.v.nutz.sys.models;

import lombok.Data;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

/**
 * 工会
 */
@Data
@Table("sys_union")
public class Sys_union {

    @Name
    private String id;
    private String unionname;
    private String unioncode;
}
