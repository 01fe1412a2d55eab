// Stand-in for the maker's iFlytek websocket recognition engine (not served): the shared recognition stand-in.
package com.fenrorex.iflytek.websocket.recognize

import android.content.Context
import com.fenrorex.universal.speech.StandInRecognizer

class IflytekWSRecognition(context: Context) : StandInRecognizer()
