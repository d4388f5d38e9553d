/*
 * Base view contract that shows a list of notification packs or clears them.
 */
package com.welravex.app.contract;

import com.welravex.app.base.BaseView;
import com.welravex.app.bean.NotificationPackBean;

import java.util.List;

public interface NotificationView extends BaseView{
    void showNotifications(List<NotificationPackBean> data);

    void clearNotifications();
}
