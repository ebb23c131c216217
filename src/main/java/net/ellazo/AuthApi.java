package net.ellazo;

import com.galsabex.root.platts.network.models.LoginResponse;

import wb.e_2;
import wb.i_2;
import wb.k_2;
import wb.o_2;
import wb.y_2;

public interface AuthApi {
    /**
     * Sends the login fields form-encoded. The Authorization header is passed in per call, not
     * added by an interceptor.
     */
    @e_2
    @k_2("Content-Type: application/x-www-form-urlencoded")
    @o_2
    ub.b_2<LoginResponse> login(@y_2 String url, @wb.c_2("grant_type") String grantType, @wb.c_2("username") String username, @wb.c_2("password") String password, @wb.c_2("scope") String scope, @i_2("Authorization") String authorization);
}
