// Stand-in for the maker's universal library (not served): pronunciation evaluation results.
package com.fenrorex.universal.entity.eval

/** score 0..100; durationMs is the heard audio's length. */
data class EvalResultCN(val text: String, val score: Int, val durationMs: Long)

data class EvalResultEN(val text: String, val score: Int, val durationMs: Long)
