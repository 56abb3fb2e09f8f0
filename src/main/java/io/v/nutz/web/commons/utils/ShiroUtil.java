/*
 * Helpers reading the current Shiro subject, whose principal is the User stored by UserRealm.
 */
package io.v.nutz.web.commons.utils;

import io.v.nutz.sys.models.User;
import org.apache.shiro.SecurityUtils;
import org.nutz.lang.Mirror;
import org.nutz.lang.Strings;

/**
 * 当前登录用户及其角色
 */
public class ShiroUtil {

    public static String getUserId() {
        return ((User) SecurityUtils.getSubject().getPrincipal()).getId();
    }

    public static Object getPrincipalProperty(String name) {
        Object principal = SecurityUtils.getSubject().getPrincipal();
        // Reads any field of the principal by name through reflection, for example "unionid".
        return Mirror.me(principal).getValue(principal, name);
    }

    public static boolean hasRole(String code) {
        return SecurityUtils.getSubject().hasRole(code);
    }

    /**
     * 拥有逗号分隔的角色之一
     */
    public static boolean hasAnyRoles(String codes) {
        // Splits on commas, skipping blank parts, and returns at the first role held.
        // "sysadmin,H04" is true for a holder of H04, and a blank string gives false.
        for (String code : Strings.splitIgnoreBlank(codes)) {
            if (hasRole(code)) {
                return true;
            }
        }
        return false;
    }
}
