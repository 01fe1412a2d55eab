/*
 * Mutable settings for hardware type, which engines and recognition, synthesis or translation
 * features are on, and audio port; keys, model path and init callback are fixed once constructed.
 */
package com.fenrorex.model.ai

data class Props(
        var deviceType: Int = 0, //硬件类型
        var enableFreeGoogle: Boolean = false, //免费谷歌通道
        var enableHcicloud: Boolean = false, //灵云
        var enableGoogle: Boolean = true, //谷歌
        var enableMicrosoft: Boolean = false, //微软
        var enableRecognize: Boolean = true, //识别
        var enableSynthesis: Boolean = true, //合成
        var enableTranslate: Boolean = true, //翻译
        var asreport: Int = -1, //音频端口
        val accessKey: String? = null,
        val secretKey: String? = null,
        val localModelPath: String? = null,
        val callback: IInitCallback? = null)
