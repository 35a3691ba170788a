/*
 * Registers this device with the backend. It first calls the messaging service's topic and
 * location subscription helpers, then asks Firebase Messaging for the current registration token.
 * It wraps the token in a JSON description of the device, encrypts that text with the stored API
 * URL and key, and posts it as a plain-text body through the API client. Everything after the
 * token request runs asynchronously in the completion listener, and the server reply is only
 * logged.
 */
package tr.gov.privaria.meteorolojihavadurumu;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import app.api.ApiClient;
import app.config.AppPreferences;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.view.util.DeviceInfo;
import tr.com.beldelin.meteoroloji.view.util.EncryptionUtil;

class DeviceTokenRegistrar {

  static void registerDeviceToken(final Context context) {
    MyFirebaseMessagingService.syncTopicSubscriptions(context);

    // The location argument is null at this call, so no specific location is handed to the
    // subscription helper.
    MyFirebaseMessagingService.updateLocationSubscription(null, context);
    FirebaseMessaging.getInstance()
        .getToken()
        .addOnCompleteListener(
            new OnCompleteListener<String>() {
              @Override
              public void onComplete(Task<String> task) {
                // A failed token fetch ends the attempt silently; nothing here retries, so
                // registration waits until this method runs again.
                if (!task.isSuccessful()) {
                  return;
                }
                // Get the registration token
                String token = task.getResult();
                // Five fields in fixed order: appVersion, deviceIdentifier, deviceModel,
                // registrationToken, androidVersion; each value is inserted as-is between quotes.
                String json =
                    "{\"appVersion\": \""
                        + DeviceInfo.getAppVersion(context)
                        + "\", \"deviceIdentifier\": \""
                        + DeviceInfo.getDeviceIdentifier(context)
                        + "\", \"deviceModel\": \""
                        + DeviceInfo.getDeviceModel()
                        + "\", \"registrationToken\": \""
                        + token
                        + "\", \"androidVersion\": \""
                        + DeviceInfo.getAndroidVersion()
                        + "\""
                        + "}";
                AppPreferences sharedPreference = new AppPreferences(context);
                String apiKey = sharedPreference.getApiKey();
                String apiUrl = sharedPreference.getApiUrl();
                // Key and URL are read from preferences when the token arrives, so they must
                // already be stored by the time this callback runs.
                String encryptedJson = EncryptionUtil.encrypt(apiUrl, apiKey, json);
                // The body is sent as text/plain because it carries the encrypted string rather
                // than the JSON itself.
                ApiClient.getService(context)
                    .registerDevice(RequestBody.create(MediaType.parse("text/plain"), encryptedJson))
                    .enqueue(
                        new Callback<Resource>() {
                          @Override
                          public void onResponse(Call<Resource> call, Response<Resource> response) {
                            // Any HTTP status, including error codes, arrives here; only the code
                            // is printed and the Resource body is ignored.
                            System.out.println(
                                "On Response of deviceToken() - Response code: " + response.code());
                          }

                          @Override
                          public void onFailure(Call<Resource> call, Throwable t) {
                            System.out.println("On Failure of deviceToken()");
                          }
                        });
              }
            });
  }
}
