/*
 * Runs one blocking push connection per call: start() connects to the address held in GlobleVar,
 * installs a fresh NettyClientHandler, waits until the channel closes, then shuts down its thread
 * group. A caller loops on start() to reconnect, and send() needs the context that the handler
 * stores in channelActive, so it only works once a connection is active.
 */
package com.jalnetor.qingcheshulu.service;

import android.util.Log;

import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.GlobleVar;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.CharsetUtil;

import java.net.InetSocketAddress;

public class NettyClient {
	private final String TAG = "NettyClient";
	private static ChannelHandlerContext channel;
	NettyClientHandler nettyClientHandler;

	public NettyClient(String host, int port) {
	}

	public NettyClient() {
		this(0);
	}

	public NettyClient(int port) {
		this("localhost", port);
	}

	public void start() throws Exception {
		// A new handler on each call, so send() and stop() act on the latest connection.
		nettyClientHandler = new NettyClientHandler();
		// 配置客户端NIO线程组
		EventLoopGroup group = new NioEventLoopGroup();
		try {
			Bootstrap b = new Bootstrap();

			b.group(group).channel(NioSocketChannel.class)
					.remoteAddress(new InetSocketAddress(GlobleVar.hostIp, GlobleVar.hostPort))
					.handler(new ChannelInitializer<SocketChannel>() {
						@Override
						protected void initChannel(SocketChannel ch)
								throws Exception {
							Log.d(TAG, "connected...");
							// 设置你自己的hadler处理类，处理返回的数据信息
							ch.pipeline().addLast(nettyClientHandler);
						}
					});
			Log.d(TAG, "created...");
			// Blocks until the TCP connect finishes; a failure throws, is only printed below, and
			// start() then returns normally.
			ChannelFuture cf = b.connect().sync();
			Log.d(TAG, "connected完成");

			// Blocks until the channel closes, whether from the server, exceptionCaught or stop().
			cf.channel().closeFuture().sync();
			Log.d(TAG, "断开连接");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			group.shutdownGracefully().sync();
			Log.d(TAG, "group.shutdownGracefully().sync()");
			// With a user logged in, the 5-second sleep paces the caller's next reconnect; without
			// one it returns at once.
			if (BaseApp.loginUser != null){
				Thread.sleep(5000);
			}else {
				Log.d(TAG, "用户退出登录");
				return;
			}
		}
	}

	public void stop() {
		if (nettyClientHandler != null) {
			nettyClientHandler.close();
		}
		Log.d(TAG, "closed..");
	}

	public static void setClient(ChannelHandlerContext channel) {
		NettyClient.channel = channel;
	}

	public void send(String info) {
		nettyClientHandler.ctx
				.writeAndFlush(Unpooled.copiedBuffer(info,CharsetUtil.UTF_8));
		nettyClientHandler.ctx.flush();
	}
}
