/*
 * Runs the audio receive loop: while not stopped, it waits on ThreadSync.lock until
 * ThreadSync.hasData() is true, then reads up to bufferSize samples from its AudioReader. While
 * session.decodeStatus is 0, it queues a copy of those samples on session.frames for another
 * thread. After each read it checks the session codes: decodeStatus 2 or status 4 hand control
 * back and wait, decodeStatus 1 marks the session decoded, and status 3 handles a timeout. The
 * whole pass runs holding ThreadSync.lock, so pauseReceiving can notify and wait on that lock
 * directly.
 */
package com.cylalix.audio.driver.core.receive;

import com.cylalix.audio.driver.core.engine.sync.ThreadSync;
import com.cylalix.audio.driver.core.engine.record.AudioReader;
import com.cylalix.audio.driver.core.engine.upload.AudioUploader;
import com.cylalix.audio.driver.core.engine.util.AudioControl;
import com.cylalix.audio.driver.core.engine.util.CodecMode;
import com.cylalix.audio.driver.core.engine.util.Logger2;

/**
 * 音频收数据线程
 */
public class ReceiveThread extends Thread {

	private static final String TAG = "ReceiveThread";

	/**
	 * 暂停
	 */
	public static final int STATE_PAUSED = -1;

	/**
	 * 空闲
	 */
	public static final int STATE_IDLE = 0;

	/**
	 * 运行
	 */
	public static final int STATE_RUNNING = 1;

	private int state = STATE_IDLE;

	public ReceiveThread(ReceiveSession session) {
		this.session = session;
	}

	private boolean paused = false;

	/**
	 * Volatile so that a requestStop call from another thread is seen by the loop; a thread
	 * blocked in wait only sees it after being notified.
	 */
	private volatile boolean stopped = false;

	private int frameNo = -1;

	private AudioReader reader = new AudioReader();

	private ReceiveSession session = null;

	private int bufferSize = 44;

	public AudioReader getReader() {
		return reader;
	}
	
	/**
	 * 关闭线程
	 */
	public void requestStop(){
		stopped = true;
	}

	public boolean isStopped() {
		return stopped;
	}

	public int getFrameNo() {
		return this.frameNo;
	}

	public boolean isPaused() {
		return paused;
	}

	public synchronized void setState(int state) {
		this.state = state;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	synchronized public int getStateCode() {
		return state;
	}

	/**
	 * Sized when the instance is built; bufferSize is declared earlier, so it is already 44 here.
	 */
	short[] buffer = new short[bufferSize];// 一次读取这么多数据

	@Override
	public void run() {

		while (!stopped) {

			synchronized (ThreadSync.lock) {// 收发线程同步
				// 等待收信号
				if (!ThreadSync.hasData() ) {
					try {
						setState(STATE_PAUSED);
						// wait releases ThreadSync.lock until this thread is notified; an
						// interrupt here ends the thread.
						ThreadSync.lock.wait();
						setState(STATE_RUNNING);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
				
				AudioControl.markReadStart();
				
				// 等待缓冲区锁释放
				synchronized (ThreadSync.bufferLock) {
				}
				// The empty block just before this one blocks until no other thread holds
				// bufferLock. A count of zero or less is only logged, and dispatchFrame ignores
				// it.
				int count = reader.read(buffer, 0, bufferSize);
				if (count > 0) {
					AudioControl.readCount++;
					// Logs once per 2000 reads, for example at the 2000th and the 4000th.
					if (AudioControl.readCount % 2000 == 0) {
						Logger2.debug(TAG, "read buffer:" + count);
					}
				} else {
					AudioControl.readCount++;
					if (AudioControl.readCount % 2000 == 0) {
						Logger2.debug(TAG, "read buffer:" + count);
					}
				}

				dispatchFrame(count);

				// A true result skips the success and timeout checks for this pass.
				if (handleResend()) continue;
				if (handleRetransmit()) continue;
				handleDecodeSuccess();
				handleTimeout();
			}

		}

	}

	/**
	 * 帧分发
	 */
	private void dispatchFrame(int count) {
		
		if (session.decodeStatus == 0) {
			if (count > 0) {
				session.receivedBytes += count;
				short[] frame = new short[count];
				// Copied because buffer is overwritten by the next read.
				System.arraycopy(buffer, 0, frame, 0, count);
				if (CodecMode.mode != CodecMode.uploadMode) {
					try {
						AudioUploader.upload(frame.clone());
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				AudioControl.markFrame();
				synchronized (session.frames) {
					session.frames.add(frame);
					session.frames.notify();
				}
			} 

		}
	}

	/**
	 * 处理重发帧
	 */
	private boolean handleResend() {
		if (session.decodeStatus == 2) {
			Logger2.warn(TAG, "处理重发帧,暂停接收线程");
			pauseReceiving();
			return true;
		}
		return false;
	}

	/**
	 * 处理重发
	 */
	private boolean handleRetransmit() {
		if (session.getStatus() == 4) {
			Logger2.warn(TAG, "处理重发,暂停接收线程");
			pauseReceiving();
			return true;
		}
		return false;
	}
	/**
	 * 处理超时
	 */
	private void handleTimeout() {
		if (session.getStatus() == 3) {
			Logger2.debug(TAG, "do Timeout!");
			ThreadSync.setWaiting(false);
			Logger2.warn(TAG, "通讯超时");
			AudioControl.clearPending();
			AudioControl.resumeRecording();
			pauseReceiving();
		}
	}

	
	/**
	 * 处理解码成功
	 */
	private void handleDecodeSuccess() {
		if (session.decodeStatus == 1) {
			Logger2.debug(TAG, "decode success");
			session.updateDecoded(1);
			AudioControl.clearPending();
			AudioControl.resumeRecording();
			pauseReceiving();
		}
	}

	/**
	 * 唤醒等待方, 暂停并等待唤醒
	 */
	private void pauseReceiving() {
		// Needs ThreadSync.lock to be held, as every caller runs inside run's synchronized block;
		// an interrupt is only printed and the loop goes on.
		ThreadSync.lock.notify();
		try {
			setState(STATE_PAUSED);
			ThreadSync.lock.wait();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}	
	}
}
