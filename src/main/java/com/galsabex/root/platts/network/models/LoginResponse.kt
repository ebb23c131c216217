/*
 * Token reply from a login call, with Gson mapping snake_case keys such as access_token to
 * camelCase properties.
 */
package com.galsabex.root.platts.network.models

import com.google.gson.annotations.SerializedName

data class LoginResponse(
		@SerializedName("access_token") val accessToken: String,
		@SerializedName("token_type") val tokenType: String,
		@SerializedName("expires_in") val expiresIn: Int,
		@SerializedName("refresh_token") val refreshToken: String
)
