/*
 * Plays music tracks stored as jar resources through a single shared MIDP Player. setPlaylist
 * supplies the track paths before playTrack, which loads a track through loadTrack when its index
 * differs from currentIndex and otherwise rewinds the loaded one. tick, called repeatedly, applies
 * a changed savedVolume, handles a pending stop or play request, and restarts a player found in
 * the REALIZED state. Calls with a context other than 0 are ignored.
 */
package unnamed;

import com.slg.j2me.lib.sys.Application;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener {
  
  public static Player player;
  public static int maxVolume = 100;
  private static VolumeControl volumeControl;
  private static SoundPlayer instance = null;
  public static boolean enabled = true;
  public static int volume = maxVolume;
  public static int currentIndex = -1;
  public static int trackCount = 0;
  /**
   * File extensions mapped to the MIME type passed to Manager.createPlayer.
   */
  private static final String[][] mimeTypes = {
    {".amr", "audio/amr"},
    {".mid", "audio/midi"}
  };
  private static String[] tracks;
  /**
   * Request read by tick: -2 means none, -1 means stop, other values are track indices to play.
   */
  private static int pendingTrack = -2;
  public static int savedVolume = volume;
  public static boolean loop;
  
  public final static void setPlaylist(int context, String[] urls) {
    if (context != 0) return;
    
    tracks = urls;
    trackCount = tracks.length;
    
    if (instance == null) {
      instance = new SoundPlayer();
    }
    
    currentIndex = -1;
  }
  
  /**
   * Closes any current player, then creates, realizes and prefetches one for the track. Returns
   * false only for an extension without a MIME type or a missing resource; media errors are
   * swallowed and the index is still recorded.
   */
  public final static boolean loadTrack(int trackIndex) {
    
    String mimeType = null;
    
    if (player != null) {
      try {
        player.stop();
        player.deallocate();
        player.close();
        player = null;
      } catch (MediaException e) {
      } catch (Exception e) {
      }
    }

    volumeControl = null;
    
    try {
      for (int i = 0; i < mimeTypes.length; ++i) {
        if (tracks[trackIndex].endsWith(mimeTypes[i][0])) {
          mimeType = mimeTypes[i][1];
        }
      }
      if (mimeType == null) {
        return false;
      }
      
      InputStream is = Application.instance.getClass()
        .getResourceAsStream(tracks[trackIndex]);
      if (is == null) {
        return false;
      }
      
      player = Manager.createPlayer(is, mimeType);
      if (player != null) {
        player.realize();
        volumeControl = (VolumeControl)player.getControl("VolumeControl");
        player.prefetch();
      }
    } catch (MediaException e) {
    } catch (IOException e) {
    } catch (Exception e) {
    }
    
    currentIndex = trackIndex;
    return true;
  }
  
  public final static void releasePlayer() {
    
    if (player != null) {
      try {
        player.stop();
        player.close();
        player = null;
      } catch (MediaException e) {
      } catch (Exception e) {
      }
    }
    
    volumeControl =  null;
    // Resetting currentIndex makes the next playTrack reload even the same track.
    currentIndex = -1;
    Application.onMusicStopped();
  }
  
  public final static void playTrack(int context, 
      int trackIndex, boolean looping, int transition) {
    
    if (!enabled || context != 0) {
      return;
    }
    
    try {
      // Replaying the loaded track rewinds it instead of reloading.
      if (trackIndex != currentIndex) {
        if (!loadTrack(trackIndex)) {
          return;
        }
      } else {
        player.stop();
        player.setMediaTime(0);
      }
      
      // A loop count of -1 repeats forever.
      player.setLoopCount(
          (!looping) ? 1 : -1);
      
      if (volumeControl != null) {
        volumeControl.setLevel(volume);
      }
      
      player.start();
    } catch (MediaException e) {
    } catch (Exception e) {
    }
  }
  
  public final static void stopMusic(int context) {
    if (context != 0) {
      return;
    }
    
    releasePlayer();
  }
  
  public final static void setVolume(int context, int newVolume) {
    if (context != 0) {
      return;
    }
    
    // All three are kept equal so tick sees no pending volume change.
    volume = newVolume;
    savedVolume = newVolume;
    maxVolume = newVolume;
    
    if (volumeControl != null) {
      volumeControl.setLevel(volume);
    }
  }
  
  public final static void setEnabled(boolean isOn) {
    enabled = isOn;
    // Turning sound on restarts nothing.
    if (!enabled) {
      stopMusic(0);
    }
  }
  
  public final void playerUpdate(Player mediaPlayer, String event, Object data) { }
  
  public final static void tick() {
    if (savedVolume != volume) {
      setVolume(0, savedVolume);
    }
    
    if (pendingTrack == -1) {
      stopMusic(0);
      pendingTrack = -2;
    } else if (pendingTrack != -2) {
      playTrack(0, pendingTrack, loop, 0);
      pendingTrack = -2;
    }
    
    if (player != null) {
      // A player in REALIZED state is stopped and started again after a 20 ms sleep on the calling
      // thread.
      if (player.getState() == Player.REALIZED) {
        try {
          player.stop();
          Thread.sleep(20);
          player.start();
        } catch (Exception e) {
        }
      }
    }
  }
  
}
