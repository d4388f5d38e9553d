/*
 * Carries the generic type List<ModelDetailBean> so that Gson can parse the profile JSON of
 * requestModelBean into that list.
 */
package com.welravex.app.presenter;

import com.welravex.app.http.bean.ModelDetailBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class ModelDetailTypeToken extends TypeToken<List<ModelDetailBean>> {

    ModelDetailTypeToken(ModelPresenterBase outerInstance) {
    }
}
