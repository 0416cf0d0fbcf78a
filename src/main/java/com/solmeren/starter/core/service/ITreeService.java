package com.solmeren.starter.core.service;

import java.util.List;

/**
 * Links tree nodes (beans with id, parentId and children) to their parents in place.
 */
public interface ITreeService {

    /**
     * adds every node to the children of the node whose id is its parentId; returns the nodes
     * whose parent is not in the list
     */
    <T> List<T> transToTree(List<T> nodeList);
}
