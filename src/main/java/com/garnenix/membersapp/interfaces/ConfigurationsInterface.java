package com.garnenix.membersapp.interfaces;

import com.garnenix.membersapp.common.responses.ConfigurationParameter;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Settings lists by scope code ("101" app, "103" global); path of the API_GENERAL_SETTINGS template.
 */
public interface ConfigurationsInterface {

    @GET("api/settings/general/{scopeCode}")
    Call<List<ConfigurationParameter>> getConfigurations(@Path("scopeCode") String scopeCode);
}
