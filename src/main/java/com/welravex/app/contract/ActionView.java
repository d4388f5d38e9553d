package com.welravex.app.contract;

import com.welravex.app.base.Presenter;

/**
 * Shared base for every command view; an implementer must provide all eleven UI callbacks.
 */
public interface ActionView extends Presenter{


    void setTitle(String title);

    /**
     * Takes both an id and a name, unlike setTitle.
     */
    void setSubtitle(String id, String name);

    void showError(String error);

    void showHint(String hint);

    void showToast(String msg);

    void navigateTo(String item);

    void finishPage();

    void showWarning(String warning);

    /**
     * Takes an id along with the URL.
     */
    void openUrl(String id,String url);

    void showDialog(String title,String msg);

    /**
     * Three strings: title, message and a further description.
     */
    void showConfirm(String title,String msg,String desc);

}
