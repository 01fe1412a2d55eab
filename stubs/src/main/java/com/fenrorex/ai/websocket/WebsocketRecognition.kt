// Stand-in for the maker's websocket recognition engine (not served): the shared recognition stand-in.
package com.fenrorex.ai.websocket

import android.content.Context
import com.fenrorex.universal.speech.StandInRecognizer

class WebsocketRecognition(context: Context) : StandInRecognizer()
