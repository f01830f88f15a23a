package api

import com.oplus.questionnaire.data.bean.AntiFatigueRequestBody
import com.oplus.questionnaire.data.bean.AntiFatigueResponse
import com.oplus.questionnaire.data.bean.SpaceDataRequestBody
import com.oplus.questionnaire.data.bean.SpaceDataResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The operations-space server's API: anti-fatigue strategies and space contents, each a signed POST.
 */
interface ApiService {
    @POST("{apiPath}/antiFatigueStrategy")
    fun getAntiFatigueStrategy(
        @Path(value = "apiPath", encoded = true) apiPath: String,
        @Query("appId") appId: String,
        @HeaderMap header: Map<String, String>,
        @Body body: AntiFatigueRequestBody
    ): Call<AntiFatigueResponse>

    @POST("{apiPath}/spaceData")
    fun getSpaceData(
        @Path(value = "apiPath", encoded = true) apiPath: String,
        @Query("appId") appId: String,
        @HeaderMap header: Map<String, String>,
        @Body body: SpaceDataRequestBody
    ): Call<SpaceDataResponse>
}
