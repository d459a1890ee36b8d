/*
 * Builds a Retrofit client for RecordsApi whose Gson converter decodes Villo values with
 * VilloTypeAdapter. The base URL comes from the "villo.api.url" system property when set,
 * otherwise from the built-in default. Each call creates a new Gson and a new Retrofit instance.
 */
package be.solrirel.villobrussels.library.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import be.solrirel.villobrussels.library.api.RecordsApi;
import be.solrirel.villobrussels.library.json.VilloTypeAdapter;
import be.solrirel.villobrussels.library.model.Villo;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiFactory {
    public static RecordsApi createApi(final Context context) {
        Gson gson = new GsonBuilder().registerTypeAdapter(Villo.class, new VilloTypeAdapter(context)).create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("villo.api.url", "https://data.opendatasoft.com/"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        return retrofit.create(RecordsApi.class);
    }
}
