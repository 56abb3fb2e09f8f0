/*
 * Response envelope. success() leaves code at its default 0, sets msg "success" and stores the
 * data. error() sets -1 and "error" with no data. addData returns this, so calls can be chained.
 */
package io.v.nutz.base.result;

import lombok.Data;

/**
 * 接口返回结果: code 0 成功, -1 失败
 */
@Data
public class Result {

    private int code;
    private String msg;
    private Object data;

    public static Result success() {
        return success(null);
    }

    public static Result success(Object data) {
        Result result = new Result();
        result.setMsg("success");
        return result.addData(data);
    }

    public static Result error() {
        Result result = new Result();
        result.setCode(-1);
        result.setMsg("error");
        return result;
    }

    public Result addData(Object data) {
        this.data = data;
        return this;
    }
}
