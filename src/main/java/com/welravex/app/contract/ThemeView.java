/*
 * Presenter contract with a single call to apply a theme.
 */
package com.welravex.app.contract;

import com.welravex.app.base.Presenter;

public interface ThemeView extends Presenter{

    void applyTheme();
}
