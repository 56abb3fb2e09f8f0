/*
 * Stand-in for the Pagination class of an outside framework that no registry serves:
 * one page of rows with its page number, page size and the total count.
 */
package cn.wizzer.framework.page;

import lombok.Data;

import java.util.List;

@Data
public class Pagination {

    private int pageNo;
    private int pageSize;
    private long totalCount;
    @SuppressWarnings("rawtypes")
    private List list;
}
