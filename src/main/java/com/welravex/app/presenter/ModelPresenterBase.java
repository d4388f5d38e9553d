/*
 * Holds the presenter logic that the health and cloud screens share. Each load method subscribes
 * to one model query, composes RxSchedulers.ioToMainTransformer and forwards the result to the
 * view, which is null-checked in every callback. Cloud calls first get an authorization string
 * from getClientToken, which reuses a cached client key in preferences until it expires.
 * requestModelBean and checkFirmware then call the model and, on a first HTTP 401, drop the cached
 * key and run once more. Subclasses supply the model through createModel, and every subscription
 * is passed to addDisposable.
 */
package com.welravex.app.presenter;

import android.text.TextUtils;

import com.welravex.app.base.BasePresenter;
import com.welravex.app.common.ModelCache;
import com.welravex.app.event.KeyValue;
import com.welravex.app.http.bean.BaseEntity;
import com.welravex.app.http.bean.ClientKeyEntity;
import com.welravex.app.http.bean.FirmwareBean;
import com.welravex.app.http.bean.ModelBean;
import com.welravex.app.http.bean.ModelDetailBean;
import com.welravex.app.contract.ActionView;
import com.welravex.app.contract.DataView;
import com.welravex.app.contract.RemoteApi;
import com.welravex.app.util.CommonUtil;
import com.welravex.app.util.LogHelper;
import com.welravex.app.util.RxSchedulers;
import com.google.gson.Gson;

import app.band.util.SpHelper;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

public abstract class ModelPresenterBase<M extends RemoteApi, V extends DataView> extends BasePresenter<M, V> implements ActionView {

    /**
     * Set only while the repeat of requestModelBean after a 401 is pending. It stops a second 401
     * from starting another repeat, and any outcome clears it.
     */
    private boolean modelKeyRetried;
    /**
     * The same guard for checkFirmware. It is kept separate, so each of the two calls can retry
     * once on its own.
     */
    private boolean firmwareKeyRetried;

    public ModelPresenterBase(V iView) {
        super(iView);
    }

    @Override
    public void loadStepDataList(String iPrefix, String iDate) {
        // The whole list goes to showStepDataList, even when empty. Only an error shows the
        // no-step-data state.
        Disposable disposable = model.loadStepDataList(iPrefix, iDate)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(data -> {
                    if (view != null) {
                        view.showStepDataList(data);
                    }
                }, throwable -> {
                    if (view != null) {
                        view.showNoStepData();
                    }
                });
        addDisposable(disposable);
    }

    @Override
    public void loadHeartData(String iName) {
        Disposable disposable = model.loadHeartData(iName)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(data -> {
                    // Only element 0 is shown. A null or empty list leads to the same
                    // showNoHeartData as an error.
                    if (data != null && data.size() > 0) {
                        if (view != null) {
                            view.showHeartData(data.get(0));
                        }
                    } else {
                        if (view != null) {
                            view.showNoHeartData();
                        }
                    }
                }, throwable -> {
                    if (view != null) {
                        view.showNoHeartData();
                    }
                });
        addDisposable(disposable);
    }

    @Override
    public void loadSleepData(String iTitle) {
        Disposable disposable = model.loadSleepData(iTitle)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(data -> {
                    // As in loadHeartData, only element 0 is shown, and null, empty and failure
                    // all call showNoSleepData.
                    if (data != null && data.size() > 0) {
                        if (view != null) {
                            view.showSleepData(data.get(0));
                        }
                    } else {
                        if (view != null) {
                            view.showNoSleepData();
                        }
                    }
                }, throwable -> {
                    if (view != null) {
                        view.showNoSleepData();
                    }
                });
        addDisposable(disposable);
    }

    @Override
    public void loadStepData(String iPrefix) {
        Disposable disposable = model.loadStepData(iPrefix)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(data -> {
                    // Empty results and errors both call showNoStepData, the call that
                    // loadStepDataList also uses on error.
                    if (data != null && data.size() > 0) {
                        if (view != null) {
                            view.showStepData(data.get(0));
                        }
                    } else {
                        if (view != null) {
                            view.showNoStepData();
                        }
                    }
                }, throwable -> {
                    if (view != null) {
                        view.showNoStepData();
                    }
                });
        addDisposable(disposable);
    }

    @Override
    public void loadOxygenData(String iKey) {
        Disposable disposable = model.loadOxygenData(iKey)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(data -> {
                    // Same pattern: element 0 goes to showOxygenData, and anything else ends in
                    // showNoOxygenData.
                    if (data != null && data.size() > 0) {
                        if (view != null) {
                            view.showOxygenData(data.get(0));
                        }
                    } else {
                        if (view != null) {
                            view.showNoOxygenData();
                        }
                    }
                }, throwable -> {
                    if (view != null) {
                        view.showNoOxygenData();
                    }
                });
        addDisposable(disposable);
    }

    public void requestModelBean() {
        Disposable disposable = getClientToken()
                .flatMap((Function<String, Flowable<BaseEntity<List<ModelBean>>>>) s -> {
                    // The "deviceName" preference is read into mac and passed to loadModels
                    // together with the authorization string s.
                    String mac = (String) SpHelper.get(context, "deviceName", "");
                    return model.loadModels(s, mac);
                })
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(entity -> {
                    // Clearing the flag on success lets a later call retry on a 401 again.
                    modelKeyRetried = false;
                    List<ModelBean> beans = entity.getData();
                    if (beans != null && beans.size() > 0) {
                        // Only the first model is cached. A null or empty list caches nothing and
                        // posts no event.
                        ModelBean bean = beans.get(0);
                        ModelCache.getInstance().setModel(bean);
                        String profile = bean.getProfile();
                        if (!TextUtils.isEmpty(profile)) {
                            Gson gson = new Gson();
                            // Without the TypeToken, Gson would build generic maps instead of
                            // ModelDetailBean objects.
                            java.lang.reflect.Type type = new ModelDetailTypeToken(ModelPresenterBase.this).getType();
                            List<ModelDetailBean> beanList = gson.fromJson(profile, type);
                            ModelCache.getInstance().setModelDetails(beanList);
                        }
                        // "receive_modelBean" is posted after the model is cached, whether or not
                        // a profile was present.
                        EventBus.getDefault().post(new KeyValue("receive_modelBean"));
                    }
                }, throwable -> {
                    LogHelper.debug(getClass().getSimpleName(), "requestModelBean throwable = " + throwable.getMessage());
                    // The flag is read before it is reset. A 401 from the repeated call therefore
                    // sees true and stops there. Other codes and non-HTTP errors are only logged,
                    // and the view hears nothing.
                    boolean retried = modelKeyRetried;
                    modelKeyRetried = false;
                    if (throwable instanceof HttpException) {
                        HttpException httpException = (HttpException) throwable;
                        int code = httpException.response().code();
                        LogHelper.debug(getClass().getSimpleName(), "error code = " + code);
                        // A first 401 clears the cached key, so getClientToken requests a new one
                        // before the call is made again once.
                        if (code == 401 && !retried) {
                            modelKeyRetried = true;
                            SpHelper.put(context, "client_key", "");
                            requestModelBean();
                        }
                    }
                });

        addDisposable(disposable);
    }

    @Override
    public void loadBloodData(String iEmptyView) {
        Disposable disposable = model.loadBloodData(iEmptyView)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(data -> {
                    // Unlike the other single-value loaders, an empty list or an error ends with
                    // view.onComplete rather than a no-data call.
                    if (data != null && data.size() > 0) {
                        if (view != null) {
                            view.showBloodData(data.get(0));
                        }
                    } else {
                        if (view != null) {
                            view.onComplete();
                        }
                    }
                }, throwable -> {
                    if (view != null) {
                        view.onComplete();
                    }
                });
        addDisposable(disposable);
    }

    @Override
    public void loadHeartDataList(String iExtTab, String iTab) {
        // The whole list is shown as returned. An error reuses showNoHeartData, the no-data call
        // of loadHeartData.
        Disposable disposable = model.loadHeartDataList(iExtTab, iTab)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(sports -> {
                    if (view != null) {
                        view.showHeartDataList(sports);
                    }
                }, throwable -> {
                    if (view != null) {
                        view.showNoHeartData();
                    }
                });
        addDisposable(disposable);
    }

    @Override
    public void loadSleepDataList(String iSubtitle, String iText) {
        // The whole list is shown as returned, and an error calls showNoSleepData.
        Disposable disposable = model.loadSleepDataList(iSubtitle, iText)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(data -> {
                    if (view != null) {
                        view.showSleepDataList(data);
                    }
                }, throwable -> {
                    if (view != null) {
                        view.showNoSleepData();
                    }
                });
        addDisposable(disposable);
    }

    /**
     * Returns "<token_type> <access_token>". The JSON cached under "client_key" is reused while
     * token_time + expires_in, both in seconds, is later than the current second. With token_time
     * 1000 and expires_in 3600, the key holds until second 4600. A missing, tokenless or expired
     * entry makes it fetch a new key.
     */
    public Flowable<String> getClientToken() {
        String clientKeyInfo = (String) SpHelper.get(context, "client_key", "");
        boolean needRequest = true;
        if (!TextUtils.isEmpty(clientKeyInfo)) {
            ClientKeyEntity clientKeyEntity = new Gson().fromJson(clientKeyInfo, ClientKeyEntity.class);
            if (clientKeyEntity != null && !TextUtils.isEmpty(clientKeyEntity.getAccess_token())) {
                if ((clientKeyEntity.getToken_time() + clientKeyEntity.getExpires_in()) > (System.currentTimeMillis() / 1000)) {
                    needRequest = false;
                }
            }
        }

        if (needRequest) {
            return model.loadClientKey()
                    .flatMap((Function<ClientKeyEntity, Flowable<String>>) clientKeyEntity -> {
                        // The fetch time is stamped in seconds before the entity is saved as JSON,
                        // which gives the expiry check above its start point.
                        clientKeyEntity.setToken_time(System.currentTimeMillis() / 1000);
                        SpHelper.put(context, "client_key", new Gson().toJson(clientKeyEntity));
                        return Flowable.just(clientKeyEntity.getToken_type() + " " + clientKeyEntity.getAccess_token());
                    });
        } else {
            // The cached string is parsed a second time here rather than reusing the object from
            // the check.
            ClientKeyEntity clientKeyEntity = new Gson().fromJson(clientKeyInfo, ClientKeyEntity.class);
            return Flowable.just(clientKeyEntity.getToken_type() + " " + clientKeyEntity.getAccess_token());
        }
    }

    @Override
    public void checkFirmware(String iVersion, String iForce, String iWear) {
        Disposable disposable = getClientToken()
                .flatMap((Function<String, Flowable<BaseEntity<FirmwareBean>>>) s -> {
                    String wear = iWear;
                    // An empty wear or "0" is sent as "A", and any other value passes unchanged.
                    if (TextUtils.isEmpty(iWear) || "0".equals(iWear)) {
                        wear = "A";
                    }
                    return model.loadFirmware(s, iVersion, iForce, wear);
                })
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(entity -> {
                    firmwareKeyRetried = false;
                    LogHelper.info(getClass().getSimpleName(), "beanBaseEntity = " + entity.toString());
                    if (entity.getData() != null) {
                        FirmwareBean firmwareBean = entity.getData();
                        // isVersionLower gets the device version first and the server version
                        // second. Its result is stored in the bean as its new flag and becomes the
                        // third argument of showResult. It also chooses between the new-version
                        // event, which carries the bean, and the last-version event.
                        boolean isLower = CommonUtil.isVersionLower(iVersion, firmwareBean.getVersion());
                        firmwareBean.setNew(isLower);
                        // The bean is saved as JSON under "FIRMWARE_INFO" and
                        // "FIRMWARE_INFO_SERVICE". The null-data branch below saves there too, so
                        // a result is stored either way.
                        SpHelper.put(context, "FIRMWARE_INFO",
                                "FIRMWARE_INFO_SERVICE", new Gson().toJson(firmwareBean));
                        if (view != null) {
                            view.showResult(iVersion, firmwareBean.getVersion(), isLower);
                        }
                        if (isLower) {
                            EventBus.getDefault().post(new KeyValue("receive_firmware_new_version", firmwareBean));
                        } else {
                            EventBus.getDefault().post(new KeyValue("receive_firmware_last_version"));
                        }
                    } else {
                        // A null data field is stored as a blank bean marked not new and reported
                        // with showSuccess instead of showResult.
                        FirmwareBean firmwareBean = new FirmwareBean();
                        firmwareBean.setNew(false);
                        SpHelper.put(context, "FIRMWARE_INFO",
                                "FIRMWARE_INFO_SERVICE", new Gson().toJson(firmwareBean));
                        EventBus.getDefault().post(new KeyValue("receive_firmware_last_version"));
                        if (view != null) {
                            view.showSuccess();
                        }
                    }
                }, throwable -> {
                    LogHelper.debug(getClass().getSimpleName(), "requestDeviceFirmware throwable = " + throwable.getMessage());
                    // A 401 during the repeat finds the flag true and falls through to
                    // showFailure. The flag is reset first, so the next checkFirmware call starts
                    // fresh.
                    boolean retried = firmwareKeyRetried;
                    firmwareKeyRetried = false;
                    if (throwable instanceof HttpException) {
                        HttpException httpException = (HttpException) throwable;
                        int code = httpException.response().code();
                        LogHelper.debug(getClass().getSimpleName(), "error code = " + code);
                        // A first 401 clears the cached key and repeats the request once with the
                        // same arguments. Any other failure shows failure.
                        if (code == 401 && !retried) {
                            firmwareKeyRetried = true;
                            SpHelper.put(context, "client_key", "");
                            checkFirmware(iVersion, iForce, iWear);
                        } else {
                            if (view != null) {
                                view.showFailure();
                            }
                        }
                    } else {
                        if (view != null) {
                            view.showFailure();
                        }
                    }
                });

        addDisposable(disposable);
    }

    @Override
    public void loadSportRecords() {
        // The model's loadHealthRecords list is shown as returned, empty or not, and only an error
        // calls showNoSportRecords.
        Disposable disposable = model.loadHealthRecords()
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(data -> {
                    if (view != null) {
                        view.showRecords(data);
                    }
                }, throwable -> {
                    if (view != null) {
                        view.showNoSportRecords();
                    }
                });
        addDisposable(disposable);
    }

    @Override
    public void loadTemperatureData(String iValue) {
        Disposable disposable = model.loadTemperatureData(iValue)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(data -> {
                    // Same single-value pattern: element 0 goes to showTemperatureData, while
                    // null, empty or failure calls showNoTemperatureData.
                    if (data != null && data.size() > 0) {
                        if (view != null) {
                            view.showTemperatureData(data.get(0));
                        }
                    } else {
                        if (view != null) {
                            view.showNoTemperatureData();
                        }
                    }
                }, throwable -> {
                    if (view != null) {
                        view.showNoTemperatureData();
                    }
                });
        addDisposable(disposable);
    }
}
