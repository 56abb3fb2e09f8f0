/*
 * Starts the NutzBoot application with MainLauncher as the main class and passes on the
 * command-line arguments.
 */
package io.v.nutz;

import org.nutz.boot.NbApp;
import org.nutz.ioc.loader.annotation.IocBean;

/**
 * 启动类, 扫描 io.v.nutz 下的所有包
 */
@IocBean
public class MainLauncher {

    public static void main(String[] args) {
        new NbApp(MainLauncher.class).setArgs(args).run();
    }
}
