// Stand-in for the maker's Youdao translation engine (not served): the shared translation stand-in.
package com.fenrorex.youdao.translate

import android.content.Context
import com.fenrorex.universal.translate.StandInTranslator

class YoudaoTranslate(context: Context) : StandInTranslator()
