/*
 * Prepares the stitch service: init writes the .stitch.key file into the app files directory from
 * the embedded Base64 constant, then creates the shared StitchModel through StitchModel.creator.
 * The key file is written only when it is missing or shorter than 10 bytes, so an existing full
 * file is kept across launches.
 */
package com.fenrorex.model.ai.stitcher

import android.content.Context
import cn.hutool.core.codec.Base64
import com.fenrorex.logger.Logger
import com.fenrorex.universal.utils.FileUtils
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

/**
 *
 * 拼接服务初始化,生成拼接配置文件
 *
 * Stitch Helper
 */
object StitchHelper {

    private const val CONTENT = "BsIrfbfU4Bk9gyxTOudlxRkBW6RswaEhFjGw0ypxEzxcx1wqqzn2iTkhwBydtJGSg2EGDOkEM0/y5wYFBAa91AvFIYuiZ7TIt+/cPrEV/FiVEsk5klPK3feBeA05VE0jzq2F7I1Tmmlso2KjgG5wH+RxUAJ1kfxhph9J6o8wlv7CkWwQuh7ap2/V7Cj3fDlLvA7+jGGNn2GHC3HnRW2+gV3gTOINNSnyy61rF+7bBISa1boxmIi+3nJAP9X21p6PIWDRgTaRMzH9no71APgsdZgOrTx2eoBj1h7DgfQUursPmn8AFdJTyEv/3GV9SXfI4WlqtuA9lOqFn3vB9/iN1Xo7g6Dfyz4bCg+v9lq54ZhV2Te7sY+FuKJ3v0YLHDDxT7TmMJEPLIthmSrtMT47BrVeaX7lLa8U6vZ+l48Jyi7W3ImAyzmonRzn6iA/BLu1p+I1T2c9zpWt00nQLv1VfZSyBg6ZgnI2JTCl4mU/A8j4j2/aZGDoICLwoejOSAUwtyIzUBltGyJ8/s9O7fTkFw=="

    /**
     * Errors are printed and swallowed, so init still goes on to create the model when writing
     * fails; the outer finally closes the stream whether or not writing began.
     */
    private fun createKey(context: Context) {
        var outputStream: FileOutputStream? = null
        val dirPath = context.filesDir.absolutePath
        val keyPath = "$dirPath/.stitch.key"
        try {
            try {
                val keyDirFile = File(dirPath)
                // a plain file in place of the directory is removed and the directory rebuilt
                if (keyDirFile.isFile) keyDirFile.delete()
                if (!keyDirFile.exists()) keyDirFile.mkdirs()
                val keyFile = File(keyPath)
                // a missing or too short key file is rewritten
                if (!keyFile.exists() || keyFile.length() < 10) {
                    val keyContent: ByteArray = Base64.decode(CONTENT)
                    // FileOutputStream truncates a short existing file before the decoded bytes
                    // are written.
                    outputStream = FileOutputStream(keyFile)
                    outputStream.write(keyContent, 0, keyContent.size)
                    outputStream.flush()
                    Logger.i("xxooxxoo")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } finally {
            try { outputStream?.close()
            } catch (e: Exception) { e.printStackTrace() }
        }
    }

    /**
     * The key file is written before StitchModel.creator runs, and the Property that creator
     * returns is discarded here.
     */
    fun init(context: Context) {
        createKey(context)
        StitchModel.creator(context)
    }

    /**
     * Replaces the file at keyPath with bytes from the test.dat asset and then creates the model;
     * only one read of at most 1024 bytes is taken, and nothing is written or created when that
     * read returns no bytes.
     */
    @Suppress
    private fun initBy(context: Context, keyPath: String) {
        var inStream: InputStream? = null
        try {
            val file = File(keyPath)
            if (file.exists())
                file.delete() //delete local file

            inStream = context.assets.open("test.dat")
            val buf = ByteArray(1024)
            val len = inStream.read(buf)
            if (len > 0) {
                val content = buf.copyOfRange(0, len)
                FileUtils.bytesToFile(keyPath, content)
                StitchModel.creator(context)
            }
        } catch (e: Exception) {
            e.printStackTrace();
        } finally {
            try {
                inStream?.close()
            } catch (e: Exception) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Any exception while checking, such as a security check, is turned into false.
     */
    private fun existsKey(path: String): Boolean {
        return try {
            val file = File(path)
            file.exists()
        } catch (e: Exception) {
            // something happen, give up it
            false
        }
    }
}
