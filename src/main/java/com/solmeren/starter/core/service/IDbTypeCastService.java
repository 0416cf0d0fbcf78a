package com.solmeren.starter.core.service;

/**
 * Values written into mapper SQL in the form the database compares with its columns.
 */
public interface IDbTypeCastService {

    String cast(int value);
}
