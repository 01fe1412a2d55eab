/*
 * Holds the type, code and origin values copied from a ClickreadApi result.
 */
package com.fenrorex.model.ai.entity

data class IRCode(val type: Int, val code: Int, val origin: Int)
