/*
 * Serializable record pairing an id with a link target and an icon address.
 */
package com.torbevio.wefam.ui.bean;

import java.io.Serializable;

public class UrlBean implements Serializable{

    public int id;

    /**
     * 跳转链接
     */
    public String detailsUrl;

    /**
     * 图标地址
     */
    public String iconUrl;

}
