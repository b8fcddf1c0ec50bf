/*
 * Fetches an app's manifest.json over HTTP from a local endpoint and turns the JSON into an
 * XCloudAppModel, delivered as a Flowable. The constructor stores the app model whose path locates
 * the manifest. loadAdapterPac builds the HTTP client, requests the file and maps the reply
 * through XCloud2Map.
 */
package com.dravevo.core.common;

import com.dravevo.core.manager.XCloud2Map;
import com.dravevo.core.model.DeveloperAppModel;
import com.dravevo.core.model.XCloudAppModel;
import com.dravevo.core.net.EnterClient;
import com.dravevo.core.net.convert.JsonConverterFactory;
import com.dravevo.core.net.ApiService;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class AppManifestLoader {

    private DeveloperAppModel appModel;

    public AppManifestLoader(DeveloperAppModel appModel) {
        this.appModel = appModel;
    }
    public Flowable<XCloudAppModel> loadAdapterPac() {
        OkHttpClient managerClient = EnterClient.getInstances().getManagerClient();
        Retrofit managerRetrofit = new Retrofit.Builder()
                .baseUrl("http://127.0.0.1:" + 1080)
                .client(managerClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(JsonConverterFactory.create())
                .build();
        ApiService gitHubService = managerRetrofit.create(ApiService.class);
        return gitHubService.fetchJson(appModel.getAppPath() + "manifest.json")
                .flatMap(new Function<JSONObject, Flowable<XCloudAppModel>>() {
                    @Override
                    public Flowable<XCloudAppModel> apply(JSONObject adapterPac) throws Exception {
                        return Flowable.just(XCloud2Map.getInstance().parseAdapterPac(adapterPac));
                    }
                });
    }
}
