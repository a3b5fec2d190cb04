/**
 * Wraps IdmHelper's native calls in methods that throw instead of returning codes. One private
 * IdmHelper is built when the object is first initialized, which runs the native load and sets
 * IdmHelper.loaded. Each send method checks that flag first, forwards to the helper, and throws
 * RuntimeException on a negative result. The IdmDownloadInfo overload spreads its fields into the
 * parameter-list overload, and the flag constants combine as noDialog 0x1 or dialogNoDownload 0x2
 * giving 0x3.
 */
object IdmUtil {
    private val helper = IdmHelper()

    const val defaultDownloadConf = 0x0000
    const val noDialog = 0x0001
    const val dialogNoDownload = 0x0002
    const val noDialogNoDownload = 0x0003

    fun sendLinkToIDM(info: IdmDownloadInfo): Unit = with(info) {
        sendLinkToIDM(
            href, referer, cookie, postData,
            username, password, localPath, localFileName,
            flag, userAgent
        )
    }

    fun sendLinkToIDM(
        href: String,
        referer: String? = null,
        cookie: String? = null,
        postData: String? = null,
        username: String? = null,
        password: String? = null,
        localPath: String? = null,
        localFileName: String? = null,
        flag: Int = IdmUtil.defaultDownloadConf,
        userAgent: String? = IdmHelper.CHROME_USER_AGENT
    ) {
        if (!IdmHelper.loaded) throw RuntimeException("IDM-jni未能成功加载，功能无法使用！")

        val result = helper.sendLinkToIDM(href, referer, cookie, postData, username, password, localPath, localFileName, flag, userAgent)
        if (result < 0) throw RuntimeException("调用IDM下载失败，错误代码 $result")
    }

    fun sendLinkArrayToIDM(urlArray: IdmHelper.IdmLinkArray) {
        if (!IdmHelper.loaded) throw RuntimeException("IDM-jni未能成功加载，功能无法使用！")

        val result = helper.sendLinkArrayToIDM(urlArray)
        if (result < 0) throw RuntimeException("调用IDM下载失败，错误代码 $result")
    }
}
