/*
 * Serializable record of one shop item: id, sort order, image address, link and a number.
 */
package com.torbevio.wefam.ui.bean;

import java.io.Serializable;

public class ShopBean implements Serializable {

    public int id;
    public int sort;

    /**
     * 图片地址
     */
    public String imgUrl;

    /**
     * 跳转链接
     */
    public String linkUrl;

    public int number;
}
