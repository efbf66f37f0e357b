package com.evsara.zhongcaomei.model;

import java.util.List;

/**
 * A folder of the picture album with its pictures.
 */
public class AlbumBean {
    public String folderName;
    public List<ImageBean> sets;
}
