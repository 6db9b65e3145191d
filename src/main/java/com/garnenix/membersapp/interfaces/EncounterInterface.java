package com.garnenix.membersapp.interfaces;

import com.garnenix.membersapp.model.ResponseEncounter;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * One encounter by its protected id, as referenced by a message.
 */
public interface EncounterInterface {

    @GET("api/health/encounters/{encounterProtectedId}")
    Call<ResponseEncounter> getEncounter(@Path("encounterProtectedId") String encounterProtectedId);
}
