/*
 * Holds page number, page size and total count, replacing missing or non-positive input, and
 * derives the page count and the first row offset. The rows of the page are set afterwards with
 * setList.
 */
package com.ralvalor.platform.datacenter.database.page;

import java.io.Serializable;
import java.util.List;

/**
 * 分页信息及当前页数据
 */
public class Pagination implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 默认每页记录数 */
    public static final int DEFAULT_PAGE_SIZE = 20;

    private final int pageNo;
    private final int pageSize;
    private final int totalCount;
    private List<?> list;

    /**
     * @param pageNo     页码，为空或小于1时为第一页
     * @param pageSize   每页记录数，为空或小于1时为默认值
     * @param totalCount 总记录数
     */
    public Pagination(Integer pageNo, Integer pageSize, int totalCount) {
        // For example, null, 0 or -3 all become page 1, and a size of 0 becomes 20.
        this.pageNo = pageNo == null || pageNo < 1 ? 1 : pageNo;
        this.pageSize = pageSize == null || pageSize < 1 ? DEFAULT_PAGE_SIZE : pageSize;
        this.totalCount = totalCount;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getTotalPage() {
        // Rounds up: 45 rows at 20 per page gives (45 + 19) / 20 = 3, and 0 rows give 0 pages.
        return (totalCount + pageSize - 1) / pageSize;
    }

    /** 当前页第一条记录的位置（从0开始） */
    public int getFirstResult() {
        // For example, page 3 with 20 per page starts at row offset 40.
        return (pageNo - 1) * pageSize;
    }

    public List<?> getList() {
        return list;
    }

    public void setList(List<?> list) {
        this.list = list;
    }
}
