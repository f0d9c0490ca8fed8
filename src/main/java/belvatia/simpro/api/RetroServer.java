/*
 * Builds the Retrofit client that every API call in the app uses, with Gson for JSON and the base
 * address from getBaseUrl.
 */
package belvatia.simpro.api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client on the server's base address. The system property simpro.server replaces the
 * default address, so one setting points every call of the app at another server.
 */
public class RetroServer {

    public static String getBaseUrl() {
        // Read on each getClient call, so setting the property before the first request, as the
        // tests' set-up does, is enough; Retrofit needs the address to end with "/".
        return System.getProperty("simpro.server", "https://server.example/androx/");
    }

    public static Retrofit getClient() {
        // Callbacks go to the main thread, as on a device, because they touch views and toasts.
        Handler main = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(main::post)
                .build();
    }
}
