package com.fenrorex.model.ai

/**
 * Marks the chained settings of a model; build() ends the chain.
 */
interface IProperty
