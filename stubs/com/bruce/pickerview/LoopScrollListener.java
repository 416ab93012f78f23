// Stand-in for the bruce pickerview wheel listener (the registry does not serve that library).
package com.bruce.pickerview;

public interface LoopScrollListener {
    void onItemSelect(int item);
}
