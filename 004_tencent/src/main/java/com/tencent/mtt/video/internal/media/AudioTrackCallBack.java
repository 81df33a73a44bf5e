/*
 * Plays PCM audio pulled from native code through a streaming AudioTrack, sending it through Sonic
 * when the speed is not 1. setParam must run before start, which builds the track and Sonic, sizes
 * each pull to 40 ms, estimates latency and launches a fill thread. That thread takes the lock for
 * each pull-and-write step until stop sets g_audio_stopped or native code returns -1. It then
 * calls release, which frees the native handle and the track and clears g_audio_track. pause and
 * resume set a flag that the thread polls, and they pause or replay the track.
 */
package com.tencent.mtt.video.internal.media;

import android.media.AudioTrack;

import com.evlabex.tencent.common.utils.LogUtils;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AudioTrackCallBack
{
  public static final int WONDER_FEED_STREAM_SIZE = 7056;
  public static final int WONDER_FEED_STREAM_SLEEPTIME = 40;
  public static final int WONDER_SOUND_BUFFER_SIZE = 65536;
  private static final String TAG = "AudioTrackCallBack";
  /**
   * Taken by the fill step and by stop() when it sets the stopped flag. Once stop() returns, the
   * thread will not begin another pull.
   */
  Lock lock = null;
  private int g_audio_mode = 1;
  private int g_audio_sample_rate = 0;
  private int g_audio_encoding_format = 0;
  private int g_audio_channel = 0;
  boolean g_audio_paused = false;
  /**
   * The fill thread reads this while other threads set it, and start() polls it to wait for the
   * previous thread.
   */
  volatile boolean g_audio_stopped = false;
  private long g_LatencyUs = 0L;
  /**
   * Number of bytes requested per native pull; start() recomputes it from the audio format.
   */
  int Fixed_fill_size = 7056;
  AudioTrack g_audio_track = null;
  byte[] g_pcm_buffer = null;
  byte[] g_pcm_buffer_sonic = null;
  /**
   * Value passed back to fillAudioBuffer on every pull; setParam sets it.
   */
  long mOwner = 0L;
  float mSpeed = 1.0F;
  private int mHandle = 0;
  private float mLeftVolume = 1.0F;
  private float mRightVolume = 1.0F;
  private Runnable mFillBufferRunnable = null;
  private Sonic mSonic = null;

  /**
   * Allocates two 64 KiB buffers, one for native PCM and one for Sonic output, gets a native
   * handle, and builds the loop that start() runs on its own thread.
   */
  public AudioTrackCallBack()
  {
    this.lock = new ReentrantLock();
    this.g_pcm_buffer = new byte[65536];
    this.g_pcm_buffer_sonic = new byte[65536];
    this.mHandle = native_init();
    this.mFillBufferRunnable = new Runnable()
    {
      public void run()
      {
        if (AudioTrackCallBack.this.g_audio_track != null)
        {
          LogUtils.d(AudioTrackCallBack.TAG, "Begin audio run.");
          // Pull PCM data from native code and feed it to the AudioTrack until stopped
          while (!AudioTrackCallBack.this.g_audio_stopped)
          {
            if (AudioTrackCallBack.this.g_audio_track == null)
            {
              LogUtils.d(AudioTrackCallBack.TAG, "break.");
              break;
            }
            // While paused, the loop sleeps 200 ms per turn without taking the lock or pulling
            // data.
            if (AudioTrackCallBack.this.g_audio_paused)
            {
              try
              {
                Thread.sleep(200L);
              }
              catch (InterruptedException interruptedException)
              {
              }
              continue;
            }
            AudioTrackCallBack.this.lock.lock();
            // Rechecked under the lock because stop() or release() may have run since the loop
            // test.
            if ((AudioTrackCallBack.this.g_audio_track == null) || (AudioTrackCallBack.this.g_audio_stopped))
            {
              AudioTrackCallBack.this.lock.unlock();
              break;
            }
            // The return value drives the branches below. A positive count is written out and -1
            // ends the loop; 0 or any other negative writes nothing, and the loop tries again
            // without sleeping.
            int filled = AudioTrackCallBack.this.fillAudioBuffer(AudioTrackCallBack.this.g_pcm_buffer, AudioTrackCallBack.this.Fixed_fill_size, AudioTrackCallBack.this.mOwner);
            if (filled > 0)
            {
              // At any speed other than 1, input goes to Sonic, and the inner loop writes whatever
              // output Sonic has ready, possibly none, before the next pull.
              if (AudioTrackCallBack.this.mSonic.getSpeed() != 1.0F)
              {
                AudioTrackCallBack.this.mSonic.writeBytesToStream(AudioTrackCallBack.this.g_pcm_buffer, filled);
                int processed;
                do
                {
                  processed = AudioTrackCallBack.this.mSonic.readBytesFromStream(AudioTrackCallBack.this.g_pcm_buffer_sonic, AudioTrackCallBack.this.g_pcm_buffer_sonic.length);
                  if (processed > 0)
                    AudioTrackCallBack.this.g_audio_track.write(AudioTrackCallBack.this.g_pcm_buffer_sonic, 0, processed);
                }
                while (processed > 0);
              }
              else
              {
                AudioTrackCallBack.this.g_audio_track.write(AudioTrackCallBack.this.g_pcm_buffer, 0, filled);
              }
            }
            else if (filled == -1)
            {
              // At end of data, the samples Sonic still holds are forced out and written before
              // the track is stopped.
              AudioTrackCallBack.this.mSonic.flushStream();
              int processed;
              do
              {
                processed = AudioTrackCallBack.this.mSonic.readBytesFromStream(AudioTrackCallBack.this.g_pcm_buffer_sonic, AudioTrackCallBack.this.g_pcm_buffer_sonic.length);
                if (processed > 0)
                  AudioTrackCallBack.this.g_audio_track.write(AudioTrackCallBack.this.g_pcm_buffer_sonic, 0, processed);
              }
              while (processed > 0);
              // A stopped track plays out what was written, and release() then skips its flush.
              AudioTrackCallBack.this.g_audio_track.stop();
              AudioTrackCallBack.this.lock.unlock();
              break;
            }
            AudioTrackCallBack.this.lock.unlock();
          }
          // Every exit from the loop reaches this call, so the thread frees the handle and the
          // track itself. Clearing g_audio_track is what lets a waiting start() go on.
          AudioTrackCallBack.this.release();
          LogUtils.d(AudioTrackCallBack.TAG, "stopped!");
        }
      }
    };
  }

  private boolean isValidVolume(float volume)
  {
    return (0.0F <= volume) && (volume <= 1.0F);
  }

  public void audioTrackSetVolume(float volume)
  {
    if (this.g_audio_track != null)
      setVolume(volume, volume);
  }

  public void flush()
  {
    if (this.g_audio_track != null)
    {
      try
      {
        this.g_audio_track.flush();
      }
      catch (IllegalStateException illegalStateException)
      {
        LogUtils.e(TAG, illegalStateException);
      }
      catch (NullPointerException nullPointerException)
      {
        LogUtils.e(TAG, nullPointerException);
      }
    }
  }

  public long getLatencyUs()
  {
    return this.g_LatencyUs;
  }

  /**
   * Sonic gets two channels only when the track is stereo (3). It starts at the last stored speed,
   * so a setPlaySpeed call made before start() still takes effect.
   */
  private void initSonic()
  {
    this.mSonic = new Sonic(this.g_audio_sample_rate, this.g_audio_channel == 3 ? 2 : 1);
    this.mSonic.setSpeed(this.mSpeed);
    this.mSonic.setPitch(1.0F);
    this.mSonic.setRate(1.0F);
    this.mSonic.setVolume(1.0F);
    this.mSonic.setChordPitch(false);
    this.mSonic.setQuality(0);
  }

  public native int native_init();

  public native void native_release(int handle);

  /**
   * Play state 2 is paused, so a track that is already paused is not paused again.
   */
  public void pause()
  {
    this.g_audio_paused = true;
    if ((this.g_audio_track != null) && (this.g_audio_track.getPlayState() != 2))
    {
      LogUtils.d(TAG, "AudioTrack pause.");
      this.g_audio_track.pause();
    }
  }

  /**
   * Frees the native handle and zeroes it, so a later call skips it. A track that is not in the
   * stopped state (1) is flushed and stopped first, then released and dropped. Errors are logged
   * so that release still finishes.
   */
  public void release()
  {
    if (this.mHandle != 0)
    {
      native_release(this.mHandle);
      this.mHandle = 0;
    }
    if (this.g_audio_track != null)
    {
      if (this.g_audio_track.getPlayState() != 1)
      {
        this.g_audio_track.setPlaybackPositionUpdateListener(null);
        try
        {
          this.g_audio_track.flush();
          this.g_audio_track.stop();
        }
        catch (IllegalStateException illegalStateException)
        {
          LogUtils.e(TAG, illegalStateException);
        }
        catch (IllegalArgumentException illegalArgumentException)
        {
        }
      }
      try
      {
        LogUtils.d(TAG, "AudioTrack release.");
        this.g_audio_track.release();
      }
      catch (IllegalStateException illegalStateException)
      {
        LogUtils.e(TAG, illegalStateException);
      }
      this.g_audio_track = null;
    }
  }

  public void resume()
  {
    this.g_audio_paused = false;
    if ((this.g_audio_track != null) && (this.g_audio_track.getPlayState() == 2))
    {
      LogUtils.d(TAG, "AudioTrack resume.");
      this.g_audio_track.play();
    }
  }

  /**
   * Maps caller codes to AudioTrack values: encoding 1 becomes 16-bit (2), 2 becomes 8-bit (3),
   * and anything else becomes 16-bit. Channel 1 becomes mono (2), 2 becomes stereo (3), and
   * anything else becomes stereo.
   */
  public void setParam(long owner, int sampleRate, int encodingFormat, int channel)
  {
    this.mOwner = owner;
    this.g_audio_sample_rate = sampleRate;
    switch (encodingFormat)
    {
    case 1:
      this.g_audio_encoding_format = 2;
      break;
    case 2:
      this.g_audio_encoding_format = 3;
      break;
    default:
      LogUtils.d(TAG, "g_audio_encoding_format use default");
      this.g_audio_encoding_format = 2;
      break;
    }
    switch (channel)
    {
    case 1:
      this.g_audio_channel = 2;
      break;
    case 2:
      this.g_audio_channel = 3;
      break;
    default:
      LogUtils.d(TAG, "g_audio_channel use default");
      this.g_audio_channel = 3;
      break;
    }
    LogUtils.d(TAG, "setParam SAMPLE_RATE = " + this.g_audio_sample_rate + "Encoding_format = " + this.g_audio_encoding_format + " channel = " + this.g_audio_channel);
  }

  public void setPlaySpeed(float speed)
  {
    // Stored even when there is no Sonic yet, so initSonic applies it at the next start.
    this.mSpeed = speed;
    if (this.mSonic != null)
      this.mSonic.setSpeed(this.mSpeed);
  }

  /**
   * The volumes are stored even when outside [0,1] or when no track exists, and start() reapplies
   * them to each new track. Only values in range reach setStereoVolume.
   */
  public void setVolume(float leftVolume, float rightVolume)
  {
    this.mLeftVolume = leftVolume;
    this.mRightVolume = rightVolume;
    if ((isValidVolume(leftVolume)) && (isValidVolume(rightVolume)) && (this.g_audio_track != null))
    {
      try
      {
        if (this.g_audio_track.setStereoVolume(leftVolume, rightVolume) == 0)
          LogUtils.d(TAG, "setVolume successfully volume = " + leftVolume);
        else
          LogUtils.d(TAG, "setVolume wrong volume = " + rightVolume);
      }
      catch (Throwable throwable)
      {
      }
    }
    else
    {
      LogUtils.d(TAG, "setVolume wrong, volume must in [0,1] volume = " + rightVolume);
    }
  }

  /**
   * Returns 0 once the track plays and the fill thread has started. It releases everything and
   * returns -1 if the track fails to initialise, construction throws, or the thread cannot be
   * created.
   */
  public int start()
  {
    this.g_audio_paused = false;
    // Wait for a previous fill thread to release its track
    while ((this.g_audio_stopped) && (this.g_audio_track != null))
    {
      try
      {
        Thread.sleep(20L);
      }
      catch (InterruptedException interruptedException)
      {
      }
    }
    // Cleared before the track exists so the new thread does not exit at once.
    this.g_audio_stopped = false;
    int minBufferSize;
    try
    {
      minBufferSize = AudioTrack.getMinBufferSize(this.g_audio_sample_rate, this.g_audio_channel, this.g_audio_encoding_format);
      LogUtils.d(TAG, "the min buffer size is " + minBufferSize);
      // Uses the minimum buffer size and g_audio_mode 1, which is streaming mode, so the fill
      // thread must keep writing data.
      this.g_audio_track = new AudioTrack(3, this.g_audio_sample_rate, this.g_audio_channel, this.g_audio_encoding_format, minBufferSize, this.g_audio_mode);
      initSonic();
      setVolume(this.mLeftVolume, this.mRightVolume);
      if (this.g_audio_track.getState() != 1)
      {
        LogUtils.e(TAG, "g_audio_track.getState() != AudioTrack.STATE_INITIALIZED");
        release();
        return -1;
      }
      this.g_audio_track.play();
    }
    catch (Exception exception)
    {
      LogUtils.e(TAG, exception);
      release();
      return -1;
    }
    int bytesPerSample;
    if (this.g_audio_encoding_format == 2)
      bytesPerSample = 2;
    else
      bytesPerSample = 1;
    int channels;
    if (this.g_audio_channel == 3)
      channels = 2;
    else
      channels = 1;
    // Gives the buffer duration in ms. For example, a minBufferSize of 17640 at 44100 Hz, stereo,
    // 16-bit gives 17640*1000/176400 = 100 ms.
    int latency = minBufferSize * 1000 / (this.g_audio_sample_rate * channels * bytesPerSample);
    // Bytes for 40 ms of audio, capped at the PCM buffer size
    this.Fixed_fill_size = bytesPerSample * channels * this.g_audio_sample_rate * 40 / 1000;
    LogUtils.d(TAG, "Fixed_fill_size =" + this.Fixed_fill_size);
    this.Fixed_fill_size = this.Fixed_fill_size >= 65536 ? 65536 : this.Fixed_fill_size;
    LogUtils.d(TAG, "Fixed_fill_size = " + this.Fixed_fill_size + ", WONDER_SOUND_BUFFER_SIZE = 65536");
    // The reported latency is twice the buffer duration, in microseconds, so 100 ms gives 200000.
    this.g_LatencyUs = latency * 2 * 1000L;
    LogUtils.d(TAG, "g_LatencyUs: " + this.g_LatencyUs);
    int result;
    try
    {
      new Thread(this.mFillBufferRunnable, "WonderPlayer:AudioTrack").start();
      result = 0;
    }
    catch (OutOfMemoryError outOfMemoryError)
    {
      LogUtils.e(TAG, outOfMemoryError);
      release();
      result = -1;
    }
    return result;
  }

  /**
   * Stops the track first, then sets g_audio_stopped under the lock, which waits out any pull in
   * progress. The fill thread then leaves its loop and calls release itself, so stop does not free
   * the track.
   */
  public void stop()
  {
    if (this.g_audio_track != null)
    {
      try
      {
        LogUtils.d(TAG, "before audioTrack stop");
        this.g_audio_track.setPlaybackPositionUpdateListener(null);
        this.g_audio_track.stop();
        LogUtils.d(TAG, "after audioTrack stop");
      }
      catch (IllegalStateException illegalStateException)
      {
        LogUtils.e(TAG, illegalStateException);
      }
      catch (NullPointerException nullPointerException)
      {
        LogUtils.e(TAG, nullPointerException);
      }
    }
    this.lock.lock();
    LogUtils.d(TAG, "AudioTrack stop.");
    this.g_audio_stopped = true;
    this.lock.unlock();
  }

  /**
   * Native method that the fill loop calls with g_pcm_buffer, Fixed_fill_size and mOwner.
   */
  public native int fillAudioBuffer(byte[] buffer, int size, long owner);
}
