/*
 * Declares four Retrofit calls that all hit the same records search endpoint, whose fixed query
 * string selects the bike-station dataset and the Bruxelles-Capitale contract. Each method only
 * appends its own parameters, such as rows, geofilter.distance or q.
 */
package be.solrirel.villobrussels.library.api;

import be.solrirel.villobrussels.library.model.ResponseOpenData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RecordsApi {

    @GET("api/records/1.0/search/?dataset=jcdecaux-bike-stations-data-rt%40public&refine.contract_name=Bruxelles-Capitale")
    Call<ResponseOpenData> getStations(@Query("rows") int rows);


    @GET("api/records/1.0/search/?dataset=jcdecaux-bike-stations-data-rt%40public&refine.contract_name=Bruxelles-Capitale")
    Call<ResponseOpenData> getStationsNearby(@Query("rows") int rows, @Query("geofilter.distance") String position);

    @GET("api/records/1.0/search/?dataset=jcdecaux-bike-stations-data-rt%40public&refine.contract_name=Bruxelles-Capitale")
    Call<ResponseOpenData> searchStationsByQuery(@Query("rows") int rows, @Query("q") String query);

    @GET("api/records/1.0/search/?dataset=jcdecaux-bike-stations-data-rt%40public&refine.contract_name=Bruxelles-Capitale")
    Call<ResponseOpenData> searchStations(@Query("q") String query);


}
