/*
 * Contract for refreshable pager pages that track pause and selection state.
 */
package com.lannolia.kinkabtan.fragment;

public interface IPager {
    void doRefresh();

    void onRefresh();

    boolean isPaused();

    boolean isSelected();

    void setSelected(boolean selected);

    boolean canRefresh();
}
