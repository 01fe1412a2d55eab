// Stand-in for the maker's iFlytek websocket synthesis engine (not served): the shared synthesis stand-in.
package com.fenrorex.iflytek.websocket.synthesis

import android.content.Context
import com.fenrorex.universal.speech.StandInSynthesizer

class IflytekWSSynthesis(context: Context) : StandInSynthesizer()
