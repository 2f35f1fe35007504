package com.pelvodex;

/**
 * 可选中的条目（银联页签切换时用 -1 清除原页签的选中项）
 */
public interface SelectableItem {
    void setSelection(int index);
}
