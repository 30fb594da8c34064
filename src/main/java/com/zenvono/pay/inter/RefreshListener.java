package com.zenvono.pay.inter;

/**
 *
 * @描述 刷新
 */

public interface RefreshListener {
  /**
   * Called to ask the implementer to reload its content.
   */
  void onRefresh();
}
