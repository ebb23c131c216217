/*
 * ArticleRepositoryImpl forwards getWatchlists straight to ReportsApi and returns its ApiResult
 * unchanged; ReportStorageImpl holds the same API type but declares no members.
 */
package app.repository

import app.news.ReportsApi
import auth.ApiResult
import com.galsabex.root.platts.network.models.PrefsWatchlistsResponse

/** The signed-in user's watchlists; an ApiError with code 404 means a watchlist was removed. */
interface ArticleRepository {
    suspend fun getWatchlists(): ApiResult<PrefsWatchlistsResponse>
}

class ArticleRepositoryImpl(private val api: ReportsApi) : ArticleRepository {
    override suspend fun getWatchlists() = api.getWatchlists()
}

/** The saved reports that the app keeps. */
interface ReportStorage

class ReportStorageImpl(private val api: ReportsApi) : ReportStorage
