/*
 * Loads the bundled native libraries once per JVM, choosing which architecture suffix to try first
 * from os.arch and falling back to the other suffix. For each name it first asks the library path,
 * then extracts the DLL from the classpath folder lib/ into the temp directory. An existing temp
 * copy is reused only when its MD5 matches the bundled resource. The lazy loaded property makes
 * load() run this sequence on its first call and return the cached result afterwards.
 */
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.nio.file.NoSuchFileException
import java.security.MessageDigest

/**
 * dll加载器
 */
object NativeLibLoader {
    /**
     * Each name gets a suffix and ".dll" appended, e.g. IdmHelper_x86_64.dll.
     */
    private val loadList = listOf("IdmHelper")
    private val x86 = "_x86"
    private val x64 = "_x86_64"
    /**
     * Prefixed directly to the file name with no separator added.
     */
    private val tempPath = System.getProperty("java.io.tmpdir")
    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still load only once.
     */
    private val loaded by lazy { loadLibrary() }

    /**
     * 加载dll（只执行一次）
     * @return 是否全部加载成功
     */
    fun load(): Boolean = loaded

    /**
     * 加载dll
     * @return 是否成功加载
     */
    private fun loadLibrary(): Boolean {
        /**
         * 是否全部加载成功
         */
        var isSuccess = true
        // E.g. "amd64" contains "64" and tries _x86_64 first, while "x86" tries _x86 first.
        val platform = System.getProperty("os.arch")
        // 是否为x64架构
        if (platform.contains("64")) {
            for (dll in loadList) {
                try {
                    loadByPlatform(dll, x64)
                    continue
                } catch (e: UnsatisfiedLinkError) {
                    // A link error falls through to the second try with the other suffix.
                    println(e.stackTraceToString())

                } catch (e: NoSuchFileException) {
                    // A missing resource marks failure and skips the fallback suffix.
                    println(e.message)
                    isSuccess = false
                    continue
                }
                try {
                    loadByPlatform(dll, x86)
                } catch (e: UnsatisfiedLinkError) {
                    println(e.stackTraceToString())
                    println("无法加载该dll：$dll,注意！无法加载的dll可能会造成致命异常导致程序退出")
                    isSuccess = false
                }
            }
        } else {
            for (dll in loadList) {
                try {
                    loadByPlatform(dll, x86)
                    continue
                } catch (e: UnsatisfiedLinkError) {
                    println(e.stackTraceToString())

                } catch (e: NoSuchFileException) {
                    println(e.message)
                    isSuccess = false
                    continue
                }
                try {
                    loadByPlatform(dll, x64)
                } catch (e: UnsatisfiedLinkError) {
                    println(e.stackTraceToString())
                    println("无法加载该dll：$dll,注意！无法加载的dll可能会造成致命异常导致程序退出")
                    isSuccess = false
                }
            }
        }
        // True only if every listed library loaded with one of its two suffixes.
        return isSuccess
    }

    @Throws(NoSuchFileException::class, UnsatisfiedLinkError::class)
    private fun loadByPlatform(dll: String, platform: String) {
        try {
            // 尝试从Lib加载
            System.loadLibrary(dll + platform)
        } catch (e: UnsatisfiedLinkError) {
            // 未找到则释放到系统临时目录，失败时抛出异常到上级方法加载另一款dll
            val dllFile = File(tempPath + dll + platform + ".dll")
            try {
                // 链接异常或者文件未找到进入下级catch
                if (dllFile.exists()) {
                    // 获取对应文件流
                    val inputStream = NativeLibLoader::class.java.classLoader.getResourceAsStream("lib/$dll$platform.dll")
                    // The resource and temp file streams are each hashed and closed; differing
                    // hashes mean the bundled DLL changed.
                    if (inputStream != null && md5Digest(inputStream) != md5Digest(FileInputStream(dllFile))) {
                        // dll文件已经更新抛出异常创建新版本
                        println("检测到 $dll$platform.dll 文件有修改，重新生成")
                        // Thrown only to reach the catch below, which re-extracts the file.
                        throw UnsatisfiedLinkError()
                    }
                    System.load(dllFile.javaAbsolutePath())
                } else {
                    // 文件未找到抛出异常释放
                    throw UnsatisfiedLinkError()
                }
            } catch (e: UnsatisfiedLinkError) {
                // Deleting and recreating replaces a stale or mismatched copy.
                dllFile.delete()
                dllFile.createNewFile()
                val inputStream = NativeLibLoader::class.java.classLoader.getResourceAsStream("lib/$dll$platform.dll")
                FileOutputStream(dllFile).use {
                    if (inputStream != null) {
                        inputStream.use { stream -> stream.copyTo(it, 128 * 1024) }
                    } else {
                        // Thrown inside use, so the output stream is still closed before it
                        // propagates.
                        throw NoSuchFileException("未在lib中找到名为$dll$platform.dll的文件")
                    }
                }
                try {
                    System.load(dllFile.javaAbsolutePath())
                } catch (e: UnsatisfiedLinkError) {
                    // Removing a copy that fails to link means the next attempt extracts it again.
                    dllFile.delete()
                    throw e
                }
            }
        }
    }

    private fun md5Digest(inputStream: InputStream): String {
        val digest = MessageDigest.getInstance("MD5")
        var len = 0
        val buffer = ByteArray(128 * 1024)
        // read returns -1 at end of stream; len holds the byte count of each chunk.
        while (inputStream.read(buffer).also { read -> len = read } != -1) {
            digest.update(buffer, 0, len)
        }
        inputStream.close()
        val out = StringBuffer()
        for (b in digest.digest()) {
            // Format treats a negative byte as unsigned, giving two hex digits per byte and 32
            // characters in all.
            out.append(String.format("%02x", b))
        }
        return out.toString()
    }

    private fun File.javaAbsolutePath(): String {
        // Turns Windows backslashes into forward slashes before the path is passed to System.load.
        return this.absolutePath.replace('\\', '/')
    }
}
