package io.v.nutz.wakershome.service;

import io.v.nutz.base.service.BaseService;
import org.nutz.ioc.loader.annotation.IocBean;

/**
 * 资料查询
 */
@IocBean
public class WakesHomeInfoService extends BaseService {
}
