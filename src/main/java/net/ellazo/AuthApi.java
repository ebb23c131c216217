/*
 * Declares the login request as a form-encoded POST to a caller-given URL, decoded into
 * LoginResponse.
 */
package net.ellazo;

import com.galsabex.root.platts.network.models.LoginResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface AuthApi {
    /**
     * grant_type, username, password and scope travel as form fields in the body, while the
     * Authorization value goes in a header.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST
    Call<LoginResponse> login(@Url String url, @Field("grant_type") String grantType, @Field("username") String username, @Field("password") String password, @Field("scope") String scope, @Header("Authorization") String authorization);
}
