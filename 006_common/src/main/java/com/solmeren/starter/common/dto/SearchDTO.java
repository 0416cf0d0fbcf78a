package com.solmeren.starter.common.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * The query of a page: page number, page size and the search text.
 */
@Data
public class SearchDTO implements Serializable {

    private Integer current;

    private Integer size;

    private String searchKey;
}
