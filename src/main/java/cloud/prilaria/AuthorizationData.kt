package cloud.prilaria

/**
 * 授权状态数据
 *
 * @property auth 授权状态 true:已授权 false:未授权
 * @property authUrl 获取文档认证请求地址
 * @property exception 失败原因
 */
data class AuthorizationData(
    val auth: Boolean = false,
    val authUrl: String,
    val exception: Throwable? = null
)
