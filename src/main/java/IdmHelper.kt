/**
 * IDM-sdk辅助类
 */
class IdmHelper {
    companion object {
        const val CHROME_USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/113.0.0.0 Safari/537.36"
        /**
         * Shared by all instances; it stays false until an IdmHelper is constructed, then holds
         * the result of the most recent load.
         */
        var loaded: Boolean = false
    }

    init {
        loaded = NativeLibLoader.load()
    }

    /**
     * Native call; IdmUtil treats a negative return as failure and ignores any other value.
     */
    external fun sendLinkToIDM(
        href: String,
        referer: String? = null,
        cookie: String? = null,
        postData: String? = null,
        username: String? = null,
        password: String? = null,
        localPath: String? = null,
        localFileName: String? = null,
        flag: Int = IdmUtil.defaultDownloadConf,
        userAgent: String? = CHROME_USER_AGENT
    ): Int

    private external fun sendLinkArrayToIDM(
        hrefArray: Array<String>,
        cookieArray: Array<String?>,
        descArray: Array<String?>,
        referer: String?,
        userAgent: String?
    ): Int

    /**
     * Rejects an empty href list with IllegalArgumentException, then pads cookies and descs to the
     * href count so the three arrays given to the native overload have equal length.
     */
    fun sendLinkArrayToIDM(urlArray: IdmLinkArray): Int {
        require(urlArray.hrefs.isNotEmpty()) { "url个数不能小于1" }
        val hrefSize = urlArray.hrefs.size
        return sendLinkArrayToIDM(
            urlArray.hrefs.toTypedArray(),
            urlArray.cookies.toArrayWithNull(hrefSize),
            urlArray.descs.toArrayWithNull(hrefSize),
            urlArray.referer,
            urlArray.useragent
        )
    }

    data class IdmLinkArray(
        val hrefs: List<String>,
        val cookies: List<String> = listOf(),
        val descs: List<String> = listOf(),
        val referer: String? = null,
        val useragent: String? = CHROME_USER_AGENT
    )

    /**
     * Builds an array of exactly limit entries with null in missing slots: 3 hrefs and cookies [a]
     * give [a, null, null], and entries beyond limit are dropped.
     */
    private fun List<String>.toArrayWithNull(limit: Int) = Array<String?>(limit) {
        if (it < this@toArrayWithNull.size) this@toArrayWithNull[it] else null
    }
}
