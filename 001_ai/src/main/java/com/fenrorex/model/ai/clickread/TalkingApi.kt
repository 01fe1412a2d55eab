/*
 * Wraps ClickreadApi calls behind a shared isAuth flag. getCode refreshes the flag through the
 * Authentication callback. The gated methods call ClickreadApi only while the flag is true and
 * otherwise return a fixed fallback. releaseResource and setKeyup always delegate without checking
 * the flag.
 */
package com.fenrorex.model.ai.clickread

import android.content.Context

import com.fenrorex.clickread.ClickreadApi
import com.fenrorex.model.ai.auth.Authentication
import com.fenrorex.model.ai.entity.IRCode

class TalkingApi(private val context: Context){

    /**
     * Starts true, so gated calls reach ClickreadApi until a callback reports a nonzero state.
     */
    private var isAuth = true

    // Requests a token and updates the auth flag; a zero state means authorized.
    fun getCode(data: ByteArray, width: Int, height: Int) : IRCode{
        Authentication.build(context).getToken(object: Authentication.ICallback{
            override fun onResult(w: Int) {
                isAuth = when(w){
                    0-> true
                    else-> false
                }
            }
        })
        // Reads the flag as it stands when getToken returns, and yields IRCode(0, 0, 0) on false
        // instead of calling ClickreadApi.
        return if(isAuth){
            var code = ClickreadApi.getCode(data, width, height)
            return IRCode(code.type, code.code, code.origin)
        }else{
            IRCode(0, 0, 0)
        }
    }

    /**
     * Initializes the native resource when authorized.
     *
     * @return the native result, or null when not authorized
     */
    fun initResource(resFilePath: String) : String ?{
        return if (isAuth) {
            return ClickreadApi.initResource(resFilePath)
        } else {
            null
        }
    }

    fun releaseResource() {
        ClickreadApi.releaseResource()
    }

    fun setKeyup() {
        ClickreadApi.setKeyup()
    }

    /**
     * Each gated Int method returns -1 when not authorized, otherwise the ClickreadApi result
     * unchanged.
     */
    fun handlerResource(code: Int, saveAudioPath: String) : Int{
        return if (isAuth) {
            return ClickreadApi.handlerResource(code, saveAudioPath)
        } else {
            -1
        }
    }

    fun checkAuth(authDirectPath: String) : Int{
        return if (isAuth) {
            return ClickreadApi.checkAuth(authDirectPath)
        } else {
            -1
        }
    }

    fun onlineAuth(authDirectPath: String) : Int{
        return if (isAuth) {
            return ClickreadApi.onlineAuth(authDirectPath)
        } else {
            -1
        }
    }

}
