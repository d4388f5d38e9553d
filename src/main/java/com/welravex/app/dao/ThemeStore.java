/*
 * Binds UserApi to the shared BaseHealthStore setup; only a constructor passing the context up is
 * declared.
 */
package com.welravex.app.dao;

import android.content.Context;

import com.welravex.app.contract.UserApi;

public class ThemeStore extends BaseHealthStore implements UserApi {
    public ThemeStore(Context context) {
        super(context);
    }
}
