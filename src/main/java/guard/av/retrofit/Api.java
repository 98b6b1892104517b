/*
 * Declares the four form-encoded POST endpoints, each resolved against the base URL given to
 * Retrofit, with each @Field name being the form key sent. ActivationClient has Retrofit build an
 * implementation of this interface. Each declared Call type tells Gson what to parse the reply
 * into. The installation report uses Object because its body is never examined.
 */
package guard.av.retrofit;

import guard.antivirus.model.ActivationInfo;
import guard.antivirus.model.ActiveStatus;
import guard.antivirus.model.ErrorResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface Api {

    @FormUrlEncoded
    @POST("appinstallation.php")
    Call<Object> registerInstallation(@Field("mark") int mark,
                                      @Field("machineid") String pcName,
                                      @Field("appver") String appVersion,
                                      @Field("labelid") int labelId,
                                      @Field("mac") String mac,
                                      @Field("isinstall") int isInstall,
                                      @Field("isolang") String isolang,
                                      @Field("langstr") String langstr);

    @FormUrlEncoded
    @POST("appvalidation.php")
    Call<ActiveStatus> validate(@Field("isactive") int isActive,
                                @Field("labelid") String labelId);

    @FormUrlEncoded
    @POST("codeverification.php")
    Call<ActivationInfo> verify(@Field("code") String code,
                                @Field("mac") String mac,
                                @Field("labelid") String labelId);

    @FormUrlEncoded
    @POST("coderegistration.php")
    Call<ErrorResponse> register(@Field("code") String code,
                                 @Field("mac") String mac,
                                 @Field("labelid") String labelId);

}
