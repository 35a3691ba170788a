/*
 * Registers the device with the backend by first calling two subscription helpers, then waiting
 * for the Firebase instance ID result. It builds a JSON string of app version, device identifier,
 * model, registration token and Android version, runs it through CryptoUtil.ecrypt with Config's
 * key and initial vector, and posts it via RestClient's deviceToken call. Both steps are
 * asynchronous, so the method returns before anything is sent.
 */
package tr.gov.privaria.meteorolojihavadurumu;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tr.com.beldelin.meteoroloji.platform.data.Config;
import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.rest.RestClient;
import tr.com.beldelin.meteoroloji.util.DeviceUtil;
import tr.com.beldelin.meteoroloji.view.util.CryptoUtil;

class MyFirebaseInstanceIDService {

    /**
     * ctx is captured and used later inside the success listener for device data, Config and the
     * REST client.
     */
    static void sendRegistrationToServer(final Context ctx) {

        MyFirebaseMessagingService.subscribeAll(ctx);

        MyFirebaseMessagingService.subscribeToGPSLocation(null, ctx);

        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {

                // A null result ends the flow, so no registration request is sent and nothing is
                // retried.
                if (instanceIdResult == null) return;

                String appVersion = DeviceUtil.getAppVersion(ctx);
                String deviceIdentifier = DeviceUtil.getDeviceIdentifier(ctx);
                String deviceModel = DeviceUtil.getDeviceModel();
                String deviceToken = instanceIdResult.getToken();
                String OSVersion = DeviceUtil.getOSVersion();

                String jsonBody = "{\"appVersion\": \"" + appVersion + "\", \"deviceIdentifier\": \"" + deviceIdentifier + "\", \"deviceModel\": \"" + deviceModel +
                        "\", \"registrationToken\": \"" + deviceToken + "\", \"androidVersion\": \"" + OSVersion + "\"}";

                Config config = new Config(ctx);
                final String initialVector = config.secretInitialVector();
                final String encrypted = CryptoUtil.ecrypt(config.secretKey(), initialVector, jsonBody);

                // The string returned by ecrypt is sent as a text/plain body rather than as JSON.
                Call<Resource> call = RestClient.getClient(ctx).deviceToken(RequestBody.create(MediaType.parse("text/plain"), encrypted));
                call.enqueue(new Callback<Resource>() {
                    @Override
                    public void onResponse(@NonNull Call<Resource> call, @NonNull Response<Resource> response) {
                        // Retrofit calls this for any HTTP status, including error codes, and the
                        // Resource body is ignored.
                        System.out.println("On Response of deviceToken() - Response code: " + response.code());
                        return;
                    }

                    @Override
                    public void onFailure(@NonNull Call<Resource> call, @NonNull Throwable t) {
                        // This runs on network or conversion failures, and the Throwable is not
                        // logged.
                        System.out.println("On Failure of deviceToken()");
                        return;
                    }
                });
            }
        });
    }

}
