package com.selnolin.zhonghang.framework;

import com.scrollablelayout.ScrollableHelper;

/**
 * Adds ScrollableHelper's container interface to BaseFragment, for subclasses to implement.
 */
public abstract class BaseFragmentContainer extends BaseFragment implements ScrollableHelper.ScrollableContainer {
}
