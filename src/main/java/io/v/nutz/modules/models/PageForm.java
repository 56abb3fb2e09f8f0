/*
 * Paging parameters, defaulting to the first page of ten rows.
 */
package io.v.nutz.modules.models;

import lombok.Data;

/**
 * 分页参数
 */
@Data
public class PageForm {

    private int pageNumber = 1;
    private int pageSize = 10;
}
