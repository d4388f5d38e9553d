/*
 * DataView subtype that can also show custom dials, either as a whole list or one at a time.
 */
package com.welravex.app.contract;

import com.welravex.app.bean.CustomerDialBean;

import java.util.List;

public interface CustomDialView extends DataView{

    void showCustomDials(List<CustomerDialBean> data);

    void showCustomDial(CustomerDialBean data);
}
