package com.tencent.tmf.keyboard.component.text;

import java.util.List;

/**
 * 可编辑序列，可在其中任意位置做插入、删除和替换操作
 *
 */
public interface IEditable<T> {

    /**
     * 在序列的尾部附加一个元素
     *
     * @param element 附加的元素
     * @return 自身
     */
    IEditable append(T element);

    /**
     * 在序列的尾部附加指定的列表所限定的那部分元素
     *
     * @param list   指定的列表
     * @param start  开始下标（包括）
     * @param length list中需要被附加的元素个数
     * @return 自身
     */
    IEditable append(List<T> list, int start, int length);

    /**
     * 在指定的位置插入一个元素
     *
     * @param offset  开始插入的下标
     * @param element 插入的元素
     * @return 自身
     */
    IEditable insert(int offset, T element);

    /**
     * 在指定的位置插入指定列表限定的那部分元素
     *
     * @param offset  开始插入的下标
     * @param list    指定的列表
     * @param start   开始下标（包括）
     * @param length  list中需要被插入的元素个数
     * @return 自身
     */
    IEditable insert(int offset, List<T> list, int start, int length);

    /**
     * 从序列中删除最后一个元素
     *
     * @return 自身
     */
    IEditable delete();

    /**
     * 从序列中删除指定位置的元素
     *
     * @param start 开始删除的下标（包括）
     * @param end   删除截止的下标（不包括）
     * @return 自身
     */
    IEditable delete(int start, int end);

    /**
     * 将指定区间的元素替换为指定集合中的元素
     *
     * @param start       开始替换的位置
     * @param end         截止替换的位置
     * @param substitutes 替换的集合
     * @return 实际调用者本身
     */
    IEditable replace(int start, int end, List<T> substitutes);


    /**
     * 将指定区间的元素替换为指定集合中的元素
     *
     * @param start       开始替换的位置
     * @param end         截止替换的位置
     * @param substitutes 替换的集合
     * @param from        指定集合中，开始替换的下标（包括）
     * @param to          指定集合中，截止替换的下标（不包括）
     * @return 实际调用者本身
     */
    IEditable replace(int start, int end, List<T> substitutes, int from, int to);


    /**
     * 清空序列中的元素
     */
    void clear();

}
