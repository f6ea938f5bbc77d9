/*
 * Plain holder pairing a public name with an integer count.
 */
package tv.miroro.athena.model;

/**
 * 功能描述：条目数据
 */
public class ItemInfo {
    public String name;
    public int count;
}
