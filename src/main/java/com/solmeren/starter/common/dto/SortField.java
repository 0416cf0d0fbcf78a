package com.solmeren.starter.common.dto;

import lombok.Data;

/**
 * One sort column of a search: the entity field the client names and its order; the column is
 * filled by QueryWrapperUtils from the fields that the caller allows.
 */
@Data
public class SortField {

    private String field;

    /** asc or desc */
    private String order;

    private String column;
}
