/*
 * Builds a forest in place from a flat list of beans, using Spring BeanWrapper to read their id,
 * parentId and children properties. Nodes are first indexed by id in list order. Each node is then
 * appended to its parent's children list, which is created when null. Nodes whose parent is
 * absent, or is themselves, become roots, returned in list order.
 */
package com.solmeren.starter.core.service.impl;

import com.solmeren.starter.core.service.ITreeService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * 树结构转换: the nodes are beans with the properties id, parentId and children
 */
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ITreeService", havingValue = "TreeServiceImpl", matchIfMissing = true)
public class TreeServiceImpl implements ITreeService {

    @Override
    @SuppressWarnings("unchecked")
    public <T> List<T> transToTree(List<T> nodeList) {
        Map<Object, BeanWrapper> nodeMap = new LinkedHashMap<>();
        for (T node : nodeList) {
            BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(node);
            // putIfAbsent keeps the first node with a given id; a later node with the same id is
            // left out of both the tree and the result.
            nodeMap.putIfAbsent(wrapper.getPropertyValue("id"), wrapper);
        }
        List<T> rootList = new ArrayList<>();
        for (BeanWrapper wrapper : nodeMap.values()) {
            BeanWrapper parent = nodeMap.get(wrapper.getPropertyValue("parentId"));
            // A node whose parentId equals its own id is treated as a root, so id 1 with parentId
            // 1 is returned rather than added to its own children.
            if (parent == null || parent == wrapper) {
                rootList.add((T) wrapper.getWrappedInstance());
                continue;
            }
            // Existing children are kept and the new node is appended after them.
            List<Object> children = (List<Object>) parent.getPropertyValue("children");
            if (children == null) {
                children = new ArrayList<>();
                parent.setPropertyValue("children", children);
            }
            children.add(wrapper.getWrappedInstance());
        }
        return rootList;
    }
}
