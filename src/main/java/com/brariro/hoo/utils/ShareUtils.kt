/*
 * Builds WeChat share messages for plain text, a bitmap or a web page and hands them to sendReq.
 * sendReq creates a WeChat API handle and sends the request if the WeChat app is installed. Text
 * and image shares are sent on the caller's thread. The web-page share first fetches its thumbnail
 * in a background coroutine and sends from there. The type string passed to sendReq chooses the
 * transaction tag and whether the logged-in user's open id is attached.
 */
package com.brariro.hoo.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.brariro.hoo.model.ShareInfo
import com.brariro.hoo.utils.manager.LoginManager
import com.brariro.hoo.utils.sharepreference.PreferenceImpl
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.net.URL

/***
 * 描述：分享文字/图片/网页的工具
 *
 */
object ShareUtils {

    fun shareText(context: Context, text: String, mTargetScene: Int) {
        val textObj = WXTextObject()
        textObj.text = text
        val msg = WXMediaMessage()
        msg.mediaObject = textObj
        msg.description = text
        sendReq(context, "text", msg, mTargetScene)
    }

    /**
     * The caller's bitmap is recycled once the thumbnail is made unless it already measures
     * 200x200, so callers must not draw or reuse it after this call.
     */
    fun shareImg(context: Context, bmp: Bitmap, mTargetScene: Int) {
        LogUtils.e(bmp.toString())
        val imgObj = WXImageObject(bmp)
        val msg = WXMediaMessage().apply {
            mediaObject = imgObj
            // Fixed 200x200 size that ignores the aspect ratio, so a 400x200 image is squeezed
            // into a square thumbnail.
            var thumbBmp = Bitmap.createScaledBitmap(bmp, 200, 200, true)
            // A bmp already 200x200 comes back as thumbBmp itself, so it is kept.
            if (thumbBmp !== bmp) bmp.recycle()
            thumbData = ImageUtils.bitmap2Bytes(thumbBmp)
        }
        sendReq(context, "img", msg, mTargetScene)
    }

    /**
     * Returns at once; the request is sent later from a new CoroutineScope that is not tied to any
     * lifecycle, so it still runs if the calling screen closes.
     */
    fun shareUrl(context: Context, shareInfo: ShareInfo, mTargetScene: Int) {
        val webpage = WXWebpageObject()
        webpage.webpageUrl = shareInfo.shareUrl
        val msg = WXMediaMessage(webpage)
        msg.title = shareInfo.tittle
        msg.description = shareInfo.description

        // The thumbnail is downloaded on the IO dispatcher, and the share is only sent once it has
        // been scaled, or without it when the picture cannot be fetched or decoded. sendReq then
        // runs on that background thread.
        CoroutineScope(Dispatchers.IO).launch {
            runCatching {
                // use closes the connection stream even when decoding throws; a null from
                // decodeStream makes createScaledBitmap throw, which runCatching absorbs.
                val thumb = URL(shareInfo.picUrl).openStream().use { BitmapFactory.decodeStream(it) }
                val thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true)
                if (thumbBmp !== thumb) thumb.recycle()
                msg.thumbData = ImageUtils.bitmap2Bytes(thumbBmp)
            }
            sendReq(context, "webpage", msg, mTargetScene)
        }
    }

    fun sendReq(context: Context, type: String, msg: WXMediaMessage, mTargetScene: Int) {
        // A new API handle is created on every call, using the app id read from preferences under
        // "wechat_app_id".
        val api: IWXAPI =
            WXAPIFactory.createWXAPI(
                context,
                PreferenceImpl.getInstance().getString("wechat_app_id"),
                false
            )
        if (api.isWXAppInstalled) {
            val req = SendMessageToWX.Req()
            req.message = msg
            req.scene = mTargetScene
            // Only "img" and "webpage" attach the logged-in user's open id; any other type string
            // is still sent, but with no transaction set.
            when (type) {
                "text" -> {
                    req.transaction = "text"
                }
                "img" -> {
                    req.transaction = "img"
                    req.userOpenId = LoginManager.getInstance().getOpenId()
                }
                "webpage" -> {
                    req.transaction = "webpage"
                    req.userOpenId = LoginManager.getInstance().getOpenId()
                }
            }

            api.sendReq(req)
        } else {
            // When WeChat is not installed nothing is sent; the user only sees this toast.
            ToastUtils.showShort("请先安装微信")
        }
    }


}
