/*
 * Holds one page of results. All five values are stored as passed, without checks or derivation.
 * The caller must therefore keep totalPage consistent with totalRow and pageSize.
 */
package com.ralvalor.platform.microservice.db.page;

import java.io.Serializable;
import java.util.List;

/**
 * 分页结果
 */
public class Page<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<T> list;
    private final int pageNumber;
    private final int pageSize;
    private final int totalPage;
    private final int totalRow;

    public Page(List<T> list, int pageNumber, int pageSize, int totalPage, int totalRow) {
        this.list = list;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
        this.totalPage = totalPage;
        this.totalRow = totalRow;
    }

    public List<T> getList() {
        return list;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getTotalRow() {
        return totalRow;
    }
}
