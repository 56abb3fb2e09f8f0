/*
 * User row. UserRealm fetches it by loginname, checks password with a SHA-256 matcher and keeps
 * the whole object as the Shiro principal.
 */
package io.v.nutz.sys.models;

import lombok.Data;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

/**
 * 用户, password 为 SHA-256 十六进制
 */
@Data
@Table("user")
public class User {

    @Name
    private String id;
    private String loginname;
    private String username;
    private String password;
    private String unitid;
    private String unitname;
    private String unionid;
    private String unionname;
}
