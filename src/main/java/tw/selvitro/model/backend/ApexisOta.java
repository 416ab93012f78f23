package tw.selvitro.model.backend;

import androidx.annotation.NonNull;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Agent for the camera module's OTA check. The camera names the full URL of its check, so the base
 * URL only fills Retrofit's requirement.
 */
public class ApexisOta {
    private final iApexisOta mAgent;

    public ApexisOta() {
        mAgent = new Retrofit.Builder()
                .baseUrl("http://localhost/")
                .addCallAdapterFactory(RetryCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient())
                .build()
                .create(iApexisOta.class);
    }

    @NonNull
    public iApexisOta getAgent() {
        return mAgent;
    }

    public interface iApexisOta {
        @GET
        Call<ResponseOtaApexis> upgradeCheck(@Url String url);
    }
}
