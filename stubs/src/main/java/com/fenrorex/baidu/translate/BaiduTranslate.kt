// Stand-in for the maker's Baidu translation engine (not served): the shared translation stand-in.
package com.fenrorex.baidu.translate

import android.content.Context
import com.fenrorex.universal.translate.StandInTranslator

class BaiduTranslate(context: Context) : StandInTranslator()
