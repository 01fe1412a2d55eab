/*
 * Older facade that collects settings in a mutable Props and hands them to AIModelNew, which
 * starts Engine. The initModel overloads fill in defaults and fall through to the five-argument
 * form, which writes four fields into the existing props and then starts the engine. The Props
 * overload instead replaces props with a copy. The setters and initConfig only change props and
 * return the object for chaining, so they must run before initModel to affect the engine.
 */
package com.fenrorex.model.ai

import android.content.Context

import com.fenrorex.logger.Logger
import com.fenrorex.model.ai.recognizer.RecognizerModel
import com.fenrorex.model.ai.synthesis.SynthesisModel
import com.fenrorex.model.ai.translate.TranslateModel

@Deprecated(message = "This class is obsolete and no longer supported",
        replaceWith = ReplaceWith("AIModelNew"),
        level = DeprecationLevel.WARNING)
object AIModel {

    /**
     * Shared by every method, and internal, so code elsewhere in the module can reach it. Fields
     * the five-argument initModel does not write, such as asreport, keep their earlier values.
     */
    internal var props = Props()

    val isEnabledFreeGoogle: Boolean
        get() = props.enableFreeGoogle

    /**
     * Defaults: free Google on, device type 0, Google on, hcicloud off.
     */
    fun initModel(context: Context) {
        initModel(context, true)
    }

    fun initModel(context: Context, enableFreeGoogle: Boolean) {
        initModel(context, enableFreeGoogle, 0)
    }

    fun initModel(context: Context, enableFreeGoogle: Boolean, deviceType: Int) {
        initModel(context, enableFreeGoogle, deviceType, true, false)
    }

    fun initModel(context: Context,
                  enableFreeGoogle: Boolean,
                  deviceType: Int,
                  enableGoogle: Boolean,
                  enableHcicloud: Boolean) {
        props.deviceType = deviceType
        props.enableFreeGoogle = enableFreeGoogle
        props.enableGoogle = enableGoogle
        props.enableHcicloud = enableHcicloud
        Logger.i("init model, hcicloud enabled : ${props.enableHcicloud}")
        initEngine(context)
    }

    fun initModel(context: Context, props: Props) {
        this.props = props.copy()
        initEngine(context)
    }

    private fun initEngine(context: Context) {
        AIModelNew.initModel(context, props)
    }

    fun initIflytek(context: Context) = this

    fun initIflytekSynch(context: Context) {

    }

    fun initConfig(enableFreeGoogle: Boolean, deviceType: Int): AIModel {
        props.deviceType = deviceType
        props.enableFreeGoogle = enableFreeGoogle
        return this
    }

    fun initRecognizeModel(context: Context): AIModel {
        // Times only the synchronous creator call and logs the elapsed milliseconds. Unlike
        // Engine.init, it calls creator without checking the enable flags in props.
        val time = System.currentTimeMillis()
        RecognizerModel.creator(context)
        Logger.i("init recognizer clock : " + (System.currentTimeMillis() - time))
        return this
    }

    fun initSynthesisModel(context: Context): AIModel {
        val time = System.currentTimeMillis()
        SynthesisModel.creator(context)
        Logger.i("init synthesis clock : " + (System.currentTimeMillis() - time))
        return this
    }

    fun initTranslateModel(context: Context): AIModel {
        val time = System.currentTimeMillis()
        TranslateModel.creator(context)
        Logger.i("init translate clock : " + (System.currentTimeMillis() - time))
        return this
    }

    fun setEnableGoogle(enable: Boolean): AIModel {
        props.enableGoogle = enable
        return this
    }

    fun setEnableFreeGoogle(enable: Boolean): AIModel {
        props.enableFreeGoogle = enable
        return this
    }
    fun setEnabledHcicloud(enable: Boolean): AIModel {
        this.props.enableHcicloud = enable
        return this
    }

    fun setDeviceType(type: Int): AIModel {
        props.deviceType = type
        return this
    }

    fun getDeviceType(): Int {
        return props.deviceType
    }

    fun getAsreport() = props.asreport

    /**
     * Returns the live object, not a copy, so changes made through it alter this model's settings.
     */
    fun getProps(): Props {
        return props
    }

}
