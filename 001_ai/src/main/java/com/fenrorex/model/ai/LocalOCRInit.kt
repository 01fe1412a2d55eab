/*
 * Prepares on-device OCR. It unpacks the model archive from modelPath into the app's files/local
 * directory. It then registers one ModelConfig for each language whose words and model files were
 * extracted, all sharing the detect model kept in modelPath. init initializes LanguageDetector
 * before any of this. Engine calls init on a background thread. A missing file or failed
 * extraction logs a warning and leaves local OCR uninitialized.
 */
package com.fenrorex.model.ai

import android.content.Context

import net.lingala.zip4j.core.ZipFile
import com.fenrorex.device.KeyImpl
import com.fenrorex.language.detector.LanguageDetector
import com.fenrorex.logger.Logger
import com.fenrorex.paddle.ocr.ModelConfig
import com.fenrorex.paddle.ocr.PaddleHelper
import com.fenrorex.universal.prefs.Preferences
import com.fenrorex.universal.utils.MD5

import java.io.File

class LocalOCRInit(private val modelPath: String) {

    /**
     * Directories do not count; the path must be an existing regular file.
     */
    private fun isExist(path: String): Boolean {
        val file = File(path)
        return file.exists() && file.isFile
    }

    fun init(context: Context) {
        LanguageDetector.init(context)
        initLocalOCR(context)
    }

    /**
     * Read from KeyImpl on each access. It serves both as the archive password and as the key in
     * each ModelConfig.
     */
    private val key: String
        get() {
            return KeyImpl.getPaddleKey()
        }

    private fun initLocalOCR(context: Context) {
        if (!decompression(context)) {
            Logger.w("decompression failure")
            return
        }

        val paddleConfigs = mutableListOf<ModelConfig>()
        val det = "$modelPath/detect.dat"
        if (!isExist(det)) {
            Logger.w("The local OCR det model does not exist")
            return
        }

        var file = "${getCachePath(context)}/model/zh/words.dat"
        var model = "${getCachePath(context)}/model/zh/model.dat"
        if (isExist(file) && isExist(model)) {
            // Language id 0 is added only when both its words and model files exist; id 1 below
            // likewise.
            paddleConfigs.add(ModelConfig(0, key, file, det, model))
        }

        file = "${getCachePath(context)}/model/jp/words.dat"
        model = "${getCachePath(context)}/model/jp/model.dat"
        if (isExist(file) && isExist(model)) {
            paddleConfigs.add(ModelConfig(1, key, file, det, model))
        }

        if (paddleConfigs.size > 0) {
            PaddleHelper.initLocalOCR(context, paddleConfigs)
        } else {
            Logger.w("The local OCR model does not exist")
        }
    }

    /**
     * Returns true when the extracted files are current. The archive's MD5 is compared with the
     * one stored under local_ocr_model; on a match, with the target directory present, extraction
     * is skipped. The hash is stored only after extractAll succeeds. An invalid archive or a
     * thrown exception therefore returns false, and the next run tries again.
     */
    private fun decompression(context: Context): Boolean {
        var res = false
        val srcpath = "$modelPath/fenrorex_ocr_model.dat"
        val dstpath = getCachePath(context)

        val sMd5 = MD5.md5(File(srcpath))

        val dMd5 = Preferences.getValue(context, "local_ocr_model", "")

        // The model archive is unchanged and already extracted
        if (!sMd5.isNullOrEmpty() && sMd5 == dMd5 && File(dstpath).exists()) {
            res = true
            return res
        }

        try {
            val zipFile = ZipFile(srcpath)
            zipFile.setFileNameCharset("UTF-8")

            if (!zipFile.isValidZipFile()) {
                Logger.i("invalid model file")
            } else {
                val dstDir = File(dstpath)
                if (!dstDir.exists()) {
                    dstDir.mkdirs()
                }
                if (zipFile.isEncrypted()) {
                    zipFile.setPassword(key)
                }
                zipFile.extractAll(dstpath)
                Logger.i("update local model")
                Preferences.setValue(context, "local_ocr_model", sMd5)
                res = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return res
    }

    private fun getCachePath(context: Context): String {
        return "${context.filesDir.absolutePath}/local/"
    }
}
