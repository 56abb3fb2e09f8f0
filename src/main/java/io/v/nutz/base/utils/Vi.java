/*
 * Reads the union id from the logged-in User principal.
 */
package io.v.nutz.base.utils;

import io.v.nutz.sys.models.User;
import org.apache.shiro.SecurityUtils;

/**
 * 当前登录用户的信息
 */
public class Vi {

    public static String getUnionId() {
        return ((User) SecurityUtils.getSubject().getPrincipal()).getUnionid();
    }
}
