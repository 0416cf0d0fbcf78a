/*
 * Carries one page of query rows with its paging numbers. The constructor fills it from a
 * MyBatis-Plus IPage, or the no-argument constructor and setters fill it.
 */
package com.solmeren.starter.common.mybatis.page;

import com.baomidou.mybatisplus.core.metadata.IPage;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One page of rows with the total of the count query.
 */
@Data
@NoArgsConstructor
public class PageVO<T> implements Serializable {

    private long total;

    private long current;

    private long size;

    private long pages;

    private List<T> list;

    public PageVO(IPage<T> page) {
        this.total = page.getTotal();
        this.current = page.getCurrent();
        this.size = page.getSize();
        this.pages = page.getPages();
        // The records are taken as the page holds them, in query order.
        this.list = page.getRecords();
    }
}
