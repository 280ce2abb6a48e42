/*
 * Netty handler for the push channel: when the connection opens it sends a JSON login of userId
 * and sign and keeps the context for later writes, and each inbound chunk is decoded as UTF-8 and
 * rebroadcast inside the app for NettyPushService to parse.
 */
package com.jalnetor.qingcheshulu.service;

import android.content.Intent;
import android.util.Log;

import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.Constants;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.util.CharsetUtil;


import org.json.JSONException;
import org.json.JSONObject;

public class NettyClientHandler extends SimpleChannelInboundHandler<ByteBuf> {
	private final String TAG = "NettyClientHandler";
	public ChannelHandlerContext ctx;

	public NettyClientHandler() {

	}

	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		JSONObject p = new JSONObject();
		try {
			// BaseApp.loginUser must be set before the connection opens, since its fields are read
			// here.
			p.put("userId",BaseApp.loginUser.userId);
			p.put("sign",BaseApp.loginUser.sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "client channelActive..");
		// 向服务器发送消息
		ctx.writeAndFlush(Unpooled.copiedBuffer(p.toString(), CharsetUtil.UTF_8));
		ctx.flush(); // 刷新
		// NettyClient.send() and close() below write through this stored context.
		this.ctx = ctx;
	}

	/*
	 * 取得服务器消息
	 */
	@Override
	protected void channelRead0(ChannelHandlerContext ctx, ByteBuf msg) throws Exception {
		ByteBuf buf = msg;
		// readBytes copies the bytes into a new buffer, which is why that copy is released here;
		// the original msg is released by SimpleChannelInboundHandler after this method returns.
		buf = buf.readBytes(msg.readableBytes());
		String message = buf.toString(CharsetUtil.UTF_8);
		buf.release();
		if (message != null) {
			Log.d(TAG, "收到服务器消息" + message);
		}
		Intent intent = new Intent(Constants.ACTION_SHOW_NOTIFICATION);
		intent.setPackage(BaseApp.getInstance().getPackageName());
		// The service's per-process token lets its receiver ignore broadcasts without it; one read
		// may carry several pushes, which the receiver splits apart.
		intent.putExtra("NOTIFICATION_TOKEN", NettyPushService.NOTIFICATION_TOKEN);
		intent.putExtra(Constants.NOTIFICATION_MESSAGE, message);
		BaseApp.getInstance().sendBroadcast(intent);
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		// 打印异常
		cause.printStackTrace();
		if (ctx != null) {
			// Closing ends NettyClient.start()'s wait on closeFuture, so the reconnect loop can
			// run.
			ctx.close();
		}
		Log.d(TAG, "链接断开");
	}

	public void close() {
		Log.d(TAG, "close()");
		if (ctx != null && !ctx.isRemoved()) {
			ctx.close();
		}
	}
}
