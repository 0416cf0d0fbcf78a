package com.solmeren.starter.core.service;

/**
 * Plug-in point of the menu tips: a menu whose tipFrom is 2 names in tipScript the Spring bean
 * implementing this interface that gives its tip content.
 */
public interface ISysMenuTipService {

    String getTip();
}
