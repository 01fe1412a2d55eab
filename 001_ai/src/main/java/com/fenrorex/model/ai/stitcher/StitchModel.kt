/*
 * Wraps the engine Stitch object in a process-wide singleton whose settings live in one mutable
 * Property. Callers get that Property from creator, set it with chained calls and call build,
 * which checks size and save directory before returning the model. putImg fetches a token first
 * and, on status 0, hands the image with the current settings to the record thread executor; stop
 * goes to that same executor, while start and destroy call the engine directly. Engine events are
 * forwarded to whatever ICallback the Property holds when they arrive.
 */
package com.fenrorex.model.ai.stitcher

import android.content.Context
import android.graphics.Rect
import com.fenrorex.logger.Logger
import com.fenrorex.model.ai.Engine
import com.fenrorex.model.ai.IModel
import com.fenrorex.model.ai.IProperty
import com.fenrorex.model.ai.auth.Authentication
import com.fenrorex.universal.entity.stitch.StitchRequest
import com.fenrorex.universal.entity.stitch.StitchResponse
import com.fenrorex.universal.stitch.IStitchCallback
import com.fenrorex.universal.stitch.Stitch
import com.fenrorex.universal.thread.ExecutorManager
import java.io.File
import java.lang.ref.WeakReference
import java.security.InvalidParameterException

/**
 * 拼接模块主体, 具体拼接逻辑在Stitch类. Stitch Model
 */
class StitchModel private constructor(context: Context)
    : IModel<StitchModel.Property> {

    /**
     * Each setter changes the single shared Property in place and returns it, so every holder of
     * the model sees the same values.
     */
    inner class Property : IProperty {
        fun session(session: Int): StitchModel.Property {
            this.session = session
            return this
        }

        fun size(width: Int, height: Int): StitchModel.Property {
            this.width = width
            this.height = height
            return this
        }

        fun saveDirPath(path: String): StitchModel.Property {
            this.saveDirPath = path
            return this
        }

        fun saveImage(save: Boolean): StitchModel.Property {
            this.saveImage = save
            return this
        }

        fun outText(outText: Boolean) : StitchModel.Property {
            this.outText = outText
            return this
        }

        fun callback(callback: ICallback): StitchModel.Property {
            this.callback = callback
            return this
        }

        fun leftHand(leftHand: Boolean): StitchModel.Property {
            this.leftHand = leftHand
            return this
        }

        fun clipBounds(rect: Rect?) : StitchModel.Property {
            this.clipBounds = rect
            return this
        }
        fun rotationAngle(rotationAngle: Int): StitchModel.Property {
            this.rotationAngle = rotationAngle
            return this
        }

        var session = 0         // 任务标识
            private set
        var width = 0           // 图像宽度
            private set
        var height = 0          // 图像高度
            private set
        var saveDirPath: String? = null    // 图像保存路径
            private set
        var saveImage = true    // 图像是否要保存
            private set
        var outText = false     // 是否需要输出字符
            private set
        var leftHand = false    // 是否左手
            private set
        var clipBounds: Rect? = null    // 图像裁剪区域
            private set
        var callback: ICallback? = null
            private set
        var rotationAngle: Int = 0
            private set

        override fun toString(): String {
            return "Property(session=$session, width=$width, height=$height, saveDirPath=$saveDirPath, saveImage=$saveImage, outText=$outText, leftHand=$leftHand, clipBounds=$clipBounds)"
        }

        fun build(): StitchModel {
            return this@StitchModel.build()
        }
    }

    private val mStitch: Stitch
    private var mProperty = Property()

    // Forwards engine callbacks to the property callback
    private val mIStitchCallback = object : IStitchCallback {
        override fun onStitchText(sesssion: Int, text: String?, isLast: Boolean) {
            mProperty.callback?.onStitchText(text, isLast)
        }

        override fun onError(state: Int, session: Int) {
            mProperty.callback?.onError(state, session)
        }

        override fun onResult(reply: StitchResponse) {
            mProperty.callback?.onResult(StitchReply(session = reply.session, path = reply.path))
        }
    }

    init {
        // Stored in the companion, so the context is shared across instances and, being weak, may
        // be cleared, which creator checks.
        mWeakRef = WeakReference(context)
        mStitch = Engine.getStitch(context)
        mStitch.setCallback(mIStitchCallback)
    }


    /**
     * Requires width and height above zero, and when saveImage is true a non-empty saveDirPath
     * naming an existing directory. Example: size(1080, 1920) with saveImage true and saveDirPath
     * "" throws; the same with saveImage(false) returns the model.
     */
    private fun build(): StitchModel {
        if (mProperty.width > 0 && mProperty.height > 0) {
            if (mProperty.saveImage && mProperty.saveDirPath.isNullOrEmpty())
                throw InvalidParameterException("Invalid Stitch Property: $mProperty")
            if (mProperty.saveImage && !mProperty.saveDirPath.isNullOrEmpty()) {
                val f = File(mProperty.saveDirPath!!)
                if (!f.exists() || !f.isDirectory)
                    throw InvalidParameterException("Invalid Stitch save dir exists: ${f.exists()}, isDir:${f.isDirectory}")
            }

            return this
        }

        throw InvalidParameterException("Invalid Stitch Property: $mProperty")
    }

    fun putImg(byteArray: ByteArray): Boolean {
        var reply = false
        // Returns true when the context is still held and a token request is sent; it does not
        // mean the image was accepted, as failures arrive later through onError.
        mWeakRef?.get()?.let { context ->
            reply = true
            Authentication.build(context).getToken(object : Authentication.ICallback{
                override fun onResult(status: Int) {
                    if(0 == status) {
                        ExecutorManager.build().recordThread.execute {
                            // Property fields are read when the task runs, not when putImg was
                            // called, so changes made in between apply to this image; a null save
                            // path is passed as an empty string.
                            mStitch.putImg(StitchRequest(mProperty.session, byteArray, mProperty.width, mProperty.height,
                                    mProperty.saveDirPath ?: "", mProperty.saveImage, mProperty.outText, mProperty.leftHand,
                                    mProperty.clipBounds, mProperty.rotationAngle))
                        }
                    }else{
                        // A non-zero token status is reported with the current session, and the
                        // image is not submitted.
                        mProperty.callback?.onError(status, mProperty.session)
                    }
                }
            })
        }
        return reply
    }

    override fun start(): Boolean {
        Logger.i("stitch start")
        mStitch.start()
        return true
    }

    override fun stop(): Boolean {
        Logger.i("stitch stop, ${ExecutorManager.build().recordThread.queue.size}")
        // Posted to the executor used by putImg, so the stop is placed after image tasks already
        // queued there rather than cutting them off.
        ExecutorManager.build().recordThread.execute {
            Logger.i("on stitch stop")
            mStitch.stop()
        }
        return true
    }

    override fun cancel(): Boolean {
        // Always reports false; no engine call is made.
        return false
    }

    override fun destroy() {
        Logger.i("stitch destroy")
        mStitch.destroy()

        // Only the singleton is cleared; the weak context stays, so the next creator builds a
        // fresh model and runs engine init again.
        mStitchModel = null
    }

    companion object {

        // Shared singleton model
        private var mStitchModel: StitchModel? = null

        private var mWeakRef: WeakReference<Context>? = null

        // Property Share
        fun creator(context: Context): Property {
            // A context that was never set or has been collected drops the old model so a new one
            // is built from the given context.
            if (mWeakRef?.get() == null){
                release()
            }
            // Checked again inside the lock so a thread that waited on it does not build a second
            // model.
            mStitchModel ?: synchronized(StitchModel::class.java) {
                if (mStitchModel == null) {
                    mStitchModel = StitchModel(context)
                    mStitchModel!!.mStitch.init(context)
                }
            }
            // Every creator call resets session, size and saveDirPath, so build fails until size
            // is set again; callback, saveImage, outText, leftHand, clipBounds and rotationAngle
            // keep their earlier values.
            mStitchModel?.mProperty?.apply {
                session(0)
                size(0, 0)
                saveDirPath("")
            }
            return mStitchModel!!.mProperty
        }

        fun release(){
            // Only forgets the reference; the engine is not destroyed here.
            mStitchModel = null
        }
    }
}
