package com.welravex.app.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.band.util.SpHelper;

import com.google.gson.Gson;
import com.welravex.app.api.ApiRetrofit;
import com.welravex.app.common.ModelCache;
import com.welravex.app.contract.DialListView;
import com.welravex.app.contract.MessageDataView;
import com.welravex.app.dao.DialStore;
import com.welravex.app.http.bean.ClientKeyEntity;
import com.welravex.app.util.ComponentInitializer;
import com.welravex.stubs.server.AppServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;


/** The server jobs through the presenters, against the stand-in of the app's server. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

    private static final File DATA = new File("stubs/data/server");
    private static AppServer server;

    private Application app;
    private final List<Object[]> calls = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AppServer(DATA);
        server.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SpHelper.put(app, "api_base_url", server.baseUrl());
        SpHelper.put(app, "deviceName", "WV-B1");
        SpHelper.put(app, "bind_device", true);
        ApiRetrofit.init(app);
        ComponentInitializer.init(app);
        ModelCache.getInstance().setModel(null);
    }

    /** A screen that records what the presenter shows on it. */
    private <V> V view(Class<V> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getName().equals("getViewContext")) {
                return app;
            }
            calls.add(new Object[]{method.getName(), args});
            return null;
        }));
    }

    /** Runs the main looper until the view is shown the call, and returns its arguments. */
    private Object[] await(String name) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Object[] call : calls) {
                if (call[0].equals(name)) {
                    calls.remove(call);
                    return (Object[]) call[1];
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError(name + " never shown; shown: " + calls.size());
    }

    private ClientKeyEntity cachedKey() {
        return new Gson().fromJson((String) SpHelper.get(app, "client_key", ""), ClientKeyEntity.class);
    }

    @Test
    public void theClientTokenIsReusedUntilItExpires() {
        FirmwarePresenter presenter = new FirmwarePresenter(view(MessageDataView.class));
        String token = presenter.getClientToken().blockingFirst();
        assertTrue(token.startsWith("bearer "));
        assertEquals(token, presenter.getClientToken().blockingFirst());

        ClientKeyEntity key = cachedKey();
        key.setToken_time(key.getToken_time() - key.getExpires_in());
        SpHelper.put(app, "client_key", new Gson().toJson(key));
        String renewed = presenter.getClientToken().blockingFirst();
        assertNotEquals(token, renewed);
        // every other call carries it
        assertEquals(1, new DialStore(app).loadModels(renewed, "WV-B1").blockingFirst().getData().size());
    }

    @Test
    public void aRefusedTokenIsDroppedAndTheAppTakesANewOne() throws Exception {
        // a cached token the server does not know: the 401 clears it and the model is asked again
        SpHelper.put(app, "client_key", "{\"access_token\":\"stale\",\"token_type\":\"bearer\",\"expires_in\":7200,\"token_time\":"
                + System.currentTimeMillis() / 1000 + "}");
        new FirmwarePresenter(view(MessageDataView.class)).requestModelBean();
        for (int i = 0; i < 1000 && ModelCache.getInstance().getModel() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("WV-B1", ModelCache.getInstance().getModel().getModelName());
        assertEquals(240, ModelCache.getInstance().getModel().getWidth());
        assertNotEquals("stale", cachedKey().getAccess_token());
    }

    @Test
    public void theFirmwareCheckTellsANewVersionFromTheLatest() throws Exception {
        FirmwarePresenter presenter = new FirmwarePresenter(view(MessageDataView.class));
        presenter.checkFirmware("1.0.1", "WV-B1", "A");
        Object[] result = await("showResult");
        assertEquals("1.0.2", result[1]);
        assertEquals(true, result[2]);
        String saved = (String) SpHelper.get(app, "FIRMWARE_INFO", "FIRMWARE_INFO_SERVICE", "");
        assertTrue(saved, saved.contains("\"path\":\"WV-B1_V1.0.2.zip\""));

        // channel "0" is asked as "A"
        presenter.checkFirmware("1.0.2", "WV-B1", "0");
        assertEquals(false, await("showResult")[2]);
    }

    @Test
    public void theVersionAsTheBandReportsItIsComparedByItsNumbers() throws Exception {
        new FirmwarePresenter(view(MessageDataView.class)).checkFirmware("V1.0.2", "WV-B1", "A");
        assertEquals(false, await("showResult")[2]);
    }

    @Test
    public void withoutABandNoFaceListIsAskedAndAMissingFaceIsReportedFailed() throws Exception {
        SpHelper.put(app, "bind_device", false);
        DialListPresenter presenter = new DialListPresenter(view(DialListView.class));
        presenter.setSwitchState(1, false);
        await("onDialReady");
        presenter.setParamValue("face99.zip", 4);
        assertEquals(4, await("showProgress")[0]);
    }
}
