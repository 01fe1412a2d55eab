package com.fenrorex.model.ai

/**
 * Common life cycle of the models; P is the model's chained Property.
 */
interface IModel<P : IProperty> {
    fun start(): Boolean

    fun stop(): Boolean

    fun cancel(): Boolean

    fun destroy()
}
