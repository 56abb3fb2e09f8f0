/*
 * Builds the interceptor behind @ViReturn and registers it in IoC under "$aop_viReturn". Each call
 * runs the rest of the chain. A Result return is kept as is, and any other value is wrapped in
 * Result.success. Any Throwable is logged with the method name and replaced by Result.error(), so
 * the caller gets code -1 instead of an exception.
 */
package io.v.nutz.annontation;

import io.v.nutz.base.result.Result;
import org.nutz.aop.MethodInterceptor;
import org.nutz.ioc.Ioc;
import org.nutz.ioc.aop.SimpleAopMaker;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.log.Log;
import org.nutz.log.Logs;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 让 @ViReturn 生效的拦截器, 排在事务拦截器外层
 */
@IocBean(name = "$aop_viReturn")
public class ViReturnAopMaker extends SimpleAopMaker<ViReturn> {

    private static final Log log = Logs.get();

    public List<? extends MethodInterceptor> makeIt(ViReturn viReturn, Method method, Ioc ioc) {
        return List.of(chain -> {
            try {
                chain.doChain();
                Object re = chain.getReturn();
                // A null return also becomes Result.success(null), which has code 0 and null data,
                // because null is no instance of Result.
                chain.setReturnValue(re instanceof Result ? re : Result.success(re));
            } catch (Throwable e) {
                log.warn(method.getName() + " failed", e);
                chain.setReturnValue(Result.error());
            }
        });
    }
}
