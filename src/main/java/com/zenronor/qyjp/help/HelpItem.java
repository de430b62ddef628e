/*
 * Holds one help answer's text. The no-argument constructor starts it as an empty string instead
 * of null.
 */
package com.zenronor.qyjp.help;

import java.io.Serializable;

/**
 * 帮助答案实体类
 */
public class HelpItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public String mName;

    public HelpItem() {
        super();
        mName = "";
    }

    public HelpItem(String name) {
        this.mName = name;
    }
}
