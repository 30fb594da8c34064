/*
 * Pairs a region name with its phone area code; getAreaCode returns only the code.
 */
package com.zenvono.pay.entity;

import java.io.Serializable;

/**
 * 手机区号
 */
public class AreaCode implements Serializable {

    /**
     * A fixed value keeps serialized instances readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    /** 地区名称 */
    public String location;
    /** 区号，如 "86" */
    public String code;

    public AreaCode(String location, String code) {
        this.location = location;
        this.code = code;
    }

    public String getAreaCode() {
        return code;
    }
}
