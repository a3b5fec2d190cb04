/*
 * Checks what IdmUtil records in the file named by the IDM_DOWNLOAD_LIST environment variable.
 * Each test clears that file, sends links and then compares its lines. Every sent link appears as
 * one tab-separated line, and a failed send must leave the file empty.
 */
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.io.File

class IdmUtilTest {
    /**
     * If the variable is unset, getenv returns null and the File constructor throws, so no test
     * runs without it.
     */
    private val downloadList = File(System.getenv("IDM_DOWNLOAD_LIST"))
    private val chrome = IdmHelper.CHROME_USER_AGENT

    @Before
    fun emptyDownloadList() = downloadList.writeText("")

    @Test
    fun sendsOneLink() {
        IdmUtil.sendLinkToIDM(
            IdmDownloadInfo("http://a/f", "http://a/", "k=v", "p=1", "user", "pass", "/d", "文件😀.zip", IdmUtil.noDialog, "agent")
        )
        // Omitted fields come out empty, the flag comes out as 0 and the agent as
        // CHROME_USER_AGENT.
        IdmUtil.sendLinkToIDM(href = "http://a/g")
        assertEquals(
            listOf(
                "http://a/f\thttp://a/\tk=v\tp=1\tuser\tpass\t/d\t文件😀.zip\t1\tagent",
                "http://a/g\t\t\t\t\t\t\t\t0\t$chrome"
            ),
            downloadList.readLines()
        )
    }

    @Test
    fun sendsLinkArray() {
        IdmUtil.sendLinkArrayToIDM(
            IdmHelper.IdmLinkArray(listOf("http://a/1", "http://a/2", "http://a/3"), listOf("c1", "c2"), listOf("d1"), "http://a/")
        )
        // Shorter lists are padded with empty fields by index, and only the first line carries the
        // user agent.
        assertEquals(
            listOf("http://a/1\thttp://a/\tc1\td1\t$chrome", "http://a/2\thttp://a/\tc2\t\t", "http://a/3\thttp://a/\t\t\t"),
            downloadList.readLines()
        )
    }

    @Test
    fun failuresThrowAndSendNothing() {
        assertThrows(IllegalArgumentException::class.java) { IdmUtil.sendLinkArrayToIDM(IdmHelper.IdmLinkArray(listOf())) }
        val refused = assertThrows(RuntimeException::class.java) { IdmUtil.sendLinkToIDM("") }
        assertTrue(refused.message!!.contains("-2147024809"))
        // With loaded forced off, sending fails. The finally block restores it so later tests can
        // still send.
        IdmHelper.loaded = false
        try {
            assertThrows(RuntimeException::class.java) { IdmUtil.sendLinkToIDM("http://a/f") }
        } finally {
            IdmHelper.loaded = true
        }
        assertEquals(listOf<String>(), downloadList.readLines())
    }
}
