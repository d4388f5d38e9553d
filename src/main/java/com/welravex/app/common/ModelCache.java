/*
 * Holds the currently selected model and its detail list in one process-wide, in-memory instance;
 * clear resets both to null.
 */
package com.welravex.app.common;

import com.welravex.app.http.bean.ModelBean;
import com.welravex.app.http.bean.ModelDetailBean;

import java.util.List;

public class ModelCache {

    private static volatile ModelCache instance;

    private ModelBean model;

    private List<ModelDetailBean> modelDetails;

    public static ModelCache getInstance() {

        if (instance == null) {
            synchronized (ModelCache.class) {
                if (instance == null) {
                    instance = new ModelCache();
                }
            }
        }

        return instance;
    }

    public void setModel(ModelBean model) {
        this.model = model;
    }

    public ModelBean getModel() {
        return model;
    }

    public List<ModelDetailBean> getModelDetails() {
        return modelDetails;
    }

    /**
     * When nothing is stored, the given list object itself is kept. Later calls empty that stored
     * list and copy the new entries into it, so the list passed first is changed by later calls.
     * Passing null on a later call throws from addAll, while after clear a call stores the list
     * again.
     */
    public void setModelDetails(List<ModelDetailBean> modelDetails) {
        if (this.modelDetails == null) {
            this.modelDetails = modelDetails;
        } else {
            if (this.modelDetails.size() > 0) {
                this.modelDetails.clear();
            }
            this.modelDetails.addAll(modelDetails);
        }
    }

    public void clear() {
        model = null;
        if (modelDetails != null) {
            modelDetails.clear();
            modelDetails = null;
        }
    }
}
