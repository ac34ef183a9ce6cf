// Stand-in for the utility library com.xin.lv.yang.utils: a DiffUtil.Callback over two lists.
package com.xin.lv.yang.utils.adapter;

import android.support.v7.util.DiffUtil;

import java.util.ArrayList;

public abstract class AdapterCallBack<T> extends DiffUtil.Callback {

    protected ArrayList<T> oldList;
    protected ArrayList<T> newList;

    public AdapterCallBack(ArrayList<T> oldList, ArrayList<T> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }
}
