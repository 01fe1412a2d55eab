// Stand-in for the maker's universal library (not served): a push packet.
package com.fenrorex.universal.entity.push

data class Packet<T>(val type: String?, val query: String?, val handlerSessionId: Int?, val handlerPureDataFlag: Int?,
                     val version: String?, val body: T?)
