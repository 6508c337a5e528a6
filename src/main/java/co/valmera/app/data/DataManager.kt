/*
 * Holds the app's shared data access: JSON-encoded models in the "valmera" SharedPreferences, read
 * back with Gson, and a Retrofit Api built on first use. Server calls go through call, which turns
 * an HTTP error into an Exception carrying the server's message. resource wraps that outcome as a
 * Resource for LiveData.
 */
package co.valmera.app.data

import android.content.Context
import co.valmera.app.R
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.organization.OrgSettings
import co.valmera.app.data.model.organization.OrganizationDetails
import com.google.gson.Gson
import com.google.gson.JsonParser
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import shared.app.core.ui.base.Resource

/**
 * The app's data: what the login saved (user, organisation) in SharedPreferences, and the server.
 * The server's address is the setting PREF_BASE_URL, else R.string.base_url.
 */
class DataManager(private val context: Context) {

    val prefs = context.getSharedPreferences("valmera", Context.MODE_PRIVATE)!!
    private val gson = Gson()

    /**
     * The base URL is read once, on the first api access. Changing PREF_BASE_URL afterwards has no
     * effect for as long as this DataManager lives.
     */
    val api: Api by lazy {
        Retrofit.Builder().baseUrl(prefs.getString(PREF_BASE_URL, null) ?: context.getString(R.string.base_url))
            .addConverterFactory(GsonConverterFactory.create(gson)).build().create(Api::class.java)
    }

    /**
     * A missing key gives null; a stored string is parsed as JSON into the given type.
     */
    private fun <T> read(key: String, type: Class<T>): T? = prefs.getString(key, null)?.let { gson.fromJson(it, type) }

    /**
     * Falls back to an empty user (id 0, no name) when none is saved.
     */
    fun getLoggedInUser() = read(PREF_USER, UserBaseModel::class.java) ?: UserBaseModel()

    fun getOrganizationDetails() = read(PREF_ORGANIZATION, OrganizationDetails::class.java)

    fun getOrgSettings() = read(PREF_ORG_SETTINGS, OrgSettings::class.java)

    fun setUserMobile(mobile: String) = prefs.edit().putString(PREF_MOBILE, mobile).apply()

    fun setUserEmail(email: String) = prefs.edit().putString(PREF_EMAIL, email).apply()

    /**
     * Defaults to ₹ when no symbol was saved.
     */
    fun getCurrencySymbol() = prefs.getString(PREF_CURRENCY, "₹")!!

    fun setLastSelectedQuality(quality: String) = prefs.edit().putString(PREF_QUALITY, quality).apply()

    /** Runs a server call; a refused request throws with the server's own message. */
    suspend fun <T> call(request: suspend Api.() -> T): T = try {
        api.request()
    } catch (e: HttpException) {
        val body = e.response()?.errorBody()?.string()
        // Example: a 400 response with body {"message":"Invalid OTP"} throws Exception("Invalid
        // OTP"). A body that is missing, is not JSON or lacks a string message falls back to the
        // HTTP status message.
        throw Exception(runCatching { JsonParser.parseString(body).asJsonObject["message"].asString }.getOrNull() ?: e.message())
    }

    /** A server call's answer, or its refusal, as a Resource. */
    suspend fun <T> resource(request: suspend Api.() -> T): Resource<T> = try {
        Resource.success(call(request))
    } catch (e: Exception) {
        // Catches every Exception, both the rethrown HTTP errors and network failures, and returns
        // it as an error Resource instead of throwing.
        Resource.error(e)
    }

    companion object {
        const val PREF_BASE_URL = "base_url"
        const val PREF_USER = "user"
        const val PREF_ORGANIZATION = "organization"
        const val PREF_CURRENCY = "currency_symbol"
        const val PREF_QUALITY = "last_selected_quality"
        const val PREF_ORG_SETTINGS = "org_settings"
        const val PREF_MOBILE = "user_mobile"
        const val PREF_EMAIL = "user_email"
    }
}
