package io.v.nutz;

import org.nutz.boot.NbApp;
import org.nutz.integration.shiro.ShiroActionFilter;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.By;
import org.nutz.mvc.annotation.Filters;

/**
 * 启动类, 扫描 io.v.nutz 下的所有包; 权限不足时返回 403
 */
@IocBean
@Filters(@By(type = ShiroActionFilter.class, args = "http:403"))
public class MainLauncher {

    public static void main(String[] args) {
        new NbApp(MainLauncher.class).setArgs(args).run();
    }
}
