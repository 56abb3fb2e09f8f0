/*
 * Cnd subclass whose create() returns a new CndPlus instance.
 */
package io.v.nutz.dao;

import org.nutz.dao.Cnd;

/**
 * 条件构造
 */
public class CndPlus extends Cnd {

    public static CndPlus create() {
        return new CndPlus();
    }
}
