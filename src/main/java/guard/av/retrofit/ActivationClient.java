/*
 * Sends installation, validation and licence-code requests to a remote server as form-encoded
 * POSTs and records the outcomes in the "state_shared_preferences" store. Each public method
 * builds its own OkHttp client with body logging and a fresh Retrofit instance aimed at the base
 * URL read at call time. Every answer is delivered through MAIN_THREAD. registerInstallation2 and
 * validateApp only write flags. verifyCode passes the parsed answer to its caller. register2 also
 * stores the activated code, updates the MainActivity screen and switches AVApplication state.
 */
package guard.av.retrofit;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import okhttp3.OkHttpClient;

import guard.antivirus.AVApplication;
import guard.antivirus.BusProvider;
import guard.antivirus.MainActivity;
import guard.antivirus.R;
import guard.antivirus.model.ActivationInfo;
import guard.antivirus.model.ActiveStatus;
import guard.antivirus.model.ErrorResponse;
import guard.antivirus.model.ListSelection;
import guard.av.utilities.ThreadUtils;

import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ActivationClient {

    public static final String TAG = "a";
    /**
     * Answers are handled on the main thread, as Retrofit does on a device, also on hosts where it
     * would use its network thread: they update the drawer and show toasts.
     */
    private static final Executor MAIN_THREAD = new Executor() {
        @Override
        public void execute(Runnable command) {
            ThreadUtils.runOnMain(command);
        }
    };
    /**
     * Used for preferences and, in register2, cast to MainActivity, so any instance that calls
     * register2 must be built with that activity.
     */
    private final Context context;

    public ActivationClient(Context context) {
        this.context = context;
        // Subscribe this client to the app's event bus
        BusProvider.bus.register(this);
    }

    /**
     * The licence server; the setting "server_url" points the client at another one, such as a
     * stand-in on this machine.
     */
    private String baseUrl() {
        // Read on every request rather than cached, so a changed "server_url" applies from the
        // next call on. Retrofit rejects a base URL whose path does not end in a slash, which the
        // default satisfies.
        return context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE)
                .getString("server_url", "http://c.service.example/anm9019/");
    }

    /**
     * Joins identifier and model with a colon into the machineid field, so "abc" and "Pixel" give
     * "abc:Pixel", and always sends mark as 0. Arguments are forwarded in the interface's order,
     * not this method's: mac goes before isInstall, and the language values go last.
     */
    public void registerInstallation2(String identifier,String model, String appVersion, int labelId,
                                      String isoLanguage, String langString, String macAddress,
                                      int isInstall) {

        okhttp3.logging.HttpLoggingInterceptor logging = new okhttp3.logging.HttpLoggingInterceptor();
        // BODY level logs the headers and full bodies of every request and response.
        logging.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);
        // Client and Retrofit instance are created per call, so nothing such as a connection pool
        // is shared between requests.
        OkHttpClient client = httpClient.build();

        // Setting the callback executor makes the callbacks below run on the main thread, where
        // register2 touches views and shows toasts.
        new Retrofit.Builder()
                .baseUrl(baseUrl())
                .client(client)
                .callbackExecutor(MAIN_THREAD)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Api.class).registerInstallation(0,identifier + ":" + model, appVersion, labelId, macAddress,
                isInstall, isoLanguage, langString)
                .enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        Log.e(TAG, "onResponse: " + response.message());
                        // Retrofit calls onResponse for any HTTP answer, including error statuses,
                        // so any reply from the server marks the app as registered. Only a
                        // transport or parsing failure reaches onFailure and stores false.
                        SharedPreferences.Editor editor = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("is_app_registered", true);
                        // commit writes synchronously, so the flag is on disk before the callback
                        // returns.
                        editor.commit();
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        Log.e(TAG, "onFailure: ");
                        t.printStackTrace();
                        SharedPreferences.Editor editor = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("is_app_registered", false);
                        editor.commit();
                    }
                });
    }

    /**
     * Stores is_app_valid from the server's answer. For example, an active value of 1 stores true,
     * while 0 or 2 store false.
     */
    public void validateApp(int isActive) {

        okhttp3.logging.HttpLoggingInterceptor logging = new okhttp3.logging.HttpLoggingInterceptor();
        logging.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);
        OkHttpClient client = httpClient.build();

        new Retrofit.Builder()
                .baseUrl(baseUrl())
                .client(client)
                .callbackExecutor(MAIN_THREAD)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Api.class).validate(isActive, "9019")
                .enqueue(new Callback<ActiveStatus>() {
                    @Override
                    public void onResponse(Call<ActiveStatus> call, Response<ActiveStatus> response) {
                        Log.e(TAG, "onResponseAppValidation: " + response.message());
                        SharedPreferences.Editor editor = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).edit();
                        if (response.body() != null) {
                            if (response.body().getActive() == 1) {
                                editor.putBoolean("is_app_valid", true);
                            } else {
                                editor.putBoolean("is_app_valid", false);
                            }
                        } else {
                            editor.putBoolean("is_app_valid", true);
                        }
                        editor.commit();
                    }

                    @Override
                    public void onFailure(Call<ActiveStatus> call, Throwable t) {
                        // The validity flag is not touched on failure, so the last stored value
                        // stays in force.
                        Log.e(TAG, "onFailureAppValidation: ");
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Keeps no state of its own. A non-2xx or empty answer reaches onSuccess with a null body, so
     * the callback must handle null. onError receives only transport or conversion failures.
     * Either method runs on the main thread.
     */
    public void verifyCode(String code, String macAddress, final VerifyCallback callback) {

        okhttp3.logging.HttpLoggingInterceptor logging = new okhttp3.logging.HttpLoggingInterceptor();
        logging.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);
        OkHttpClient client = httpClient.build();

        new Retrofit.Builder()
                .baseUrl(baseUrl())
                .client(client)
                .callbackExecutor(MAIN_THREAD)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Api.class)
                .verify(code, macAddress, "9019")
                .enqueue(new Callback<ActivationInfo>() {
                    @Override
                    public void onResponse(Call<ActivationInfo> call, Response<ActivationInfo> response) {
                        callback.onSuccess(response.body());
                    }

                    @Override
                    public void onFailure(Call<ActivationInfo> call, Throwable t) {
                        callback.onError(t);
                    }
                });
    }

    /**
     * Treats the code as activated only when the parsed body is present and carries no error. Any
     * other answer, and any failure, shows the same toast.
     */
    public void register2(final String code, String macAddress) {

        okhttp3.logging.HttpLoggingInterceptor logging = new okhttp3.logging.HttpLoggingInterceptor();
        logging.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);
        OkHttpClient client = httpClient.build();

        new Retrofit.Builder()
                .baseUrl(baseUrl())
                .client(client)
                .callbackExecutor(MAIN_THREAD)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Api.class)
                .register(code, macAddress, "9019")
                .enqueue(new Callback<ErrorResponse>() {
                    @Override
                    public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {

                        // Retrofit leaves the body null for non-2xx statuses, so a rejected
                        // request takes the else branch just like an answer carrying an error.
                        if (response.body() != null && response.body().getError() == null) {

                            SharedPreferences preferences = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();

                            editor.putInt("current_active_option", ListSelection.MODE_TWO);
                            editor.putString("active_code", code);

                            if (response.body() != null) {
                                editor.putInt("current_active_months_left", response.body().getLastsMonths());
                            }

                            // The commit finishes before the drawer is refreshed, so anything read
                            // from these preferences afterwards sees the new option, code and
                            // months left.
                            editor.commit();

                            Toast.makeText(context, R.string.code_activated, Toast.LENGTH_SHORT).show();
                            ((MainActivity) context).refreshNavigationAdapter();
                            ((MainActivity) context).getAdView().setVisibility(View.GONE);
                            AVApplication.setAdsEnabled(false);
                            AVApplication.setActiveCode(code);

                        } else {
                            Toast.makeText(context, R.string.unable_to_register_code, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ErrorResponse> call, Throwable t) {
                        Toast.makeText(context, R.string.unable_to_register_code, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Receives exactly one call for each verifyCode request, always on the main thread.
     */
    public interface VerifyCallback {
        void onSuccess(ActivationInfo info);

        void onError(Throwable t);
    }
}
