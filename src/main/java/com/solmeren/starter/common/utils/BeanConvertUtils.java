/*
 * Copies the like-named properties of source beans into new instances of a target class, singly,
 * for a list, or for the rows of a PageVO, which keeps its paging numbers. An optional callback
 * gets each source and target pair after its copy.
 */
package com.solmeren.starter.common.utils;

import com.solmeren.starter.common.mybatis.page.PageVO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;

/**
 * Copies the properties of one bean into a new bean of another class.
 */
public class BeanConvertUtils {

    /** Called after each copy with the source and the new bean. */
    public interface ConvertCallBack<T> {
        void callBack(Object source, T target);
    }

    public static <T> T convert(Object source, Class<T> clazz) {
        if (source == null) {
            return null;
        }
        // The target class needs a constructor that BeanUtils can call, or this throws.
        T target = BeanUtils.instantiateClass(clazz);
        BeanUtils.copyProperties(source, target);
        return target;
    }

    public static <T> List<T> convert(List<?> sourceList, Class<T> clazz) {
        return convert(sourceList, clazz, null);
    }

    public static <T> List<T> convert(List<?> sourceList, Class<T> clazz, ConvertCallBack<T> callBack) {
        // A null list gives null, not an empty list. A null element becomes a null entry, and the
        // callback still gets it with a null target.
        if (sourceList == null) {
            return null;
        }
        List<T> list = new ArrayList<>(sourceList.size());
        for (Object source : sourceList) {
            T target = convert(source, clazz);
            if (callBack != null) {
                callBack.callBack(source, target);
            }
            list.add(target);
        }
        return list;
    }

    public static <T> PageVO<T> convertPage(PageVO<?> page, Class<T> clazz) {
        return convertPage(page, clazz, null);
    }

    public static <T> PageVO<T> convertPage(PageVO<?> page, Class<T> clazz, ConvertCallBack<T> callBack) {
        PageVO<T> target = new PageVO<>();
        // The paging numbers are copied by property name. The list is left out here and set from
        // the converted rows on the next line.
        BeanUtils.copyProperties(page, target, "list");
        target.setList(convert(page.getList(), clazz, callBack));
        return target;
    }
}
