/*
 * Base for services that run raw Sql through the injected Dao. listMap makes any query return its
 * rows as NutMaps, and listPageMap builds on it to return one page together with the total count.
 */
package io.v.nutz.base.service;

import cn.wizzer.framework.page.Pagination;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.Daos;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;

import java.util.List;

/**
 * 服务基类
 */
@IocBean
public class BaseService {

    @Inject
    protected Dao dao;

    public Dao dao() {
        return dao;
    }

    public List<NutMap> listMap(Sql sql) {
        sql.setCallback(Sqls.callback.maps());
        dao.execute(sql);
        return sql.getList(NutMap.class);
    }

    /**
     * 分页查询, 同时统计总数
     */
    public Pagination listPageMap(int pageNumber, int pageSize, Sql sql) {
        Pagination pagination = new Pagination();
        pagination.setPageNo(pageNumber);
        pagination.setPageSize(pageSize);
        // The total is counted before the pager is attached to the same Sql, so it covers every
        // matching row. For example, page 2 of size 10 then fetches only rows 11 to 20.
        pagination.setTotalCount(Daos.queryCount(dao, sql));
        sql.setPager(dao.createPager(pageNumber, pageSize));
        pagination.setList(listMap(sql));
        return pagination;
    }
}
