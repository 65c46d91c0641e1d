/*
 * Holds the paging state for the comment list: the current page, the total count and the page
 * size, all starting at zero. Setters return the same object so calls chain, as in
 * setTotal(25).setPageSize(10).
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.comment;

/**
 * Paging bean
 * 分页类，分页基本信息都包含在该类里
 *
 */

public final class PagingBean {
    private int page = 0;
    private int total = 0;
    private int pageSize = 0;
    private int offset = 0;
    private int pending = 0;

    int getPage() {
        return page;
    }

    PagingBean setPage(int page) {
        this.page = page;
        return this;
    }

    public int getTotal() {
        return total;
    }

    public PagingBean setTotal(int total) {
        this.total = total;
        return this;
    }

    int getPageSize() {
        return pageSize;
    }

    PagingBean setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    int getOffset() {
        return offset;
    }

    /**
     * Advances by one; the view model calls it only after a page arrives while the total is not
     * yet reached.
     */
    PagingBean nextPage() {
        ++page;
        return this;
    }

}
