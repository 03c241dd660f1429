/*
 * Maps numeric event ids to short notification samples or spoken phrases and plays them. playSound
 * creates a two-stream SoundPool on first use and keeps at most one raw resource loaded, swapping
 * it when a different resource is asked for. It then starts a background thread that waits half a
 * second and plays the loaded sample at a volume scaled from the music stream. Ids 4 to 8 never
 * load or play a sample; they hand a string resource to Speaker instead. The fields are volatile
 * because the playback thread reads them, and finalize unloads the sample and releases the pool.
 */
package com.bratania.survey.teltanex;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import app.speech.Speaker;
import com.bratania.cube.v5.R;
import com.bratania.survey.SurveyNotifier;

/****************************************************************************
 * 放样提示音播放类
 ****************************************************************************/
public class SoundPlayer
{
  /**
   * 是否正在播放声音
   */
  protected volatile boolean playing = false;
  /**
   * 多文件播放对象
   */
  private SoundPool soundPool = null;
  /**
   * 上下文
   */
  private Context context = null;
  /**
   * 上一次播放的声音ID
   */
  protected volatile int lastSoundId = -1;
  /**
   * 要播放文件的ID
   */
  protected volatile int streamId = -1;
  /**
   * 初始化是加载的文件ID
   */
  protected volatile int loadedSoundId = 0;
  
  /**
   * 构造函数
   */
  public SoundPlayer(Context context)
  {
    this.context = context;
  }
  
  /**
   * Repeating the previous id while the pool exists skips the switch and replays the loaded
   * sample; any other id, or a missing pool, goes through pool creation and the switch. For
   * example, calling with 1 twice loads sce_sucess the first time and stores its resource id in
   * streamId, while the second call takes the else branch with toPlay = streamId.
   */
  public void playSound(final int soundId)
  {
    int toPlay = -1;
    if (lastSoundId != soundId || null == soundPool)
    {
      try
      {
        if (null == soundPool)
        {
          // initialize sound pool and unload previous sound
          loadedSoundId = 0;
          // Sample ids from an earlier pool mean nothing to a new one, so both markers are reset
          // and the sample is loaded again below.
          streamId = -1;
          
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
          {
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
            attrBuilder.setFlags(0);
            attrBuilder.setUsage(AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE);
            AudioAttributes attrs = attrBuilder.build();
            
            SoundPool.Builder poolBuilder = new SoundPool.Builder();
            // At most two samples can sound at the same time.
            poolBuilder.setMaxStreams(2);
            poolBuilder.setAudioAttributes(attrs);
            soundPool = poolBuilder.build();
          }
          else
          {
            // older API without audio attributes
            soundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 0);
          }
        }
        
        if (null != soundPool)
        {
          int resourceId = -1;
          switch (soundId)
          {
            case 2: // error
              resourceId = R.raw.sce_error;
              break;
            case 1: // success
              resourceId = R.raw.sce_sucess;
              break;
            case 4: // leftToTheLineRoad
              // Speech ids return before lastSoundId is set, so the same id given again still goes
              // through the switch.
              if (SurveyNotifier.isModeEnabled(5))
                Speaker.speakResource(5, R.string.tts_deviate_left);
              return;
            case 5: // rightToTheLineRoad
              if(SurveyNotifier.isModeEnabled(5))
                Speaker.speakResource(5, R.string.tts_deviate_right);
              return;
            case 6: // closeToTheTargetPoint
              if(SurveyNotifier.isModeEnabled(5))
                Speaker.speakResource(5, R.string.tts_closetothetargetpoint);
              return;
            case 7: // deviationfromtargetpoint
              if(SurveyNotifier.isModeEnabled(5))
                Speaker.speakResource(5, R.string.tts_deviationfromtargetpoint);
              return;
            case 8: // closetothetargetline
              if(SurveyNotifier.isModeEnabled(5))
                Speaker.speakResource(5, R.string.tts_closetothetargetline);
              return;
            case 9: //closetotargetmeliage
              resourceId = R.raw.wav_closetotargetmeliage;
              break;
            case 10: // warning
              resourceId = R.raw.sce_waring;
              break;
            case 11: // Averaging tick
              resourceId = R.raw.sce_averagingtick;
              break;
            case 12: // Done averaging
              resourceId = R.raw.sce_doneaveraging;
              break;
            // Unknown ids change neither lastSoundId nor the loaded sample.
            default:
              // invalid id
              return;
          }
          lastSoundId = soundId;
          toPlay = resourceId;
          
          // A reload happens only when the resource differs from the one recorded in streamId, and
          // the old sample is unloaded first, so the pool holds one sample at a time.
          if (-1 != resourceId && resourceId != streamId)
          {
            if (loadedSoundId > 0)
              soundPool.unload(loadedSoundId);
            streamId = resourceId;
            // load returns the sample id that play and unload use; it must be positive before
            // anything plays.
            loadedSoundId = soundPool.load(context, streamId, 1);
          }
        }
      }
      catch (Exception ex)
      {
        // catch exceptions
        ex.printStackTrace();
        // With the pool dropped, the next call rebuilds it and loads the sample again.
        soundPool = null;
      }
    }
    else
    {
      toPlay = streamId;
    }
    
    // Nothing plays unless a resource was chosen and a sample id was obtained.
    if (-1 != toPlay && loadedSoundId > 0)
    {
      // play the sound
      new Thread(new Runnable()
      {
        @Override
        public void run()
        {
          // While another playback thread is inside its wait or play, this request is dropped
          // rather than queued.
          if (playing)
            return;
          playing = true;
          try
          {
            Thread.sleep(500);
          }
          catch (InterruptedException e)
          {
            e.printStackTrace();
          }
          try
          {
            // play directly if already loaded
            if (null != soundPool && loadedSoundId > 0)
            {
              AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
              // Volume is the music stream's current level divided by its maximum, so 6 of 15
              // gives 0.4. Math.max keeps the divisor at least 1.
              float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / Math.max(1.0f, (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
              // Arguments are priority 0, no looping and normal rate 1.
              soundPool.play(loadedSoundId, volume, volume, 0, 0, 1);
            }
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          playing = false;
        }
      }).start();
    }
  }
  
  /**
   * Unloads the current sample, resets the markers and releases the pool.
   */
  @Override
  protected void finalize() throws Throwable
  {
    if (null != soundPool)
    {
      if (loadedSoundId > 0)
      {
        soundPool.unload(loadedSoundId);
        loadedSoundId = 0;
      }
      streamId = -1;
      soundPool.release();
      soundPool = null;
    }
    
    super.finalize();
  }
}
