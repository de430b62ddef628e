/*
 * Holds one help question and its answers. Both constructors create mList, so add and the
 * activity's null checks find a list unless the field is reassigned.
 */
package com.zenronor.qyjp.help;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 帮助问题实体类
 */
public class HelpInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String mQuestion;
    public ArrayList<HelpItem> mList;

    public HelpInfo() {
        mList = new ArrayList<>();
    }

    public HelpInfo(String name, HelpItem item) {
        this.mQuestion = name;
        mList = new ArrayList<>();
        mList.add(item);
    }

    public void add(HelpItem item) {
        mList.add(item);
    }
}
