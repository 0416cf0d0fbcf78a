package com.solmeren.starter.common.dto;

import java.util.List;

import lombok.Data;

/**
 * Paging, search key and sort of a list query.
 */
@Data
public class SearchDTO {

    private Long current = 1L;

    private Long size = 10L;

    private String searchKey;

    private String moduleCode;

    private String terminal;

    private List<SortField> sortFieldList;
}
