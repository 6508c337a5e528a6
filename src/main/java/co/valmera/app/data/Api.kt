/*
 * Declares the server endpoints as Retrofit suspend functions. DataManager builds the
 * implementation and calls these functions inside its call and resource wrappers.
 * Organisation-scoped calls take orgId as a query parameter, and user-scoped calls take userId.
 * Request bodies are plain maps that Gson serialises.
 */
package co.valmera.app.data

import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.login_signup_otp.GenerateOtpResponse
import co.valmera.app.data.model.chatV2.CategoryResponseModel
import co.valmera.app.data.model.feedback.CustomerFeedbackResponseModel
import co.valmera.app.data.model.liveClasses.LiveStreamResponseModel
import co.valmera.app.data.model.sms.SmsDetailsModel
import com.google.gson.JsonObject
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The app's server API. */
interface Api {
    @GET("sms/details")
    suspend fun getSmsDetails(@Query("orgId") orgId: Int): SmsDetailsModel

    @POST("sms/recharge")
    suspend fun rechargeSms(@Query("orgId") orgId: Int, @Body body: Map<String, @JvmSuppressWildcards Any>): JsonObject

    @GET("live/details")
    suspend fun getLiveStreamDetails(@Query("orgId") orgId: Int): LiveStreamResponseModel

    @POST("live/recharge")
    suspend fun rechargeLiveStream(@Query("orgId") orgId: Int, @Body body: Map<String, @JvmSuppressWildcards Any>): JsonObject

    @GET("tags")
    suspend fun getTags(): ArrayList<NameId>

    // path: folder, videoFolder or subFolder; then /create or /update
    @POST("{path}")
    suspend fun saveFolder(@Path("path", encoded = true) path: String, @Query("orgId") orgId: Int, @Body body: Map<String, @JvmSuppressWildcards Any?>): JsonObject

    @POST("live/session/recording")
    suspend fun updateRecording(@Query("sessionId") sessionId: String, @Body body: Map<String, @JvmSuppressWildcards Any>): JsonObject

    /**
     * action fills otp/{action}, and the view model sends "generate" or "resend". The body's
     * values are Any? because eventType may be null.
     */
    @POST("otp/{action}")
    suspend fun otp(@Path("action") action: String, @Query("orgId") orgId: Int, @Body body: Map<String, @JvmSuppressWildcards Any?>): GenerateOtpResponse

    @GET("feedback/sheet")
    suspend fun getFeedbackSheet(@Query("userId") userId: Long): CustomerFeedbackResponseModel

    @POST("feedback/submit")
    suspend fun submitFeedback(@Query("userId") userId: Long, @Body body: Map<String, @JvmSuppressWildcards Any?>): CustomerFeedbackResponseModel

    /**
     * id is nullable; Retrofit leaves out a query parameter whose value is null.
     */
    @POST("feedback/join")
    suspend fun joinCommunity(@Query("userId") userId: Long, @Query("id") id: String?): JsonObject

    @GET("categories")
    suspend fun getCategories(@Query("userId") userId: Long): CategoryResponseModel

    @POST("categories")
    suspend fun saveCategories(@Query("userId") userId: Long, @Body body: Map<String, @JvmSuppressWildcards Any>): CategoryResponseModel
}
