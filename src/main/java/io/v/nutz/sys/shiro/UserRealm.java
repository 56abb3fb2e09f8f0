/*
 * Shiro realm backed by the user table. Authentication fetches the User by login name and hands
 * its stored password to the SHA-256 matcher. Authorization runs two join queries through
 * column(): one collects the user's role codes, the other the permission strings of those roles.
 * The whole User object stays as the principal, which ShiroUtil and Vi cast back to User.
 */
package io.v.nutz.sys.shiro;

import io.v.nutz.sys.models.User;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authc.credential.HashedCredentialsMatcher;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;

import java.util.HashSet;
import java.util.List;

/**
 * 用户表登录, 角色取自 sys_user_role/sys_role, 权限取自 sys_role_permission
 */
@IocBean
public class UserRealm extends AuthorizingRealm {

    @Inject
    private Dao dao;

    public UserRealm() {
        // The matcher hashes the submitted password with SHA-256 and no salt before comparing, so
        // User.password must hold that digest.
        super(new HashedCredentialsMatcher("SHA-256"));
    }

    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) {
        String loginname = ((UsernamePasswordToken) token).getUsername();
        User user = dao.fetch(User.class, Cnd.where("loginname", "=", loginname));
        if (user == null) {
            // An unknown login name fails sign-in with UnknownAccountException instead of
            // returning null.
            throw new UnknownAccountException(loginname);
        }
        return new SimpleAuthenticationInfo(user, user.getPassword(), getName());
    }

    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        String userId = ((User) principals.getPrimaryPrincipal()).getId();
        // Role codes go into a HashSet, so a code reached through two user-role rows counts once.
        SimpleAuthorizationInfo info = new SimpleAuthorizationInfo(new HashSet<>(
                column("SELECT sr.code FROM sys_role sr JOIN sys_user_role sur ON sur.roleId = sr.id WHERE sur.userId = @userId", userId)));
        info.addStringPermissions(column("SELECT srp.permission FROM sys_role_permission srp"
                + " JOIN sys_user_role sur ON sur.roleId = srp.roleId WHERE sur.userId = @userId", userId));
        return info;
    }

    private List<String> column(String source, String userId) {
        Sql sql = Sqls.queryString(source);
        sql.setParam("userId", userId);
        dao.execute(sql);
        return sql.getList(String.class);
    }
}
