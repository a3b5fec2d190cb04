/**
 * Mirrors the parameters and defaults of IdmUtil.sendLinkToIDM, so an unset field behaves like an
 * omitted argument. A new field must also be passed on in IdmUtil.sendLinkToIDM(info). Flag 3 is
 * flags 1 and 2 combined.
 */
data class IdmDownloadInfo(
    /** url will be added to the download list */
    val href: String,
    /** The referring web page */
    val referer: String? = null,
    /**
     * Optional: semicolon separated cookie list,
     * e.g:var1=value1;var2=value2;...varn=valuen
     */
    val cookie: String? = null,
    /**
     * Optional: the data for http post, must be in this style:
     * var1=value1&var2=value2&var3=value3...&varn=valuen
     */
    val postData: String? = null,
    /**
     * Optional: user name if http authorization is required
     */
    val username: String? = null,
    /**
     * Optional: password if http authorization is required
     */
    val password: String? = null,
    /**
     * Optional: Fully-qualified folder path where the file will be saved.
     */
    val localPath: String? = null,
    /**
     * Optional: local file name without path (only name)
     */
    val localFileName: String? = null,
    /**
     * Optional: download behavior flag, see IdmUtil Constants.
     * 0= default behaviour
     * 1= don't show dialog box
     * 2= don't start download process
     * 3= don't show dialog box and don't start download process
     */
    val flag: Int = IdmUtil.defaultDownloadConf,
    /**
     * Optional: the useragent to use for the download
     */
    val userAgent: String? = IdmHelper.CHROME_USER_AGENT
)
