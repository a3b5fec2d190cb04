/**
 * Example: sends one link and a batch of links to IDM, then an empty batch, which IdmHelper refuses.
 */
fun main() {
    IdmUtil.sendLinkToIDM(
        IdmDownloadInfo(
            href = "https://example.com/files/report.pdf",
            referer = "https://example.com/",
            localPath = "C:\\Downloads",
            localFileName = "报告.pdf",
            flag = IdmUtil.noDialog
        )
    )
    IdmUtil.sendLinkArrayToIDM(
        IdmHelper.IdmLinkArray(
            hrefs = listOf("https://example.com/a.zip", "https://example.com/b.zip"),
            descs = listOf("first", "second"),
            referer = "https://example.com/"
        )
    )
    // The empty batch throws IllegalArgumentException, so catching it lets main print the message
    // and finish.
    try {
        IdmUtil.sendLinkArrayToIDM(IdmHelper.IdmLinkArray(listOf()))
    } catch (e: IllegalArgumentException) {
        println(e.message)
    }
}
